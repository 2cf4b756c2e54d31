package org.melrodex.ui.viewer.views;

public class PageViewToolbarControls {
	public static boolean contentFlag;

	public static void hideAllPopups() {
	}

	public static void getContentPage() {
	}
}
