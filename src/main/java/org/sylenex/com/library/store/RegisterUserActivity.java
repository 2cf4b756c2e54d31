/*
 * Shows a user-registration form sized to the screen, checks its five fields on a worker thread,
 * and posts an encrypted JSON create-user request to a configured URL. The submit button and the
 * Enter key on the confirm-password field both show progress dialog 0 and then start a thread that
 * runs checkValidate. checkValidate either posts a status string to the handler or calls
 * RegisterUser. RegisterUser encrypts the request, decrypts the reply, stores the returned cid and
 * credentials in the "CurrentUser" preferences, and posts a status string. The handler runs on the
 * main thread, removes the dialog, and then either starts the store download and closes other
 * screens or shows an alert for the status.
 */
package org.sylenex.com.library.store;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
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
import org.sylenex.com.library.R;
import org.sylenex.com.library.core.main;

@SuppressLint("NewApi")
@TargetApi( 9 )
public class RegisterUserActivity extends Activity 
{
	/**
	 * Set by onCreateDialog when showDialog(0) first builds it. checkValidate changes its message
	 * later, so the dialog must exist before the worker thread starts.
	 */
	ProgressDialog dialog;
	CommonFunctions CommonFunct;
	RegisterUserActivity act;
	
	int inputType;
	EditText fname, lname, email, password, confPassword;
	Button reg_cancel, reg_submit;
	TextView reg_maintitle, reg_title, reg_fname_title, reg_lname_title, reg_email_title,
			 reg_password_title, reg_confpass_title;
	/**
	 * Holds the worker thread from the latest submit. Each submit or Enter press makes a new one.
	 */
	Thread t;
	/**
	 * enc keeps the last encrypted payload, and content keeps a two-space indented copy of the
	 * last request JSON.
	 */
	String enc, content, src;
	/**
	 * Rebuilt for every request, so each POST carries only one "content" pair.
	 */
	private ArrayList<NameValuePair> params;
	/**
	 * Private "CurrentUser" preferences. RegisterUser writes to them only when the server answers
	 * "1".
	 */
	public SharedPreferences mPreferences;
	SylenexApplication app;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The whole setup is inside one try. If a view lookup or cast fails, the stack trace is
		// printed and the activity stays on screen only partly set up.
		try 
		{
			setContentView(R.layout.register_form);
			// act is the context used by closeRegisterActivity, the handler and the alert builder.
			act = this;
			app =(SylenexApplication)getApplicationContext();
			CommonFunct=new CommonFunctions(this);
			src="";
			mPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);

