/*
 * Downloads the store's cover bundle in a background task and builds the store tables from it.
 * onPreExecute shows a 0–100 progress dialog. doInBackground waits one second and then fetches
 * only when the current StoreCoverInfo marks a first installation. createAndUnzipCovers sends an
 * encrypted POST, streams the zip to disk, extracts it into PATH/covers, updates the database and
 * drops a Flag.txt marker. onPostExecute pads the grid with placeholder rows and opens the next
 * screen, then runs CleanAndDownloadAgain if an error was flagged. The statically held view type
 * decides both the request's user fields and where the user goes afterwards.
 */
package org.sylenex.com.library.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;

import net.lingala.zip4j.exception.ZipException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.SylenexConfig;
import org.sylenex.com.library.core.ParseIssuePlists;
import org.sylenex.com.library.core.main;

public class DownloadStoreData extends AsyncTask<String, Integer, String>
{

	/**
	 * Bytes received so far. It is a long, so multiplying it by 80 for the percentage cannot
	 * overflow int.
	 */
	long progressStatus=0;
	int responseCode=0;
	String content="";
	String enc;
	String PATH;
	int maxCovers;
	Activity at;
	DownloadStoreData dcp;
	Context mContext;
	ParseIssuePlists pip;
	AlertDialog alert;
	/**
	 * Static, so the last published percentage outlives this task. CleanAndDownloadAgain resets it
	 * to 0.
	 */
	public static int progressValue=0;
	/**
	 * Static so that LaunchStoreActivity can dismiss it from onStop.
	 */
	public static ProgressDialog mProgressDialog;
	String IssueId;
	SQLiteDatabase db;
	StoreCoverInfo store_info;
	/**
	 * Set by any reply other than 200 or 204, or by any exception in createAndUnzipCovers;
	 * onPostExecute reads it.
	 */
	boolean errorFlag;
	SharedPreferences mPreferences;
	/**
	 * Static: constructing another task replaces this value for every live instance.
	 */
	public static String viewType;
	SylenexApplication app;
	ArrayList <NameValuePair> params;
	  public DownloadStoreData(Activity t, String PATH, String mViewType)
		{
		 this.PATH = PATH;
		 at = t;
		 this.mContext = t;
		 dcp = this;
		 app = (SylenexApplication)t.getApplicationContext();
			store_info = app.getCurrStoreInfo();
			mPreferences = t.getSharedPreferences("CurrentUser", 0);
		 errorFlag = false;
		 viewType = mViewType;
		} 
	 /**
	  * Always returns null. onPostExecute ignores its argument and reads store_info and errorFlag
	  * instead.
	  */
	 protected String doInBackground(String... file_url) {
		 try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		 Log.i("store_info.firstInstallation", "=="+store_info.firstInstallation);
		 if(store_info.firstInstallation)
		 {
			 createAndUnzipCovers();
		 }
		 return null;
	 }
	 
	/**
	 * Builds the StoreCovers request. Only the "bookshelf" view sends the user list under unlist,
	 * with ut "1". Any other view, such as "login", sends ut "0" and no list. rqid comes from a
	 * fresh call to CommonFunctions.updatereqId each time the request is built.
	 */
	public JSONObject createJSON() {
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put("qmagspublicationid",""+SylenexApplication.pub_id );
				jsonObject.put("iid",SylenexApplication.iid);
				
				if(viewType.equals("bookshelf")){
						jsonObject.put("unlist",CommonFunctions.getUserArray());
						jsonObject.put("ut","1");
				}else{
					jsonObject.put("ut","0");
				}
				jsonObject.put("RequestForResourceType","GoogleAppPurchaseStore");
				
				jsonObject.put("mid","");
				
				jsonObject.put("issuf","");
				
				jsonObject.put("action","StoreCovers");
				
				jsonObject.put("osid","2");
				
				jsonObject.put("isnewsstand","0");
				
				jsonObject.put("appid",""+SylenexApplication.appID);
				
				jsonObject.put("oid",""+SylenexApplication.UUID);
				
				jsonObject.put("ver",""+SylenexApplication.app_ver);
				
				jsonObject.put("rqid",""+CommonFunctions.updatereqId());
								
				
				jsonObject.put("cmd","StoreCovers");
				
				
				jsonObject.put("uuid","");
				
				jsonObject.put("storecode",""+SylenexApplication.storecode);
				

				content=jsonObject.toString(2);
				Log.i("content",  "CoverpagesJSON="+content);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			
			return jsonObject;
		}
		
