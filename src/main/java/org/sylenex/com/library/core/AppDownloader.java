/*
 * Runs a first-time install as a background task. On a worker thread it builds a JSON request
 * describing the device and app, encrypts it, and posts it as a form to the installer URL. A 200
 * response is streamed into a zip under the install path, unzipped there, and marked with
 * InstallFlag.txt. Progress reaches a horizontal ProgressDialog through publishProgress. The
 * result travels in static and instance flags that onPostExecute reads on the UI thread to open
 * validateUser or show an error alert, while the DownloadCoverInfo held by SylenexApplication
 * carries firstInstallation, which gates the download, the dialog and the table migration.
 */
package org.sylenex.com.library.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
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

public class AppDownloader extends AsyncTask<String, Integer, String> {

	public static AlertDialog alert;
	String PATH;
	private final Context mContext;
	Activity at;
	public static int progressValue = 0;
	public static ProgressDialog mProgressDialog;
	public static String newInstallationUpdate, u_name, u_pass, IssueId;
	public static long progressStatus = 0;
	public static boolean unzipErr, dbErr;
	private ArrayList<NameValuePair> params;
	String content, coverReqUrl;
	public SharedPreferences mPreferences;
	ParseIssuePlists pip;
	boolean parsingFlag = false, errorFlag, internetFlag;
	int responseCode = 0;
	public static DownloadCoverInfo dc;
	public static SylenexApplication app;
	SQLiteDatabase db;
	boolean loadBehind = false;
	public static int maxCovers;
	String enc;// encrypted Content
	public static CommonFunctions CommonFunct;
	String prevUpdate = "";
	AppDownloader dcp;
	String cmd = "";
	String TestMsg = "Step 1 - Downloading";

	/**
	 * Keeps the activity as both at and mContext and takes the shared DownloadCoverInfo from the
	 * application. It resets unzipErr and dbErr because they are static and would otherwise carry
	 * over from an earlier instance.
	 */
	public AppDownloader(Activity t, String newInstallation, String PATH) {

		this.PATH = PATH;
		at = t;
		mContext = t;
		dcp = this;
		app = (SylenexApplication) t.getApplicationContext();
		dc = app.getDownloadCover();
		mPreferences = t.getSharedPreferences("CurrentUser", 0);
		errorFlag = false;
		unzipErr = false;
		CommonFunct = new CommonFunctions(t);
		dbErr = false;
		internetFlag = false;
		
	}

	@Override
	protected String doInBackground(String... parameters) {
		// Waits one second before any work; an interrupt is swallowed and the task carries on.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
 		Log.i("installing doInBackground", "777");
		Log.i("dc.firstInstallation123=" + dc.firstInstallation, "777");
		// parameters[0] is the new-installation value and parameters[1] the install path, as
		// passed by execute. When firstInstallation is false nothing is downloaded and null goes
		// to onPostExecute.
		if (dc.firstInstallation)
			createAndUnzipCovers(parameters[0], parameters[1]);
		return null;
	}

	/**
	 * Builds the request body. The user name, password and several ids are sent empty, and rqid
	 * comes from CommonFunctions.updatereqId(). content keeps a two-space indented copy only for
	 * the log line. On JSONException the partly filled object is still returned.
	 */
	public JSONObject createJSONForFirstInstallation() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("qmagspublicationid", ""
					+ SylenexApplication.pub_id);
			jsonObject.put("newinstallation", "1");
			jsonObject.put("prevUpdate", "");
			jsonObject.put("Action", "SinglePub");
			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("un", "");
			jsonObject.put("pw", "");
			jsonObject.put("mid", "");
			jsonObject.put("osid", "" + SylenexApplication.devid);
			jsonObject.put("isnewsstand", "0");
			jsonObject.put("appid", "" + SylenexApplication.appID);
			jsonObject.put("oid", "" + SylenexApplication.UUID);
			jsonObject.put("editionid", "");
			jsonObject.put("cmd", "NewsstandInstallation");
			jsonObject.put("ver", "" + SylenexApplication.app_ver);
			jsonObject.put("rqid", "" + CommonFunctions.updatereqId());
			jsonObject.put("uuid", "");
			jsonObject.put("storecode",""+SylenexApplication.storecode);

