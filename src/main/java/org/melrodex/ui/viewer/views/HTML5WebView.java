package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.webkit.WebView;

public class HTML5WebView extends WebView {
	public static String videoUrl;

	public HTML5WebView(Activity act) {
		super(act);
	}
}
