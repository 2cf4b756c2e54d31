/*
 * Shared helpers for the reader app's screens: screen measurement, URL query building, file and
 * folder checks, free-space checks, an opt-in error log file, AES encryption of stored
 * credentials, SQLite lookups on users, issues and the primary account, persisted request,
 * activity and event counters, and navigation between the store, the library and the login
 * screens. Most methods are static and rely on the activity last passed to the constructor, so an
 * instance must be created before any of them that read preferences, resources or system services
 * are called. User names and passwords are stored encrypted and are read back through Decrypt with
 * SecretKey. Database methods open and close their own connection through SylenexApplication on
 * each call.
 */
package org.sylenex.com.library;

import Decoder.BASE64Encoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.StatFs;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.apache.http.NameValuePair;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.json.JSONArray;
import org.json.JSONObject;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.core.ParseIssuePlists;
import org.sylenex.com.library.core.main;
import org.sylenex.com.library.core.sucessfulLoginPage;
import org.sylenex.com.library.core.validateUser;
import org.sylenex.com.library.store.LaunchStoreActivity;
import org.sylenex.com.library.store.LaunchStoreActivityFromLogin;
import org.sylenex.com.library.store.LoginFormActivity;
import org.sylenex.com.library.store.PurchaseIssue;
import org.sylenex.com.library.store.StoreGridActivity;

