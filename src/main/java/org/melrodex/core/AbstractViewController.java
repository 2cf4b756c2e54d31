package org.melrodex.core;

import android.app.Dialog;

import org.melrodex.ui.viewer.ViewerActivityController;

/**
 * Moves the reader from page to page. Page indexes count from 0; a subclass says which pages one
 * view shows.
 */
public abstract class AbstractViewController {
	public static Dialog dialog; // the dialog of the page link last opened
	public static int LinkTypeRef; // the type of the page link last tapped
	public static float zoomf = 1.0f;

	protected final ViewerActivityController base;
	protected int first; // the first page of the view shown

	protected AbstractViewController(ViewerActivityController base) {
		this.base = base;
	}

	// the first page of the view holding page index
	protected abstract int viewStart(int index);

	// the number of pages the view starting at first shows
	public abstract int pagesShown(int first);

	public void goToPage(int page) {
		goToPage(page, 0, 0);
	}

	public void goToPage(int page, float x, float y) {
		first = viewStart(Math.max(0, Math.min(page, base.model.pageCount - 1)));
		base.showPages(first, Math.min(first + pagesShown(first), base.model.pageCount) - 1);
	}

	public void nextPage() {
		goToPage(first + pagesShown(first));
	}

	public void prevPage() {
		goToPage(first - 1);
	}
}
