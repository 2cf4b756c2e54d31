package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.webkit.WebView;

public class HTML5WebViewForIFrame extends WebView {
	public HTML5WebViewForIFrame(Activity act) {
		super(act);
	}
}
