package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of a web frame link: shows IframePopup's progress until the page has loaded.
 */
public class HTML5WebViewForIFrame extends WebView {

	public HTML5WebViewForIFrame(Activity act) {
		super(act);
		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (IframePopup.iframeProgress != null)
					IframePopup.iframeProgress.setVisibility(View.GONE);
			}
		});
	}
}