			RelativeLayout reg_rl1 = (RelativeLayout) findViewById(R.id.registerForm_rlMain);
			// The form is 85% of main.mimScreenWidth wide and pushed down by 30% of that width.
			// For a width of 800 that gives 680 pixels wide with a 240 pixel top margin.
			int popupWidth = (int) (main.mimScreenWidth*0.85);
			int margintop = (int) (main.mimScreenWidth * 0.3);
			Log.i("popupWidth", "==" + popupWidth);
			RelativeLayout.LayoutParams reg_rl_params = new RelativeLayout.LayoutParams(popupWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			reg_rl_params.setMargins(0, margintop, 0, 0);
			reg_rl1.setLayoutParams(reg_rl_params);

			fname = (EditText) findViewById(R.id.registerForm_ed1);
			lname = (EditText) findViewById(R.id.registerForm_ed2);
			email = (EditText) findViewById(R.id.registerForm_ed3);
			password = (EditText) findViewById(R.id.registerForm_ed4);
			password.setTypeface(Typeface.DEFAULT);
			password.setTransformationMethod(new PasswordTransformationMethod());
			confPassword = (EditText) findViewById(R.id.registerForm_ed5);
			confPassword.setTypeface(Typeface.DEFAULT);
			confPassword.setTransformationMethod(new PasswordTransformationMethod());
			reg_cancel = (Button) findViewById(R.id.registerForm_cancel);
			reg_submit = (Button) findViewById(R.id.registerForm_submit);
			reg_maintitle = (TextView) findViewById(R.id.registerForm_txt1);
			reg_title = (TextView) findViewById(R.id.registerForm_title);
			reg_fname_title = (TextView) findViewById(R.id.registerForm_fname);
			reg_lname_title = (TextView) findViewById(R.id.registerForm_lname);
			reg_email_title = (TextView) findViewById(R.id.registerForm_email);
			reg_password_title = (TextView) findViewById(R.id.registerForm_password);
			reg_confpass_title = (TextView) findViewById(R.id.registerForm_Confpassword);

			reg_cancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					closeRegisterActivity();
				}
			});
			reg_submit.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// showDialog(0) runs first on the main thread, so the dialog field is set
					// before checkValidate, on the new thread, changes its message.
					showDialog(0);
					t = new Thread() 
					{
						@Override
						public void run() {
							checkValidate();
						}
					};
					t.start();
				}
			});
			confPassword.setOnKeyListener(new View.OnKeyListener() 
			{
				@Override
				public boolean onKey(View arg0, int keyCode, KeyEvent event) 
				{
					boolean flag = false;
					int keyA = event.getAction();
					// Only ACTION_DOWN triggers a submit, so one Enter press (down then up)
					// submits once. Returning true consumes the key.
					if (keyA == KeyEvent.ACTION_DOWN) 
					{
						switch (keyCode) 
						{
						case KeyEvent.KEYCODE_ENTER:

							showDialog(0);
							t = new Thread() 
							{
								@Override
								public void run() {
									checkValidate();
								}
							};
							t.start();
							flag = true;
							break;
						}
					}
					return flag;
				}
			});
			setTextSize();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() 
	{
		closeRegisterActivity();
	}

	/**
	 * Back and Cancel both start LoginFormActivity and then finish this activity.
	 */
	private void closeRegisterActivity() 
	{
		Intent intent = new Intent(act, LoginFormActivity.class);
		(act).startActivity(intent);
		(act).finish();
	}

	/**
	 * Runs on the worker thread and checks in this order: all five fields non-empty, email matches
	 * the pattern, the two passwords are equal, then length is at most 12. The first check that
	 * fails posts its status string and stops.
	 */
	private void checkValidate() //This method use for Check the validation like (Email & Password & Confirm-Password) 
	{
		if (fname.getText().toString().equals("") || lname.getText().toString().equals("") || email.getText().toString().equals("")
				|| password.getText().toString().equals("")	|| confPassword.getText().toString().equals(""))
		{
			Message myMessage = new Message();
			myMessage.obj = "EMPTY";
			handler.sendMessage(myMessage);
		} 
		else 
		{
			String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w-]+\\.)+[\\w]+[\\w]$";
			String email1 = email.getText().toString();
			Boolean b = email1.matches(EMAIL_REGEX);

			if (!b) 
			{
				Message myMessage = new Message();
				myMessage.obj = "emailInvalid";
				handler.sendMessage(myMessage);
			} 
			else 
			{
				if (password.getText().toString().equals(confPassword.getText().toString())) 
				{
					// A password of 12 characters is accepted and one of 13 is rejected.
					if (password.getText().toString().length() > 12	|| confPassword.getText().toString().length() > 12) 
					{
						Message myMessage = new Message();
						myMessage.obj = "passLength";
						handler.sendMessage(myMessage);

					} 
					else 
					{
						// checkValidate runs on a worker thread; the dialog belongs to the UI thread
						runOnUiThread(new Runnable() {
							public void run() {
								dialog.setMessage("Login Please wait.....");
							}
						});
						RegisterUser();
					}
				} 
				else 
				{
					Message myMessage = new Message();
					myMessage.obj = "mismatch";
					handler.sendMessage(myMessage);
				}
			}
		}
	}

	/**
	 * Blocks the calling worker thread for the whole request. Every path ends by posting one
	 * status string to the handler.
	 */
	public void RegisterUser() // This method is used to call this for RegisterUser
	{
		params = new ArrayList<NameValuePair>();
		JSONObject object = new JSONObject();
		object = createJSONForRegistration();
		try 
		{
			// The whole JSON request is encrypted with CommonFunctions.SecretKey and sent as the
			// single form field "content".
			enc = CommonFunctions.Encrypt(object.toString(),CommonFunctions.SecretKey);
			AddParam("content", enc, params);

			HttpClient httpclient = new DefaultHttpClient();
			URI uri = URI.create(SylenexConfig.register_Url);
			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpclient.execute(httppost);
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			// A line separator is appended after each reply line, so the text handed to Decrypt
			// ends with one.
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) 
			{
				sb.append(line + NL);
			}
			in.close();
			String res = CommonFunctions.Decrypt(sb.toString().toString(), CommonFunctions.SecretKey);
			Log.i("res=", "res="+ res);
			SharedPreferences.Editor editor = mPreferences.edit();
			JSONObject userObject = new JSONObject(res);
			// "1" means created and "3" means the email already exists; any other code is reported
			// as FAILED. A reply without a "response" key throws JSONException, which ends in the
			// generic Exception branch.
			String responseCode = userObject.getString("response");
			// The cid is copied to CommonFunctions.cid and committed with ut "0" before the
			// credentials are saved below.
			if (responseCode.equals("1")) {
				String cid = userObject.getString("cid");
				CommonFunctions.cid = userObject.getString("cid");
				editor.putString("response", responseCode);
				editor.putString("ut", "0");
				editor.putString("cid", cid);
				editor.commit();
			}
			if (responseCode.equals("1")) 
			{
				editor.putString("UserName", email.getText().toString());
				// The password is stored encrypted with the same key used for the request.
				editor.putString("PassWord", CommonFunctions.Encrypt(password.getText().toString(), CommonFunctions.SecretKey));
				editor.putString("addAccount", "false");
				editor.commit();
				CommonFunctions.checkAndAddUsers(CommonFunctions.Encrypt(email.getText().toString(), CommonFunctions.SecretKey),
												 CommonFunctions.Encrypt(password.getText().toString(),	CommonFunctions.SecretKey));
				// cid must parse as an int. Otherwise NumberFormatException lands in the generic
				// catch, after the preferences above have already been committed.
				CommonFunctions.AddPrimaryUsers(Integer.parseInt(CommonFunctions.cid));
				
				Message myMessage = new Message();
				myMessage.obj = "SUCCESS";
				handler.sendMessage(myMessage);
			} 
			else if (responseCode.equals("3")) 
			{
				Message myMessage = new Message();
				myMessage.obj = "alreayExists";
				handler.sendMessage(myMessage);
			} 
			else 
			{
				Message myMessage = new Message();
				myMessage.obj = "FAILED";
				handler.sendMessage(myMessage);
				removeDialog(0);
			}
		} 
		catch (UnknownHostException ue) 
		{
			// Host-lookup failures and socket errors each get their own status string, but both
			// show the same connection alert.
			ue.printStackTrace();
			Message myMessage = new Message();
			myMessage.obj = "UnknownHostException";
			handler.sendMessage(myMessage);
			removeDialog(0);
			CommonFunct.CatchLog("LoginFormActivity - with error=", ue);
		} 
		catch (SocketException se) 
		{
			se.printStackTrace();
			Message myMessage = new Message();
			myMessage.obj = "SocketException";
			handler.sendMessage(myMessage);
			removeDialog(0);
			CommonFunct.CatchLog("LoginFormActivity - with error=", se);
		} 
		catch (Exception e) 
		{
			// Anything else, JSON errors included, is reported with the generic
			// server-not-responding alert.
			e.printStackTrace();
			Message myMessage = new Message();
			myMessage.obj = "Exception";
			handler.sendMessage(myMessage);
			removeDialog(0);
			CommonFunct.CatchLog("LoginFormActivity - with error=", e);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * even though the messages come from the worker thread. Every message sent in this class
	 * carries a String status in obj.
	 */
	private Handler handler = new Handler() //This is Run an Inter activity communication messages and trigger method according to activity
	{
		@Override
		public void handleMessage(Message msg) 
		{
			String loginmsg = (String) msg.obj;
			// The progress dialog is removed first for every status, success included.
			removeDialog(0);
			if (loginmsg.equals("SUCCESS")) 
			{
				CommonFunct.CatchLog("Step 1 - RegisterUserActivity.java: Sucessful Login", null);
				// On success the old store data is cleared, the previous time is reset to 0 and a
				// fresh download is started. After that, any login or store screens still
				// referenced by their static fields are finished.
				CommonFunctions.deleteStoreData();
				SylenexApplication.isVisitedStore = true;
	    		app.setPrevTime(0l);
	    		SylenexApplication.downloadStore(1, act);
	    		if (LaunchStoreActivityFromLogin.act != null) {
	    			LaunchStoreActivityFromLogin.act.finish();
	    		}
	    		if (StoreGridActivity.mStoreActivity != null) {
	    			StoreGridActivity.mStoreActivity.finish();
	    		}
	    		if (LoginFormActivity.act != null) {
	    			LoginFormActivity.act.finish();
	    		}
	    		// Records an account-creation event that includes the entered email.
	    		MyAnalytics.onEvent(act, 1, "UserAccount", "AccountCreate", "EditLoginView", "UserName", email.getText().toString());
			} 
			else 
			{
				AlertDialog.Builder alertbox = new AlertDialog.Builder(RegisterUserActivity.this.act);
				// A status not in this chain leaves the alert with no message text. The Ok button
				// only dismisses it.
				if (loginmsg.equals("FAILED")) {
					alertbox.setMessage("Invalid UserName or Password.\nPlease try with correct username and password.");
				} else if (loginmsg.equals("UnknownHostException")) {
					alertbox.setMessage("internet connection lost. please Check wifi settings.");
				} else if (loginmsg.equals("SocketException")) {
					alertbox.setMessage("internet connection lost. please Check wifi settings.");
				} else if (loginmsg.equals("EMPTY")) {
					alertbox.setMessage("Please fill all the fields.");
				} else if (loginmsg.equals("emailInvalid")) {
					alertbox.setMessage("Please enter valid email id.");
				} else if (loginmsg.equals("mismatch")) {
					alertbox.setMessage("Password and Confirm password should be same.");
				} else if (loginmsg.equals("passLength")) {
					alertbox.setMessage("Password should not be more than 12 characters.");
				} else if (loginmsg.equals("alreayExists")) {
					alertbox.setMessage("Email Id already registered with Sylenex. Please try again.");
				} else if (loginmsg.equals("Exception")) {
					alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
				}
				alertbox.setNeutralButton("Ok",	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				AlertDialog alert = alertbox.create();
				alert.show();
			}
		}

	};

	/**
	 * Builds the create-user request. fn, ln, un and pw come from the form and the rest from
	 * application-wide static values. The "" + prefix turns each value into a string.
	 */
	public JSONObject createJSONForRegistration()//This method is used to add sample parameters that's added in configuration params
	{
		JSONObject jsonObject = new JSONObject();
		try 
		{
			jsonObject.put("qmagspublicationid", "" + SylenexApplication.pub_id);
			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("mid", "");
			jsonObject.put("RequestForResourceType", "CreateUser");
			jsonObject.put("pw", "" + password.getText().toString());
			jsonObject.put("action", "CreateUser");
			jsonObject.put("osid", "" + SylenexApplication.devid);
			jsonObject.put("isnewsstand", "0");
			jsonObject.put("appid", "" + SylenexApplication.appID);
			jsonObject.put("fn", "" + fname.getText().toString());
			jsonObject.put("un", "" + email.getText().toString());
			jsonObject.put("oid", "" + SylenexApplication.UUID);
			jsonObject.put("cmd", "CreateUser");
			// rqid takes a new value from CommonFunctions.updatereqId on every call.
			jsonObject.put("rqid", "" + CommonFunctions.updatereqId());
			jsonObject.put("ln", "" + lname.getText().toString());
			jsonObject.put("uuid", "");
			jsonObject.put("ver", "" + SylenexApplication.app_ver);
			jsonObject.put("ut", "0");

			// content keeps an indented copy, but the returned object is what RegisterUser
			// encrypts.
			content = jsonObject.toString(2);
		} 
		catch (JSONException e) {
			// On JSONException the partly filled object is still returned, and RegisterUser sends
			// it.
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Appends without checking for duplicates, so adding the same name twice sends both pairs.
	 */
	public void AddParam(String name, String value,ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair(name, value));
	}

	@Override
	protected Dialog onCreateDialog(int id) //This method use for For Display ProgressDialog
	{
		// showDialog(0) calls this only the first time. Later calls reuse the cached dialog until
		// removeDialog(0) discards it, after which a new one is built and stored in dialog.
		switch (id) 
		{
		case 0: // we set this to 0
			dialog = new ProgressDialog(this);
			dialog.setMessage("Please wait.....");
			dialog.setIndeterminate(true);
			// Cancelling hides the dialog but does not stop the worker thread, whose status still
			// reaches the handler.
			dialog.setCancelable(true);
			return dialog;
		default:
			return null;
		}
	}

	private void setTextSize() //This function is use for Set the TextSize of the TextViews and Buttons by screen density
	{
		// Base size by density: 15 for 120 dpi, 18 for 320 and 480, and 20 for the rest. Buttons
		// get two less.
		int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
		int newDensity = 0;
		switch (densityDpi) 
		{
		case DisplayMetrics.DENSITY_HIGH:
			newDensity = 20;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			newDensity = 20;
			break;
		case 480:
			newDensity = 18;
			break;
		case 213:// tv
			newDensity = 20;
			break;
		case 120:
			newDensity = 15;
			break;
		case 320:
			newDensity = 18;
			break;
		default:
			newDensity = 20;
		}
		reg_cancel.setTextSize(newDensity-2);
		reg_submit.setTextSize(newDensity-2);
		// Titles drop 3 more on screens under a 7-inch diagonal. For example, a 240 dpi phone gets
		// buttons at 18 and titles at 17.
		double diagonal = CommonFunct.calculateTabletDiagonal();
		if(diagonal < 7)
			newDensity -= 3;
		reg_maintitle.setTextSize(newDensity);
		reg_title.setTextSize(newDensity);
		reg_fname_title.setTextSize(newDensity);
		reg_lname_title.setTextSize(newDensity);
		reg_email_title.setTextSize(newDensity);
		reg_password_title.setTextSize(newDensity);
		reg_confpass_title.setTextSize(newDensity);
	}
}
