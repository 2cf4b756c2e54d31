/*
 * Shows a pop-up form where the user enters a login, which must look like an email address, and a
 * password either to add another account or to ask for a password reset for that login. Each
 * action shows progress dialog 0 and starts a worker thread. That thread builds a JSON request,
 * encrypts it with CommonFunctions.Encrypt under CommonFunctions.SecretKey, posts it as one
 * "content" form field, decrypts the reply and reads its "response" value. Results come back as
 * String tags in Message.obj to one of two Handlers, which close the dialog and show an alert or
 * move on. The fields t, params and enc are shared and overwritten by each new request.
 */
package org.sylenex.com.library.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.wbtech.ums.MyAnalytics;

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
import org.json.JSONException;
import org.json.JSONObject;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.SylenexConfig;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.core.main;
import org.sylenex.com.library.core.sucessfulLoginPage;

@SuppressLint("NewApi")
@TargetApi(9)
public class AddAccountActivity extends Activity {
	Button acc_cancel, acc_done, acc_forgot;
	TextView acc_title, acc_login_title, acc_pass_title;
	EditText acc_login, acc_pass;
	int inputType;

	/**
	 * Holds this activity so the anonymous listeners and handlers can use it as the dialog context
	 * and the target of finish().
	 */
	AddAccountActivity act;
	/**
	 * Holds only the most recently started worker thread; each tap replaces it and nothing joins
	 * it.
	 */
	Thread t;
	private ArrayList<NameValuePair> params;
	ProgressDialog dialog;
	/**
	 * content receives the two-space indented text of the last add-account JSON, and enc receives
	 * the encrypted payload most recently posted.
	 */
	String content, enc, src;
	public SharedPreferences mPreferences;
	CommonFunctions CommonFunct;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_account);
		act = this;
		CommonFunct = new CommonFunctions(this);
		src = "";
		// After a successful add, these "CurrentUser" preferences get addAccount set to "true".
		mPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);
		RelativeLayout acc_rl1 = (RelativeLayout) findViewById(R.id.acc1_rlMain);
		// Width is 85% of main.mimScreenWidth and the top margin is 30% of it; for an 800 px width
		// that gives a 680 px popup placed 240 px down.
		int popupWidth = (int) (main.mimScreenWidth * 0.85);
		int margintop = (int) (main.mimScreenWidth * 0.30);
		Log.i("popupWidth", "==" + popupWidth);
		RelativeLayout.LayoutParams acc_rl_params = new RelativeLayout.LayoutParams(popupWidth,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		acc_rl_params.setMargins(0, margintop, 0, 0);
		acc_rl1.setLayoutParams(acc_rl_params);
		acc_cancel = (Button) findViewById(R.id.acc1_cancel);
		acc_title = (TextView) findViewById(R.id.acc1_title);
		acc_login = (EditText) findViewById(R.id.acc1_ed1);
		acc_pass = (EditText) findViewById(R.id.acc1_ed2);
		acc_done = (Button) findViewById(R.id.acc1_done);
		acc_forgot = (Button) findViewById(R.id.acc1_forgot);
		acc_login_title = (TextView) findViewById(R.id.acc1_login_title);
		acc_pass_title = (TextView) findViewById(R.id.acc1_password);
		// The title is hidden on devices under 7 inches or when the popup is 600 px or narrower; a
		// 720 px width gives 612 px, so the title shows only if the diagonal is at least 7.
		if (CommonFunct.calculateTabletDiagonal() < 7 || popupWidth <= 600)
			acc_title.setVisibility(View.GONE);
		
		acc_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
		acc_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request does network I/O, so run it off the UI thread
				showDialog(0);
				// checkValidate may reply through handler without any network call when the fields
				// are empty or the login fails the pattern.
				t = new Thread() {
					public void run() {
						checkValidate();
					}
				};
				t.start();
			}
		});
		acc_forgot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forgot-password reuses progress dialog 0 and the same thread field, and its
				// result goes to handler1 instead of handler.
				showDialog(0);
				t = new Thread() {
					public void run() {
						forgotPassword();
					}
				};
				t.start();
			}
		});
		acc_pass.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				boolean keyenter = false;
				// Only the key-down of Enter starts a request, so one press sends once; other keys
				// return false and the EditText still handles typing.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						showDialog(0);
						t = new Thread() {
							public void run() {
								checkValidate();
							}
						};
						t.start();
						keyenter = true;
						break;

					default:
						keyenter = false;
						break;
					}
				}
				return keyenter;
			}

		});
		setTextSize();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Sends both the login and whatever is in the password field, which may be empty. A
	 * JSONException is only printed, and the object filled so far is returned.
	 */
	public JSONObject createJSONForforgotPassword() {
		String userName = acc_login.getText().toString();
		String password = acc_pass.getText().toString();
		JSONObject jsonObject = new JSONObject();

		try {

			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("qmagspublicationid", SylenexApplication.pub_id);
			jsonObject.put("RequestForResourceType", "ResetPassword");
			jsonObject.put("cmd", "ResetPwd");
			jsonObject.put("un", "" + userName);
			jsonObject.put("pw", "" + password);
			jsonObject.put("action", "Login");
			jsonObject.put("uuid", "");
			jsonObject.put("cid", CommonFunctions.cid);
			jsonObject.put("osid", "2");
			jsonObject.put("appid", "" + SylenexApplication.appID);
			jsonObject.put("oid", "" + SylenexApplication.UUID);
			jsonObject.put("ver", "" + SylenexApplication.app_ver);
			jsonObject.put("rqid", "" + CommonFunctions.updatereqId());
			jsonObject.put("publication_id", "" + SylenexApplication.pub_id);
			jsonObject.put("ut", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Runs on the worker thread. A response of "1" posts "correctUserName", any other value posts
	 * "forgotAll", and any exception in the inner block (network, decryption, JSON parsing,
	 * missing key) posts "error". The outer catch only sees failures from the first client
	 * construction.
	 */
	public void forgotPassword() {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			params = new ArrayList<NameValuePair>();
			JSONObject jsonObject;
			try {
				// This analytics event is logged before the request is sent; handler1 logs a
				// second one only when the reset succeeds.
				MyAnalytics.onEvent(SylenexGridActivity.mShelvesActivity, 1, "UserAccount", "ForgetPassword",
						"EditLoginView", "UserName", acc_login.getText().toString());
				jsonObject = new JSONObject();
				enc = CommonFunctions.Encrypt(createJSONForforgotPassword().toString(), CommonFunctions.SecretKey);
				AddParam("content", enc, params);
				httpclient = new DefaultHttpClient();
				URI uri = URI.create(SylenexConfig.resetPassword_Url);
				HttpPost httppost = new HttpPost(uri);
				httppost.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse response = httpclient.execute(httppost);
				// The body is read line by line and each line gets the platform line separator
				// appended, so the text passed to Decrypt ends with a trailing separator.
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				String result = sb.toString();
				String res;
				res = CommonFunctions.Decrypt(result.toString(), CommonFunctions.SecretKey);
				JSONObject userObject = new JSONObject(res);
				// getString throws when "response" is absent, which lands in the catch below and
				// reports "error".
				String responseCode = userObject.getString("response");

				if (responseCode.equals("1")){
					Message myMessage = new Message();
					myMessage.obj = "correctUserName";
					handler1.sendMessage(myMessage);
				}
				else{
					Message myMessage = new Message();
					myMessage.obj = "forgotAll";
					handler1.sendMessage(myMessage);
					removeDialog(0);
				}
				

			} catch (Exception e) {
				Message myMessage = new Message();
				myMessage.obj = "error";
				handler1.sendMessage(myMessage);
				removeDialog(0);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// Initialize the global handler on the main thread
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The tag is cast to String, so every message sent here must carry a String. A tag not
			// listed below still shows an alert with no message text and only the Ok button.
			String loginmsg = (String) msg.obj;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(act);
			if (loginmsg.equals("correctUserName")) {
				removeDialog(0);
				MyAnalytics.onEvent(act, 1, "UserAccount", "ForgetPassword", "EditLoginView", "UserName", acc_login
						.getText().toString());
				alertbox.setMessage("Your password reset link has been sent to your email id.");
			}
			
			else if (loginmsg.equals("forgotAll")) {
				removeDialog(0);
				alertbox.setMessage("Invalid UserName.\nPlease try with correct username.");
			} else if (loginmsg.equals("error")) {
				removeDialog(0);
				alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
			}

			// The Ok button does nothing beyond dismissing the alert.
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {

				}
			});
			AlertDialog alert = alertbox.create();
			alert.show();

		}
	};

	/**
	 * Runs on the worker thread. An empty login or password posts "EMPTY", and a login failing the
	 * pattern posts "Invalid". Otherwise it calls SendHelpDeskRequest directly on the same thread.
	 */
	private void checkValidate() {

		if (acc_pass.getText().toString().equals("") || acc_login.getText().toString().equals("")) {
			Message myMessage = new Message();
			myMessage.obj = "EMPTY";
			handler.sendMessage(myMessage);
		}

		else {
			String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@"
					+ "([\\w-]+\\.)+[\\w]+[\\w]$";
			String email1 = acc_login.getText().toString();
			
			// String.matches requires the whole login to match, not just a substring.
			Boolean b = email1.matches(EMAIL_REGEX);

			if (!b) {
				Message myMessage = new Message();
				myMessage.obj = "Invalid";
				handler.sendMessage(myMessage);
			}
			else{
				SendHelpDeskRequest();
			}

		}
	}

	/**
	 * Posts the add-account request. A response of "1" posts "SUCCESS", then stores the preference
	 * flag and passes the encrypted login and password to CommonFunctions.checkAndAddUsers. Any
	 * other value posts "FAILED", and any exception posts "Exception". Because "cid" is read
	 * before the response is checked, a reply lacking "cid" ends in "Exception" even when response
	 * is "1".
	 */
	@SuppressLint("NewApi")
	@TargetApi(9)
	public void SendHelpDeskRequest() {
		params = new ArrayList<NameValuePair>();
		JSONObject jsonObject = null;
		jsonObject = new JSONObject();
		JSONObject object = createJSONForAddAccount();
		try {
			enc = CommonFunctions.Encrypt(object.toString(), CommonFunctions.SecretKey);
			AddParam("content", enc, params);
			HttpClient httpclient = new DefaultHttpClient();
			URI uri = URI.create(SylenexConfig.addAccount_Url);
			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(params));

			HttpResponse response = httpclient.execute(httppost);
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			String result = sb.toString();
			String res;
			res = CommonFunctions.Decrypt(result.toString(), CommonFunctions.SecretKey);
			JSONObject userObject = new JSONObject(res);
			String responseCode = userObject.getString("response");
			CommonFunctions.cid = userObject.getString("cid");
			Log.i("responseCode=" + responseCode, "test345");

			if (responseCode.equals("1")) {
				Message myMessage = new Message();
				myMessage.obj = "SUCCESS";
				// "SUCCESS" is queued before the preference and user-list writes below, so the
				// handler may already be opening the next screen while this thread finishes them.
				handler.sendMessage(myMessage);
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("addAccount", "true");
				editor.commit();
				CommonFunctions.checkAndAddUsers(CommonFunctions.Encrypt(acc_login.getText().toString(),
						CommonFunctions.SecretKey), CommonFunctions.Encrypt(acc_pass.getText().toString(),
						CommonFunctions.SecretKey));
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

	}

	// Initialize the global handler on the main thread
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String loginmsg = (String) msg.obj;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(act);
			// Dialog 0 is removed for every tag here, including "SUCCESS", where the alert builder
			// is created but never shown.
			removeDialog(0);
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {

				}
			});
			if (loginmsg.equals("SUCCESS")) {
				MyAnalytics.onEvent(act, 1, "UserAccount", "AddUserInGroup", "EditLoginView", "UserName", acc_login
						.getText().toString());
				// On success it marks the account as added, opens sucessfulLoginPage with
				// newInstallation "1", and finishes both this screen and the grid activity if one
				// exists.
				SylenexApplication.isAccountAdded = true;
				Intent intent = new Intent(getApplicationContext(), sucessfulLoginPage.class);
				intent.putExtra("newInstallation", "1");
				startActivity(intent);
				finish();
				if (SylenexGridActivity.mShelvesActivity != null) {
					SylenexGridActivity.mShelvesActivity.finish();
				}
			}

			else if (loginmsg.equals("EMPTY")) {
				alertbox.setMessage("Please fill all the details.");
				AlertDialog alert = alertbox.create();
				alert.show();
			} else if (loginmsg.equals("FAILED")) {
				alertbox.setMessage("Account not added. please try again");
				AlertDialog alert = alertbox.create();
				alert.show();
			} else if (loginmsg.equals("Invalid")) {
				alertbox.setMessage("Invalid Email ID");
				AlertDialog alert = alertbox.create();
				alert.show();
			} else if (loginmsg.equals("Exception")) {
				alertbox.setMessage("Server not responding or internet connection lost. please check connection and try after sometime.");
				AlertDialog alert = alertbox.create();
				alert.show();
			}

		};
	};

	/**
	 * primary_un comes from AccountList.u_name and identifies the account the new login is added
	 * under. A JSONException is printed and the partly filled object is still returned.
	 */
	public JSONObject createJSONForAddAccount() {

		JSONObject jsonObject = new JSONObject();

		try {

			jsonObject.put("qmagspublicationid", "" + SylenexApplication.pub_id);
			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("mid", "");
			jsonObject.put("RequestForResourceType", "AddUserInGroup");
			jsonObject.put("un", "" + acc_login.getText().toString());
			jsonObject.put("pw", "" + acc_pass.getText().toString());
			jsonObject.put("action", "ValidateAndAddUserInGroup");
			jsonObject.put("osid", "2");
			jsonObject.put("appid", "" + SylenexApplication.appID);
			jsonObject.put("oid", "" + SylenexApplication.UUID);
			jsonObject.put("ver", "" + SylenexApplication.app_ver);
			jsonObject.put("cmd", "AddUserInGroup");
			jsonObject.put("rqid", "" + CommonFunctions.updatereqId());
			jsonObject.put("primary_un", "" + AccountList.u_name);
			jsonObject.put("publication_id", "" + SylenexApplication.pub_id);
			jsonObject.put("uuid", "");
			jsonObject.put("ut", "0");
			// The indented copy is kept only in the content field; the compact toString() of the
			// returned object is what gets encrypted and sent.
			content = jsonObject.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Appends without checking for an existing name, so calling it twice with "content" would send
	 * the field twice.
	 */
	public void AddParam(String name, String value, ArrayList<NameValuePair> params) {

		params.add(new BasicNameValuePair(name, value));
	} // End addParam()

	/**
	 * Only id 0 builds a dialog, and any other id returns null. The spinner is cancelable, so Back
	 * dismisses it while the worker thread keeps running and its result alert still appears.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mdialog = null;
		switch (id) {
		case 0:
			dialog = new ProgressDialog(act);
			dialog.setMessage("Sending Request...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			mdialog = dialog;
		}
		return mdialog;
	}

	private void clearAllFields() {
		acc_pass.setText("");
		acc_login.setText("");
	}

	/**
	 * Maps densityDpi to an sp size: 120 gives 15, 320 and 480 give 18, and every other density
	 * gives 20. Buttons use two less than the labels, so at 320 dpi the buttons are 16 and the
	 * labels 18.
	 */
	private void setTextSize() {
		int densityNo = getResources().getDisplayMetrics().densityDpi;
		int textSize = 0;

		switch (densityNo) {
		case 120:
			textSize = 15;
			break;

		case 160:
			textSize = 20;
			break;

		case 213:
			textSize = 20;
			break;

		case 240:
			textSize = 20;
			break;

		case 320:
			textSize = 18;
			break;

		case 480:
			textSize = 18;
			break;

		default:
			textSize = 20;
			break;
		}

		acc_cancel.setTextSize(textSize - 2);
		acc_done.setTextSize(textSize - 2);
		acc_forgot.setTextSize(textSize - 2);
		acc_title.setTextSize(textSize);
		acc_login_title.setTextSize(textSize);
		acc_pass_title.setTextSize(textSize);

	}

}
