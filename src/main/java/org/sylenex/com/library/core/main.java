/*
 * Runs one-time start-up work and then hands off to AppInstaller, finishing itself. In order, it
 * loads consumer details, sets up analytics and uploads its log, and records the app version in
 * the "CurrentUser" preferences, reporting an upgrade when the version changes. It then reads
 * layout sizes from resources into public static fields, raising them for denser screens. If an
 * old database file exists, it copies the file and moves the Covers folder to their new places. In
 * testing mode it builds an empty database filled with placeholder records. Any exception jumps to
 * the single catch, which logs it and skips all later steps, including the hand-off.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.wbtech.ums.MyAnalytics;
import com.wbtech.ums.UmsAgent;
import com.wbtech.ums.common.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class main extends Activity {
	/**
	 * A field with the same name as its class; calls such as CommonFunctions.CatchLog in this
	 * class go through this field.
	 */
	public static CommonFunctions CommonFunctions;
	public static int hListMarginDiff = 0, bk_mrg = 0, share_mrg = 0;
	public static int delListMarginDiff = 0;
	public static int downListMarginDiff = 0, searchListMarginDiff = 0;
	public static int yListLeftMargin = 0, topMargin = 0;
	/**
	 * Layout values parsed from resources in onCreate; coverWidth, coverHeight, storeTopMargin,
	 * storeBottomMargin, storeLayoutWidth and divFactor may then be raised for the screen density.
	 */
	public static int coverHeight, coverWidth, labelWidth, topPadding,
			storeTopMargin, storeBottomMargin, storeLayoutWidth,
			mimScreenWidth, divFactor, heightDiff;
	public SharedPreferences mPreferences;
	public static float scaledDensity;
	public static String testLogin,testpassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			CommonFunctions = new CommonFunctions(this);
			CommonFunctions.getConsumerDetails();
			Log.i("installation path=" + SylenexApplication.installationPath,
					"888");
			MyAnalytics.setBaseURL();
			MyAnalytics.setDefaultReportPolicy(this, 0);
			UmsAgent.uploadLog(this);
			MyAnalytics.postClientData(this);
			MyAnalytics.onError(this, "Login View");
			
			Log.i("onCreate", "zzz");

			// Store the app version and report an upgrade when it changes
			mPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);
			// "0" means no version has been stored yet: the first run only stores the current
			// version, a later run with a different version reports the upgrade and stores the new
			// one, and an unchanged version does nothing.
			String app_version = mPreferences.getString("app_ver", "0");
			Log.i("app_version=" + app_version, "zzz");
			if (app_version.equals("0")) {
				Log.i("came in if", "zzz");
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("app_ver", CommonUtil.getCurVersion(this));
				editor.commit();
			} else if (!app_version.equals(CommonUtil.getCurVersion(this))) {
				Log.i("came in else", "zzz");
				UmsAgent.appUpgrade(this);
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("app_ver", CommonUtil.getCurVersion(this));
				editor.commit();
				MyAnalytics
						.onPause(
								this,
								"AppUpgrade",
								"pubid",
								SylenexApplication.pub_id,
								"PageMode",
								""
										+ SylenexApplication
												.getDeviceOrientation(this),
								SylenexApplication.pub_id);

			}

			// Positions 0 to 5 are cover width, cover height, label width, top padding, divFactor
			// and heightDiff; a non-numeric entry throws NumberFormatException and aborts the rest
			// of onCreate.
			String BigScreenSettings[] = this.getResources().getStringArray(
					R.array.big_screen);
			coverWidth = Integer.parseInt(BigScreenSettings[0]);
			coverHeight = Integer.parseInt(BigScreenSettings[1]);

			storeTopMargin = Integer.parseInt(this.getResources().getString(
					R.string.store_top_margin));
			storeBottomMargin = Integer.parseInt(this.getResources().getString(
					R.string.store_bottom_margin));
			storeLayoutWidth = Integer.parseInt(this.getResources().getString(
					R.string.store_layout_width));
			Log.i("coverWidth=" + coverWidth + " coverHeight=" + coverHeight,
					"test777");

			DisplayMetrics metrics = getResources().getDisplayMetrics();

			// DENSITY_DEFAULT is 160, so scaleFactor becomes densityDpi / 160, e.g. 2.0 on a 320
			// dpi screen.
			float DENSITY_DEFAULT = metrics.DENSITY_DEFAULT;
			float DENSITY_DEFAULT_SCALE = 1.0f / DENSITY_DEFAULT;
			scaledDensity = getResources().getDisplayMetrics().scaledDensity;
			Log.i("DENSITY_DEFAULT=" + DENSITY_DEFAULT
					+ " DENSITY_DEFAULT_SCALE=" + DENSITY_DEFAULT_SCALE,
					"test777");
			Log.i("scaledDensity=" + scaledDensity, "test777");

			float screenWidth = this.getWindowManager()
					.getDefaultDisplay().getWidth();
			float screenHeight = this.getWindowManager()
					.getDefaultDisplay().getHeight();
			Log.i("screenWidth=" + screenWidth + " screenHeight="
					+ screenHeight, "test777");

			float deviceDensity = getResources().getDisplayMetrics().densityDpi;
			float scaleFactor = deviceDensity * DENSITY_DEFAULT_SCALE;

			float tempW = coverWidth / scaleFactor;
			float tempH = coverHeight / scaleFactor;
			Log.i("deviceDensity=" + deviceDensity + " scaleFactor="
					+ scaleFactor, "test777");

			// Scaled value is v * s - v / s; with coverWidth 100 at 320 dpi this gives 200 - 50 =
			// 150, while at 160 dpi it gives 0 and below 160 dpi it is negative.
			int newCoverWidth = (int) ((coverWidth * scaleFactor) - tempW);
			int newCoverHeight = (int) ((coverHeight * scaleFactor) - tempH);

			// Here the divided part is truncated to int before the subtraction, unlike the cover
			// sizes.
			int newStoreTopMargin = (int) ((storeTopMargin * scaleFactor) - (int) (storeTopMargin / scaleFactor));
			int newStoreBottomMargin = (int) ((storeBottomMargin * scaleFactor) - (int) (storeBottomMargin / scaleFactor));
			// Width is only multiplied, so at 160 dpi it equals the original value.
			int newStoreLayoutWidth = (int) (storeLayoutWidth * scaleFactor);
			Log.i("newCoverWidth=" + newCoverWidth + " newCoverHeight="
					+ newCoverHeight, "test777");
			Log.i("newStoreTopMargin=" + newStoreTopMargin
					+ " newStoreBottomMargin=" + newStoreBottomMargin, "test777");
			Log.i("newStoreLayoutWidth=" + newStoreLayoutWidth, "test777");

			// Each value is replaced only when the scaled result is larger, so sizes can grow but
			// never shrink; at 160 dpi or lower all keep their resource values.
			if (newCoverWidth > coverWidth)
				coverWidth = newCoverWidth;

			if (newCoverHeight > coverHeight)
				coverHeight = newCoverHeight;

			if (newStoreTopMargin > storeTopMargin)
				storeTopMargin = newStoreTopMargin;

			if (newStoreBottomMargin > storeBottomMargin)
				storeBottomMargin = newStoreBottomMargin;

			if (newStoreLayoutWidth > storeLayoutWidth)
				storeLayoutWidth = newStoreLayoutWidth;

			labelWidth = Integer.parseInt(BigScreenSettings[2]);
			topPadding = Integer.parseInt(BigScreenSettings[3]);
			divFactor = Integer.parseInt(BigScreenSettings[4]);
			heightDiff = Integer.parseInt(BigScreenSettings[5]);

			float temp = divFactor / scaleFactor;

			// Same v * s - v / s rule as the covers; e.g. divFactor 200 at 240 dpi gives 300 -
			// 133.3, truncated to 166, which is smaller, so 200 is kept.
			int newDivFactor = (int) ((divFactor * scaleFactor) - temp);
			Log.i("newDivFactor=" + newDivFactor + " newDivFactor="
					+ newDivFactor, "test777");

			if (newDivFactor > divFactor)
				divFactor = newDivFactor;

			// Eight integers read in fixed order: top margin, year list left margin, then the
			// history, delete, download and search list margin differences, then the bk and share
			// margins.
			String ToolbarConf[] = this.getResources().getStringArray(
					R.array.toolbar_conf_array);
			topMargin = Integer.parseInt(ToolbarConf[0]);
			yListLeftMargin = Integer.parseInt(ToolbarConf[1]);
			hListMarginDiff = Integer.parseInt(ToolbarConf[2]);
			delListMarginDiff = Integer.parseInt(ToolbarConf[3]);
			downListMarginDiff = Integer.parseInt(ToolbarConf[4]);
			searchListMarginDiff = Integer.parseInt(ToolbarConf[5]);
			bk_mrg = Integer.parseInt(ToolbarConf[6]);
			share_mrg = Integer.parseInt(ToolbarConf[7]);

			// Holds the shorter side of the display.
			mimScreenWidth = Math.min(this.getWindowManager()
					.getDefaultDisplay().getWidth(), this.getWindowManager()
					.getDefaultDisplay().getHeight());
			//Move database from old folder to new folder
			String filePath = "/data/data/"+SylenexApplication.pkg_Name+"/databases/Qmag.db";
			// When the old database exists, moveFile writes its copy under the old installation
			// path as QmagData and deletes the source; moveFolder then moves Covers from the old
			// to the new installation path.
			File file = new File(filePath); 
			if(file.exists())
			{
				//copy file into new folder
				moveFile("/data/data/"+SylenexApplication.pkg_Name+"/databases/", "Qmag.db",
						SylenexApplication.old_installationPath+"/");
				Log.i("Database Copied","Database Copied");
				//Rename the file Qmag.db to QmagData
				 File old_DB_Name = new File(SylenexApplication.old_installationPath+"/Qmag.db");
				 File New_DB_Name = new File(SylenexApplication.old_installationPath+"/QmagData");
				 old_DB_Name.renameTo(New_DB_Name);
				 moveFolder();
			}
			else
			{
				//Check whether Covers folder exists in the new location
				File coverFile = new File(SylenexApplication.installationPath+"/Covers");
				coverFile.isDirectory();
			}
			
			// Only in testing mode and only when no database file exists yet: the folder is made,
			// the database is built, and then blank records are inserted into it.
			if (SylenexApplication.isTestingFramework.equals("yes")) {
				if (!(new File(SylenexApplication.db_Path)).exists()) {
					File file2 = new File(SylenexApplication.old_installationPath);
					if (!file2.isDirectory())
						file2.mkdir();
					ParseIssuePlists objParsePlists = new ParseIssuePlists(this);
					objParsePlists.createDatabase();
					addBlankRecords();
				}
			}
			testLogin=getResources().getString(R.string.testLogin);
			testpassword=getResources().getString(R.string.testPassword);	
			
			// finish() removes this activity, so going back from AppInstaller does not return
			// here.
			Intent intent = new Intent(getApplicationContext(),
					AppInstaller.class);
			startActivity(intent);
			this.finish();

		} catch (Exception e) {
			CommonFunctions.CatchLog("Exception in Main class ", e);
		}
	}
	
	/**
	 * The source folder is deleted only after the copy succeeds; if copying throws, both folders
	 * may remain and the error is logged.
	 */
	private void moveFolder()
	{
		try{
		    File srcFolder = new File(SylenexApplication.old_installationPath+"/Covers");
            File dstFolder = new File(SylenexApplication.installationPath+"/Covers");
	
			FileUtils.copyDirectory(srcFolder,dstFolder);
			FileUtils.deleteDirectory(srcFolder);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				CommonFunctions.CatchLog("Exception in moving folder in main class ", e);
			}  
	}
	/**
	 * The inputFile name is used only for reading: the copy is always written as QmagData inside
	 * outputPath, whose directories are created first.
	 */
	private void moveFile(String inputPath, String inputFile,String outputPath) {
	       
	       InputStream in = null;
	       OutputStream out = null;
	 
	       try {
	 
	           //create output directory if it doesn't exist
	           File dir = new File (outputPath); 
	           if (!dir.exists()){
	           	dir.mkdirs();
	           }
	 
	           
	           in = new FileInputStream(inputPath+inputFile);        
	           out = new FileOutputStream(outputPath+"/QmagData");
	        
	           byte[] buffer = new byte[1024];
	           int read;
	           // Copies in 1 KB chunks until read returns -1 at end of file.
	           while ((read = in.read(buffer)) != -1) {
	             out.write(buffer, 0, read);
	           }
	           in.close();
	           in = null;
	            
	           // write the output file
	           out.flush();
	           out.close();
	           out = null;
	 
	           // deleting the input file
	           File inputfile = new File(inputPath+inputFile);
			   // The source is deleted only after both streams are closed, so a failed copy leaves
			   // the original in place.
			   inputfile.delete();
		
	           	inputfile = null;
	 
	       }  catch (FileNotFoundException fnfe1) {
	    	   CommonFunctions.CatchLog("FileNotFoundException in Main class ", fnfe1);
	       }  catch (Exception e) {
	    	   CommonFunctions.CatchLog("moveFile() Exception in Main class ", e);
	       }
	 
	    }

	/**
	 * Fills the database with one placeholder row ("Empty", cover "thumb_blank") per visible shelf
	 * slot.
	 */
	public void addBlankRecords() {
		SQLiteDatabase mydb = null;
		try {
			int noOfCol, noOfRows, noOfCovers;
			float scW = getWindowManager().getDefaultDisplay().getWidth();
			float scH = getWindowManager().getDefaultDisplay().getHeight();

			// On SDK levels above 11, 48 is added to the measured height before the slots are
			// counted.
			if (Build.VERSION.SDK_INT > 11) {
				scH = scH + 48;
			}

			// Columns always come from the longer side divided by divFactor and rows from the
			// shorter side divided by one slot height; e.g. 1280 by 848 with divFactor 200 and
			// slot height 250 gives round(6.4) = 6 columns, round(3.39) = 3 rows and 18 inserts.
			if (scW >= scH) {
				noOfCol = Math.round(scW / main.divFactor);
				noOfRows = Math.round(scH
						/ (main.coverHeight + main.labelWidth + main.topPadding));

			} else {
				noOfCol = Math.round(scH / main.divFactor);
				noOfRows = Math.round(scW
						/ (main.coverHeight + main.labelWidth + main.topPadding));
			}

			noOfCovers = noOfCol * noOfRows;

			// If no database is returned, nothing is inserted, but closeDatabase is still called.
			mydb = SylenexApplication.openDatabase();

			if (mydb != null) {
				for (int i = 0; i < noOfCovers; i++) {
					mydb.execSQL("insert or replace into"
							+ " IssueInfo (IssueFolderPath, IssueTitle, IssueDate,"
							+ " CoverImagePath, NumberOfPages, TOC, FileNameStr,"
							+ " DownloadDate, Isdownloaded, IsviewSample,EditionId,PublicationId,ProductID,Price,IssueType,Width,Height) values('','Empty','','thumb_blank',0,0,'','',0,'false',0,0,'','','','','')");
				}
			}

			// The database is closed on both the success and the exception path.
			SylenexApplication.closeDatabase(mydb);
		} catch (Exception e) {
			SylenexApplication.closeDatabase(mydb);
			e.printStackTrace();
		}

	}

}
