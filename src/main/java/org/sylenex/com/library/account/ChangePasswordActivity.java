/*
 * Shows a popup form for changing the password of the account whose id arrives in the "cid" intent
 * extra, with the user name filled in from that id. The Done button, or Enter in the confirm
 * field, shows progress dialog 0 and starts a worker thread that runs validateInputs; this either
 * reports a local input error or calls changePassword. The forgot button runs forgotPassword on
 * its own thread in the same way. Each request is JSON, encrypted, posted as one "content" form
 * field and decrypted on return. The outcome goes as a string message to handler or handler1,
 * which show an alert on the main thread.
 */
package org.sylenex.com.library.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.util.DisplayMetrics;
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
import org.sylenex.com.library.core.DownloadPdf;
import org.sylenex.com.library.core.main;

/**
 * Popup activity; UI work stays on the main thread while the network requests run on plain Thread
 * objects that report back through the two Handler fields.
 */
public class ChangePasswordActivity extends Activity {

	String content;
	String src;
	/**
	 * Form fields for the change-password POST, rebuilt on each changePassword call.
	 */
	private ArrayList<NameValuePair> param1;
	/**
	 * Progress dialog built by onCreateDialog for id 0 and removed through removeDialog(0) when a
	 * result arrives.
	 */
	ProgressDialog dialog;
	/**
	 * Points back to this activity; the handlers use it as the context for their alerts, and the
	 * cancel button finishes through it.
	 */
	ChangePasswordActivity act;
	TextView acc_title, login_title, old_pass_title, new_pass_title, conf_pass_title;

	EditText etxt_login, etxt_oldPass, etxt_newPass, etxt_confPass;
	int inputType;
	public SharedPreferences mPreferences;
	Button acc_forgotpass, acc_cancel, acc_done;
	CommonFunctions CommonFunct;

