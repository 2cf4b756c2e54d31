/*
 * Logs in with the user name and password saved in the "CurrentUser" preferences, on a worker
 * thread, then moves on to the logged-in screen. The worker posts the server's verdict to a
 * Handler, which on the UI thread either starts sucessfulLoginPage or shows an alert. A successful
 * login also stores the returned consumer id in the preferences, the User table and the primary
 * users.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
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
 * The login screen's free magazine: logs in with the free account that validateUser saved as the
 * login, as a login does, and goes on to the covers of that account.
 */
public class FreeSampleActivity extends Activity {
	SharedPreferences mPreferences;
	CommonFunctions CommonFunct;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonFunct = new CommonFunctions(this);
		setContentView(R.layout.sucessful_login);
		CommonFunctions.setBackground((LinearLayout) findViewById(R.id.Login_sucess), getResources().getConfiguration().orientation);
		mPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);
		// The network call runs off the UI thread; its result string comes back to the handler as
		// the message object.
		new Thread() {
			public void run() {
				Message message = new Message();
				message.obj = login();
				handler.sendMessage(message);
			}
		}.start();
	}

	private String login() {
		try {
			// The password is stored encrypted and is decrypted before it goes into the request.
			String un = mPreferences.getString("UserName", ""), pw = CommonFunctions.Decrypt(mPreferences.getString("PassWord", ""), CommonFunctions.SecretKey);
			JSONObject json = new JSONObject();
			json.put("iid", SylenexApplication.iid);
			json.put("qmagspublicationid", "" + SylenexApplication.pub_id);
			json.put("un", un);
			json.put("pw", pw);
			json.put("action", "Login");
			json.put("osid", "" + SylenexApplication.devid);
			json.put("appid", "" + SylenexApplication.appID);
			json.put("oid", "" + SylenexApplication.UUID);
			json.put("ver", "" + SylenexApplication.app_ver);
			json.put("cmd", "CheckLogin");
			json.put("rqid", "" + CommonFunctions.updatereqId());
			ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("content", CommonFunctions.Encrypt(json.toString(), CommonFunctions.SecretKey)));
			HttpPost post = new HttpPost(URI.create(SylenexConfig.login_Url));
			post.setEntity(new UrlEncodedFormEntity(form));
			HttpResponse response = new DefaultHttpClient().execute(post);
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer();
			for (String line; (line = in.readLine()) != null;)
				sb.append(line + "\n");
			in.close();
			// The reply body is decrypted before parsing; any "response" other than "1" is a
			// failed login.
			JSONObject reply = new JSONObject(CommonFunctions.Decrypt(sb.toString(), CommonFunctions.SecretKey));
			if (!reply.getString("response").equals("1"))
				return "FAILED";
			CommonFunctions.cid = reply.getString("cid");
			// The token and consumer id are kept so later screens can use this account.
			mPreferences.edit().putString("ut", reply.getString("ut")).putString("cid", CommonFunctions.cid).commit();
			// the account validateUser saved gets the consumer id the server gave
			SQLiteDatabase db = SylenexApplication.openDatabase();
			// The User row is matched on the encrypted name, the form Encrypt gives here.
			db.execSQL("update User set ConsumerID=? where UserName=?",
					new Object[] { CommonFunctions.cid, CommonFunctions.Encrypt(un, CommonFunctions.SecretKey) });
			SylenexApplication.closeDatabase(db);
			// A non-numeric cid makes parseInt throw, which is caught and reported as "Exception".
			CommonFunctions.AddPrimaryUsers(Integer.parseInt(CommonFunctions.cid));
			return "SUCCESS";
		} catch (Exception e) {
			CommonFunct.CatchLog("FreeSampleActivity - error in login ", e);
			return "Exception";
		}
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views
	 * and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The worker returns one of three strings: "SUCCESS", "FAILED" for a refused login, or
			// "Exception" for any error.
			if (msg.obj.equals("SUCCESS")) {
				// Marked as a free login before the next screen starts, which is given
				// "newInstallation" set to "1"; this screen is then closed.
				SylenexApplication.isFreeLogin = "true";
				Intent intent = new Intent(getApplicationContext(), sucessfulLoginPage.class);
				intent.putExtra("newInstallation", "1");
				startActivity(intent);
				finish();
			} else {
				new AlertDialog.Builder(FreeSampleActivity.this)
						.setMessage(msg.obj.equals("FAILED") ? "Invalid UserName or Password.\nPlease try with correct username and password."
								: "Server not responding or internet connection lost. please try after sometime.")
						.setNeutralButton("Ok", null).show();
			}
		}
	};
}
