package org.sylenex.com.library.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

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
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.store.DownloadStoreData;
import org.sylenex.com.library.store.LaunchStoreActivityFromLogin;
import org.sylenex.com.library.store.StoreGridActivity;

/**
 * @description: This class is responsible for downloading the Json data for the
 *               Thumbnails.It will also create the database and updated the
 *               database table.
 * 
 * 
 */
public class DownloadCoverPages extends AsyncTask<String, Integer, String> {
	/**
	 * The static fields are shared by every instance. The constructor resets unzipErr and dbErr,
	 * but progressValue and progressStatus carry over.
	 */
	public static SylenexApplication app; // Application Context
	String content, u_name, u_pass, coverReqUrl;
	public SharedPreferences mPreferences;
	public static String newInstallationUpdate;
	private final Context mContext;
	private ArrayList<NameValuePair> params;
	String enc;
	public static int progressValue = 0;
	public static long progressStatus = 0;
	public static ProgressDialog mProgressDialog;
	public static DownloadCoverInfo dc;
	Activity at;
	boolean parsingFlag = false, errorFlag, internetFlag; // Flag Check for
															// Parsing, general
															// errors and lost
															// connection
	public static boolean unzipErr; // Error while unzipping the covers
	int responseCode = 0; // Http response Code
	SQLiteDatabase db;
	ParseIssuePlists pip;

	String PATH, prevUpdate = ""; // PATH of the Covers Folder (Covers Folder
									// path)
	public static String IssueId; // Issue Id to store in DataBase Table
	String cmd = "", TestMsg = "Step 1 - Downloading";

	boolean loadBehind = false; // Flag to check the load on the back ground
	public static boolean dbErr; // DB Error Flag
	public static AlertDialog alert; // Alert dialog to show Error Message
	public static int maxCovers; // Max Number Of covers to show in the Covers App
	DownloadCoverPages dcp;
	public static CommonFunctions CommonFunct;

	/**
	 * Constructor of the class.Get all the required parameters
	 * 
	 * @param activityContext
	 *            : Current Activity Context.
	 * @param newInstallation
	 *            : Parameter which tells that its New Installation or an
	 *            Update.
	 * @param PATH
	 *            : Path where the Downloaded files will be stored.
	 */
	public DownloadCoverPages(Activity activityContext, String newInstallation,
			String PATH) {
		this.PATH = PATH; // Stroing Path in Local Variable
		this.at = activityContext; // Stroing Context in Local Variable
		this.mContext = activityContext;
		this.dcp = this;
		app = (SylenexApplication) at.getApplicationContext();
		dc = app.getDownloadCover(); // Getting the DownloadCover Instance From
										// Application Context

		// To get the info about the the Current user using their User Name and
		// Password
		mPreferences = at.getSharedPreferences("CurrentUser",
				Context.MODE_PRIVATE);
		errorFlag = false; // Setting default value for Error Flag
		internetFlag = false;
		unzipErr = false;
		CommonFunct = new CommonFunctions(activityContext);
		dbErr = false;
	}

	/**
	 * @description: we are putting a sleep of 1 seconds in this method for the
	 *               UI to finish. In case of firstInstallation we are creating
	 *               the covers for the thumbnails.
	 * 
	 */
	@Override
	protected String doInBackground(String... Param) {
		try {
			// Gives the UI a second before the work starts. An interrupt is ignored and the work
			// goes on.
			Thread.sleep(1000);
		} catch (InterruptedException ie) {
		}
		if (dc.firstInstallation) {

			/*
			 * Create Covers for the Thumbnails
			 */
			createAndUnzipCovers(Param[0], Param[1]);
		}
		return null;
	}

