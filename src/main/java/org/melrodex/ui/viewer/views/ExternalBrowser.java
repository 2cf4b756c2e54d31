/*
 * Shows a web page inside the app with back, forward, refresh and stop controls. onCreate looks up
 * the controls, takes the URL from the launching intent, enables JavaScript and DOM storage,
 * starts the load and installs MyWebViewClient. MyWebViewClient keeps every link inside the same
 * WebView and shows or hides the progress bar and stop button as each page starts and finishes.
 * Downloads leave the app through an ACTION_VIEW intent, and the title is hidden on screens under
 * 7 inches.
 */
package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.core.DeleteList;

public class ExternalBrowser extends Activity {
	WebView web;
	Activity at;
	private ProgressBar progress;
	public static DeleteList deleteList;
	ImageView back_btn, btn_bookmark, btn_stop;
	ImageView btn_prev, btn_frw, btn_refresh;
	TextView title;
	CommonFunctions CommonFunctions;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The field shadows the class name, so the CommonFunctions.CatchLog and
			// calculateTabletDiagonal calls below run on this instance.
			CommonFunctions = new CommonFunctions(ExternalBrowser.this);
			setContentView(R.layout.external_link);
			at = this;

			back_btn = (ImageView) findViewById(R.id.digi_mem);
			btn_prev = (ImageView) findViewById(R.id.pre);
			btn_frw = (ImageView) findViewById(R.id.next);
			btn_refresh = (ImageView) findViewById(R.id.ref);
			btn_stop = (ImageView) findViewById(R.id.stop);
			title = (TextView) findViewById(R.id.ext_link1);

			btn_stop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					web.stopLoading();
				}
			});

			back_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					at.finish();
				}
			});

			web = (WebView) findViewById(R.id.digi_web);
			progress = (ProgressBar) findViewById(R.id.progressBar);

			progress.setVisibility(View.VISIBLE);
			// The launching intent must carry extras: without them bd is null, and the exception
			// from the next line is caught below, which skips the rest of the setup.
			Bundle bd = getIntent().getExtras();
			String ext_url = bd.getString("ext_url");
			// req "pd" asks for the publisher's digital subscription page
			if ("pd".equals(bd.getString("req")))
				ext_url = SylenexApplication.pubInfoHolder.subscriptionUrl;
			Log.i("ext_url after=" + ext_url, "888=" + ext_url);
			web.getSettings().setJavaScriptEnabled(true);
			// Pages may not open windows on their own and multiple windows are turned off, so
			// navigation stays in this single WebView.
			web.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			web.getSettings().setPluginsEnabled(true);
			web.getSettings().setSupportMultipleWindows(false);
			web.getSettings().setDomStorageEnabled(true);
			
			// The load starts before the client is attached; the progress bar was made visible
			// above, so it shows from the start.
			web.loadUrl(ext_url);
			web.setWebViewClient(new MyWebViewClient());
			
			btn_prev.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					web.goBack();
				}
			});

			btn_refresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					web.reload();
				}
			});

			btn_frw.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					web.goForward();
				}
			});

			// Downloads are not handled here; the URL is handed to whatever app answers
			// ACTION_VIEW, and one that no app answers is only logged.
			web.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {

					Uri uri = Uri.parse(url);
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						CommonFunctions.CatchLog("ExternalBrowser -  no app opens " + url, e);
					}

				}
			});

			// Under 7 inches of diagonal the title is made invisible but keeps its space in the
			// layout.
			if (CommonFunctions.calculateTabletDiagonal() < 7) {
				title.setVisibility(View.INVISIBLE);
			} else {
				title.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			CommonFunctions.CatchLog("DigitalMember -  error in  DigitalMember ", e);
		}
	}

	public void setValue(int progress) {
		this.progress.setProgress(progress);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				
					Log.i("shouldOverrideUrlLoading=" + url, "888");
					view.loadUrl(url);
				
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			// Hides the progress bar and stop button when a page finishes; onPageStarted shows
			// them again, so stop is offered only while a page loads.
			progress.setVisibility(View.INVISIBLE);
			btn_stop.setVisibility(View.INVISIBLE);
			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progress.setVisibility(View.VISIBLE);
			btn_stop.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView v, int errorCode, String desc,
				String failingUrl) {
			super.onReceivedError(v, errorCode, desc, failingUrl);
		}

	}
}
