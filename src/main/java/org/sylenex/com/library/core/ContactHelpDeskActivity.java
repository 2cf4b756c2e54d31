/*
 * Shows a help-desk contact form sized from the screen width, checks the name, email and message,
 * and posts them to SylenexConfig.helpDesk_Url. The Send button, or Enter in the message field,
 * shows progress dialog 0 and starts a worker thread that runs checkValidate. That thread either
 * reports a validation result or calls SendHelpDeskRequest, which builds the JSON with
 * createJSONForHelpDesk, encrypts it, posts it, then decrypts and reads the reply. Each outcome
 * goes to handler as a String, and handler removes the dialog and shows an alert on the main
 * thread.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.SylenexConfig;
import org.sylenex.com.library.R;

public class ContactHelpDeskActivity extends Activity {
	/**
	 * Form fields for one request, rebuilt by each SendHelpDeskRequest call on the worker thread.
	 */
	private ArrayList<NameValuePair> params;
	/**
	 * Self reference so the anonymous click listener can finish the activity.
	 */
	ContactHelpDeskActivity act;
	/**
	 * Pretty-printed JSON of the last request, kept only for logging; enc below holds the
	 * encrypted payload actually posted.
	 */
	String content;
	String enc;
	ProgressDialog dialog;
	int inputType;
	public SharedPreferences mPreferences;
	EditText acc_mesg, acc_name, acc_email;
	TextView acc_name_title,acc_email_title,acc_mesg_title,acc_title;
	Button acc_cancel, acc_send;
	String src;
	Thread t;
	CommonFunctions CommonFunct ;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_help_desk);
        act = this;
        CommonFunct = new CommonFunctions(this);
        // The launching intent must carry extras with "Src"; the value "Login" makes the request
        // go out without the stored user name or cid list.
        src = getIntent().getExtras().getString("Src");
        // Private "CurrentUser" preferences supply the saved "UserName" for requests made after
        // sign-in.
        mPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);
        RelativeLayout acc_rl1 = (RelativeLayout) findViewById(R.id.acc_rlMain);
		// Example: a 600 px wide screen gives a 510 px popup with a 180 px top margin.
		int popupWidth = (int) (main.mimScreenWidth * 0.85);
		int margintop = (int) (main.mimScreenWidth * 0.3);
		Log.i("popupWidth", "==" + popupWidth);
		RelativeLayout.LayoutParams acc_rl_params = new RelativeLayout.LayoutParams( popupWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		acc_rl_params.setMargins(0, margintop, 0, 0);
		acc_rl1.setLayoutParams(acc_rl_params);

		acc_cancel = (Button)findViewById(R.id.acc_cancel);
		acc_send = (Button)findViewById(R.id.acc_send);
		acc_title = (TextView)findViewById(R.id.acc_title);
		acc_name = (EditText) findViewById(R.id.acc_ed1);
		acc_email = (EditText) findViewById(R.id.acc_ed2);
		acc_mesg = (EditText) findViewById(R.id.acc_mess_area);

		acc_name_title = (TextView) findViewById(R.id.acc_login_title);
		acc_email_title = (TextView) findViewById(R.id.acc_password);
		acc_mesg_title = (TextView) findViewById(R.id.acc_meesg);
		
		// Narrow popups drop the title to save room; a 400 px screen gives 340 px and hides it.
		if(popupWidth<=350){
			acc_title.setVisibility(View.GONE);
		}
		
		acc_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.finish();
			}
		});

		acc_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown on the main thread before the worker starts, and handler's
				// removeDialog(0) closes it whatever the result.
				showDialog(0); 
				// Validation and the network call run off the main thread because
				// httpclient.execute blocks; the worker reads the EditText contents directly.
				t = new Thread() {
					public void run() {
						checkValidate();
					}
				};
				t.start();
			}
		});
		
		acc_mesg.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only key-down is handled, so one Enter press submits once rather than again on
				// key-up; other keys return false and the EditText handles them normally.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode){
			        case KeyEvent.KEYCODE_ENTER:
						showDialog(0); 
	        			t = new Thread() {
							public void run() {
								checkValidate();
							}
						};
						t.start();
					handled = true;
					break;
				}
				}
				return handled;
			}
		});

		setTextSize();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Runs on the worker thread: the empty check comes first, then the email pattern, and only
	 * input that passes both reaches the network; the message strings must match those tested in
	 * handler.
	 */
	private void checkValidate() {
		if (acc_email.getText().toString().equals("")
				|| acc_name.getText().toString().equals("")
				|| acc_mesg.getText().toString().equals("")
				) {

			Message myMessage = new Message();
			myMessage.obj = "EMPTY";
			handler.sendMessage(myMessage);
		} else {

			final String EMAIL_REGEX = "^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

			String email1 = acc_email.getText().toString();
			Boolean matches = email1.matches(EMAIL_REGEX);
			if (matches == false) {
				Message myMessage = new Message();
				myMessage.obj = "Invalid";
				handler.sendMessage(myMessage);
			} else {
				SendHelpDeskRequest();
			}
		}
	}


	/**
	 * Blocking, so it must be called off the main thread; any failure while encrypting, posting,
	 * reading, decrypting or parsing becomes "Exception", a "response" of "1" becomes "SUCCESS",
	 * and any other value becomes "FAILED".
	 */
	public void SendHelpDeskRequest() {

		params = new ArrayList<NameValuePair>();

		JSONObject object = new JSONObject();

		object = createJSONForHelpDesk();
		try {

			// The whole JSON object is encrypted with CommonFunctions.SecretKey and sent as the
			// single form field "content"; the reply is decrypted with the same key further down.
			enc = CommonFunctions.Encrypt(object.toString(), CommonFunctions.SecretKey);

			Log.i("encrypted conetnt=" + enc, "test345");

			AddParam("content", enc, params);

			HttpClient httpclient = new DefaultHttpClient();

			URI uri = URI.create(SylenexConfig.helpDesk_Url);
			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(params));

			// Execute and get the response.

			HttpResponse response = httpclient.execute(httppost);

			String result = null;

			BufferedReader in = new BufferedReader(
					new InputStreamReader(
							response.getEntity().getContent()));

			// The reply is joined line by line with the platform separator appended after each
			// line, so a non-empty result ends with a separator before it goes to Decrypt.
			StringBuffer sb = new StringBuffer("");

			String line = "";

			String NL = System.getProperty("line.separator");

			while ((line = in.readLine()) != null) {

				sb.append(line + NL);

			}

			in.close();

			result = sb.toString();

			Log.i("decrypted result=" + result, "test345");

			String res = CommonFunctions.Decrypt(result
					.toString(), CommonFunctions.SecretKey);

			Log.i("res=", "res=" + res);

			JSONObject userObject = new JSONObject(res);

			// getString throws when "response" is absent, which lands in the catch and reports
			// "Exception".
			String responseCode = userObject.getString("response");

			Log.i("responseCode=" + responseCode, "test345");
			
			if (responseCode.equals("1")) {
				Message myMessage = new Message();
				myMessage.obj = "SUCCESS";
				handler.sendMessage(myMessage);
			} else {
				Message myMessage = new Message();
				myMessage.obj = "FAILED";
				handler.sendMessage(myMessage);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Message myMessage = new Message();
			myMessage.obj = "Exception";
			handler.sendMessage(myMessage);
		}

		return;
	}

	/**
	 * Fills the request from application-wide static identifiers plus the three form fields; if
	 * put throws JSONException, the object built so far is still returned.
	 */
	public JSONObject createJSONForHelpDesk() {

		JSONObject jsonObject = new JSONObject();

		try {

			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("qmagspublicationid", ""
					+ String.valueOf(SylenexApplication.pub_id));
			jsonObject.put("mid", "");
			jsonObject.put("uuid", "");
			jsonObject.put("os_ver", "" + Build.VERSION.RELEASE);
			jsonObject.put("action", "ContactHelpDesk");
			jsonObject.put("osid", String.valueOf(SylenexApplication.devid));
			jsonObject.put("isnewsstand", "0");
			jsonObject.put("appid", "" + SylenexApplication.appID);
			jsonObject.put("ver", String.valueOf(SylenexApplication.app_ver));
			jsonObject.put("oid", "" + SylenexApplication.UUID);
			jsonObject.put("cmd", "ContactHelpDesk");
			jsonObject.put("rqid", "" + CommonFunctions.updatereqId());

			// For a login-screen request or a sample issue, the user name is blank, Src is forced
			// to "Login" and no cid_list is sent; otherwise the saved user name (empty if none),
			// the given src and a one-element cid_list holding CommonFunctions.cid are sent.
			if (src.equals("Login")||CommonFunctions.isSampleIssue()) {
				jsonObject.put("primary_un", "");
				jsonObject.put("Src", "Login");
			} else {
				String u_name = mPreferences.getString("UserName", "");
				jsonObject.put("primary_un", u_name);
				jsonObject.put("Src", src);
				
				JSONArray cid_list = new JSONArray(); 
				cid_list.put(CommonFunctions.cid);
				jsonObject.put("cid_list",cid_list);
			}

			JSONObject msgObject = new JSONObject();

			msgObject.put("FromEmail", acc_email.getText().toString());
			msgObject.put("UserMsg", acc_mesg.getText().toString());
			msgObject.put("FromName", acc_name.getText().toString());

			jsonObject.put("Msg", msgObject);

			// The indented form is only logged; the returned object is serialized again in compact
			// form before it is encrypted.
			content = jsonObject.toString(2);

			Log.i("content=", "content=" + content);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	public void AddParam(String name, String value,
			ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair(name, value));
	}


	/**
	 * Created in a field initializer on the main thread, so its messages are handled there and it
	 * may touch views; an obj outside the five known strings still shows an alert, but with no
	 * message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String loginmsg = (String) msg.obj;
			// the user may have left the screen while the request ran
			if (isFinishing())
				return;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(ContactHelpDeskActivity.this);
			// removeDialog, not dismiss, so the next showDialog(0) builds a fresh dialog through
			// onCreateDialog.
			removeDialog(0);

			if (loginmsg.equals("SUCCESS")) {
				alertbox.setMessage("Request Sent Successfully.");
				// Only success clears the form; on failure the typed text stays for a retry.
				clearAllFields();
			} else if (loginmsg.equals("EMPTY")) {
				alertbox.setMessage("Please fill all the details.");
			} else if (loginmsg.equals("FAILED")) {
				alertbox.setMessage("Request Sending failed. please try again");
			} else if (loginmsg.equals("Invalid")) {
				alertbox.setMessage("Invalid Email ID");
			} else if (loginmsg.equals("Exception")) {
				alertbox.setMessage("Server not responding or internet connection lost. please check connection and try after sometime.");
			}

			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});

			AlertDialog alert = alertbox.create();
			alert.show();

		}
	};

	/**
	 * Only id 0 is known; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Cancelable, so Back can dismiss it while the worker keeps running. Its result alert
		// still appears later, unless the screen has been left.
		case 0:
			dialog = new ProgressDialog(this);
			dialog.setMessage("Sending Request...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		}
		return null;
	}

	private void clearAllFields() {
		acc_email.setText("");
		acc_name.setText("");
		acc_mesg.setText("");
	}

	/**
	 * Picks a base text size by exact densityDpi and keeps 20 for densities not listed; buttons
	 * get two less. Example: at 320 dpi labels are 18 sp and buttons 16 sp.
	 */
	private void setTextSize(){
		int dis_dense = getResources().getDisplayMetrics().densityDpi;
		int x = 20;
		switch (dis_dense){
		case 120:
			x = 15;
			break;
		case 160:
			x = 20;
			break;
		case 240:
			x = 20;
			break;
		case 320:
			x = 18;
			break;
		case 480:
			x = 18;
			break;
		case 213:
			x = 20;
			break;
		}
		acc_cancel.setTextSize(x-2);
		acc_send.setTextSize(x-2);
		acc_title.setTextSize(x);
		acc_name_title.setTextSize(x);
		acc_email_title.setTextSize(x);
		acc_mesg_title.setTextSize(x);
		
	}

}