	 public void createAndUnzipCovers(){
	    try{
	    	
	    	IssueId = "";
	    	pip = new ParseIssuePlists(at,PATH, IssueId);
	    	File file = new File(PATH);
	    	// Cleared while the download runs and set back to true at the end on every path:
	    	// success, 204 or failure. So onPostExecute sees true whenever this method ran.
	    	store_info.firstInstallation = false;
	    	app.setCurrStoreInfo(store_info);
	 		JSONObject jsonObject = createJSON();

			
			params=new ArrayList<NameValuePair>();
        	enc=CommonFunctions.Encrypt(jsonObject.toString(),CommonFunctions.SecretKey);
			AddParam("content", enc);


        	HttpClient httpclient = new DefaultHttpClient();
	        URI uri = URI.create(SylenexConfig.storeCoverDownload_Url);
	        HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = httpclient.execute(httppost);
            responseCode=response.getStatusLine().getStatusCode ();
            Log.i("responseCode="+responseCode, "responseCode");
		
            
            // The folder is created after the request but before the zip is written; mkdirs also
            // creates any missing parents.
            if(file.isDirectory()==false)
			{
				Log.i("file path","::"+file.getPath());
				file.mkdirs();
			}
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
			{
				File outputFile = new File(file, "StoreCovers.zip");
				Log.i("outputFile=" +outputFile.getPath(), "::outputFile.exists()="+outputFile.exists());
				FileOutputStream fos = new FileOutputStream(outputFile);
				InputStream is = response.getEntity().getContent();
				// getContentLength is -1 when the length is unknown. Then total is not positive,
				// and no progress is published during the download.
				int total = (int)response.getEntity().getContentLength();


		int len1 = 0;
                byte[] buffer = new byte[1024*16];
                while ((len1 = is.read(buffer)) != -1) {
                	progressStatus+=len1;
                	// The download fills the first 80 percent of the bar. For example, with total
                	// 200000 bytes and 50000 received, 50000*80/200000 = 20.
                	if (total > 0) publishProgress((int)((progressStatus*80)/total));	
    				fos.write(buffer, 0, len1);
                }                            
                fos.close();
                is.close();
                String zipFile = PATH+"/StoreCovers.zip";
    			String unzipLocation = PATH+"/covers";
    			 // If any entry would land outside covers, the extraction throws before writing
    			 // anything. The general catch then sets errorFlag, and StoreCovers.zip stays on
    			 // disk.
    			 unzipFile(zipFile,unzipLocation);
    			 File delZipFile = new File(PATH+"/StoreCovers.zip");
    		     delZipFile.delete();
    			 // Only the login flow creates a fresh database first; the bookshelf flow updates
    			 // the existing one.
    			 if(viewType.equals("login")){
    				 pip.createDatabase();
    			 }
    			 pip.updateDBForStore();
    			pip.parseStorePlist(PATH+"/covers");
    			File delTxtFile = new File(PATH+"/covers","Flag.txt");
    			// Flag.txt is created last, so it exists only after download, extraction and
    			// database updates have all succeeded. CleanAndDownloadAgain relies on it to tell
    			// a finished install from a broken one.
    			delTxtFile.createNewFile();
            }
            else if(response.getStatusLine().getStatusCode()==HttpStatus.SC_NO_CONTENT)
            {
            	  // 204 means there is nothing to download: the bar jumps to full and no error is
            	  // flagged.
            	  publishProgress(100);
            }
            else
			{
				errorFlag = true;
			}
            
}
	    	catch (UnknownHostException e)
			{
				e.printStackTrace();
				File delTxtFile = new File(PATH+"/Covers/Flag.txt");
				errorFlag = true;
			}
			catch (Exception e)
			{
				errorFlag = true;
				e.printStackTrace();
			}
	    	Log.i("errorFlag", ":: "+errorFlag);
	    	store_info.firstInstallation = true;
	    	app.setCurrStoreInfo(store_info);
	    	
	 }
	
		 
	public void AddParam(String name, String value) {
        params.add(new BasicNameValuePair(name,value));
}
	