public class CommonFunctions {
	/**
	 * Static, so every instance shares it; each new CommonFunctions replaces the activity that all
	 * the static helpers use.
	 */
	static Activity act;
	/**
	 * Filled by getConsumerDetails from the CurrentUser preferences; stays null until that has
	 * run.
	 */
	public static String ut;
	/**
	 * Also filled by getConsumerDetails; checkAndAddUsers writes this value as the new user's
	 * ConsumerID, so getConsumerDetails must run first.
	 */
	public static String cid;
	/**
	 * Not used as a raw AES key: Encrypt and Decrypt first pass it through descryptMyword to
	 * derive the key text.
	 */
	public static String SecretKey = "fcKEwkyszE3HyiUVVVaJn9ZTsvPAcbv9ccysCZDBzVRLagCFn86JovJ7ix/AiDipbpTXkjVFwP7u";
public CommonFunctions(Activity act1){
	act=act1;
	}
//method to find the diagonal size of the tab in inches
	public int calculateTabletDiagonal() {
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Pixels divided by the physical dots per inch on each axis gives the side lengths in
		// inches.
		float widthInInches = metrics.widthPixels / metrics.xdpi;
		float heightInInches = metrics.heightPixels / metrics.ydpi;

		// Pythagoras on the two sides, rounded to the nearest whole inch; for example 1280x800
		// pixels at 160 dpi gives 8 by 5 inches, sqrt(89) = 9.43, so 9.
		int tab = (int) Math.round(Math.sqrt(widthInInches*widthInInches + heightInInches*heightInInches));
		Log.i("Tab in inch ", ":: " + tab);
		return tab;
	} 
	//combine url with params
	public static String getCombineUrl(ArrayList<NameValuePair> params){
		String combinedParams = "";
		try{
			if(!params.isEmpty()){
				// The result always starts with "&" so it can be appended to a URL that already
				// has a query; an empty list returns "" with no separator.
				combinedParams += "&";
				for(NameValuePair p : params){
					String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(),"UTF-8");
					// After the leading "&" the length is 1, so the first pair is added without
					// another separator and later ones get one; for example [a=1, b="x y"] gives
					// "&a=1&b=x+y".
					if(combinedParams.length() > 1)
					{
						combinedParams  +=  "&" + paramString;
					}
					else
					{
						combinedParams += paramString;
					}
				}
				return combinedParams;
			}
		}catch(Exception e){
			// On an encoding failure the pairs built so far are still returned.
			e.printStackTrace();
		}
		return combinedParams;
	}
	// set different background according to the tab orientation, used in case of relative layout
	public static void setBackground(RelativeLayout ll, int orientation){
		// Any orientation other than portrait, including undefined or square, gets the landscape
		// drawable.
		if(orientation==Configuration.ORIENTATION_PORTRAIT){
			ll.setBackgroundResource(R.drawable.defaultportrait);
		}else{
			ll.setBackgroundResource(R.drawable.defaultlandscape);
		}
	}
	//gets consumer id and user type of the current user, used to store in database 
	public void getConsumerDetails(){
		SharedPreferences mPreferences = act.getSharedPreferences("CurrentUser", act.MODE_PRIVATE);
		ut = mPreferences.getString("ut","");
		cid = mPreferences.getString("cid","");
		Log.i("ut="+ut, "cid="+cid);
	}
	// set different background according to the tab orientation, used in case of linear layout
	public static void setBackground(LinearLayout ll, int orientation){
		if(orientation==Configuration.ORIENTATION_PORTRAIT){
			ll.setBackgroundResource(R.drawable.defaultportrait);
		}else{
			ll.setBackgroundResource(R.drawable.defaultlandscape);
		}
	}
	//delete directory
	public static boolean deleteDir(File dir) {
	    // Depth first: children are deleted before their parent, since a non-empty directory
	    // cannot be removed.
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            // Stops at the first child that fails, so the tree can be left partly deleted when
	            // false is returned.
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}
	//check whether table name exists or not
	public static boolean isTableExists(SQLiteDatabase mDataBase, String tableName) {
	    boolean isExists = false;
	    if (tableName == null || mDataBase == null || !mDataBase.isOpen()) {
	        return false;
	    }
	    // Counts matching rows in SQLite's schema table with bound arguments, so the table name is
	    // never spliced into the SQL.
	    Cursor cursor = mDataBase.rawQuery(
	            "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
	            new String[] {"table", tableName});
	    if (cursor.moveToFirst()) {
	        int count = cursor.getInt(0);
	        cursor.close();
	        isExists = (count > 0);
	    }
	    return isExists;
	}  
	//method to check available memory
	public static float checkFreeMemory(){
		float memAvailble = 0f;
		try{
		// Static code cannot reach the instance method CatchLog directly, so it logs through the
		// CommonFunctions instance held by main.
		main.CommonFunctions.CatchLog("checkFreeMemory", null);
		String FilePath;
			// Below API 11 the external card folder is measured, otherwise the primary sdcard
			// mount.
			if (Build.VERSION.SDK_INT < 11) {
				FilePath = "/mnt/sdcard/external_sd";
			} else {
				FilePath = "/mnt/sdcard";
			}
		
		File extrdir=new File(FilePath);
		memAvailble = megabytesAvailable(extrdir);
		}catch(Exception ee){
			main.CommonFunctions.CatchLog("CommonFunct - error in checkFreeMemory==", ee);
		}
		// Stays 0 when the path cannot be measured.
		return memAvailble;
	}// checkFreeMemory ends
	
	//private method for checkFreeMemory()
	private static float megabytesAvailable(File f){
		float megabytes=0f;
		try{
		StatFs stat = new StatFs(f.getPath());
		// Both values are widened to long before multiplying so large cards do not overflow int;
		// for example 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes, or 3906.25 MB.
		long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
	    megabytes = bytesAvailable / (1024.f * 1024.f);
		}catch(Exception eee){
			main.CommonFunctions.CatchLog("CommonFunct - error in checkFreeMemory==", eee);
		}
		 return megabytes;
	}
	//log file created to catch exceptions
	public synchronized void CatchLog(String message, Exception e) {
		try {
			File file;
			@SuppressWarnings("deprecation")
			SharedPreferences sp = (act).getSharedPreferences(
					"logtrace_settings", act.MODE_WORLD_READABLE);

			sp.edit();
			// The preference is read on every call, so logging can be switched on or off without
			// restarting; the stored string must be exactly "true".
			SylenexApplication.ErrorLog = sp.getString("logtrace", "false");

			if (SylenexApplication.ErrorLog.equals("true")) {
				
				File dir = new File(SylenexApplication.installationPath
						+ "/logs");
				/* if specified directory does not exists */
				if (!dir.isDirectory()) {
					// Only the last folder level is created; the installation path itself must
					// already exist.
					dir.mkdir();
				}
				// One log file per magazine, named from the MagName string resource, appended to
				// across calls.
				file = new File(SylenexApplication.installationPath
						+ "/logs" + "/Log_" + act.getResources().getString(R.string.MagName)+ ".txt");
				// if file doesnt exists, then create it
				if (!file.exists()) {
					file.createNewFile();
				}
				
				if (e != null) {
					StringWriter errors = new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					
					// The full stack trace is appended after the message text so the log keeps the
					// failing call chain.
					message = message + errors.toString();
				}
				
				FileWriter fileWritter = new FileWriter(file, true);
				BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
				// Each entry starts with a newline, so the file begins with an empty line.
				bufferWritter.write("\n" + message);
				bufferWritter.close();
			}
		

		} catch (IOException err) {
			err.printStackTrace();
		}
	}
	
	
	//replace the internal path if pdf folder path does't exists
	public static String ReplaceFolderPath(File Path){
		
		// Returns null when the given path exists, so callers keep their own path in that case.
		String NewFolderPath = null;
		if (!Path.exists()) {
			// Fallback folder under the app's external files directory, keyed by the pubId string
			// resource.
			NewFolderPath = (act.getExternalFilesDir(null) + "/Qmag" + "/" + act.getResources().getString(R.string.pubId));
		}
		return NewFolderPath;
	}
	
	//return correct path of the pdf folder from given path
			public static String getCorrectPath(String old_path,String new_path, String server_path){
				 File f1=new File(old_path);
				 File f2=new File(new_path);
				 File f3=new File(server_path);
				 // Preference order is new_path, then old_path, then server_path; "" means none of
				 // the three exist.
				 if(!f2.exists()){
					 if(f1.exists()){
						 new_path=old_path;
					 }else if(f3.exists()){
						 new_path=server_path;
					 }else new_path="";
				 }
				 return new_path;
			}
		
	
	
	//AES Encryption and Decryption Mechanism for myword
			public static String Decrypt(String text, String myKey) throws Exception {
				// The key text is derived from myKey by descryptMyword before being turned into
				// AES key bytes.
				String key=descryptMyword(myKey);
				Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
				// AES-128 key: the first 16 UTF-8 bytes of the key text, zero-filled on the right
				// when it is shorter, so a 10-byte key fills bytes 10 to 15 with zeros.
				byte[] keyBytes = new byte[16];
				byte[] b = key.getBytes("UTF-8");
				int len = b.length;
				if (len > keyBytes.length) len = keyBytes.length;
				System.arraycopy(b, 0, keyBytes, 0, len);
				SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
				// The same 16 bytes serve as the CBC IV, so Encrypt and Decrypt must build it the
				// same way for round trips to work.
				IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
				c.init(Cipher.DECRYPT_MODE, keySpec,ivSpec);

				// Input is Base64 text; bad padding or a wrong key makes doFinal throw, which goes
				// to the caller.
				byte[] clearText = c.doFinal(Base64.decode(text,Base64.DEFAULT));
				
				return new String(clearText, "UTF-8");
			}
			/**
			 * Scratch buffer shared by all callers and replaced with a new array sized to each
			 * input.
			 */
			static int[] myIntArray = new int[3];
			public static String descryptMyword(String text)  {
				byte[] decodedBytes = null;
				try {

					// Only IOException is caught below, so malformed Base64 throws
					// IllegalArgumentException out of this method.
					decodedBytes = Base64.decode(text,
							Base64.DEFAULT);
					String boxString = new String(decodedBytes, "UTF-8");
					int i = 0;
					int len1 = boxString.length();
					myIntArray = new int[len1];

					 
					 StringBuilder sb=new StringBuilder();
					 // shift every char back by 26
					 for (char c : boxString.toCharArray()) {
					 
						 myIntArray[i]=(int) c;
						 
						
					 // Each character is shifted down by 26 code points; for example a decoded 'a'
					 // (97) becomes 'G' (71).
					 sb.append((char)(myIntArray[i]-26));
					 i++;
					
					 }

					return sb.toString();
				} catch (IOException e) {
					e.printStackTrace();
					// Null here makes the following getBytes call in Encrypt or Decrypt throw.
					return null;
				}
                 
			}
			
			public static byte[] stringToBytesASCII(String str) {
			    char[] buffer = str.toCharArray();
			    byte[] b = new byte[buffer.length]; 
			    for (int i = 0; i < b.length; i++) {
			    	
			        // Keeps only the low 8 bits of each char, so any char above 255 loses its high
			        // byte.
			        b[i] = (byte) buffer[i]; 
			        
			    }       
			    return b;
			}
		
		
			// build a string from big-endian two-byte chars
			public static String bytesToStringUTFCustom(byte[] bytes) {
			    // Two bytes per char; with an odd length the last byte is ignored because the
			    // shift rounds down.
			    char[] buffer = new char[bytes.length >> 1];
			    for(int i = 0; i < buffer.length; i++) {
			        int bpos = i << 1;
			        // Masking with 0xFF stops sign extension of negative bytes; for example bytes
			        // 0x00,0x41 become 'A'.
			        char c = (char)(((bytes[bpos]&0x00FF)<<8) + (bytes[bpos+1]&0x00FF));
			        buffer[i] = c;
			    }
			    return new String(buffer);
			   
			}
			
		
			/**
			 * Mirror of Decrypt: same key derivation and same IV, so output of this method can be
			 * read back by Decrypt with the same myKey.
			 */
			public static String Encrypt(String text, String myKey) throws Exception {
				String key = descryptMyword(myKey);
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				byte[] keyBytes = new byte[16];
				byte[] b = key.getBytes("UTF-8");
				int len = b.length;
				if (len > keyBytes.length) len = keyBytes.length;
				System.arraycopy(b, 0, keyBytes, 0, len);
				
				SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
				IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
				// Mode 1 is Cipher.ENCRYPT_MODE.
				cipher.init(1, keySpec,ivSpec); 
				byte[] results = cipher.doFinal(text.getBytes("UTF-8"));

				BASE64Encoder encoder = new BASE64Encoder();
				// Result is Base64 text, the form Decrypt expects as input.
				return encoder.encode(results);
			}
	
    // method to check if any issue is marked as sample
		public static boolean isSampleIssue(){
			boolean sample = false;
			SQLiteDatabase db_books = null;
			Cursor cursorFavouite = null;
			try{
			db_books = SylenexApplication.openDatabase();
			if (db_books != null) {
			String query = "select * from IssueInfo where IsviewSample='true'";
			cursorFavouite = db_books.rawQuery(query, null);
			// True when at least one issue is flagged for sample viewing.
			if(cursorFavouite.getCount()>=1){
				sample = true;
			}
			cursorFavouite.close();
			SylenexApplication.closeDatabase(db_books);
			}
			}catch(Exception e){
				e.printStackTrace();
				// If openDatabase itself threw, cursorFavouite is still null here.
				cursorFavouite.close();
				SylenexApplication.closeDatabase(db_books);
			}
			return sample;
		}
		
		// method to update sample_status record
			public static void updateIsSampleRecord(){
				SQLiteDatabase db_books = null;
				Cursor cursor = null;
				try{
					// The flag is set before any database work, so it is true even when the update
					// fails.
					SylenexApplication.checkSampleStatus=true;
				db_books = SylenexApplication.openDatabase();
				if (db_books != null) {
				String s = "select EditionId, IssueFolderPath from IssueInfo where IsviewSample='true'";
				cursor = db_books.rawQuery(s, null);
				String editionId ="";
				String issueFolderPath ="";
				// When several issues are flagged, the last row read wins.
				while(cursor.moveToNext()){
					 editionId = cursor.getString(0);
					 issueFolderPath =	 cursor.getString(1);
				}
				// The sample issue is recorded before its flag is cleared, since the update below
				// would make it impossible to find afterwards.
				SylenexApplication.sampleeditionId = editionId;
				SylenexApplication.sampleFolderName = issueFolderPath;
				cursor.close();
				// Clears every sample flag, not only the one recorded above.
				String q = "update IssueInfo set IsviewSample='false' where IsviewSample='true'";
				db_books.execSQL(q);
				}
				SylenexApplication.closeDatabase(db_books);
				}catch(Exception e){
					e.printStackTrace();
					// On failure the recorded sample is reset to empty strings so callers see no
					// sample.
					SylenexApplication.sampleeditionId = "";
					SylenexApplication.sampleFolderName = "";
					cursor.close();
					SylenexApplication.closeDatabase(db_books);
				}
			}
			//clear previous search text string
			public static void clearSearchText(){
				// Clears search highlights only when the viewer has a search page open.
				if(ViewerActivityController.vController.searchPage!=null){
					ViewerActivityController.vController.searchPage.clearHighlights();
				}
				hideSoftKeyboard(act);
			}
	//used to hide soft keyboard
		public static void hideSoftKeyboard(Activity activity) {
		    InputMethodManager inputMethodManager = 
		        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		    View focus = activity.getCurrentFocus();
		    // Nothing to hide when no view holds focus.
		    if (focus != null) {
		        inputMethodManager.hideSoftInputFromWindow(
		            focus.getWindowToken(), 0);
		    }
		}		
		

		public static void hideSearchKeyboard( EditText ed ) {
			InputMethodManager in = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
			in.hideSoftInputFromWindow(ed.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		//update request id
		public static int updatereqId(){
			SharedPreferences mPreferences = act.getSharedPreferences("CurrentUser", act.MODE_PRIVATE);
			// Defaults to 1, so the first call stores and returns 2.
			int reqId = mPreferences.getInt("reqId", 1);
			reqId = reqId + 1;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt("reqId", reqId);
			// commit writes synchronously, so the new value is on disk before it is returned.
			editor.commit();
			return reqId;
		}
		//update activity id
			public static int updateActivityId(){
				SharedPreferences mPreferences = act.getSharedPreferences("CurrentUser", act.MODE_PRIVATE);
				// Defaults to 0, so the first call returns 1.
				int reqId = mPreferences.getInt("actId", 0);
				reqId = reqId + 1;
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putInt("actId", reqId);
				editor.commit();
				Log.i("reqId="+reqId, "test345");
				return reqId;
			}
			/**
			 * Returns the value the next updateActivityId call would produce, without storing it.
			 */
			public static int getActivityId(){
				SharedPreferences mPreferences = act.getSharedPreferences("CurrentUser", act.MODE_PRIVATE);
				Log.i("actId="+mPreferences.getInt("actId", 0), "test345");
				int reqId = mPreferences.getInt("actId", 0);
				reqId = reqId +1;
				return reqId;
			}
		//update event id 
			@SuppressLint("NewApi")
			public static int updateEventId(){
				SharedPreferences mPreferences = act.getSharedPreferences("CurrentUser", act.MODE_PRIVATE);
				int reqId = mPreferences.getInt("evtId", 0);
				reqId = reqId + 1;
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putInt("evtId", reqId);
				// apply writes in the background, unlike the synchronous commit used by the other
				// counters.
				editor.apply();
				return reqId;
			}
			//check users exists or not in database
			public static void checkAndAddUsers(String u_name, String u_pass){
				SQLiteDatabase db  = SylenexApplication.openDatabase();
				String q = "select * from User where UserName=?";
				// Matches on the stored UserName column exactly, so the name must be passed in the
				// same form it is stored, encrypted if stored that way.
				Cursor c = db.rawQuery(q, new String[]{String.valueOf(u_name)});
				if(c.getCount()==0){
					// Inserts only when no row exists yet; UserType is fixed at 0 here and
					// ConsumerID comes from the static cid field.
					db.execSQL("insert or replace into User(UserName, MyWords, UserAccountType, ConsumerID,  UserType,  CreatedDate,  LastModifiedDate,  AccessDate ) values (?, ?, 1, ?, 0, '01/01/2001', '01/01/2001', '01/01/2001')", new Object[]{u_name, u_pass, cid});
				}
				c.close();
				SylenexApplication.closeDatabase(db);
			}
			/**
			 * Same as checkAndAddUsers but the consumer id and user type come from the arguments;
			 * pubId is not used.
			 */
			public static void checkAndAddUsersForRestore(String u_name, String u_pass, String cid, String ut, String pubId){
				SQLiteDatabase db  = null;
				Cursor c  = null;
				try{
				db = SylenexApplication.openDatabase();
				String q = "select * from User where UserName=?";
				c = db.rawQuery(q, new String[]{String.valueOf(u_name)});
				if(c.getCount()==0){
					db.execSQL("insert or replace into User(UserName, MyWords, UserAccountType, ConsumerID,  UserType,  CreatedDate,  LastModifiedDate,  AccessDate ) values (?, ?, 1, ?, ?, '01/01/2001', '01/01/2001', '01/01/2001')", new Object[]{u_name, u_pass, cid, ut});
				}
				c.close();
				SylenexApplication.closeDatabase(db);
				}catch (Exception e) {
					e.printStackTrace();
					// If openDatabase threw, c is still null here.
					c.close();
					SylenexApplication.closeDatabase(db);
				}
			}
			//add primary user or update its consumer id
			public static void AddPrimaryUsers(int cid){
				SQLiteDatabase db  = SylenexApplication.openDatabase();
				String q = "select * from PrimaryAccount";
				Cursor c = db.rawQuery(q, null);
				// The first call inserts the primary account; later calls only change its
				// ConsumerID for the current publication.
				if(c.getCount()==0){
					db.execSQL("insert or replace into PrimaryAccount(PublicationId, ConsumerID, CreatedDate) values ("+SylenexApplication.pub_id+", "+cid+",'01/01/2001')");
				}else{
					db.execSQL("UPDATE PrimaryAccount SET  ConsumerID="+cid+" WHERE PublicationId="+SylenexApplication.pub_id);
				}
				c.close();
				SylenexApplication.closeDatabase(db);
			}
			public static void AddPrimaryUsersForUpdatePatch(int cid){
				SQLiteDatabase db  = SylenexApplication.openDatabase();
				String q = "select * from PrimaryAccount";
				Cursor c = db.rawQuery(q, null);
				Log.i("c.getCount()="+c.getCount(), "888");
				// Unlike AddPrimaryUsers, an existing primary account is left unchanged.
				if(c.getCount()==0){
					Log.i("Primary Account added", "888");
					db.execSQL("insert or replace into PrimaryAccount(PublicationId, ConsumerID, CreatedDate) values ("+SylenexApplication.pub_id+", "+cid+",'01/01/2001')");
				}
				c.close();
				SylenexApplication.closeDatabase(db);
			}
			//return user name from consumer id
			public static String getUserName(int cId) throws Exception{
				SQLiteDatabase db  = SylenexApplication.openDatabase();
				String q = "select UserName from User where ConsumerID="+cId;
				String userName = null;
				Cursor c = db.rawQuery(q, null);
				// If several users share the consumer id, the last row read wins; null when there
				// is none.
				while(c.moveToNext()){
					 // Stored names are encrypted, so each value is decrypted with SecretKey
					 // before being returned.
					 userName = Decrypt(c.getString(0),SecretKey);
				}
				c.close();
				SylenexApplication.closeDatabase(db);
				return userName;
			}
			public static String getMyWords(int cId) throws Exception{
				SQLiteDatabase db  = SylenexApplication.openDatabase();
				String q = "select MyWords from User where ConsumerID="+cId;
				String MyWords = null;
				Cursor c = db.rawQuery(q, null);
				while(c.moveToNext()){
					MyWords = Decrypt(c.getString(0),SecretKey);
				}
				c.close();
				SylenexApplication.closeDatabase(db);
				return MyWords;
			}
			//return all users as json array
			public static JSONArray getUserArray(){
				try{
				SQLiteDatabase db  = SylenexApplication.openDatabase();
				String q = "select UserName, MyWords from User";
				Cursor c = db.rawQuery(q, null);
				JSONArray array = new JSONArray(); 
				while(c.moveToNext()){
					JSONObject userObject = new JSONObject();
					// Keys nun and npw hold the decrypted user name and password; any decrypt
					// failure makes the whole method return null.
					userObject.put("nun", ""+Decrypt(c.getString(0), SecretKey));
					userObject.put("npw", ""+Decrypt(c.getString(1), SecretKey));
				    array.put(userObject);
				}
				c.close();
				SylenexApplication.closeDatabase(db);
				return array;
				}catch(Exception e){
					e.printStackTrace();
					return null;
				}
			}
		//return param and its value as json array
			public  static JSONArray getEventJsonArray(String para1, String para2){
				JSONArray array = null;
				try{
				array = new JSONArray();
				 JSONObject userObject = new JSONObject();
					// One entry holding a parameter name and its value.
					userObject.put("param", para1);
				    userObject.put("paramvalue", para2);
				    array.put(userObject);
					
				}catch(Exception e){
					e.printStackTrace();
					array = null;
				}
				return array;
			}
			public  static JSONArray getActivityJsonArray(String para1, String para2, String para3, String para4){
				JSONArray array = null;
				try{
				array = new JSONArray();
				 JSONObject userObject = new JSONObject();
					userObject.put("param", para1);
				    userObject.put("paramvalue", para2);
				    // Two entries, at indices 0 and 1, each holding a parameter name and value.
				    array.put(0, userObject);
				    JSONObject userObject1 = new JSONObject();
				    userObject1.put("param", para3);
				    userObject1.put("paramvalue", para4);
				    array.put(1, userObject1);
				}catch(Exception e){
					e.printStackTrace();
					array = null;
				}
				return array;
			}
			 //return 1 if the device is rooted
			 public static int isDeviceRooted() {
			     try {
			         // Checks only this single file path; any error, including a security
			         // exception, counts as not rooted.
			         File file = new File("/system/app/Superuser.apk");
			         if (file.exists()) {
			             return 1;
			         }
			     } catch (Throwable e) {
			     }
			     return 0;
			 }
			
			// return the edition id of the issue in the given folder
		public static String getEditionId(String folderName){
			String ed_id_str="";
			SQLiteDatabase db_books = SylenexApplication.openDatabase();
			if (db_books != null) {
			String query = "select EditionId from IssueInfo where IssueFolderPath=?";
			Cursor favouritCur = db_books.rawQuery(query, new String[]{String.valueOf(folderName)});
			int ed_id=0;
			// The last matching row wins; when no issue uses that folder the result is "0".
			while (favouritCur.moveToNext()) {
				ed_id = favouritCur.getInt(0);
			}
			favouritCur.close();
			SylenexApplication.closeDatabase(db_books);
			ed_id_str = ed_id+"";
			}
			// "" only when the database could not be opened.
			return ed_id_str;
		}
		
		//get publication info
		public static void getPubInfo(Activity at){
			ParseIssuePlists parse = new ParseIssuePlists(at);
			parse.parsePubInfo();
		}
		public static int getPrimaryUserCID(){
			try{
			SQLiteDatabase db_books = SylenexApplication.openDatabase();
			String query = "select ConsumerID from PrimaryAccount";
			Cursor cursorFavouite = db_books.rawQuery(query, null);
			int cid = 0;
			// The last row wins; 0 when the table is empty or any error occurs.
			while (cursorFavouite.moveToNext()) {
				cid = cursorFavouite.getInt(0);
			}
			cursorFavouite.close();
			SylenexApplication.closeDatabase(db_books);
			return cid;
			}catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		
		//function to gives details of primary user
		public static String[] getPrimaryUser(){
			SQLiteDatabase db  = null;
			Cursor c  = null;
			try{
			 db  = SylenexApplication.openDatabase();
			String q = "select ConsumerID,UserName, MyWords from User where ConsumerID=(select ConsumerID from PrimaryAccount)";
			 c = db.rawQuery(q, null);
			// Holds consumer id, user name and password; entries stay null when no primary user
			// row exists.
			String u[] = new String[3];
			while(c.moveToNext()){
				u[0] = c.getString(0);
				u[1] = CommonFunctions.Decrypt(c.getString(1),SecretKey);
				u[2] = CommonFunctions.Decrypt(c.getString(2),SecretKey);
			}
			c.close();
			SylenexApplication.closeDatabase(db);
			return u;
			}catch(Exception e){
				e.printStackTrace();
				// If openDatabase threw, c is still null here.
				c.close();
				SylenexApplication.closeDatabase(db);
				return null;
			}
		}
		
		
		//function to delete store data including cover, banner folder and database tables
		public static void deleteStoreData(){
			File f = new File(SylenexApplication.installationPath+"/"+SylenexApplication.pub_id+"/store/");
			Log.i("store dir="+new File(SylenexApplication.installationPath+"/"+SylenexApplication.pub_id+"/store/").isDirectory(), "789");
			// Both the files and the tables are removed only when the store directory exists.
			if(f.isDirectory()){
			try {
				// If deleting the directory throws IOException, the tables are not dropped either.
				FileUtils.deleteDirectory(f);
				SQLiteDatabase db  = SylenexApplication.openDatabase();
				db.execSQL("drop table StoreForCovers");
				db.execSQL("drop table SubscriptionOffer");
				SylenexApplication.closeDatabase(db);
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
		}
	//function to display alert offering the store or the library
		public static void showPurchaseAlert(String mess){
				if (SylenexApplication.myCurrentActivity != null) {
					ContextThemeWrapper lightTheme = new ContextThemeWrapper(
							PurchaseIssue.act, R.style.AlertDialogCustom);
					Log.i("SylenexApplication.myCurrentActivity="+SylenexApplication.myCurrentActivity.getLocalClassName(), "SylenexApplication.myCurrentActivity="+SylenexApplication.myCurrentActivity.getClass().getSimpleName()); 
					// The dialog is built on the activity currently in front, not on the themed
					// wrapper above.
					AlertDialog.Builder builder = new AlertDialog.Builder(SylenexApplication.myCurrentActivity);
					builder.setMessage(mess)
							.setCancelable(false)
							.setPositiveButton("Store", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											try{
											dialog.cancel();
											// Store data is wiped before the store is relaunched,
											// so it starts again from fresh covers and offers.
											CommonFunctions.deleteStoreData();
											// storeType picks which store activity is used to
											// relaunch the store and is then finished.
											if(SylenexApplication.storeType.equals("regular")){
												Intent i = new Intent(StoreGridActivity.mStoreActivity, LaunchStoreActivity.class);
												i.putExtra("viewType", "bookshelf");
												StoreGridActivity.mStoreActivity.startActivity(i);
												StoreGridActivity.mStoreActivity.finish();
											}else{
												Intent i1 = new Intent(LaunchStoreActivityFromLogin.act, LaunchStoreActivity.class);
												i1.putExtra("viewType", "bookshelf");
												LaunchStoreActivityFromLogin.act.startActivity(i1);
												LaunchStoreActivityFromLogin.act.finish();
											}
											}catch(NullPointerException ne){
												ne.printStackTrace();
											}
										}
									})
							.setNegativeButton("Goto Library", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											// Only the two store screens are closed here; on the
											// library grid the dialog simply closes.
											if(SylenexApplication.myCurrentActivity.getClass().getSimpleName().equals("StoreGridActivity") || SylenexApplication.myCurrentActivity.getClass().getSimpleName().equals("LaunchStoreActivityFromLogin")){
												closeStore(SylenexApplication.myCurrentActivity);
												SylenexApplication.myCurrentActivity.finish();
											}else if(SylenexApplication.myCurrentActivity.getClass().getSimpleName().equals("SylenexGridActivity")){
											}
										}
									});
		
					AlertDialog alert = builder.show();
					// The message view exists only after show(), so centring must come after that
					// call.
					TextView messageText = (TextView)alert.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
				}
		}
		//redirect to library
		public static void closeStore(Activity act){
			// The flag is reset before navigating so the next close goes straight to the library
			// grid.
			if(SylenexApplication.isVisitedStore){
				
				SylenexApplication.isVisitedStore = false;
				Intent intent = new Intent(act, sucessfulLoginPage.class);
				// Extra read by the login success page.
				intent.putExtra("newInstallation","1");
				act.startActivity(intent);
				act.finish();
			
			}else{
			Intent intent = new Intent(act, SylenexGridActivity.class);
			act.startActivity(intent);
			act.finish();
			}
		}
		//go to login page after a store visit, otherwise reopen the store
		public static void closeStoreToBookshelf(Activity act){
			if(SylenexApplication.isVisitedStore){

				SylenexApplication.isVisitedStore = false;

				Intent intent = new Intent(act, sucessfulLoginPage.class);
				intent.putExtra("newInstallation","1");
				act.startActivity(intent);
				act.finish();
				}else{

					Intent intent;
					// storeType chooses which store screen reopens, and both are opened in
					// bookshelf view.
					if (SylenexApplication.storeType.equals("regular")) {
						intent = new Intent(act, StoreGridActivity.class);
					} else {
						intent = new Intent(act,
								LaunchStoreActivityFromLogin.class);
					}
					intent.putExtra("viewType", "bookshelf");
					act.startActivity(intent);
					act.finish();
				}

		}
		
		//to check pdf folder path
		public String  checkPdfFolder(String oldPath, String newPath){
			String fName="";
			 File f1=new File(oldPath);
			 File f2=new File(newPath);
			 String returnFileName = "";
			 // old path is tried first; the new path is used only when the old one is missing.
			 if(f1.exists()){
				 File[] children = f1.listFiles();
				 for(int i=0;i<children.length;i++){
					 // Any name containing ".pdf" matches, and when several do the last one listed
					 // wins.
					 if(children[i].getName().contains(".pdf")){
						 returnFileName=children[i].getAbsolutePath();
					 }
				 }
				return returnFileName;
			 }else if(f2.exists()){
				File[] children = f2.listFiles();
				 for(int i=0;i<children.length;i++){
					 if(children[i].getName().contains(".pdf")){
						 returnFileName=children[i].getAbsolutePath();
					 }
				 }
				 return returnFileName;
			 }else return fName;
		}
		
		//to check Remote Video file
		@SuppressLint("NewApi")
		public static int checkRemoteVideoFile(String httpsURL) {
			int responseCode=0;
			try {
				// This setting is global for HttpURLConnection, so a redirect is reported as its
				// 3xx code here and later connections also stop following redirects.
				HttpURLConnection.setFollowRedirects(false);
				HttpURLConnection con = (HttpURLConnection) new URL(httpsURL).openConnection();
				// HEAD fetches only the status, not the video body.
				con.setRequestMethod("HEAD");
				Log.i("con.getResponseCode()="+con.getResponseCode(), "888");
				responseCode = con.getResponseCode();
				
			}catch(Exception e){
				e.printStackTrace();
			}
			// Returns 0 when the request fails before any response arrives.
			return responseCode;
			
			
				}
		//go back to validate user page
		
		public static void closeStoreAndGoBack(Activity act){
			try{
				
				Intent intent = new Intent(act, validateUser.class);
				// The current screen is finished so back does not return to the store.
				act.startActivity(intent);
				act.finish();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		//go to login page
				public static void showLoginForm(Activity act){
					try{
				
						Intent intent = new Intent(act, LoginFormActivity.class);
						// Unlike the other navigation helpers, the calling activity is left open
						// beneath the login form.
						act.startActivity(intent);
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
		
}
