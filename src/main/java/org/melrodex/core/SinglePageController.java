package org.melrodex.core;

import org.melrodex.ui.viewer.ViewerActivityController;

/**
 * One page at a time.
 */
public class SinglePageController extends AbstractViewController {
	public static int width_delta; // left edge of the page in the view

	public SinglePageController(ViewerActivityController base) {
		super(base);
	}

	protected int viewStart(int index) {
		return index;
	}

	public int pagesShown(int first) {
		return 1;
	}
}