	/**
	 * @description: This method is used to create the JSON content to be passed
	 *               in the request
	 * @return JSONObject
	 */
	public JSONObject createJSON() {
		content = "";
		JSONObject jsonObject = new JSONObject(); // JSON Object instance
		try {
			// Creating the JSON Object
			jsonObject.put("qmagspublicationid", "" + SylenexApplication.pub_id);
			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("unlist", CommonFunctions.getUserArray());
			jsonObject.put("mid", "");
			jsonObject.put("uuid", "");
			jsonObject.put("osid", "" + SylenexApplication.devid);
			jsonObject.put("isnewsstand", "0");
			jsonObject.put("appid", "" + SylenexApplication.appID);
			jsonObject.put("oid", "" + SylenexApplication.UUID);
			jsonObject.put("ver", "" + SylenexApplication.app_ver);
			jsonObject.put("rqid", "" + CommonFunctions.updatereqId());
			// newInstallationUpdate must already be set, as createAndUnzipCovers does first. If it
			// is null this throws NullPointerException, which the JSONException catch does not
			// handle. "1" requests AllCovers; any other value requests CheckNewDelivery with
			// prevUpdate.
			if (newInstallationUpdate.equals("1")) {
				jsonObject.put("action", "Purchased");
				jsonObject.put("istoc", "1");
				jsonObject.put("cmd", "AllCovers");
			} else {
				jsonObject.put("action", "AllPub");
				jsonObject.put("cmd", "CheckNewDelivery");
				jsonObject.put("prevUpdate", prevUpdate);
				jsonObject.put("issuf", "");
			}
			jsonObject.put("ut", "0");
			jsonObject.put("storecode", "" + SylenexApplication.storecode);
			// content is a pretty-printed copy used only for logging. The returned object is what
			// gets encrypted and sent.
			content = jsonObject.toString(2);
			Log.i("content" + u_name, "CoverpagesJSON=" + content);
		} catch (JSONException error) {
			error.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * @description: This method is used Get the required data to create the
	 *               Request URL and also execute the request and get the
	 *               response. Also create the Folder in the required Locatio.
	 *               After downloading the zip file it will unzip it.
	 * 
	 * @param newInstallation
	 * @param mPath
	 */
	public void createAndUnzipCovers(String newInstallation, String mPath) {
		try {
			Log.i("createAndUnzipCovers", "createAndUnzipCovers");
			newInstallationUpdate = newInstallation;
			CommonFunct.CatchLog("Step 3 - createAndUnzipCovers createAndUnzipCovers",null);
			Log.i("newInstallation=" + newInstallation, "newInstallation");
			coverReqUrl = SylenexConfig.downloadCover_Url;
			boolean databaseFlag = false;
			IssueId = "";
			PATH = mPath;
			File file = new File(PATH);
			// firstInstallation is cleared while the download runs and set back to true at the end
			// whatever the outcome. doInBackground only works when it is true. onPostExecute then
			// sees true only after this method has run.
			dc.firstInstallation = false;
			app.setDownloadCover(dc);
			u_name = mPreferences.getString("UserName", ""); // Getting
																// UserName From
																// Preferences
			u_pass = CommonFunctions.Decrypt(mPreferences.getString("PassWord", ""), CommonFunctions.SecretKey); // Getting
																// Password From
																// Preferences
			if (newInstallation.equals("0")) {
				// Only for an update ("0"). The new-releases file wins over the new-installation
				// file; only one of them is read.
				File fileRelease = new File(PATH
						+ "/CoverPrevUpdateForNewReleases.txt"); // Getting
																	// Cover
																	// Previous
																	// Update
																	// for Latest
																	// Releases
				File newRelease = new File(PATH
						+ "/CoverPrevUpdateForNewInstallation.txt"); // Getting
																		// Previous
																		// Update
																		// for
																		// New
																		// Install
				if (fileRelease.exists()) {
					app.setCovers(false);
					FileInputStream fs = new FileInputStream(PATH
							+ "/CoverPrevUpdateForNewReleases.txt"); // File
																		// Input
																		// Stream
					DataInputStream in = new DataInputStream(fs); // Data Input
																	// Stream to
																	// Read the
																	// Data from
																	// the File
					BufferedReader br = new BufferedReader(
							new InputStreamReader(in)); // Buffered Reader
					String strLine; // String variable to store the data
					// Only the last line of the file is kept in prevUpdate. An empty file leaves
					// prevUpdate unchanged.
					while ((strLine = br.readLine()) != null) {
						prevUpdate = strLine; // Stroing the Line in String
					}
					in.close(); // closing the input stream
					fs.close(); // closing the file stream
					cmd = "CheckNewDelivery"; // set Command Value for Previous
												// Updates
				} else if (newRelease.exists()) { // if Flag for the New Isntall
													// exisits
					app.setCovers(false); // set Flag for the the Previous
											// Updates
					FileInputStream fs = new FileInputStream(PATH
							+ "/CoverPrevUpdateForNewInstallation.txt");
					DataInputStream in = new DataInputStream(fs);
					BufferedReader br = new BufferedReader(
							new InputStreamReader(in));
					String strLine;
					while ((strLine = br.readLine()) != null) {
						prevUpdate = strLine;
					}
					in.close();
					fs.close();
					cmd = "CheckNewDelivery";
				}
			}
			Log.i("prevUpdate=" + prevUpdate, "prevUpdate");
			// Users are registered before createJSON builds the request, which puts
			// CommonFunctions.getUserArray() into unlist.
			CommonFunctions.checkAndAddUsers(CommonFunctions.Encrypt(u_name,
					CommonFunctions.SecretKey), CommonFunctions.Encrypt(u_pass,
					CommonFunctions.SecretKey));
			JSONObject returnjsonObject = new JSONObject(); // JOSN Object
															// Instance
			returnjsonObject = createJSON(); // Building the JSON content
			pip = new ParseIssuePlists(at, PATH, IssueId); // For Parsing
															// IssuePlist
															// Instance
			params = new ArrayList<NameValuePair>(); // Storing Request
														// Parameters in the
														// List
			enc = CommonFunctions.Encrypt(returnjsonObject.toString(),
					CommonFunctions.SecretKey); // Encrypting the Data.

			// The whole encrypted JSON travels as one form field named content. params is
			// recreated just above, so repeated calls do not pile up fields.
			AddParam("content", enc); // Adding Name Value Parameters in the
										// http Request

			HttpClient httpclient = new DefaultHttpClient(); // Default
																// instantiating
																// the
																// HTTP Client.
			URI uri = URI.create(coverReqUrl); // Creating the URI from URL
			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(params)); // setting the
																	// PostEntity,
																	// Http
																	// request
																	// parameters

			HttpResponse response = httpclient.execute(httppost);
			responseCode = response.getStatusLine().getStatusCode();
			Log.i("responseCode=" + responseCode, "responseCode"); // Logging to
																	// check
																	// the
																	// responseCode
			if (!file.isDirectory()) { // Checking if the PATH ... Does not
										// Exists.
				file.mkdirs(); // .... .....making all the necessary directory
								// if not exists...
			}

			// Checked before the download, so createDatabase runs only when the database file was
			// missing at that point.
			if (!new File(SylenexApplication.db_Path).exists()) { // Database
																// file is
																// missing, so
																// it has to be
																// created
				databaseFlag = true;
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				CommonFunct.CatchLog("Step 4 - DownloadCoverPages - Downloading started",null);
				app.setCovers(false);

				// Creating the zip File in the output strem for storing the Data
				File outputFile = new File(file, "CoversPlistZip.zip");
				FileOutputStream fos = new FileOutputStream(outputFile);
				InputStream is = response.getEntity().getContent(); // Getting
																	// Input
																	// stream of
																	// Http
																	// response
																	// Entity
				int length = (int) response.getEntity().getContentLength(); // Getting
																			// Content
																			// Length
				byte[] buffer = new byte[16 * 1024]; // Creating Data block
														// with length 16
														// Kilobytes
				int len;
				progressStatus = 0;
				while ((len = is.read(buffer)) != -1) { // Putting the input
														// stream to the buffer
														// and storing if till
														// creating the zip File
														// len variable will be
														// -1 if there is no
														// Data writing stream
														// ...then write it on
														// zipe File
					progressStatus += len;

					// Byte progress is scaled into 0..80 of the dialog. For example, 8,192,000
					// bytes read of a 10,240,000 byte body gives 8,192,000 * 80 / 10,240,000 = 64.
					// progressStatus is static and starts from 0 for each download. A body of
					// unknown length shows no byte progress.
					if (length > 0)
						publishProgress((int) ((progressStatus * 80) / length));
					fos.write(buffer, 0, len); // Writing on the zip File
				}
				fos.close(); // ..After Writng on File Closing the output
								// stream....
				is.close();

				/*
				 * Our Zip File is ready we can unzip it now show the status of
				 * Downloading is... completes...
				 */
					CommonFunct.CatchLog("Step 5 - DownloadCoverPages - Downloading finished now extracting",null);
					TestMsg = "Downloading Completed Now Extracting"; // Extracting
																		// started.
					// Current Folder Path
					String zipFile = PATH + "/CoversPlistZip.zip";
					// Unziping Location
					String unzipLocation = PATH;
					unzipFile(zipFile, unzipLocation);
					CommonFunct.CatchLog("Step 8 - DownloadCoverPages - extracting Done now deleting zip file",null);
					// The zip is removed only after unzipFile returns.
					File zipfile = new File(PATH + "/CoversPlistZip.zip");
					zipfile.delete();
					CommonFunct.CatchLog("Step 9 - DownloadCoverPages - zip file deleted",null);
				if (databaseFlag) { // First we will create Database..
					CommonFunct.CatchLog("Step 10 -  DownloadCoverPages - database creation function call",null);
					pip.createDatabase();
				}

				// After This step we will parse the data..
				CommonFunct.CatchLog("Step 13 - DownloadCoverPages - Adding data to DB function call",null);
				pip.parseCoverPlist();
				parsingFlag = true;// ...Now Our Parsing is Done..

				// Flag.txt is created last, after download, unzip and parse all finish. Any
				// earlier throw leaves no flag. Later runs read the flag: network failures count
				// as success, no error dialog is shown, and onPreExecute skips the loading screen.
				new File(PATH, "Flag.txt").createNewFile(); // flag for
															// downloading ,
															// unzipping and
															// parsing done
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
				// 204 means no new data. Progress jumps straight to 100, and the existing covers
				// are parsed again only when app.getCovers() is true.
				publishProgress(100);
				if (app.getCovers()) {
					pip.createDatabase();
					pip.parseCoverPlist();
					parsingFlag = true;
					app.setCovers(false);
				} else {
					parsingFlag = true;
				}
				CommonFunct.CatchLog("DownloadCoverPages - No new data ResponseCode=204",null);
			} else {
				errorFlag = true;
				CommonFunct.CatchLog("DownloadCoverPages - General errorflag="+errorFlag,null);
			}
		} catch (UnknownHostException ioe) { // Checking for the Unknown Host ...
			ioe.printStackTrace();
			// A host failure with Flag.txt from an earlier complete run is treated as parsed. An
			// offline start with an installed library still opens the shelf. Without the flag it
			// is reported as lost connection.
			if ((new File(PATH + "/Flag.txt")).exists()) {
				parsingFlag = true;
			} else {
				internetFlag = true;
			}
			CommonFunct.CatchLog("DownloadCoverPages - UnknownHostException=",ioe);
		} catch (SocketException ioe) { // Checking for the Socket Exception ...
			ioe.printStackTrace();
			// Same rule as the host failure above: Flag.txt turns the socket failure into a parsed
			// result.
			if ((new File(PATH + "/Flag.txt")).exists()) {
				parsingFlag = true;
			} else {
				internetFlag = true;
			}
			CommonFunct.CatchLog("DownloadCoverPages - UnknownHostException=",ioe);
		} catch (Exception ex) { // Any other error while downloading or
									// processing
			ex.printStackTrace();
			errorFlag = true; // Setting Error Flag to true..
			CommonFunct.CatchLog("DownloadCoverPages - Exception=",ex);
		}
		try {
			// Runs after every path above, including the exception paths, so the next task can
			// download again.
			dc.firstInstallation = true; // Setting firstInstallation for set to
											// true;
			app.setDownloadCover(dc);
			CommonFunct.CatchLog("step 18 - DownloadCoverPages - Do in backgorund done sucessfully",null);
		} catch (Exception ex1) {
			ex1.printStackTrace();
		CommonFunct.CatchLog("DownloadCoverPages - Exception=",ex1);
		}

	}

	/**
	 * @description: If there was any problem while downloading we show the
	 *               user an error alert; closing it finishes the activity.
	 */
	public void CleanAndDownloadAgain() {
		try {
			CommonFunct.CatchLog("Step 20 - DownloadCoverPages - CleanAndDownloadAgain started",null);
			String installationPath = SylenexApplication.installationPath;
			File f = new File(PATH + "/Flag.txt");
			// When Flag.txt exists no dialog is shown at all, even if errorFlag, dbErr, unzipErr
			// or internetFlag is set.
			if (f.exists()) {
				CommonFunct.CatchLog("Step 21 - DownloadCoverPages - flag.txt exists no need to delete folder",null);
			} else {
				CommonFunct.CatchLog("Step 22 - DownloadCoverPages - flag.txt not exists so need to delete folder",null);
				String mess = "Error installing Application."; // Default Message
																// if an error
																// occurs
				if (CommonFunctions.checkFreeMemory() < 1024) { // Low free
																// memory on
																// the device
					mess = "Low Memory on Device. Please remove some data and try again.";
				} else if (unzipErr) { // Error in Unzipping of the Zip File
					mess = "Zip file corrupt.";
				} else if (dbErr) { // Error in the DataBase..
					mess = "Database Error.";

				}else if (internetFlag){
					mess="Internet Connection Lost. Please check wifi settings.";
				}
				progressValue = 0; // Progress Back to Intital Position
				progressStatus = 0;
				AlertDialog.Builder builder = new AlertDialog.Builder(at);
				builder.setMessage(mess)
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.dismiss();
										// The dialog cannot be cancelled, so OK, which finishes
										// the activity, is the only way out.
										at.finish();
									}
								});
				alert = builder.create(); // Creating Alert Dialog. If the we
											// have any error while the
											// downloading proccess..
				alert.show(); // Showing the error alert

			}
			CommonFunct.CatchLog("Step 23 - DownloadCoverPages - CleanAndDownloadAgain ended without error",null);
		} catch (Exception ex) {
			CommonFunct.CatchLog("DownloadCoverPages - CleanAndDownloadAgain ended without error=",ex);
		}
	}

	/**
	 * @description: On Pre Execute we will show the Progress Dialog (Working in
	 *               Back ground loading)
	 * 
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			mProgressDialog = new ProgressDialog(at);
			mProgressDialog.setMessage("Downloading library...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressNumberFormat(null);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			CommonFunct.CatchLog("Step 2 - DownloadCoverPages pre started",null);
			Log.i("dc.firstInstallation=" + dc.firstInstallation, "test786");
			// When the covers are already installed (Flag.txt present) and no account is being
			// added, the activity is finished and the grid opens at once. The download still runs
			// in the background with loadBehind set.
			if (dc.firstInstallation) {
				

				
				databaseTemp();

				Log.i("mPreferences.getString=" + mPreferences.getString("addAccount", "false"),"test786");
				if (mPreferences.getString("addAccount", "false").equals("false")) {
					// To bypass the loading ui when the covers are already
					// installed
					File f1 = new File(SylenexApplication.installationPath+ "/Flag.txt");
					Log.i("f1.exists()=" + f1.exists(), "test786");
					if(f1.exists()){
						// The dialog is hidden rather than dismissed. loadBehind keeps
						// onProgressUpdate from showing it again.
						mProgressDialog.hide();
						loadBehind = true;
						at.finish();
						
						
						SQLiteDatabase db1=null;
						try{
							db1 = SylenexApplication.openDatabase();
							// Removes duplicate IssueInfo rows that share an IssueFolderPath and
							// keeps only the one with the highest _ID. For example, rows with _ID
							// 3 and 7 for the same folder leave only 7. Rows with an empty
							// IssueFolderPath, such as the placeholders from addBlankRecords, are
							// never touched.
							String q="DELETE FROM IssueInfo WHERE  IssueFolderPath<>'' and _ID NOT IN(SELECT MAX(_ID) FROM IssueInfo  GROUP BY IssueFolderPath)";
							db1.execSQL(q);
						SylenexApplication.closeDatabase(db1);
						}catch (Exception e) {
							e.printStackTrace();
							SylenexApplication.closeDatabase(db1);
						}
						
						try{
							
							// Create PDF issue info table
							db = SylenexApplication.openDatabase();
								// PdfIssueInfo is built only once. It is filled from each
								// downloaded issue's IssueInfo.plist under old_installationPath.
								// Column 1 of SELECT * is taken as the issue folder, so this
								// depends on the IssueInfo column order.
								if(!CommonFunctions.isTableExists(db, "PdfIssueInfo")){
								db.execSQL("CREATE TABLE IF NOT EXISTS PdfIssueInfo (PubId INTEGER, IssueFolderPath VARCHAR(50), QmagPubId INTEGER, EditionId INTEGER, TOC INTEGER, NumberOfPages INTEGER, Page0 INTEGER, ShowPage0InP INTEGER, ShowPage0InL INTEGER, NoOfToolbars INTEGER, PageMode INTEGER, ToolbarPos INTEGER)");
								
								String query = "SELECT * FROM IssueInfo where Isdownloaded=1";
						        Cursor c = db.rawQuery(query,null);
						        pip=new ParseIssuePlists(at,db);
						        while(c.moveToNext()){
						        	pip.IssueId= c.getString(1);
						        	File f = new File(SylenexApplication.old_installationPath + "/Pages/" + c.getString(1)+"/IssueInfo.plist");
									if(f.exists()){
										pip.parseIssueInfoPlist(SylenexApplication.old_installationPath + "/Pages/" + c.getString(1)+"/IssueInfo.plist");
									}
							}
						        c.close();
							}
							SylenexApplication.closeDatabase(db);
							
							
						}catch (Exception e) {
							SylenexApplication.closeDatabase(db);
							CommonFunct.CatchLog("DownloadCoverPages - Error in Pre exeute  function==",e);
						}
						
						SylenexApplication.showHelpScreen = false;
						Intent intent=null;
						 intent = new Intent(mContext,SylenexGridActivity.class);
						 mContext.startActivity(intent);
					}else{
						mProgressDialog.show();
					}
				} else {
					mProgressDialog.show();
				}

			} else {
				mProgressDialog.show();
			}

			CommonFunct.CatchLog("DownloadCoverPages pre end",null);
		} catch (Exception ex) {
			
			SylenexApplication.closeDatabase(db);
			CommonFunct.CatchLog("DownloadCoverPages - Error in Pre exeute  function Global==",ex);
		}
	}

	/**
	 * @description: set the updated state of progress
	 * 
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		try {
			progressValue = progress[0];
			// In background mode the progress is still recorded but the dialog stays hidden.
			if(!loadBehind){
				if(!mProgressDialog.isShowing()){
					mProgressDialog.show();
				}
			}
			mProgressDialog.setProgress(progressValue);
		} catch (Exception ex) {
			CommonFunct.CatchLog("DownloadCoverPages -onProgressUpdate Error == ",ex);
		}
	}

	/**
	 * 
	 * @description: Creates the supporting tables in the database if they do
	 *               not exist yet.
	 */
	public void databaseTemp() {
		// Every statement uses IF NOT EXISTS, so repeated runs change nothing. This runs on the UI
		// thread from onPreExecute, before the background work starts.
		db = SylenexApplication.openDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS PrimaryAccount (PublicationId INTEGER,  ConsumerID INTEGER,  CreatedDate DATETIME) ");
		db.execSQL("CREATE TABLE IF NOT EXISTS User (RowID INTEGER PRIMARY KEY AUTOINCREMENT, UserName VARCHAR(500),  MyWords VARCHAR(500), UserAccountType INTEGER, ConsumerID INTEGER,  UserType INTEGER,  CreatedDate DATETIME,  LastModifiedDate DATETIME,  AccessDate DATETIME )");
		db.execSQL("CREATE TABLE IF NOT EXISTS DownloadErrorLog (EditionId INTEGER primary key, PublicationId INTEGER, ErrorLog VARCHAR(100), NoOfTries INTEGER, IsCDN VARCHAR(50))");
		db.execSQL("CREATE TABLE IF NOT EXISTS WebFavourites (cid INTEGER, PublicationId INTEGER, IssueFolderPath VARCHAR(50),Link VARCHAR(500), Title VARCHAR(500), CreatedDate DATETIME)");
		db.close();
	}

	/**
	 * @description: After the pre execute method this method will be called to
	 *               show responses..
	 * 
	 */
	@Override
	protected void onPostExecute(String result) {
		try {
			CommonFunct.CatchLog("Step 19 - DownloadCoverPages - onPostExecute stated",null);
			if (dc.firstInstallation) { // Checking the first Installation Flag
										// is Ture
				mProgressDialog.dismiss(); // Then the mProgress Dialog will
											// Dismiss...
				/*
				 * Setting the Path of the current Plist and parsing the data
				 * for the Consumer Id to save it in the Database
				 */
				ParseIssuePlists p = new ParseIssuePlists(at);
				p.updateParseCoverPlistData(SylenexApplication.installationPath
						+ "/" + "IssueInfo.plist");
				p.parserConsumerList();
				Log.i("parsingFlag=" + parsingFlag+ " !loadBehind=" + !loadBehind, "test345");
				// Only a foreground run that parsed successfully moves on to the next screen. A
				// background run only refreshes the shelf, and only after a 200 response.
				if (parsingFlag && !loadBehind) { // Parsing Flag is true... //
													// Intiating the next
													// Activity ...
					dc.addEmpty=true;
					app.setDownloadCover(dc);
					// The default here is "", not "false" as in onPreExecute. A missing addAccount
					// key therefore adds blank records only on a free login.
					if (mPreferences.getString("addAccount", "").equals("false")||SylenexApplication.isFreeLogin.equals("true")) {
						/*
						 * Calling function to add the blank records to the
						 * databases...
						 */
						addBlankRecords();

					}
					SylenexApplication.showHelpScreen = true;
					at.finish();
					Intent intent;
					if(DownloadStoreData.viewType!=null){
						if(DownloadStoreData.viewType.equals("bookshelf")){
							if(SylenexApplication.isAccountAdded){
								SylenexApplication.isAccountAdded=false;
								app.setPrevTime(0);
								intent = new Intent(mContext,SylenexGridActivity.class);
								mContext.startActivity(intent);
							}else{
								if(SylenexApplication.storeType.equals("regular")){
									intent = new Intent(mContext,StoreGridActivity.class);
								}else{
									intent = new Intent(mContext,LaunchStoreActivityFromLogin.class);
								}
								intent.putExtra("viewType", "bookshelf");
								at.startActivity(intent);
								at.finish();
							}
						}else{
							app.setPrevTime(0);
							intent = new Intent(mContext,SylenexGridActivity.class);
							mContext.startActivity(intent);
						}
					}else{
						app.setPrevTime(0);
						intent = new Intent(mContext,SylenexGridActivity.class);
						mContext.startActivity(intent);
					}
					progressValue = 0; // Setting Profress value to zero
					progressStatus = 0;
				} else if(parsingFlag && loadBehind && responseCode==200){
					try{
						SylenexGridActivity.mShelvesActivity.setupViews();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (errorFlag || dbErr || unzipErr || internetFlag) {
				CleanAndDownloadAgain();
			}
			CommonFunct.CatchLog("Step 24 - DownloadCoverPages - onPostExecute ended",null);
			// Adding-account mode lasts for a single run; the flag is switched back to "false"
			// after every post-execute.
			if(mPreferences.getString("addAccount", "").equals("true")){
				SharedPreferences.Editor edit=mPreferences.edit();
				edit.putString("addAccount", "false");
				edit.commit();
			}
		} catch (Exception ex) {
			CommonFunct.CatchLog("DownloadCoverPages - onPostExecute Error == ",ex);
		}
	}

	@SuppressWarnings("unused")
	/**
	 * @description: Method to kil the app from the background... In case of any error..
	 */
	public void killProcess() {
		// Kills every running process whose name matches the package name, ignoring case,
		// including the current one.
		ActivityManager am = (ActivityManager) at
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
		for (int i = 0; i < pids.size(); i++) {
			ActivityManager.RunningAppProcessInfo info = pids.get(i);
			if (info.processName.equalsIgnoreCase(SylenexApplication.pkg_Name)) {

				int pid = info.pid;
				android.os.Process.killProcess(pid);
			}

		}
	}

	/**
	 * @description: For all the blank records in the thumbnails.. 
	 */
	public void addBlankRecords() {
		SQLiteDatabase db = null;
		try {
			CommonFunct.CatchLog("DownloadCoverPages - addBlankRecords stated",null);
			int noOfRows = 0, noOfCol = 0;
			float screenWidth = at.getWindowManager().getDefaultDisplay()
					.getWidth();
			float screenHeight = at.getWindowManager().getDefaultDisplay()
					.getHeight();

			if (android.os.Build.VERSION.SDK_INT > 11) 
			{
				screenHeight = screenHeight + 48;
			}

			// Columns are always taken from the longer screen side and rows from the shorter,
			// whatever the orientation.
			if (screenWidth >= screenHeight) {
				noOfCol = Math.round(screenWidth / main.divFactor);
				// height of the cover plus the labels plus the paddings
				noOfRows = Math.round(screenHeight
						/ (main.coverHeight + main.labelWidth + main.topPadding));
			} else {
				noOfCol = Math.round(screenHeight / main.divFactor);
				noOfRows = Math.round(screenWidth
						/ (main.coverHeight + main.labelWidth + main.topPadding));
			}

			// For example, 6 columns and 3 rows give 18 placeholder rows.
			maxCovers = noOfCol * noOfRows;
			// addEmpty lets the placeholders be inserted once; it is cleared right after the
			// insert.
			if (dc.addEmpty) {
				db = SylenexApplication.openDatabase();
				for (int i = 0; i < maxCovers; i++) {
					// One placeholder row per grid slot. IssueFolderPath is empty, so the
					// duplicate cleanup in onPreExecute keeps these rows.
					db.execSQL("insert or replace into IssueInfo (IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, NumberOfPages, TOC, FileNameStr, DownloadDate, Isdownloaded, IsviewSample,EditionId,PublicationId,ProductID,Price,IssueType,Width,Height) values('','Empty','','thumb_blank',0,0,'','',0,'false',0,0,'','','','','')");
				}
				SylenexApplication.closeDatabase(db);
				dc.addEmpty = false;
				app.setDownloadCover(dc);
			}
			CommonFunct.CatchLog("DownloadCoverPages - addBlankRecords ended",null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @description: this methof is used to add the parameters to the key
	 *               value-pair Request URL
	 * @param name
	 * @param value
	 */
	public void AddParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * @description: Will store all the image names which are in the current
	 *               Folder
	 * 
	 * @param unzipLocation
	 * @return
	 */

	public String[] StoreFileNames(String unzipLocation) {
		File f = new File(unzipLocation);
		String[] fileName = null;
		if (f.exists() && f.isDirectory()) {
			File[] children = f.listFiles();
			fileName = new String[children.length];
			for (int i = 0; i < children.length; i++) {

				if (children[i].getName().contains(".jpg")) {

					fileName[i] = children[i].getAbsolutePath();
				}
			}
			return fileName;
		}
		return fileName;
	}

	/**
	 * @description: this method is used for unzipping the files
	 * @param zipFile
	 * @param unzipLocation
	 */
	private void unzipFile(String zipFile, String unzipLocation) {
		DecompressCovers d = new DecompressCovers(zipFile, unzipLocation);
		d.unzip();
	}

}
