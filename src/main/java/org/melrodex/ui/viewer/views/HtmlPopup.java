/*
 * Shows an HTML page from a local file in a WebView popup laid over the activity, and slides it in
 * from the left or right. createHtmlPopup sizes and places the popup from the link's coordinates,
 * the screen orientation and which page of a two-page spread holds the link. It then builds an
 * outer layout, an inner sized layout and the WebView, and attaches them to the activity. The page
 * calls back through MyJavaScriptInterface, registered as "AndroidFunction", to close or reload
 * the popup, jump to a page, or hand a video URL to a separate player started by PlayVideo. WB,
 * helpPopupLayout, PdfActivity and the stored popup arguments are static, so all HtmlPopup
 * instances share one popup.
 */
package org.melrodex.ui.viewer.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.wbtech.ums.MyAnalytics;

import org.melrodex.core.AbstractViewController;
import org.melrodex.core.HScrollController;
import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.melrodex.ui.viewer.viewers.SurfaceView;
import org.emdev.utils.android.AndroidVersion;
import org.sylenex.com.library.CommonFunctions;

public class HtmlPopup {

	
	/**
	 * Static, so every instance and every JavaScript callback loads URLs into the WebView made by
	 * the latest createHtmlPopup call; each new popup destroys and replaces it.
	 */
	public static HTML5WebView WB;
	
	int layoutWidth;
	int layoutHeight;
	int leftMargin;
	int topMargin;
	int rightMargin;
	int PIC_WIDTH;
	int rule;
	
	RelativeLayout.LayoutParams WebView_params;
	
	/**
	 * createpopup passes these back into createHtmlPopup, which stores its x, y and FilePath
	 * arguments into localx, localy and localFilePath.
	 */
	public static int localx,localy,localWidth,localHeight, localPageNo;
	String animType;
	public static String localFilePath;

	/**
	 * Each constructor call overwrites this, so the most recently constructed HtmlPopup decides
	 * which activity hosts the popup for all instances.
	 */
	public static Activity PdfActivity;
	public MyJavaScriptInterface myJavaScriptInterface;
	public static RelativeLayout helpPopupLayout;
	RelativeLayout helpPopupLayout2;
	RelativeLayout.LayoutParams helpPopupLayout2_params;
	/**
	 * popupheight keeps the requested content height for adjustVideoPopup; CoordY is adjusted only
	 * in the landscape second-page branch.
	 */
	int popupheight,CoordY;
	VideoView myVideoView;
	CommonFunctions CommonFunct;
	public int page_l_diff;
	private Handler mHandler = new Handler();
	
	public HtmlPopup(Activity sh) {
		PdfActivity = sh;
		CommonFunct = new CommonFunctions(sh);
	}
	