	@SuppressLint("NewApi")
	@Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so it stays
        // until onPostExecute or the launching activity's onStop dismisses it.
        super.onPreExecute();     // Create your progress dialog
		Log.i("came in", "onPreExecute");
        mProgressDialog = new ProgressDialog(at);
        mProgressDialog.setMessage("Downloading Store...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        // A null format hides the "n/100" text under the bar. This setter needs API 11, hence the
        // NewApi suppression.
        mProgressDialog.setProgressNumberFormat(null);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show(); // Display Progress Dialog
    }

	
    protected void onProgressUpdate(Integer... values)
    {
    	super.onProgressUpdate(values);
    	 progressValue = values[0];
		 // The dialog may have been dismissed by the launching activity's onStop; each update
		 // shows it again.
		 if (!mProgressDialog.isShowing()) 
		 {
				mProgressDialog.show();
		 } 
    	mProgressDialog.setProgress(progressValue);   
    }




protected void onPostExecute(String b) 
{
	 try{
	 Log.i("came in", "onPostExecute");
	 mProgressDialog.dismiss();
	 // True after any run of createAndUnzipCovers, including failed ones. It is false only when
	 // doInBackground skipped the download.
	 if(store_info.firstInstallation)
	 {
		 addBlankRecords();
		 app.setPrevTime(System.currentTimeMillis()); 
		 Log.i("viewType="+viewType, "101010");
		 if(viewType.equals("bookshelf"))
		 {
			 CommonFunctions.closeStoreToBookshelf(at); 
		 }
		 else
		 {
			 Intent intent;
			 Log.i("SylenexApplication.storeType="+SylenexApplication.storeType, "101010");			
			 // Outside the bookshelf flow, storeType "regular" opens the grid store directly. Any
			 // other value goes through LaunchStoreActivityFromLogin. Either way viewType is
			 // passed on and the current activity finishes.
			 if(SylenexApplication.storeType.equals("regular"))
			 {
				 intent = new Intent(at, StoreGridActivity.class);
			 }
			 else
			 {
				 intent = new Intent(at, LaunchStoreActivityFromLogin.class);
			 }
			 intent.putExtra("viewType", viewType);
			 at.startActivity(intent); 
			at.finish();
		 }
	 }
	// Runs after the navigation above, not instead of it.
	if(errorFlag)
	{
		CleanAndDownloadAgain();
		
	}
	 }catch(Exception e){
		 e.printStackTrace();
	 }
}

/**
 * A Flag.txt under PATH/covers means an earlier run completed, so the error is only logged.
 * Without it, the progress counters are reset, the Store folder is deleted, and a non-cancellable
 * alert finishes the activity when the user taps Ok.
 */
public void CleanAndDownloadAgain()
{
	String path = SylenexApplication.installationPath;
	File f = new File(PATH+"/covers/Flag.txt");
	if(f.exists())
	{
		Log.i("came in", "safe error");
	}
	else
	{
		progressValue=0;
		progressStatus=0;
		// This folder is built from installationPath, not from PATH.
		File dir = new File(path+"/Store/");
		CommonFunctions.deleteDir(dir);
		AlertDialog.Builder builder = new AlertDialog.Builder(at);
		builder.setMessage("Internet connection lost. Reset wifi connection. Click Ok to close the Application")
		.setCancelable(false)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
		public void onClick(DialogInterface dialog, int id) 
		{	
		dialog.dismiss();
		 at.finish();
		}
		});
		alert = builder.create();
		alert.show();
	}
 	
}  

/**
 * Sizes the store grid from the display and makes sure enough 'Empty' placeholder rows exist in
 * StoreForCovers. The longer screen side sets the columns (divided by main.divFactor). The shorter
 * side sets the rows, divided by one cover row's height plus label and top padding.
 */
