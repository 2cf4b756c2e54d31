package org.melrodex.ui.viewer;

import android.app.Activity;

import org.melrodex.ui.viewer.views.HtmlPopup;

public class ViewerActivity extends Activity {
	public static Activity act;
	public static String pdfFolderName;
	public static int PageMode, pageZero, currentPageIndex, currentScreenWidth, popupWidth, popupHeight;
	public static boolean directPageFlag, orientationFlag;
	public static HtmlPopup htmlPopup;

	public static String getTwitterUrl() {
		return "";
	}

	public static void loginToFacebook() {
	}
}