	/**
	 * In portrait, link_width becomes the left margin for links on the left half. In landscape,
	 * pageNo 1 or 2 picks the half of the spread; any other pageNo leaves the layout fields with
	 * their earlier values. Exceptions are logged, not thrown.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void createHtmlPopup(int x, int y, int link_width, int height,int pageNo, String FilePath) {

		try
		{
			// The horizontal link offset from HScrollController shifts the landscape placement
			// only at zoom 1.0; at any other zoom it is zero.
			if (AbstractViewController.zoomf == 1.0) {
				page_l_diff = (int) HScrollController.link_ldiff;
			} else {
				page_l_diff = 0;
			}
			// An open popup is hidden and its media paused before a new one is built over it.
			if (helpPopupLayout != null) {
				close_layout();
				pauseMediaPlayer();
			}
			localx = x;
			localy = y;
			popupheight = height;
			localFilePath = FilePath;
			Log.i("version=" + Build.VERSION.SDK_INT + " AndroidVersion.VERSION=" + AndroidVersion.VERSION, "test11");
			
			// In portrait the popup is 60% of the view width. A link on the right half puts the
			// popup to its left and slides it in from the right; for example, viewWidth 1000 and x
			// 700 give layoutWidth 600 and leftMargin 100.
			if (PdfActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				layoutWidth = (int) (MuPdfPage.viewWidth * .6);
				if (x > (MuPdfPage.viewWidth / 2)) {
					leftMargin = x - layoutWidth;
					if (AbstractViewController.LinkTypeRef == 4 && Build.VERSION.SDK_INT>=15) {
						leftMargin = 0;
					}
					animType = "right";
				} else {
					leftMargin = link_width;
					animType = "left";
				}
				// Content taller than the view is capped to the space below y; for example,
				// viewHeight 800, y 200 and height 900 give layoutHeight 600. Otherwise the popup
				// wraps its content.
				if(height>MuPdfPage.viewHeight)
				{
					layoutHeight = (int) MuPdfPage.viewHeight-y;
				}
				else
				{
					layoutHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				rightMargin = 0;
				// Only portrait adds the status bar height; landscape subtracts a fixed 30 or 10
				// from y.
				topMargin = y+SurfaceView.statusBarHeight;
			} else {
				
				
					// pageNo 1 is the left page of a landscape spread. The popup is 85% of the
					// view width, and the left/right split is the middle of that page shifted by
					// page_l_diff.
					if (pageNo == 1) {

						layoutWidth = (int) (MuPdfPage.viewWidth * .85);
						if (x > ((MuPdfPage.viewWidth / 2) + page_l_diff)) {
							leftMargin = x - layoutWidth;
							rightMargin = 0;
							if (SurfaceView.LinkTypeRef == 4&&Build.VERSION.SDK_INT>=15)
								leftMargin = 0;
							animType = "right";
						} else {
							Log.i("First Page Left Side","First Page Left Side"+SurfaceView.LinkTypeRef);
							leftMargin = page_l_diff;
							rightMargin = page_l_diff*2;
							if (SurfaceView.LinkTypeRef == 4||SurfaceView.LinkTypeRef == 18) {
								Log.i("SurfaceView.LinkTypeRef == 4","SurfaceView.LinkTypeRef == 4");
								
								if(Build.VERSION.SDK_INT>=15)
								{
									leftMargin = 0;
								}
							}
							animType = "left";
						}
						topMargin = y - 30;

						if(height>MuPdfPage.viewHeight)
						{
							layoutHeight = (int) MuPdfPage.viewHeight-y;
						}
						else
						{
							layoutHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
						}
					
					
					} else {

						// The second page's x range starts at viewWidth + page_l_diff. A link left
						// of its middle places the popup at that page plus 20; for example,
						// viewWidth 1000, page_l_diff 50 and x 1200 (below 1550) give leftMargin
						// 1070.
						if (pageNo == 2) {
							layoutWidth = (int) (MuPdfPage.viewWidth * .85);
							if (x < ((MuPdfPage.viewWidth + page_l_diff) + (MuPdfPage.viewWidth / 2))) {
								leftMargin = (int) (MuPdfPage.viewWidth + (page_l_diff + 20));
								if (SurfaceView.LinkTypeRef == 4&&Build.VERSION.SDK_INT>=15)
									leftMargin = 0;
								animType = "left";
							} else {
								leftMargin = page_l_diff*2;
								if (SurfaceView.LinkTypeRef == 4&&Build.VERSION.SDK_INT>=15)
									leftMargin = 0;
								animType = "right";
							}
							topMargin = y - 10;
							rightMargin = 0;
							CoordY = y;
							layoutHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
							// The popup is only resized when it is taller than the room it has.
							// For example, viewHeight 800, y 500 and height 600 give Diff 200,
							// CoordY 300 and layoutHeight 800. Otherwise it wraps its content.
							if (CoordY > (MuPdfPage.viewHeight / 2)) {
								if (height > (MuPdfPage.viewHeight / 2)) {
									float Diff = height - (MuPdfPage.viewHeight / 2);
									CoordY = CoordY - (int) Diff;
									layoutHeight = (int) MuPdfPage.viewHeight;
								}
							} else {
								if (height > MuPdfPage.viewHeight) {
									float Diff = height - MuPdfPage.viewHeight;
									CoordY = CoordY - (int) Diff;
									layoutHeight = (int) MuPdfPage.viewHeight;
								}
							}
						}
					}
				
			}

			if (helpPopupLayout != null) {
				helpPopupLayout.removeAllViews();
				helpPopupLayout = null;
			}
			
			// The outer layout wraps its content and is added to the activity's content view; the
			// inner layout carries the size and margins that position the popup.
			helpPopupLayout = new RelativeLayout(PdfActivity);
			RelativeLayout.LayoutParams helpPopupLayout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			helpPopupLayout.setLayoutParams(helpPopupLayout_params);
			helpPopupLayout.setPadding(0, 0, 0, 0);
			
			// Check if the Layout is already added or not, if added, remove all the Views
			if (helpPopupLayout2 != null) {
				helpPopupLayout2.removeAllViews();
				helpPopupLayout2 = null;
			}
			helpPopupLayout2 = new RelativeLayout(PdfActivity);
			helpPopupLayout2_params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
			
			// On API 15 and above every branch ends with a left margin of 0, so the horizontal
			// position then comes only from the right margin and the layout width.
			if(Build.VERSION.SDK_INT>=15)
			{
				leftMargin = 0;
			}
			helpPopupLayout2_params.leftMargin = leftMargin;
			
			helpPopupLayout2_params.topMargin=topMargin;
			
			helpPopupLayout2_params.rightMargin = rightMargin;
			
			
			
			helpPopupLayout2.setLayoutParams(helpPopupLayout2_params);
			helpPopupLayout.addView(helpPopupLayout2, helpPopupLayout2_params);
			///////////////////////////////////// popup layout ends ////////////////////////////////////

			//////////////////////////////// web view layout starts ////////////////////////////////////
			WebView_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			 WebView_params.setMargins(0, 0, 0, 0);
			WebView_params.addRule(RelativeLayout.BELOW, 61);

			// Check if the WebView is already added or not, if added, remove that View
			if (WB != null) {
				WB.removeAllViews();
				WB.destroy();
				WB = null;
			}
			
			// Create a new WebView to display the html content
			WB = new HTML5WebView(PdfActivity);
			WB.setId(62);
			WebSettings webSettings = WB.getSettings();
			// JavaScript must be on because the page calls back through AndroidFunction and the
			// app calls the page's pauseMediaPlayer and getseekTime functions.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(false);
			webSettings.setUseWideViewPort(true);

			Log.i("FilePath=" + FilePath, "test11");

			 // Replaces the calling thread's policy with one that detects every kind of violation.
			 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().build();
			 StrictMode.setThreadPolicy(policy); 
			CommonFunct.CatchLog("htmlpopup url=file:///" + FilePath
					+ "?osid=2", null);
			// The same "?osid=2" query is appended whenever this file is loaded, including the
			// reload in closeVideoPopup.
			WB.loadUrl("file:///" + FilePath + "?osid=2");
				myJavaScriptInterface = new MyJavaScriptInterface(PdfActivity);
				WB.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");

				helpPopupLayout2.addView(WB, WebView_params);
				PdfActivity.addContentView(helpPopupLayout, helpPopupLayout_params);

				helpPopupLayout.setVisibility(View.VISIBLE);
		
			// animType is set in the portrait branch and both landscape page branches and picks
			// the slide direction.
			if (animType.equals("right"))
				inFromRightAnimation();
			else
				inFromLeftAnimation();

		} catch (Exception e) {
			e.printStackTrace();
			
			CommonFunct.CatchLog("HtmlPopup -  error in  Constructor ", e);
		}
	}
	  private void animate(WebView view) {
	        Animation anim = AnimationUtils.loadAnimation(PdfActivity, android.R.anim.slide_in_left);
	        view.startAnimation(anim);
	    }
	  /**
	   * Slides WB from one parent width to the right into place over 500 ms, speeding up as it
	   * goes.
	   */
	  private void inFromRightAnimation() {
			Animation inFromRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,
					+1.0f,
					Animation.RELATIVE_TO_PARENT,
					0.0f,
					Animation.RELATIVE_TO_PARENT,
					0.0f,
					Animation.RELATIVE_TO_PARENT,
					0.0f);

