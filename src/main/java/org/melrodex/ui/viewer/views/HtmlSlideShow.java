/*
 * Shows an HTML page in a transparent overlay on top of the activity's content at a given
 * position, and lets the page's JavaScript call back into the app through a bridge named
 * "AndroidFunction". createHtmlPopup first removes the previous overlay and destroys the previous
 * web view. It then builds an outer layout and an inner box shifted by
 * SinglePageController.width_delta, loads the URL and registers the bridge. The activity, overlay,
 * web view and file path are static, so all instances share and replace one popup. Bridge calls
 * arrive off the UI thread and post their view work to it.
 */
package org.melrodex.ui.viewer.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import org.melrodex.core.SinglePageController;
import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;

public class HtmlSlideShow {
	/**
	 * Per-instance values; adjustVideoPopup reads CoordY, popupheight and topMargin from the
	 * enclosing instance.
	 */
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
	/**
	 * Reassigned by every constructor, including the extra instance built inside
	 * MyJavaScriptInterface, so the last activity passed in is used by all instances.
	 */
	public static Activity PdfActivity;
	public static RelativeLayout helpPopupLayout;
	/**
	 * The single web view in use; createHtmlPopup destroys and replaces it, and the bridge methods
	 * and pauseMediaPlayer reach it through this static.
	 */
	public static HTML5WebView WB;
	public static String localFilePath;
	public static int localPageNo;
	public static int localWidth;
	public static int localHeight;
	public static int localx;
	public static int localy;
    RelativeLayout.LayoutParams WebView_params ;
    RelativeLayout helpPopupLayout2; 
    RelativeLayout.LayoutParams helpPopupLayout2_params ;
	private Handler mHandler = new Handler();
	public MyJavaScriptInterface myJavaScriptInterface;
	
	public HtmlSlideShow(Activity sh)
	{
		PdfActivity = sh;
		
	}

