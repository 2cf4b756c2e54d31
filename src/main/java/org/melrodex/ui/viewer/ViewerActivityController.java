package org.melrodex.ui.viewer;

import android.content.res.Configuration;

import org.melrodex.core.AbstractViewController;
import org.melrodex.core.HScrollController;
import org.melrodex.core.PageIndex;
import org.melrodex.core.SinglePageController;
import org.melrodex.core.models.DocumentModel;
import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.ui.viewer.viewers.SurfaceView;
import org.melrodex.ui.viewer.views.PageBottomToolbarControls;
import org.melrodex.ui.viewer.views.SearchControls;

/**
 * Joins the issue, its page view and the page controller: two pages side by side in landscape
 * with PageMode 2, else one. currentPageNo is the number (from 1) of the page shown, or of the
 * right one of two.
 */
public class ViewerActivityController {
	public static ViewerActivityController vController;
	public static AbstractViewController iContoller;
	public static int currentPageNo;
	public static PageIndex newIndex1 = new PageIndex();
	public SearchControls searchPage; // the search whose pages are highlighted
	public final DocumentModel model;
	public final SurfaceView view;

	public ViewerActivityController(ViewerActivity act, DocumentModel model) {
		vController = this;
		this.model = model;
		view = new SurfaceView(act, this);
		if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& ViewerActivity.PageMode == 2)
			iContoller = new HScrollController(this);
		else
			iContoller = new SinglePageController(this);
	}

	public void showPages(int first, int last) {
		MuPdfPage[] shown = new MuPdfPage[last - first + 1];
		for (int i = 0; i < shown.length; i++)
			shown[i] = model.getPage(first + i);
		view.showPages(first, shown);
		newIndex1.viewIndex = last;
		currentPageNo = last + 1;
		ViewerActivity.currentPageIndex = last;
		PageBottomToolbarControls.updatePageText(newIndex1);
	}

	public boolean isFound(int index) {
		return searchPage != null && searchPage.found(index);
	}
}
