package org.melrodex.ui.viewer;

public class ViewerActivityController {
	public static ViewerActivityController vController;
	public static Controller iContoller;
	public static int currentPageNo;
	public static org.melrodex.core.PageIndex newIndex1;
	public Search searchPage;

	public static class Controller {
		public void goToPage(int page) {
		}

		public void goToPage(int page, float x, float y) {
		}
	}

	public static class Search {
		public void clearHighlights() {
		}
	}
}
