/*
 * Sets up the settings, file paths and device identity that the rest of the app reads through
 * static fields, and holds the download and store state that screens share through the Application
 * instance. onCreate fills the statics once per process: publication id, name, version, device
 * class, the installation and database paths, and two random ids that are kept across runs.
 * Screens then open the one database with openDatabase and close it with closeDatabase around each
 * query. downloadStore decides, from a flag file and the time set by setPrevTime, whether the
 * store must be fetched again or can be shown from what is held.
 */
package org.sylenex.com.library;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

import org.sylenex.com.library.core.DownloadCoverInfo;
import org.sylenex.com.library.core.SearchInfo;
import org.sylenex.com.library.store.LaunchStoreActivity;
import org.sylenex.com.library.store.LaunchStoreActivityFromLogin;
import org.sylenex.com.library.store.StoreCoverInfo;
import org.sylenex.com.library.store.StoreGridActivity;

/**
 * Application class: the publication's settings, the paths of its files and database, and the
 * state shared by the downloads.
 */
public class SylenexApplication extends Application {

	// build settings
	public static int devid = 2; // 2 google play, 3 amazon
	/**
	 * Read by downloadStore: "regular" opens StoreGridActivity, any other value opens
	 * LaunchStoreActivityFromLogin, both only when the held store is still fresh.
	 */
	public static String storeType = "regular"; // "regular" store grid, "hr" store from login
	public static String isTestingFramework = "no";
	public static String isAnalytics = "true";
	public static String appID = "5";
	public static String storecode = "GP";

	/**
	 * Filled in onCreate; they stay null until the Application has been created.
	 */
	public static String pub_id, appName, appUrl, pkg_Name, app_ver, UUID, iid;
	public static String installationPath, old_installationPath, db_Path;
	public static int deviceType; // 0 phone, 1 tablet
	public static String ErrorLog = "false";
	public static String isFreeLogin = "false";
	public static String testPubId = "";
	public static String sampleeditionId = "", sampleFolderName = "";
	public static boolean isAccountAdded, isSample, isVisitedStore, checkSampleStatus,
			showHelpScreen, downloadLatestCover;
	public static Activity myCurrentActivity;
	public static PubInfoHolder pubInfoHolder = new PubInfoHolder();

	/**
	 * Instance state, reached through the Application object, so it lives as long as the process
	 * and every screen sees the same objects.
	 */
	private DownloadCoverInfo downloadCover;
	private StoreCoverInfo currStoreInfo;
	private SearchInfo searchInfo;
	private boolean covers;
	private long prevTime;
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	static final long STORE_AGE = 60 * 60 * 1000;

	// what the installed PubInfo plist says of the publication
	public static class PubInfoHolder {
		public String hideSampleBtn = "false";
		public String subscriptionUrl = "";
		public String sampleEditionId = "";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pub_id = getResources().getString(R.string.pubId);
		appName = getResources().getString(R.string.application_name);
		pkg_Name = getPackageName();
		appUrl = "https://play.google.com/store/apps/details?id=" + pkg_Name;
		try {
			app_ver = getPackageManager().getPackageInfo(pkg_Name, 0).versionName;
		} catch (Exception e) {
			app_ver = "";
		}
		SharedPreferences prefs = getSharedPreferences("Installation", MODE_PRIVATE);
		// The two ids are made together on the first run only; later runs find "iid" and reuse
		// both, so they stay fixed for the installation. commit writes before the reads below.
		if (!prefs.contains("iid"))
			prefs.edit().putString("iid", java.util.UUID.randomUUID().toString())
					.putString("oid", java.util.UUID.randomUUID().toString()).commit();
		iid = prefs.getString("iid", "");
		UUID = prefs.getString("oid", "");
		// Tablet is judged by the smallest screen side: 600dp or more gives 1, so a 360dp phone
		// gives 0 and a 600dp device gives 1 in either orientation.
		deviceType = getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1 : 0;

		File external = getExternalFilesDir(null);
		installationPath = external + "/Qmag";
		old_installationPath = external + "/QmagOld";
		// The database lives under the old installation folder, not under installationPath.
		db_Path = old_installationPath + "/QmagData";

		downloadCover = new DownloadCoverInfo();
		currStoreInfo = new StoreCoverInfo();
		searchInfo = new SearchInfo();
		// A fresh holder each onCreate, so plist values from an earlier process are not carried
		// over.
		pubInfoHolder = new PubInfoHolder();
	}

	// opens the one database at db_Path, creating its folder; null when it can't be opened
	public static SQLiteDatabase openDatabase() {
		try {
			// openOrCreateDatabase does not make missing folders, so the parent is created first;
			// any failure is logged and null is returned.
			new File(db_Path).getParentFile().mkdirs();
			return SQLiteDatabase.openOrCreateDatabase(db_Path, null);
		} catch (Exception e) {
			Log.i("SylenexApplication", "openDatabase failed " + e);
			return null;
		}
	}

	/**
	 * Accepts null or an already closed handle, so callers can close whatever openDatabase gave.
	 */
	public static void closeDatabase(SQLiteDatabase db) {
		if (db != null && db.isOpen())
			db.close();
	}

	public static int getDeviceOrientation(Activity act) {
		return act.getResources().getConfiguration().orientation;
	}

	public DownloadCoverInfo getDownloadCover() {
		return downloadCover;
	}

	public void setDownloadCover(DownloadCoverInfo dc) {
		downloadCover = dc;
	}

	public StoreCoverInfo getCurrStoreInfo() {
		return currStoreInfo;
	}

	public void setCurrStoreInfo(StoreCoverInfo info) {
		currStoreInfo = info;
	}

	public SearchInfo getSearchInfo() {
		return searchInfo;
	}

	public boolean getCovers() {
		return covers;
	}

	public void setCovers(boolean c) {
		covers = c;
	}

	public void setPrevTime(long time) {
		prevTime = time;
	}

	// opens the store from the login screen (0) or the shelf (1), downloading it again when the
	// last download is older than STORE_AGE or was reset to 0
	public static void downloadStore(int from, Activity act) {
		// Relies on the manifest naming this class as the Application; otherwise the cast throws.
		SylenexApplication app = (SylenexApplication) act.getApplicationContext();
		String viewType = from == 0 ? "login" : "bookshelf";
		boolean held = new File(installationPath + "/" + pub_id + "/store/covers/Flag.txt").exists();
		Intent intent;
		// The store is fetched again when the flag file is missing, when prevTime is still 0, or
		// when more than an hour has passed. For example, prevTime set 30 minutes ago gives
		// 1,800,000 ms, under 3,600,000, so a held store is shown directly.
		if (!held || app.prevTime == 0 || System.currentTimeMillis() - app.prevTime > STORE_AGE)
			intent = new Intent(act, LaunchStoreActivity.class);
		else if (storeType.equals("regular"))
			intent = new Intent(act, StoreGridActivity.class);
		else
			intent = new Intent(act, LaunchStoreActivityFromLogin.class);
		intent.putExtra("viewType", viewType);
		act.startActivity(intent);
		// The calling screen is closed, so Back from the store does not return to it.
		act.finish();
	}
}