			content = jsonObject.toString(2);
			Log.i("content" + u_name, "CoverpagesJSON=" + content);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public void createAndUnzipCovers(String newInstallation, String mPath) {
		try {

			newInstallationUpdate = newInstallation;
			Log.i("installing createAndUnzipCovers", "777");
			Log.i("newInstallation=" + newInstallation, "newInstallation");
			coverReqUrl = SylenexConfig.appInstaller_Url;
			PATH = mPath;
			
			boolean databaseFlag = false;
			File file = new File(PATH);

			// Clears firstInstallation and stores it back in the application while the request is
			// in flight, so a second run started meanwhile sees false in doInBackground and skips
			// the download.
			dc.firstInstallation = false;
			app.setDownloadCover(dc);

			JSONObject jsonObj = new JSONObject();
			JSONObject returnJsonObj = createJSONForFirstInstallation();

			pip = new ParseIssuePlists(at, PATH, IssueId);
			params = new ArrayList<NameValuePair>();

			// encrypt the content
			enc = CommonFunctions.Encrypt(returnJsonObj.toString(),
					CommonFunctions.SecretKey);
			AddParam("osid", "2");
			AddParam("content", enc);

			HttpClient httpclient = new DefaultHttpClient();
			URI uri = URI.create(coverReqUrl);
			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpclient.execute(httppost);
			responseCode = response.getStatusLine().getStatusCode();
			Log.i("responseCode=" + responseCode, "responseCode");

			// The directory is created only after the server answers. databaseFlag records that it
			// was newly made, and here it only decides whether one log line is written.
			if (!file.isDirectory()) {
				file.mkdirs();
				databaseFlag = true;
			}

			if (response.getStatusLine().getStatusCode() == 200) {

				app.setCovers(false);

				File outputFile = new File(file, "CoversPlistZip.zip");
				FileOutputStream fos = new FileOutputStream(outputFile);
				InputStream is = response.getEntity().getContent();
				int readBytes = 0;
				int len1 = 0;
				// getContentLength is -1 when the server gives no length, which the len1 > 0 check
				// below relies on.
				len1 = (int) response.getEntity().getContentLength();
				byte[] buffer = new byte[8192 * 2];

				progressStatus = 0;
				while ((readBytes = is.read(buffer)) != -1) {
					progressStatus += readBytes;
					// The download fills 0 to 80 percent of the bar, leaving the rest for
					// extraction. For example, 4000 of 8000 bytes gives 4000 * 80 / 8000 = 40.
					// progressStatus is static and starts from 0 for each download. A body of
					// unknown length shows no byte progress.
					if (len1 > 0)
						publishProgress((int) (progressStatus * 80 / len1));

					fos.write(buffer, 0, readBytes);
				}
				fos.close();
				is.close();
				CommonFunct
						.CatchLog(
								"Step 5 - AppDownloader - Downloading finished now extracting",
								null); // Write to logs
				TestMsg = "Downloading Completed Now Extracting";
				// Unzip
				String zipFile = PATH + "/CoversPlistZip.zip";
				String unzipLocation = PATH;
				// Extraction runs synchronously on this worker thread, so the zip is deleted only
				// after unzipFile returns.
				unzipFile(zipFile, unzipLocation);
				
				CommonFunct
						.CatchLog(
								"Step 8 - AppDownloader - extracting Done now deleting zip file",
								null);
				
					// 81 marks the end of extraction, just past the 80 percent reserved for the
					// download.
					publishProgress(81);
				
				File zip = new File(PATH + "/CoversPlistZip.zip");
				zip.delete();

				CommonFunct.CatchLog(
						"Step 9 - AppDownloader - zip file deleted", null);
				if (databaseFlag) {
					CommonFunct
							.CatchLog(
									"Step 10 -  AppDownloader - database creation function call",
									null);
				}

				CommonFunct
						.CatchLog(
								"Step 13 - AppDownloader - Adding data to DB function call",
								null);
				
					publishProgress(100);
				
				parsingFlag = true;
				// InstallFlag.txt is the success marker that onPostExecute and AppInstaller test.
				// It is written only on the 200 path, after extraction and deletion of the zip.
				File flag = new File(PATH, "InstallFlag.txt");
				flag.createNewFile();
			} else if (response.getStatusLine().getStatusCode() == 204) {
				publishProgress(100);				
				parsingFlag = true;
				CommonFunct.CatchLog(
						"AppDownloader - No new data ResponseCode=204", null);
			} else {
				errorFlag = true;
				CommonFunct.CatchLog(
						"AppDownloader - General errorflag=" + errorFlag, null);
			}

			// firstInstallation returns to true only when the whole try block completes. After an
			// exception it stays false, so onPostExecute neither dismisses the dialog nor runs
			// alterTables.
			dc.firstInstallation = true;
			app.setDownloadCover(dc);

		} catch (UnknownHostException e) {
			e.printStackTrace();
			internetFlag = true;
		} catch (SocketException e) {
			e.printStackTrace();
			internetFlag = true;
		} catch (Exception e) {
			e.printStackTrace();
			errorFlag = true;
			CommonFunct.CatchLog("AppDownloader - Exception=", e);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.i("installing onPreExecute", "777");
		mProgressDialog = new ProgressDialog(at);
		mProgressDialog.setMessage("Installing App....");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressNumberFormat(null);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// Resets the stored reqId to 0 with a synchronous commit before the background work
		// starts.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt("reqId", 0);
		editor.commit();

		// The dialog is shown here only for a first installation; otherwise onProgressUpdate shows
		// it on the first progress value.
		if (dc.firstInstallation)
			mProgressDialog.show();

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		try {
			
				// progressValue is static, so the last published percentage stays readable after
				// this task ends.
				progressValue = values[0];
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
				mProgressDialog.setProgress(progressValue);
			

			
		} catch (Exception e) {
			CommonFunct.CatchLog("AppDownloader -onProgressUpdate Error == ", e);

		}

	}

	@Override
	protected void onPostExecute(String b) {
		try {
			Log.i("dc.firstInstallation=" + dc.firstInstallation,
					"dc.firstInstallationkaka");
			String installationPath = SylenexApplication.installationPath;
			File f = new File(PATH + "/InstallFlag.txt");
			
			// alterTables runs before the error check below, so a dbErr it sets is reported in the
			// same pass. It runs only when the old QmagData folder exists and isTestingFramework
			// is "no".
			if (dc.firstInstallation) {
				mProgressDialog.dismiss();
				dc.addEmpty = true;
				app.setDownloadCover(dc);
				File  old_installationPath= new File(SylenexApplication.old_installationPath+"/QmagData");
				if(old_installationPath.exists() && SylenexApplication.isTestingFramework.equals("no")) {
					alterTables();
				}
			}

			if (errorFlag || dbErr || internetFlag || unzipErr) {

				// An existing flag means an earlier install already finished, so the errors are
				// logged and the user still goes on to validateUser.
				if (f.exists()) {
					CommonFunct.CatchLog(
							"Step 21 - AppDownloader - flag.txt exists no need to delete folder",
							null);
					Intent intent = new Intent(at.getApplicationContext(),
							validateUser.class);
					at.startActivity(intent);
					at.finish();
				} else {
					// Restoring firstInstallation lets a later run of this task download again.
					dc.firstInstallation = true;
					app.setDownloadCover(dc);
					CommonFunct
							.CatchLog(
									"Step 22 - AppDownloader - flag.txt not exists so need to delete folder",
									null);
					String mess = "Error installing Application.";
					// When several flags are set, the message is chosen in this order: unzip,
					// database, connectivity, then general error.
					if (unzipErr) {
						mess = "Zip file corrupt.";
					} else if (dbErr) {
						mess = "Database Error.";
					} else if (internetFlag) {
						mess = "Internet Connection Lost. Please check wifi settings.";
					} else if (errorFlag) {
						mess = "Error installing Application.";
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(at);
					builder.setMessage(mess)
							.setCancelable(false)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											// Pressing Ok finishes the activity, so the app closes
											// on a failed install without a flag file.
											at.finish();
										}
									});
					alert = builder.create();
					alert.show();
				}

			} else {
				// Without errors, the activity moves on only when the flag file exists; after a
				// 204 with no earlier flag it stays on screen.
				if (f.exists()) {
					// continue
					Log.i("came in else call validate user", "777");
					Intent intent = new Intent(at.getApplicationContext(),
							validateUser.class);
					at.startActivity(intent);
					at.finish();
				}
			}

		} catch (Exception e) {
			CommonFunct.CatchLog("AppDownloader - onPostExecute Error == ", e);

		}
	}

	/**
	 * Migrates an existing database by adding tables and columns. CREATE TABLE IF NOT EXISTS
	 * passes when the table exists, but SQLite rejects ALTER TABLE ADD for a column that is
	 * already there. The first failing statement stops the rest and sets dbErr, which
	 * onPostExecute reports as "Database Error."
	 */
	public void alterTables() {
		Log.i("alterTables", "alterTables");

		try {
			SQLiteDatabase db = at.openOrCreateDatabase(SylenexApplication.db_Path,
					SQLiteDatabase.CREATE_IF_NECESSARY, null);

			db.execSQL("CREATE TABLE IF NOT EXISTS UserIssue (EditionId INTEGER,  PublicationId INTEGER,  ConsumerID INTEGER)");

			db.execSQL("CREATE TABLE IF NOT EXISTS UserInfo (cid INTEGER,  PublicationId INTEGER,  CreatedDate DATETIME,  Email VARCHAR(50))");

			db.execSQL("ALTER TABLE Bookmarks ADD PublicationId INTEGER");

			db.execSQL("ALTER TABLE IssueCopy ADD PublicationId INTEGER");

			db.execSQL("ALTER TABLE PageTitle ADD PublicationId INTEGER");

			db.execSQL("ALTER TABLE LinkInfo ADD PublicationId INTEGER");

			db.execSQL("ALTER TABLE IssueInfo ADD IsviewSample VARCHAR(50)");

			db.execSQL("ALTER TABLE IssueInfo ADD EditionId INTEGER");

			db.execSQL("ALTER TABLE IssueInfo ADD PublicationId INTEGER");

			db.execSQL("ALTER TABLE IssueInfo ADD ProductID VARCHAR(50)");

			db.execSQL("ALTER TABLE IssueInfo ADD Price VARCHAR(10)");

			db.execSQL("ALTER TABLE IssueInfo ADD IssueType VARCHAR(10)");

			db.execSQL("ALTER TABLE IssueInfo ADD Width INTEGER");

			db.execSQL("ALTER TABLE IssueInfo ADD Height INTEGER");

			db.execSQL("CREATE TABLE IF NOT EXISTS PrimaryAccount (PublicationId INTEGER,  ConsumerID INTEGER,  CreatedDate DATETIME) ");

			db.execSQL("CREATE TABLE IF NOT EXISTS User (RowID INTEGER PRIMARY KEY AUTOINCREMENT, UserName VARCHAR(500),  MyWords VARCHAR(500), UserAccountType INTEGER, ConsumerID INTEGER,  UserType INTEGER,  CreatedDate DATETIME,  LastModifiedDate DATETIME,  AccessDate DATETIME )");

			db.execSQL("CREATE TABLE IF NOT EXISTS DownloadErrorLog (EditionId INTEGER primary key, PublicationId INTEGER, ErrorLog VARCHAR(100), NoOfTries INTEGER, IsCDN VARCHAR(50))");

			db.execSQL("CREATE TABLE IF NOT EXISTS WebFavourites (cid INTEGER, PublicationId INTEGER, IssueFolderPath VARCHAR(50),Link VARCHAR(500), Title VARCHAR(500), CreatedDate DATETIME)");
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			dbErr=true;
		}
	}
	public void addBlankRecords() {
		CommonFunct.CatchLog("AppDownloader - addBlankRecords stated", null);

		float newHeight, newWidth;
		int noOfCol, noOfRows;

		newWidth = at.getWindowManager()
				.getDefaultDisplay().getWidth();
		newHeight = at.getWindowManager()
				.getDefaultDisplay().getHeight();

		// On API levels above 11 the measured height gets 48 added before the grid is sized.
		if (android.os.Build.VERSION.SDK_INT > 11)
			newHeight = newHeight + 48;

		// The longer screen side always sets the column count, so the grid is the same in either
		// orientation. With, say, 1280x800, divFactor 200 and a row height of 250, that gives
		// round(6.4)=6 columns, round(3.2)=3 rows and 18 covers.
		if (newWidth >= newHeight) {
			noOfCol = Math.round(newWidth / main.divFactor);
			noOfRows = Math.round(newHeight
					/ (main.coverHeight + main.labelWidth + main.topPadding));
		} else {
			noOfCol = Math.round(newHeight / main.divFactor);
			noOfRows = Math.round(newWidth
					/ (main.coverHeight + main.labelWidth + main.topPadding));
		}

		maxCovers = noOfCol * noOfRows;

		// Inserts maxCovers placeholder IssueInfo rows titled 'Empty' with the 'thumb_blank'
		// cover. It then clears addEmpty, set in onPostExecute, so the blanks are added once per
		// install.
		if (dc.addEmpty) {
			SQLiteDatabase db = SylenexApplication.openDatabase();
			for (int i = 0; i < maxCovers; i++) {
				// insert blanks
				db.execSQL("insert or replace into IssueInfo (IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, NumberOfPages, TOC, FileNameStr, DownloadDate, Isdownloaded, IsviewSample,EditionId,PublicationId,ProductID,Price,IssueType,Width,Height) values('','Empty','','thumb_blank',0,0,'','',0,'false',0,0,'','','','','')");
			}
			SylenexApplication.closeDatabase(db);
			dc.addEmpty = false;
			app.setDownloadCover(dc);
		}
		CommonFunct.CatchLog("AppDownloader - addBlankRecords ended", null);
	}
	/**
	 * Appends one form field; params must already exist, which createAndUnzipCovers ensures before
	 * calling this.
	 */
	public void AddParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}
	/**
	 * Returns null when the path is missing or is not a directory. Slots follow listFiles order
	 * and stay null for names without ".jpg", so the array is as long as the listing.
	 */
	public String[] StoreFileNames(String unzipLocation) {
		File f = new File(unzipLocation);
		String[] fileName = null;
		if (f.exists() && f.isDirectory()) {
			File[] children = f.listFiles();
			fileName = new String[children.length];
			for (int i = 0; i < children.length; i++) {
				// contains matches ".jpg" anywhere in the name, so a name such as "a.jpg.bak" is
				// kept as well.
				if (children[i].getName().contains(".jpg")) {
					fileName[i] = children[i].getAbsolutePath();
				}
			}
			return fileName;
		} else {
			return fileName;
		}
	}
	/**
	 * Hands the zip and target folder to DecompressCovers and returns when unzip returns.
	 */
	private void unzipFile(String zipFile, String unzipLocation) {

		DecompressCovers d = new DecompressCovers(zipFile, unzipLocation);
		d.unzip();
	}
}
