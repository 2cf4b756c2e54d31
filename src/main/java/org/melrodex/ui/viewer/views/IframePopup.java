/*
 * Shows a URL in a web view inside a transparent overlay at a given position and size, with an
 * indeterminate spinner centred over it. createHtmlPopup removes the previous overlay and destroys
 * the previous web view, because they are static and shared by all instances. It then builds the
 * new layout, enables JavaScript, plugins and zoom, loads the URL and adds the overlay to the
 * activity. close_layout hides both the spinner and the overlay.
 */
package org.melrodex.ui.viewer.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

@TargetApi(Build.VERSION_CODES.FROYO) 
public class IframePopup {
	int PIC_WIDTH; 
	int topMargin;
	int leftMargin;
	int rightMargin;
	int rule;
	int CoordY;
	int layoutWidth;
	int layoutHeight;
	int popupheight;
	public int page_l_diff;
	public static Activity PdfActivity;
	public static RelativeLayout helpPopupLayout;
	public static RelativeLayout helpPopupLayout1;
	public static HTML5WebViewForIFrame WB;
	public static String localFilePath;
	public static int localPageNo;
	public static int localWidth;
	public static int localHeight;
	public static int localx;
	public static int localy;
	/**
	 * Static like the web view, so the current popup's spinner can be reached without an instance;
	 * close_layout hides it.
	 */
	public static ProgressBar iframeProgress;
    RelativeLayout.LayoutParams WebView_params ;
    RelativeLayout helpPopupLayout2; 
    RelativeLayout.LayoutParams helpPopupLayout2_params ;
	
	public IframePopup(Activity sh)
	{
		PdfActivity = sh;
		
	}

	public void createHtmlPopup(int x, int y, int width, int height, int pageNo, String FilePath) 
	{
		// the popup opened before goes, with its web view
		if (helpPopupLayout != null)
			((ViewGroup) helpPopupLayout.getParent()).removeView(helpPopupLayout);
		if (WB != null)
			WB.destroy();
		helpPopupLayout = new RelativeLayout(PdfActivity);
		RelativeLayout.LayoutParams helpPopupLayout_params=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		helpPopupLayout.setLayoutParams(helpPopupLayout_params);
		helpPopupLayout.setPadding(0, 0, 0, 0);
		helpPopupLayout.setBackgroundColor(Color.TRANSPARENT);
		helpPopupLayout2=new RelativeLayout(PdfActivity);
		helpPopupLayout2_params=new RelativeLayout.LayoutParams(
				width,
				height);
		// Unlike HtmlSlideShow, no width_delta offset is added; x, y, width and height are used as
		// given.
		helpPopupLayout2_params.leftMargin = x;
		helpPopupLayout2_params.topMargin = y;
		helpPopupLayout2.setLayoutParams(helpPopupLayout2_params);
		helpPopupLayout.addView(helpPopupLayout2,helpPopupLayout2_params);
		
		//Create Progress View
		iframeProgress = new ProgressBar(PdfActivity, null, 
				android.R.attr.progressBarStyle);
		RelativeLayout.LayoutParams progress_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centres the spinner inside the width × height box, which puts it over the middle of the
		// page.
		progress_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		iframeProgress.setLayoutParams(progress_params);
		iframeProgress.bringToFront();
		iframeProgress.setIndeterminate(true);
		iframeProgress.setVisibility(View.VISIBLE);
		
		// Same size as the box, so the web view fills it exactly.
		WebView_params = new RelativeLayout.LayoutParams(
                width,
                height);
	    WB=new HTML5WebViewForIFrame(PdfActivity);
	    WB.setLayoutParams(WebView_params);
	    final WebSettings webViewSettings;
	    webViewSettings = WB.getSettings();
	    // Lets page scripts open windows without a user gesture; plugins and built-in zoom
	    // controls are switched on below.
	    webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setPluginsEnabled(true);
		 webViewSettings.setBuiltInZoomControls(true);
		webViewSettings.setPluginState(WebSettings.PluginState.ON);
		
		Log.i("FilePath="+FilePath, "FilePath");
		WB.loadUrl(FilePath);
		
		helpPopupLayout2.addView(WB,WebView_params);
		// Added after the web view, so the RelativeLayout draws the spinner on top of it.
		helpPopupLayout2.addView(iframeProgress,progress_params);
		PdfActivity.addContentView(helpPopupLayout,helpPopupLayout_params);
		helpPopupLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Uses GONE, so the hidden overlay takes no layout space. The web view is not destroyed here;
	 * that waits for the next createHtmlPopup.
	 */
	public void close_layout()
	{
		try
		{
			if(iframeProgress!=null)
			{
				iframeProgress.setVisibility(View.GONE);
			}
			if(helpPopupLayout!=null)
			{
				helpPopupLayout.setVisibility(View.GONE);
			}
		}
		catch(Exception e){
			
		}
	}
}
