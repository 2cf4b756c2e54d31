/*
 * Fetches one issue on a background thread: it picks the account that may read the edition, posts
 * an encrypted JSON request as one form field, streams the reply to a zip under PATH while feeding
 * the progress dialog, unzips it, parses the issue plist and marks the IssueInfo row downloaded. A
 * failure stores text in error; onPostExecute, on the UI thread, then counts the try in
 * DownloadErrorLog and shows a message chosen from that text and the HTTP status. Success
 * refreshes the shelf when the shelf started the task, else opens the issue and closes the
 * starting screen.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.SylenexConfig;
import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * Downloads an issue: its PDF, IssueInfo.plist and page images, unzipped into
 * installationPath/pub_id/Pages/<folder>, then marks it downloaded on the shelf.
 */
public class DownloadPdf extends AsyncTask<String, Integer, String> {
	/**
	 * Static, so every task shares it; each constructor replaces it with one bound to its own
	 * activity.
	 */
	public static CommonFunctions CommonFunct = main.CommonFunctions;

	Activity act;
	String folder, editionId, PATH, error;
	ProgressDialog mProgressDialog;
	int responseCode;

	// act: the shelf, which shows the issue downloaded, or another screen, which opens it
	public DownloadPdf(Activity act, String folder) {
		this.act = act;
		this.folder = folder;
		CommonFunct = new CommonFunctions(act);
		editionId = CommonFunctions.getEditionId(folder);
		// The zip, its unzipped files and the plist all go in this folder.
		PATH = SylenexApplication.installationPath + "/" + SylenexApplication.pub_id + "/Pages/" + folder;
	}

	@Override
	protected void onPreExecute() {
		// Not cancelable, so the user waits for the task; the bar runs from 0 to 100.
		mProgressDialog = new ProgressDialog(act);
		mProgressDialog.setMessage("Downloading issue...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.show();
	}

	// the account that may read the edition, else the primary one
	private int readerCid() {
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor c = db.rawQuery("select ConsumerID from UserIssue where EditionId=?", new String[] { editionId });
		int cid = c.moveToFirst() ? c.getInt(0) : CommonFunctions.getPrimaryUserCID();
		c.close();
		SylenexApplication.closeDatabase(db);
		return cid;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			int cid = readerCid();
			JSONObject json = new JSONObject();
			json.put("qmagspublicationid", "" + SylenexApplication.pub_id);
			json.put("iid", SylenexApplication.iid);
			json.put("un", "" + CommonFunctions.getUserName(cid));
			json.put("pw", "" + CommonFunctions.getMyWords(cid));
			json.put("cid", "" + cid);
			json.put("issuf", editionId);
			json.put("isfullpdf", "1");
			json.put("withImage", "1");
			json.put("osid", "" + SylenexApplication.devid);
			json.put("appid", "" + SylenexApplication.appID);
			json.put("oid", "" + SylenexApplication.UUID);
			json.put("ver", "" + SylenexApplication.app_ver);
			json.put("rqid", "" + CommonFunctions.updatereqId());
			json.put("cmd", "PdfPageRangePlistZip");
			ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
			// The whole request is encrypted with the shared key and sent as the single form field
			// "content".
			form.add(new BasicNameValuePair("content", CommonFunctions.Encrypt(json.toString(), CommonFunctions.SecretKey)));
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URI.create(SylenexConfig.downloadPdf_Url));
			httppost.setEntity(new UrlEncodedFormEntity(form));
			HttpResponse response = httpclient.execute(httppost);
			responseCode = response.getStatusLine().getStatusCode();
			Log.i("DownloadPdf responseCode=" + responseCode, folder);
			// Any status other than 200 stops here with error set; onPostExecute maps 403 to its
			// own message.
			if (responseCode != 200) {
				error = "Error " + responseCode;
				return null;
			}
			new File(PATH).mkdirs();
			File zip = new File(PATH, folder + ".zip");
			FileOutputStream fos = new FileOutputStream(zip);
			InputStream is = response.getEntity().getContent();
			long length = response.getEntity().getContentLength(), read = 0;
			byte[] buffer = new byte[16 * 1024];
			// Progress covers 0 to 90 during the transfer: for 250,000 of 1,000,000 bytes it gives
			// 22. When the length is unknown (-1), Math.max uses the bytes read, so the bar shows
			// 90.
			for (int len; (len = is.read(buffer)) != -1;) {
				read += len;
				publishProgress((int) (read * 90 / Math.max(length, read)));
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
			// The zip is unzipped, then deleted, then its plist parsed; the row is marked
			// downloaded only after all three succeed, so a failure leaves Isdownloaded at 0.
			new DecompressCovers(zip.getPath(), PATH).unzip();
			zip.delete();
			new ParseIssuePlists(act, PATH, folder).parseIssueInfoPlist(PATH + "/" + ParseIssuePlists.COVERS_PLIST);
			SQLiteDatabase db = SylenexApplication.openDatabase();
			db.execSQL("update IssueInfo set Isdownloaded=1, DownloadDate=? where IssueFolderPath=?",
					new Object[] { new SimpleDateFormat("yyyy-MM-dd").format(new Date()), folder });
			// A successful download clears the edition's earlier failures.
			db.execSQL("delete from DownloadErrorLog where EditionId=?", new Object[] { editionId });
			SylenexApplication.closeDatabase(db);
		} catch (UnknownHostException e) {
			error = "UnknownHostException";
		} catch (SocketException e) {
			error = "SocketException";
		} catch (Exception e) {
			error = e.toString();
			CommonFunct.CatchLog("DownloadPdf - error in doInBackground ", e);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mProgressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		mProgressDialog.dismiss();
		// No error: a shelf that started the task rebuilds its grid to show the issue downloaded;
		// any other screen opens the issue at page 1 and closes.
		if (error == null) {
			if (act instanceof SylenexGridActivity) {
				((SylenexGridActivity) act).setupViews();
			} else {
				SylenexGridActivity.openIssue(act, folder, 1);
				act.finish();
			}
			return;
		}
		// each failed try is kept in DownloadErrorLog
		SQLiteDatabase db = SylenexApplication.openDatabase();
		// The failure count goes up by one per try: with no row it writes 1, and with a row
		// holding 1 it writes 2.
		Cursor c = db.rawQuery("select NoOfTries from DownloadErrorLog where EditionId=?", new String[] { editionId });
		int tries = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		db.execSQL("insert or replace into DownloadErrorLog (EditionId, PublicationId, ErrorLog, NoOfTries, IsCDN) values (?, ?, ?, ?, 'false')",
				new Object[] { editionId, SylenexApplication.pub_id, error, tries + 1 });
		SylenexApplication.closeDatabase(db);
		String mess = "Error downloading this issue. Please try after sometime.";
		// A lost connection gets its own message, then a 403 status; anything else gets the
		// general message.
		if (error.equals("UnknownHostException") || error.equals("SocketException"))
			mess = "Internet Connection Lost. Please check wifi settings.";
		else if (responseCode == 403)
			mess = "This issue is not available to your accounts.";
		new AlertDialog.Builder(act).setMessage(mess).setNeutralButton("Ok", null).show();
	}
}