	/**
	 * Worker threads for change and reset requests; each click replaces the reference, and an
	 * earlier thread keeps running to the end.
	 */
	Thread t, t1;
	/**
	 * Encrypted body of the most recent request; both request methods write it.
	 */
	String enc;
	/**
	 * Form fields for the reset-password POST, rebuilt on each forgotPassword call.
	 */
	private ArrayList<NameValuePair> params;
	/**
	 * Stays null if getUserName throws, and the login field then shows the text "null", since "" +
	 * null gives that.
	 */
	String UserName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pass);
		act = this;
		CommonFunct = new CommonFunctions(this);
		src = "";
		mPreferences = getSharedPreferences("CurrentUser", Activity.MODE_PRIVATE);
		RelativeLayout acc_rl1 = (RelativeLayout) findViewById(R.id.acc1_rlMain);

		// Width and top margin both come from the screen width: for a width of 1000, the popup is
		// 850 wide and 300 from the top.
		int popupWidth = (int) (main.mimScreenWidth * 0.85); // pixels
		int margintop = (int) (main.mimScreenWidth * 0.3); // pixels
		Bundle b = getIntent().getExtras();
		// getInt returns 0 when the "cid" extra is absent.
		int ConsumerID = b.getInt("cid");
		Log.i("ConsumerID", "ConsumerID==" + ConsumerID);
		try {
			UserName = CommonFunctions.getUserName(ConsumerID);
		} catch(Exception e) {
			e.printStackTrace();
		}

		Log.i("popupWidth", "==" + popupWidth);
		// The popup width is fixed and its height wraps its content.
		RelativeLayout.LayoutParams acc_rl_params = new RelativeLayout.LayoutParams(popupWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		acc_rl_params.setMargins(0, margintop, 0, 0);
		acc_rl1.setLayoutParams(acc_rl_params);

		etxt_login = (EditText) findViewById(R.id.acc1_ed1);
		etxt_oldPass = (EditText) findViewById(R.id.acc1_ed2);
		etxt_newPass = (EditText) findViewById(R.id.accnew_ed);
		etxt_confPass = (EditText) findViewById(R.id.accconf_ed);

		acc_title = (TextView) findViewById(R.id.acc1_title);

		login_title = (TextView) findViewById(R.id.acc1_login_title);
		old_pass_title = (TextView) findViewById(R.id.acc1_password);
		new_pass_title = (TextView) findViewById(R.id.accnew_password);
		conf_pass_title = (TextView) findViewById(R.id.accconf_password);

		etxt_login.setText("" + UserName);
		acc_forgotpass = (Button) findViewById(R.id.acc_forgot);
		acc_cancel = (Button) findViewById(R.id.acc1_cancel);
		acc_done = (Button) findViewById(R.id.acc1_done);

		etxt_login.setKeyListener(null); // username field should not be
											// editable

		etxt_oldPass.requestFocus();

		// Cancel closes the popup without sending anything.
		acc_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangePasswordActivity.this.act.finish();

			}
		});

		acc_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// the request goes over the network, so off the UI thread, as the Enter key does
				showDialog(0);
				t = new Thread() {
					public void run() {
						validateInputs();
					}
				};
				t.start();
			}
		});

		// The reset request reads the login field and the old password field, so it can run with
		// only the user name present.
		acc_forgotpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(0);
				t1 = new Thread() {
					public void run() {

						forgotPassword();
					}
				};
				t1.start();

			}

		});

		// Only Enter on key-down starts the request and returns true; the Enter key-up and every
		// other key return false and get default handling.
		etxt_confPass.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				boolean reserved = false;
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						reserved = true;
						showDialog(0);
						t = new Thread() {
							public void run() {
								validateInputs();
							}
						};
						t.start();
						break;
					}
					break;
				}

				return reserved;
			}
		});

		// The title is hidden on small diagonals or narrow popups. With a width of
		// 700, popupWidth is 595, so the title is hidden.
		if(CommonFunct.calculateTabletDiagonal() < 7 || popupWidth <= 600) {
			acc_title.setVisibility(View.GONE);
		}

		// Runs last, since it needs every button and title view already bound.
		setTextSize();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Runs on t1. If the decrypted reply has "response" equal to "1", handler1 gets
	 * "correctUserName"; any other value gives "forgotAll"; any exception while building, sending,
	 * decrypting or parsing gives "error". A reply without a "response" key also ends in "error",
	 * because getString throws.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void forgotPassword() {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();

			params = new ArrayList<NameValuePair>();
			try {
				JSONObject jsonObj = new JSONObject();

				// The JSON text is encrypted with CommonFunctions.SecretKey and sent as the only
				// form field, named "content".
				enc = CommonFunctions.Encrypt(createJSONForforgotPassword()
						.toString(), CommonFunctions.SecretKey);

				AddParam("content", enc, params);
				HttpClient httpclient = new DefaultHttpClient();
				URI uri = URI.create(SylenexConfig.resetPassword_Url);
				HttpPost httppost = new HttpPost(uri);
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				// The body is read line by line with the platform line separator added after each
				// line, so the text passed to Decrypt ends with a separator.
				StringBuffer sb = new StringBuffer("");

				String line = "";
				String NL = System.getProperty("line.separator");
				while((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				String res = CommonFunctions.Decrypt(sb.toString().toString(),
						CommonFunctions.SecretKey);

				JSONObject userObject = new JSONObject(res);
				String responseCode = userObject.getString("response");

				// Only the exact string "1" counts as success; on that path the progress dialog is
				// removed by handler1 rather than here.
				if(responseCode.equals("1")) {
					Message myMessage = new Message();
					myMessage.obj = "correctUserName";
					handler1.sendMessage(myMessage);
					return;
				} else {
					Message myMessage = new Message();
					myMessage.obj = "forgotAll";
					handler1.sendMessage(myMessage);
					removeDialog(0);
					return;
				}

			} catch(Exception e) {

				Message myMessage = new Message();
				myMessage.obj = "error";
				handler1.sendMessage(myMessage);
				removeDialog(0);
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the reset request from the login and old password fields; "rqid" comes from a fresh
	 * updatereqId call each time, and "pw" may be empty.
	 */
	public JSONObject createJSONForforgotPassword() {

		String userName = etxt_login.getText().toString();
		String password = etxt_oldPass.getText().toString();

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
		} catch(JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Same fields as the reset request, plus "npw" with the new password and a different cmd and
	 * action; the confirm field is not sent.
	 */
	public JSONObject createJSONForchangePassword() {

		String userName = etxt_login.getText().toString();
		String oldPass = etxt_oldPass.getText().toString();
		String newPass = etxt_newPass.getText().toString();

		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("qmagspublicationid", SylenexApplication.pub_id);
			jsonObject.put("RequestForResourceType", "ChangePassword");
			jsonObject.put("un", "" + userName);
			jsonObject.put("pw", "" + oldPass);
			jsonObject.put("npw", "" + newPass);
			jsonObject.put("cmd", "ChangePwd");
			jsonObject.put("action", "EditLoginInfo");
			jsonObject.put("uuid", "");
			jsonObject.put("cid", CommonFunctions.cid);
			jsonObject.put("osid", "2");
			jsonObject.put("appid", "" + SylenexApplication.appID);
			jsonObject.put("oid", "" + SylenexApplication.UUID);
			jsonObject.put("ver", "" + SylenexApplication.app_ver);
			jsonObject.put("rqid", "" + CommonFunctions.updatereqId());
			jsonObject.put("publication_id", "" + SylenexApplication.pub_id);
			jsonObject.put("ut", "0");
			jsonObject.toString(2);
			Log.i("content", "test333" + content);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Checks run in a fixed order and the first failure wins: any empty field gives "EMPTY", then
	 * unequal new and confirm gives "passMismatch", then more than 12 characters gives
	 * "passLength". For example, new "abc" with confirm "abd" reports a mismatch; a matching
	 * 13-character password reports length; 12 characters passes. The old password's length is not
	 * checked.
	 */
	private void validateInputs() {
		String oldPass = etxt_oldPass.getText().toString();
		String newPass = etxt_newPass.getText().toString();
		String confPass = etxt_confPass.getText().toString();
		if(oldPass.equals("") || newPass.equals("") || confPass.equals("")) {
			Message myMessage = new Message();
			myMessage.obj = "EMPTY";
			handler.sendMessage(myMessage);
			removeDialog(0);
		} else if(!newPass.equals(confPass)) {
			Message myMessage = new Message();
			myMessage.obj = "passMismatch";
			handler.sendMessage(myMessage);
			removeDialog(0);
		} else if(newPass.length() > 12 || confPass.length() > 12) {
			Message myMessage = new Message();
			myMessage.obj = "passLength";
			handler.sendMessage(myMessage);
			removeDialog(0);
		} else
			changePassword(oldPass, newPass, confPass);
	}

	/**
	 * Runs on t, after validateInputs. A response of "1" sends "SUCCESS" to handler, another value
	 * sends "FAILED", and any exception sends "Exception" and is logged through
	 * DownloadPdf.CommonFunct.CatchLog.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void changePassword(String oldPass, String newPass, String confPass) {

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();

			param1 = new ArrayList<NameValuePair>();
			try {
				JSONObject jsonObj = new JSONObject();

				enc = CommonFunctions.Encrypt(createJSONForchangePassword()
						.toString(), CommonFunctions.SecretKey);

				AddParam("content", enc, param1);
				HttpClient httpclient = new DefaultHttpClient();
				URI uri = URI.create(SylenexConfig.changePass_Url);
				HttpPost httppost = new HttpPost(uri);
				httppost.setEntity(new UrlEncodedFormEntity(param1));
				HttpResponse response = httpclient.execute(httppost);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");

				String line = "";
				String NL = System.getProperty("line.separator");
				while((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				String res = CommonFunctions.Decrypt(sb.toString().toString(),
						CommonFunctions.SecretKey);

				JSONObject userObject = new JSONObject(res);
				String responseCode = userObject.getString("response");

				// Only the exact string "1" counts as success; handler removes the progress dialog
				// on that path.
				if(responseCode.equals("1")) {
					Message myMessage = new Message();
					myMessage.obj = "SUCCESS";
					handler.sendMessage(myMessage);
					return;
				} else {
					Message myMessage = new Message();
					myMessage.obj = "FAILED";
					handler.sendMessage(myMessage);
					removeDialog(0);
					return;
				}

			} catch(Exception e) {

				Message myMessage = new Message();
				myMessage.obj = "Exception";
				handler.sendMessage(myMessage);
				DownloadPdf.CommonFunct.CatchLog("ChangePassword -  error in  chnagePassword", e);
				removeDialog(0);
			}

		} catch(Exception e) {
			// The outer catch only logs; it sends no message, so no alert follows from it.
			DownloadPdf.CommonFunct.CatchLog("ChangePassword -  error in  chnagePassword global ", e);
		}
	}

	/**
	 * Appends one name/value pair; repeated names are kept as separate entries.
	 */
	public void AddParam(String name, String value,
			ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Only id 0 is known. The dialog can be dismissed with Back, but the worker thread keeps
	 * running and its alert still appears.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch(id) {
		case 0:
			dialog = new ProgressDialog(this);
			dialog.setMessage("Sending Request...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		default:
			return null;
		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and
	 * handleMessage runs on the main thread, where alerts can be shown. Takes the forgot-password
	 * result strings.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String loginmsg = (String) msg.obj;

			AlertDialog.Builder alertbox = new AlertDialog.Builder(act);
			// A string matching no branch still shows an alert, one with no message.
			if(loginmsg.equals("correctUserName")) {
				removeDialog(0);

				// The analytics event is logged against the shelves activity, not this one, with
				// the user name as its value.
				MyAnalytics.onEvent(SylenexGridActivity.mShelvesActivity, 1, "UserAccount", "ForgetPassword", "EditLoginView", "UserName", etxt_login.getText().toString());

				alertbox.setMessage("Your password reset link has been sent to your email id.");

			} else if(loginmsg.equals("forgotAll")) {
				removeDialog(0);
				alertbox.setMessage("Invalid UserName.\nPlease try with correct username.");
			} else if(loginmsg.equals("error")) {
				removeDialog(0);
				alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
			}
			// The Ok button adds no action; pressing it only closes the alert.
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {

				}
			});

			AlertDialog alert = alertbox.create();
			alert.show();
		}
	};

	/**
	 * Takes both the local validation messages from validateInputs and the server results from
	 * changePassword, and shows a matching alert for each.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String loginmsg = (String) msg.obj;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(act);
			if(loginmsg.equals("SUCCESS")) {
				removeDialog(0);

				alertbox.setMessage("Password changed sucessfully.");

				// The password fields are cleared only after a successful change; the user name
				// stays.
				cleaFields();

				MyAnalytics.onEvent(ChangePasswordActivity.this.act, 1, "UserAccount", "ChangePassword", "EditLoginView", "UserName", etxt_login.getText().toString());

			} else if(loginmsg.equals("FAILED")) {
				removeDialog(0);
				alertbox.setMessage("Old password incorrect.\nPlease try with correct password.");

			} else if(loginmsg.equals("Exception")) {
				removeDialog(0);
				alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
			} else if(loginmsg.equals("passMismatch")) {
				removeDialog(0);
				alertbox.setMessage("New password and confirm password are not same.\nplease enter correctly.");
			} else if(loginmsg.equals("passLength")) {
				removeDialog(0);
				alertbox.setMessage("Password should not be more than 12 characters.");
			} else if(loginmsg.equals("EMPTY")) {
				removeDialog(0);
				alertbox.setMessage("Please fill all the fields.");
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
	 * Empties the three password fields and leaves the read-only login field alone.
	 */
	public void cleaFields() {

		etxt_oldPass.setText("");
		etxt_newPass.setText("");
		etxt_confPass.setText("");
	}

	/**
	 * Picks a base size from the screen density and gives the buttons 2 less: at extra-high
	 * density the titles get 18 and the buttons 16. Densities not listed fall back to 20.
	 */
	private void setTextSize() {

		int textsize = 0;
		int densityDpi = getResources().getDisplayMetrics().densityDpi;

		switch(densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			textsize = 15;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			textsize = 20;
			break;
		case DisplayMetrics.DENSITY_TV:
			textsize = 20;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			textsize = 20;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			textsize = 18;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			textsize = 18;
			break;
		default:
			textsize = 20;
			break;
		}
		acc_cancel.setTextSize(textsize - 2);
		acc_done.setTextSize(textsize - 2);
		acc_forgotpass.setTextSize(textsize - 2);
		acc_title.setTextSize(textsize);
		login_title.setTextSize(textsize);
		old_pass_title.setTextSize(textsize);
		new_pass_title.setTextSize(textsize);
		conf_pass_title.setTextSize(textsize);

	}
}