public void addBlankRecords()
{
	float screenWidth = at.getWindowManager().getDefaultDisplay().getWidth();
	float screenHeight = at.getWindowManager().getDefaultDisplay().getHeight();
	
	// On SDK 12 and later, 48 pixels are added to the height before the grid is computed.
	if(Build.VERSION.SDK_INT>11)
	{
		screenHeight = screenHeight+48;
	}
	
	int noOfCol;  
	int noOfRows;   
	
	// Example: a 1280x752 screen on SDK 12+ becomes 1280x800. Width is still at least height, so
	// width sets the columns.
	if(screenWidth >= screenHeight)
	{
		noOfCol = Math.round(screenWidth/main.divFactor);
		noOfRows = Math.round(screenHeight/(main.coverHeight+main.labelWidth+main.topPadding));
	}
	else
	{
		noOfCol = Math.round(screenHeight/main.divFactor);
		noOfRows = Math.round(screenWidth/(main.coverHeight+main.labelWidth+main.topPadding));
	}

	 
	maxCovers = noOfCol*noOfRows;
	Log.i("DownloadCoverPages.noOfCol ", "is "+noOfCol);
	Log.i("DownloadCoverPages.noOfRows ", "is "+noOfRows);
	Log.i("maxCovers ", "is "+maxCovers);
	
	SQLiteDatabase db = SylenexApplication.openDatabase();
	
	String Query="SELECT IssueTitle FROM StoreForCovers where IssueTitle='Empty'";
	Cursor c = db.rawQuery(Query, null);
	
	Log.i("empty records", "::"+c.getCount());
	
	
	// When there are fewer 'Empty' rows than grid cells, maxCovers rows are inserted, not just the
	// shortfall. For example, 12 cells with 5 existing rows runs the insert 12 times.
	if(maxCovers>c.getCount())
	{
		for(int i=0;i<maxCovers;i++)
		{
			db.execSQL("insert or replace into StoreForCovers (IssueFolderPath, PublicationId,  IssueTitle,  EditionId, Price,  CoverImagePath, IssueDate, NumberOfPages, FileNameStr, TOC, Width,  Height, isPurchased, productid,subscription) values ('', "+SylenexApplication.pub_id+", 'Empty', 0, '', '', '', 0, '', 0, 0, 0, 'N', '', 'N')");
		}
	}
	c.close();
	SylenexApplication.closeDatabase(db);
}


/**
 * Returns an array with one slot per entry in the folder. Slots hold absolute paths only for names
 * containing ".jpg"; the others stay null. It returns null when the path is missing or is not a
 * folder.
 */
public String[] StoreFileNames(String unzipLocation)
{
    File f = new File(unzipLocation);
    String[] fileName = null;
    if (f.exists() && f.isDirectory())
    {
        File[] children = f.listFiles();
        fileName=new String[children.length];
		for(int i=0;i<children.length;i++) 
		{
			if(children[i].getName().contains(".jpg"))
			{
				fileName[i]=children[i].getAbsolutePath();
			}
		}
        return fileName;
    }
    return fileName;
}

/**
 * Checks every entry's canonical target before anything is extracted, so one bad entry stops the
 * whole extraction. For example, "../Flag.txt" under PATH/covers resolves to PATH/Flag.txt, which
 * lacks the PATH/covers/ prefix, and a ZipException is thrown.
 */
private void unzipFile(String zipFile, String location) throws IOException, ZipException {
	try {
		net.lingala.zip4j.core.ZipFile zipFile1 = new net.lingala.zip4j.core.ZipFile(zipFile);
		String basePath = new File(location).getCanonicalPath() + File.separator;
		for (Object header : zipFile1.getFileHeaders()) {
			String name = ((net.lingala.zip4j.model.FileHeader) header).getFileName();
			String entryPath = new File(location, name).getCanonicalPath();
			// Appending the separator to both sides stops a sibling folder such as "covers2" from
			// passing the prefix test against "covers".
			if (!(entryPath + File.separator).startsWith(basePath)) {
				throw new ZipException("Zip entry outside target folder: " + name);
			}
		}
		zipFile1.extractAll(location);
	} catch (ZipException e) {
		e.printStackTrace();
		throw e;
	} catch (IOException e) {
		e.printStackTrace();
		throw e;
	}
}

}