	/**
	 * The inner box gets width width_delta + link_width and left margin width_delta + x. For
	 * example, width_delta 40, x 100 and link_width 300 give a box starting at 140 that is 340
	 * wide; y is used unchanged as the top margin.
	 */
	public void createHtmlPopup(int x, int y, int link_width, int height,int pageNo, String FilePath) 
	{
		// the slide show opened before goes, with its web view
		if (helpPopupLayout != null)
			((ViewGroup) helpPopupLayout.getParent()).removeView(helpPopupLayout);
		// The old web view is destroyed before the static is overwritten, so its resources are
		// released rather than left behind.
		if (WB != null)
			WB.destroy();
		// Kept so closeVideoPopup can reload the same page later.
		localFilePath = FilePath;
		helpPopupLayout=new RelativeLayout(PdfActivity);
		RelativeLayout.LayoutParams helpPopupLayout_params=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		helpPopupLayout.setLayoutParams(helpPopupLayout_params);
		helpPopupLayout.setPadding(0, 0, 0, 0);
		helpPopupLayout.setBackgroundColor(Color.TRANSPARENT);

		helpPopupLayout2=new RelativeLayout(PdfActivity);
		helpPopupLayout2_params=new RelativeLayout.LayoutParams(
				(int)SinglePageController.width_delta + link_width,
				 height);
		helpPopupLayout2_params.leftMargin = (int)SinglePageController.width_delta +x;
		helpPopupLayout2_params.topMargin = y;
		helpPopupLayout2.setLayoutParams(helpPopupLayout2_params);
		helpPopupLayout.addView(helpPopupLayout2,helpPopupLayout2_params);
		
		WebView_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		WebView_params.setMargins(0,0,0,0);
		WebView_params.addRule(RelativeLayout.BELOW, 61);
	    WB=new HTML5WebView(PdfActivity);
	    WB.setLayoutParams(WebView_params);
	    WB.setId(62);
	    WebSettings webSettings = WB.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		// Lets the page's own viewport settings decide its layout width.
		webSettings.setUseWideViewPort(true);
		WB.loadUrl(FilePath);
		myJavaScriptInterface = new MyJavaScriptInterface(PdfActivity);
		WB.addJavascriptInterface(myJavaScriptInterface,"AndroidFunction");
		
		helpPopupLayout2.addView(WB,WebView_params);
		// addContentView stacks the overlay above the activity's existing content instead of
		// replacing it.
		PdfActivity.addContentView(helpPopupLayout,helpPopupLayout_params);
		helpPopupLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Only hides the overlay; the views and the web view stay attached until the next
	 * createHtmlPopup. Any exception is swallowed.
	 */
	public void close_layout()
	{
		try
		{
			if(helpPopupLayout!=null)
			{
				helpPopupLayout.setVisibility(View.INVISIBLE);
			}
		}
		catch(Exception e){
			
		}
	}

	public void createpopup()
	{
		try
		{
		// Rebuilds the popup from the static local* values, so those must hold the wanted
		// position, size and path before this is called; any failure is swallowed.
		createHtmlPopup(localx ,localy, localWidth,localHeight, localPageNo, localFilePath);
		helpPopupLayout.setVisibility(View.VISIBLE);
		}catch(Exception e){}
	}
/*****************************************************************************
 * Bridge exposed to the page's JavaScript as "AndroidFunction".
 *****************************************************************************/
    public class MyJavaScriptInterface 
	    {
        Activity mContext;
        HtmlSlideShow pop;
       
        /**
         * Building a second HtmlSlideShow here reassigns the static PdfActivity to c as a side
         * effect.
         */
        MyJavaScriptInterface(Activity c) 
        {
            mContext = c;
            pop = new HtmlSlideShow(c);
        }
        // the bridge runs on its own thread; views and the web view are touched on the UI thread
        @JavascriptInterface
        public void closePopup() 
        {
        	PdfActivity.runOnUiThread(new Runnable() {
        		public void run() {
        			close_layout();
        		}
        	});
        }
        @JavascriptInterface
        public void closeVideoPopup()
        {
        	try
        	{
        	PdfActivity.runOnUiThread(new Runnable() {
        		public void run() {
        			// Reloads the page last passed to createHtmlPopup, which resets whatever state
        			// the page had.
        			WB.loadUrl(localFilePath);
        		}
        	});
        	}
        	catch(Exception ex){ex.printStackTrace();}
        }
       
        @JavascriptInterface
        public void storeUrl(String url)
        {
        	// Written straight from the bridge thread, without posting to the UI thread.
        	HtmlSlideShow.WB.videoUrl=url;
        }
        
        @JavascriptInterface
        public void getseekTime()
        {
        	PdfActivity.runOnUiThread(new Runnable() {
        		public void run() {
        			// Runs the page's own getseekTime function by loading a javascript: URL, which
        			// has to happen on the UI thread.
        			HtmlSlideShow.WB.loadUrl("javascript:getseekTime();");
        		}
        	});
        }
        
        @JavascriptInterface
        public void storedTime(float time)
        {
        	Log.i("Current Time:: "+time,"Test");
        }
        
        @JavascriptInterface
        public void jumpPage(String pageNo)
        {
        	final int position;
        	// The page number from the page is offset by 2, so "5" becomes 7. Non-numeric text
        	// throws NumberFormatException here, before anything is posted.
        	position=Integer.parseInt(pageNo)+2;
        	PdfActivity.runOnUiThread(
    				new Runnable() {
    		        public void run()
    		        {
    		        if(ViewerActivity.act.getResources().getConfiguration().orientation 
    		        		== Configuration.ORIENTATION_PORTRAIT)
    		        {
    		        	ViewerActivityController.iContoller.goToPage(position, 0f, 0f);
    		        }
    		        else
    		        {
    		        PageViewToolbarControls.contentFlag=true;
    				ViewerActivity.orientationFlag = false;
    				// In landscape, even targets step back by one so the view always lands on an
    				// odd page: 8 goes to 7, and 7 stays 7.
    				if((position%2)==0)
    					ViewerActivityController.iContoller.goToPage(position-1, 0f, 0f);
    				else
    					ViewerActivityController.iContoller.goToPage(position, 0f, 0f);
    		        }
    				// Posts another runnable, so the overlay is hidden after the navigation call.
    				closePopup();
    		        }
    				});
        }
        
        @JavascriptInterface
        public void adjustVideoPopup()
        {	
        	Log.i("came in","adjustVideoPopup");
        	// If CoordY is in the lower half and the popup is taller than the view, the top margin
        	// becomes CoordY; a lower-half popup that fits keeps its margin. In the upper half, a
        	// taller popup gets margin 50 and a fitting one gets topMargin. Only the stored params
        	// object is edited.
        	if(HtmlSlideShow.this.CoordY > MuPdfPage.viewHeight/2)
			{
        		Log.i("came in","11");
        		if(popupheight > MuPdfPage.viewHeight)
				{
				helpPopupLayout2_params.topMargin = HtmlSlideShow.this.CoordY;
				}
        	}
			else
			{
				Log.i("came in","12");
				if(popupheight > MuPdfPage.viewHeight)
				{
					helpPopupLayout2_params.topMargin = 50;
				}
				else
				{
					helpPopupLayout2_params.topMargin = HtmlSlideShow.this.topMargin;
				}
			}
        }
	}

    public void pauseMediaPlayer()
    {
    	Log.i("came in", "pauseMediaPlayer");
    	// Needs createHtmlPopup to have run so WB exists, and must be called on the UI thread like
    	// the other web view calls.
    	WB.loadUrl("javascript:pauseMediaPlayer();");
    }
}
