package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of the HTML page links: plays their HTML5 video in the page, and keeps the video
 * URL the page reports (storeUrl).
 */
public class HTML5WebView extends WebView {
	public String videoUrl;

	public HTML5WebView(Activity act) {
		super(act);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setMediaPlaybackRequiresUserGesture(false);
		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new WebViewClient());
	}
}