			inFromRight.setDuration(500);
			inFromRight.setInterpolator(new AccelerateInterpolator());
			WB.startAnimation(inFromRight);
	}
	  
	private Animation outToLeftAnimation()
{
	Animation outtoLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,
			+0.0f,
			Animation.RELATIVE_TO_PARENT,
			-1.0f,
			Animation.RELATIVE_TO_PARENT,
			0.0f,
			Animation.RELATIVE_TO_PARENT,
			0.0f
			);
	outtoLeft.setDuration(500);
	outtoLeft.setInterpolator(new AccelerateInterpolator());
	
	 return outtoLeft;
	}


	/**
	 * Mirror of inFromRightAnimation: WB starts one parent width to the left.
	 */
	private void inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,
				-1.0f,
				Animation.RELATIVE_TO_PARENT,
				0.0f,
				Animation.RELATIVE_TO_PARENT,
				0.0f,
				Animation.RELATIVE_TO_PARENT,
				0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		WB.startAnimation(inFromLeft);
	}

	/**
	 * Uses absolute pixel offsets, 400 to 1200, and makes the layout invisible right after the
	 * animation starts.
	 */
	private void outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(400.0f, 1200.0f, 0.0f, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		helpPopupLayout.startAnimation(outtoRight);
		helpPopupLayout.setVisibility(View.INVISIBLE);
	}


	/**
	 * Empties and hides the outer layout on the UI thread. The layout stays attached and non-null,
	 * and WB is kept, so the next createHtmlPopup call still finds both and replaces them.
	 */
	public void close_layout() 
	{    
		try
		{
	    if (helpPopupLayout != null) {
	    	PdfActivity.runOnUiThread(new Runnable() {
				public void run() 
				{
					helpPopupLayout.removeAllViews();
					 helpPopupLayout.setVisibility(View.GONE);
				}
			});
	    }
	    
		}
		catch(Exception e)
		{
			CommonFunct.CatchLog("HtmlPopup -  error in  close_layout ", e);
		}
	}
	
	/**
	 * Rebuilds from the static fields, so it shows the last popup built by any instance.
	 */
	public void createpopup() 
	{
		
		try
		{
		createHtmlPopup(localx, localy, localWidth, localHeight,localPageNo,localFilePath);
		
			helpPopupLayout.setVisibility(View.VISIBLE);
		
		}
		catch(Exception e)
		{
			CommonFunct.CatchLog("HtmlPopup -  error in  createpopup ", e);
		}
	}

	/**
	 * Exposed to page JavaScript as AndroidFunction. JavascriptInterface methods are called on a
	 * WebView background thread, so the view work below is posted with runOnUiThread.
	 */
	public class MyJavaScriptInterface {

		Activity mContext; 
		HtmlPopup pop;
		/** Instantiate the interface and set the context */
		MyJavaScriptInterface(Activity c) {
			mContext = c;
			// The only effect of this instance shown here is that its constructor resets the
			// static PdfActivity to c.
			pop = new HtmlPopup(c);
		}

		@JavascriptInterface
		public void closePopup() 
		{
			Log.i("closePopup","closePopup");
			// Asks the page for its seek time first, then hides the popup; both steps are posted
			// to the UI thread in that order.
			getseekTime();
			close_layout();
		}
		@JavascriptInterface
		public void closePopup1() 
		{
			Log.i("closePopup1","closePopup1");
			close_layout();
		}
		@JavascriptInterface
		public void closeVideoPopup() 
		{
			
			try
			{
				
				Log.i("closeVideoPopup","closeVideoPopup");

				
				PdfActivity .runOnUiThread(new Runnable() {  
					public void run() 
					{
						 // Reloads the popup's page from the stored file path, then posts a
						 // request for the page's seek time.
						 WB.loadUrl("file:///"+ localFilePath+"?osid=2");
							 getseekTime();
					}
				});
			
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				CommonFunct.CatchLog("HtmlPopup -  error in  closeVideoPopup ", e);
			}
		}
		@JavascriptInterface
		public void closeVideoPopup1() 
		{
			
			try
			{
				
				Log.i("closeVideoPopup1","closeVideoPopup1");
				
				// PlayVideo closes the popup and opens the video in a separate activity.
				new PlayVideo().execute();
			
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				CommonFunct.CatchLog("HtmlPopup -  error in  closeVideoPopup ", e);
			}
			
		}
		@JavascriptInterface
		public void storeUrl(String mUrl) 
		{
			Log.i("storeUrl="+mUrl,"888");
			
			CommonFunct.CatchLog("htmlpopup storeUrl="+mUrl, null);
			// Stored on WB; getCorrectUrl, adjustVideoPopup and PlayVideo read it, so the page
			// must call this before them.
			WB.videoUrl=mUrl;

			
		}
		
		@JavascriptInterface
		public void getseekTime() {

			getSeekTime();
		}
		@JavascriptInterface
		public String getCorrectUrl() 
		{
			String tempUrl;
			try
			{
				// Inserts "_android" before "/prog_index.m3u8"; for example,
				// ".../clip1/prog_index.m3u8" becomes ".../clip1_android/prog_index.m3u8". If the
				// URL lacks that marker, the suffix is appended to the whole URL. The variant is
				// returned only when checkRemoteVideoFile gives 200.
				tempUrl = WB.videoUrl.split("/prog_index.m3u8")[0]+"_android/prog_index.m3u8";
				Log.i("tempUrl="+tempUrl,"888");
				int tempResponseCode;
				tempResponseCode = CommonFunctions.checkRemoteVideoFile(tempUrl);
					if(tempResponseCode != 200)
					{
						// Any other response code, and any exception below, falls back to the URL
						// stored by storeUrl.
						return WB.videoUrl;
					}
					
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return  WB.videoUrl;
			}
		
			return tempUrl;
		}
		
		@JavascriptInterface
		public void storedTime(float CurrTime) {

			Log.i("Current Time:: " + CurrTime, "Test");
		}

		@JavascriptInterface
		public void jumpPage(String pageNo) 
		{
			// The page's number is offset by 2 to get the viewer position, so "5" gives 7. Text
			// that is not a number makes parseInt throw, and nothing here catches it.
			int position = Integer.parseInt(pageNo)+2;
			MyAnalytics.onEvent(ViewerActivity.act,1,"Page Jump", "TOC", "Reading","PageNo",position+"");
			
			PdfActivity .runOnUiThread(new Runnable() {  
				public void run() 
				{
					if (ViewerActivity.act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
							&& ViewerActivity.PageMode == 2) 
			        {
			        	Log.i("came in", "two page landscape mode");
			        	Log.i("position",":: "+position);
			        	
			        	ViewerActivity.directPageFlag = false;
						PageViewToolbarControls.contentFlag = true;
						ViewerActivity.orientationFlag = false;
						// In two-page landscape mode the target moves back to the first page of
						// its spread. With pageZero 1, odd positions step back one (7 becomes 6);
						// otherwise even positions step back one (8 becomes 7). Position 0 is used
						// as is.
						if(ViewerActivity.pageZero==1)
			       		{
			       			if(position==0)
			        		{
			       				ViewerActivityController.iContoller.goToPage(position,0F,0F);
			        		}
			       			else if(position%2!=0)
			       			{
			       				int pagenumber=position-1;;
			       				ViewerActivityController.iContoller.goToPage(pagenumber,0F,0F);
			       					
			       			}
			       			else
			       			{
			       				ViewerActivityController.iContoller.goToPage(position,0F,0F);
			       			}
			       		}
						else
			       		{
			       			if(position==0)
			        		{
			       				ViewerActivityController.iContoller.goToPage(position,0F,0F);
			        		}
			       			else if(position%2==0)
			       			{
			       				int pagenumber=position-1;;
			       				ViewerActivityController.iContoller.goToPage(pagenumber,0F,0F);
			       					
			       			}
			       			else
			       			{
			       				ViewerActivityController.iContoller.goToPage(position,0F,0F);
			       			}
			       		}
			        }
			        else
			        {
			        	ViewerActivityController.iContoller.goToPage(position);
			        }
					
			    	
			    	// Runs on the UI thread, after goToPage, so the popup hides once the jump has
			    	// been requested.
			    	closePopup1();
				}
			});
		}
		@JavascriptInterface
		public void adjustVideoPopup() 
		{	
			Log.i("came in","adjustVideoPopup");
			String [] arr1;
			Log.i("WB.videoUrl="+WB.videoUrl,"test="+Build.VERSION.SDK_INT);
			// The file name is the part of the video URL between the media folder for the current
			// pdfFolderName and "/prog_index.m3u8", plus ".mp4". If that folder prefix is absent,
			// arr1[1] throws ArrayIndexOutOfBoundsException.
			arr1=WB.videoUrl.split("/prog_index.m3u8");
			arr1=arr1[0].split("http://online.publisher.example/media/" + ViewerActivity.pdfFolderName + "/");
			String fileName=arr1[1]+ ".mp4";
			
			MyAnalytics.onEvent(ViewerActivity.act,1,"Video", "Play", "Reading","Url",fileName+"");
			
			
			Log.i("fileName="+fileName,"test");
			
			// Small screens and newer Android versions play the video in a separate activity
			if((CommonFunct.calculateTabletDiagonal() < 7 && fileName.contains("video_"))
			|| ( Build.VERSION.SDK_INT>=19 && fileName.contains("video_")))
		 {
				closeVideoPopup1();
		 }
		 else
		 {
		int ht=MuPdfPage.viewHeight;
		int ht1;
	
			Log.i("CoordY="+CoordY+"ht="+ht/2,"test11");
			Log.i("popupheight="+popupheight+"localy="+localy,"test11");
			ht1 = ht/2;
			
		// In the inline case only the inner layout's top margin changes, based on cordY from
		// setCord. In the lower half, for example, cordY 500 and popupheight 300 give topMargin
		// 200; in the upper half the margin moves up 40, or down 40 when cordY is 150 or less.
		if(cordY>ht1)
		{
			if((cordY+popupheight)>ht1)
			{
				helpPopupLayout2_params.topMargin = (int) (cordY-popupheight);
			}
			else
			{
				helpPopupLayout2_params.topMargin = cordY;
			}
		}
		else
		{
			helpPopupLayout2_params.topMargin=topMargin-40;
			
			if(cordY<=150)
			{
				helpPopupLayout2_params.topMargin=topMargin+40;
			}
		}
		 }
			
			
		}
	}
	
	/**
	 * In the background it pauses the page's media, hides the popup and resolves the URL with the
	 * same "_android" check as getCorrectUrl. The network check therefore runs off the UI thread,
	 * and VideoDemo is started with a start time of "0".
	 */
	class PlayVideo extends AsyncTask<Void, Integer, String>
	{
		 @Override
         protected void onPreExecute() 
		 {
         }
		 @Override
		 protected String doInBackground(Void... arg0) 
         {
             Log.d("DoINBackGround", "On doInBackground...");
            
             if(ViewerActivity.htmlPopup != null && helpPopupLayout != null)
             {
            	 ViewerActivity.htmlPopup.pauseMediaPlayer();
             }
             closePopup12();
             String url= getCorrectUrl12();
            
             // Play the video in a separate player
         	Intent i = new Intent(ViewerActivity.act, VideoDemo.class);
			i.putExtra("video_url",url);
			i.putExtra("currTime","0");
			ViewerActivity.act.startActivity(i);
		 
         	return "";
         }
		 @Override
	     protected void onProgressUpdate(Integer... a) 
		 {
         }
		 @Override
         protected void onPostExecute(String result) 
		 {
         }
		 protected String getCorrectUrl12() {
			String tempUrl;
			try
			{
				tempUrl = WB.videoUrl.split("/prog_index.m3u8")[0]+"_android/prog_index.m3u8";
				Log.i("tempUrl="+tempUrl,"888");
				int tempResponseCode;
				
				tempResponseCode = CommonFunctions.checkRemoteVideoFile(tempUrl);
					if(tempResponseCode != 200)
					{
						 return WB.videoUrl;
					}
					
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return  WB.videoUrl;
			}
			return tempUrl;
		}
		 
		 protected void closePopup12() 
		 {
				Log.i("closePopup1","closePopup1");
				close_layout();
			}
	}
	/**
	 * Calls the page's own pauseMediaPlayer() function in WB on the UI thread, so the loaded page
	 * must define it.
	 */
	public void pauseMediaPlayer() {
		Log.i("came in","pauseMediaPlayer") ;
			PdfActivity.runOnUiThread(new Runnable() {  
				
				public void run() 
				{
					WB.loadUrl("javascript:pauseMediaPlayer();");
				}
			});
		
	}
	
	public int cordX;
	public int cordY;
	  /**
	   * adjustVideoPopup reads the stored cordY to place an inline video popup.
	   */
	  public void setCord(int mCordX,int mCordY)
	  {
	  cordX=mCordX;
	  cordY=mCordY;
	  Log.i("cordX="+cordX+"cordY="+cordY,"test11");
	  }
	  /**
	   * Asks the page's getseekTime() function in WB, on the UI thread, for the current playback
	   * time.
	   */
	  public void getSeekTime() 
	  {
			PdfActivity.runOnUiThread(new Runnable() {  
				
				public void run() 
				{
					WB.loadUrl("javascript:getseekTime();");
				}
			});
		}
	  
	/**
	 * Negative times are dropped; zero and above are sent as a "Video" "Stop" event.
	 */
	public void sendDataToAnalytics(int tempTime) 
	{
		Log.i("WB.currTime="+tempTime,"tempTime="+tempTime);
		if(tempTime >=0 )
		{
			MyAnalytics.onEvent(ViewerActivity.act,1,"Video", "Stop", "Reading","Time",tempTime+"");
		}
	}
}
