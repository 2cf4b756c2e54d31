/*
 * Login-screen activity that fetches the sample issue. onCreate loads the publication info and
 * makes sure the tables exist, then starts SampleCover. SampleCover posts an encrypted JSON
 * request and saves the reply as a zip. It unzips that into the installation folder and adds new
 * covers to IssueInfo. It then flags the sample edition and returns its folder. onPostExecute
 * passes that folder to DownloadPdf, or shows an error alert when there is none.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.R;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.SylenexConfig;

/**
 * The login screen's sample: gets the cover of the publication's sample issue, marks its
 * IssueInfo row IsviewSample 'true', then downloads the issue and opens it (DownloadPdf).
 */
public class ViewSampleActivity extends Activity {
	CommonFunctions CommonFunct;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonFunct = new CommonFunctions(this);
		setContentView(R.layout.sucessful_login);
		CommonFunctions.setBackground((LinearLayout) findViewById(R.id.Login_sucess), getResources().getConfiguration().orientation);
		// Runs before the task starts; the task reads the sample edition id from
		// SylenexApplication.pubInfoHolder.
		CommonFunctions.getPubInfo(this);
		new ParseIssuePlists(this).createDatabase();
		new SampleCover().execute();
	}

	class SampleCover extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ViewSampleActivity.this, "", "Getting the sample issue...", true);
		}

		// the folder of the sample issue, or null
		@Override
		protected String doInBackground(Void... params) {
			try {
				JSONObject json = new JSONObject();
				// Numeric ids are sent as strings through "" +.
				json.put("qmagspublicationid", "" + SylenexApplication.pub_id);
				json.put("iid", SylenexApplication.iid);
				json.put("osid", "" + SylenexApplication.devid);
				json.put("appid", "" + SylenexApplication.appID);
				json.put("oid", "" + SylenexApplication.UUID);
				json.put("ver", "" + SylenexApplication.app_ver);
				json.put("rqid", "" + CommonFunctions.updatereqId());
				json.put("action", "Sample");
				json.put("cmd", "AllCovers");
				json.put("storecode", "" + SylenexApplication.storecode);
				ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
				// The whole JSON text is encrypted and sent as the single form field "content".
				form.add(new BasicNameValuePair("content", CommonFunctions.Encrypt(json.toString(), CommonFunctions.SecretKey)));
				HttpPost post = new HttpPost(URI.create(SylenexConfig.downloadCover_Url));
				post.setEntity(new UrlEncodedFormEntity(form));
				HttpResponse response = new DefaultHttpClient().execute(post);
				// Any status other than 200 returns null, which leads to the error alert.
				if (response.getStatusLine().getStatusCode() != 200)
					return null;
				String path = SylenexApplication.installationPath + "/";
				File zip = new File(path, "SampleCover.zip");
				FileOutputStream out = new FileOutputStream(zip);
				response.getEntity().writeTo(out);
				out.close();
				// Extracted into the installation folder, where parseCoverPlist's default path
				// reads IssueInfo.plist; the zip itself is deleted afterwards.
				new DecompressCovers(zip.getPath(), path).unzip();
				zip.delete();
				// Adds only issues that are not yet in IssueInfo; an existing sample row keeps its
				// download state.
				new ParseIssuePlists(ViewSampleActivity.this).parseCoverPlist();
				SQLiteDatabase db = SylenexApplication.openDatabase();
				String[] edition = { SylenexApplication.pubInfoHolder.sampleEditionId };
				// Flags every IssueInfo row with the sample edition id.
				db.execSQL("update IssueInfo set IsviewSample='true' where EditionId=?", edition);
				Cursor c = db.rawQuery("select IssueFolderPath from IssueInfo where EditionId=?", edition);
				// null when no row has that edition id, which shows the same alert as a network
				// failure.
				String folder = c.moveToFirst() ? c.getString(0) : null;
				c.close();
				SylenexApplication.closeDatabase(db);
				return folder;
			} catch (Exception e) {
				CommonFunct.CatchLog("ViewSampleActivity - error in SampleCover ", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String folder) {
			dialog.dismiss();
			if (folder != null)
				new DownloadPdf(ViewSampleActivity.this, folder).execute();
			else
				new AlertDialog.Builder(ViewSampleActivity.this)
						.setMessage("Server not responding or internet connection lost. please try after sometime.")
						.setNeutralButton("Ok", null).show();
		}
	}
}
