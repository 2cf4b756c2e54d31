/*
 * Shows a sized login popup and sends two kinds of request, a login check and a password reset.
 * Each request is a JSON object encrypted with CommonFunctions.Encrypt and posted as a single
 * "content" form field. Button and Enter-key handlers first show progress dialog 0, then start a
 * worker thread that builds the JSON from the two text fields, posts it, decrypts the reply and
 * reads its "response" field. Workers report back as string tokens in Message.obj: login results
 * go to handler and reset results to handler1. On the UI thread, each handler turns its token into
 * an alert, or, for "SUCCESS", into a store download.
 */
package org.sylenex.com.library.store;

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

public class LoginFormActivity extends Activity{
	Button login_cancel,login_done,login_forgot,login_createAccount;
	ProgressDialog dialog;
	EditText login_email,login_pass;
	/**
	 * Set in onCreate to the newest instance; the click listeners and both handlers use it as the
	 * Activity to finish or to build alerts on.
	 */
	public static LoginFormActivity act;
	/**
	 * enc holds the last encrypted request body; content holds a copy of the login JSON indented
	 * by two spaces, set by createJSONForLogin.
	 */
	String enc,content;
	/**
	 * Rebuilt as a new list by forgotPassword and tryLogin on every request, so each post carries
	 * exactly one "content" pair.
	 */
	private ArrayList<NameValuePair> params;
	public  SharedPreferences mPreferences;
	SylenexApplication app;
	CommonFunctions CommonFunct;
	TextView login_title,login,password;
	/**
	 * Each tap creates a new thread, and these fields keep only the latest one: t1 runs
	 * checkValidate and t2 runs forgotPassword.
	 */
	Thread t1,t2;
	String src ;
	int inputType ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_form);
		act = this;
		app = (SylenexApplication)getApplicationContext();
		CommonFunct = new CommonFunctions(this);
		src = "";
		mPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);

		RelativeLayout login_rl1 = (RelativeLayout) findViewById(R.id.loginForm_rlMain); 
		
		// The popup is 85% of main.mimScreenWidth wide with a 30% top margin; for example, an
		// 800-pixel width gives a 680-wide popup placed 240 down.
		int popupWidth =(int)(main.mimScreenWidth * 0.85);
		int margintop =(int)(main.mimScreenWidth *0.3);
		Log.i("popupWidth", "=="+popupWidth);
		RelativeLayout.LayoutParams login_rl_params = new RelativeLayout.LayoutParams(popupWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
		login_rl_params.setMargins(0, margintop, 0, 0);
		login_rl1.setLayoutParams(login_rl_params);

		login_cancel  = (Button)findViewById(R.id.loginForm_cancel);
		login_createAccount = (Button)findViewById(R.id.loginForm_register);

		login_email = (EditText)findViewById(R.id.loginForm_ed1);
		login_pass = (EditText)findViewById(R.id.loginForm_ed2);
		
		login_pass.setTypeface(Typeface.DEFAULT);
		login_pass.setTransformationMethod(new PasswordTransformationMethod());
		
		login_done = (Button)findViewById(R.id.loginForm_done);
		login_forgot = (Button)findViewById(R.id.loginForm_forgot);
		login_title = (TextView) findViewById(R.id.loginForm_title);
		login = (TextView) findViewById(R.id.loginForm_title1);
		password = (TextView) findViewById(R.id.loginForm_password);
		int diagnol = CommonFunct.calculateTabletDiagonal();
		// The title is hidden on small devices or narrow popups; a 720 screen gives a 612 popup,
		// so the title stays only if the diagonal is at least 7.
		if(diagnol < 7 || popupWidth<= 600){

			login_title.setVisibility(View.GONE);
		}

		login_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
		
				// Closes the form without sending any request.
				act.finish();
			}
		});

		login_createAccount.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(act,RegisterUserActivity.class);
				act.startActivity(intent);
				// Finishing here takes the login form off the back stack, so back from
				// registration does not return to it.
				act.finish();
			}
		});

		login_done.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// showDialog(0) makes onCreateDialog set the dialog field; it must run before the
				// thread starts, because checkValidate later calls dialog.setMessage.
				showDialog(0);
				t1 = new Thread(){
					public void run(){
						checkValidate();
					}
				};
				t1.start();
			}
		});

		login_forgot.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			
				showDialog(0);
				// The dialog field was just set by showDialog(0), so this replaces the default
				// login text before the reset thread starts.
				dialog.setMessage("Getting password, please wait...");
				t2 = new Thread(){
					public void run(){
						forgotPassword();
					}
				};
				t2.start();
			}
		});

		// Only ACTION_DOWN of Enter starts a login, the same as Done; returning true consumes the
		// key, and every other key or action returns false so the field handles it normally.
		login_pass.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				switch(event.getAction()){
				case KeyEvent.ACTION_DOWN:
					switch(keyCode){
					case KeyEvent.KEYCODE_ENTER:{
						showDialog(0);
						t1= new Thread(){
							public void run(){
								checkValidate();
							}
						};
						t1.start();
						return true;
					}
					}
				}
				return false;
			}
		});
		setTextSize();
	
	}

	protected void onStop(){
		super.onStop();
	}

	
	/**
	 * Reads both fields and sends "cmd" "ResetPwd" with a fixed "osid" of "2" and an empty "uuid";
	 * each call takes a new rqid from CommonFunctions.updatereqId, and the "" + concatenations
	 * turn the values into strings.
	 */
	public JSONObject createJSONForforgotPassword(){
		String userName =login_email.getText().toString();
		String password =login_pass.getText().toString();	
		 JSONObject jsonObject = new JSONObject();
		try {
			
			jsonObject.put("iid",SylenexApplication.iid);
			jsonObject.put("qmagspublicationid", SylenexApplication.pub_id);
			jsonObject.put("RequestForResourceType", "ResetPassword");
			jsonObject.put("cmd", "ResetPwd");
			jsonObject.put("un","" +userName);//username
			jsonObject.put("pw", "" +password);//password
			jsonObject.put("action", "Login");
			jsonObject.put("uuid", "");
			jsonObject.put("cid", CommonFunctions.cid);
			jsonObject.put("osid","2");
			jsonObject.put("appid", "" +SylenexApplication.appID);
			jsonObject.put("oid", "" +SylenexApplication.UUID);
			jsonObject.put("ver", "" +SylenexApplication.app_ver);
			jsonObject.put("rqid", ""+ CommonFunctions.updatereqId());
			jsonObject.put("publication_id", ""+ SylenexApplication.pub_id);
			jsonObject.put("ut", "0");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}      
		return jsonObject;
	}


	/**
	 * Runs on t2. The inner catch turns any failure in encryption, the post, decryption or JSON
	 * parsing into an "error" token, so the user always gets an alert.
	 */
	public void forgotPassword(){
		HttpClient httpclient;
		try {
			httpclient = new DefaultHttpClient();
			params = new ArrayList<NameValuePair>();
			try {
				JSONObject json = new JSONObject();
				enc = CommonFunctions.Encrypt(createJSONForforgotPassword().toString() ,CommonFunctions.SecretKey);
				AddParam("content",enc,params);

				httpclient = new DefaultHttpClient();
				URI uri = URI.create(SylenexConfig.resetPassword_Url);
				
					HttpPost httppost = new HttpPost(uri);
					httppost.setEntity(new UrlEncodedFormEntity(params));
					HttpResponse response = httpclient.execute(httppost);
					// Reads the whole body line by line and adds the platform separator after each
					// line; a body of "a" then "b" becomes "a\nb\n" before Decrypt sees it.
					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");
					while ((line = in.readLine()) != null) {
						sb.append(line + NL);
					}
					in.close();

					String res = CommonFunctions.Decrypt(sb.toString().toString(), CommonFunctions.SecretKey);

					Log.i("res="+res, "res="+res);
					JSONObject userObject = new JSONObject(res);
					String responseCode = userObject.getString("response");
					
					// Only the exact string "1" counts as success. If the reply has no "response"
					// key, getString throws, and the catch below posts "error".
					if(responseCode.equals("1")){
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


			}catch (Exception e2) {
				Message myMessage = new Message();
				myMessage.obj = "error";
				handler1.sendMessage(myMessage);
				removeDialog(0);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	/**
	 * Created while the Activity is constructed, so it runs on the UI thread. It closes the
	 * progress dialog and shows one alert; the Ok listener is empty, and pressing the button just
	 * dismisses the alert. A token it does not recognise still shows an alert, but with no
	 * message.
	 */
	private Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg){

			String loginmsg = (String) msg.obj;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(act);

			if(loginmsg.equals("correctUserName")){
				
				removeDialog(0);
				alertbox.setMessage("Your password reset link has been sent to your email id.");
			}

			else if(loginmsg.equals("forgotAll")){
				removeDialog(0);
				alertbox.setMessage("Invalid UserName.\nPlease try with correct username.");

			}
			else if(loginmsg.equals("error")) {

				removeDialog(0);
				alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
			}
			alertbox.setNeutralButton("Ok",new  DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {
				}
			});

			AlertDialog alert = alertbox.create();
			alert.show();
		}
	};
	/**
	 * Runs on t1. It checks for empty fields first, then the email pattern, and only then calls
	 * tryLogin on the same worker thread; both validation failures go to handler, which removes
	 * dialog 0.
	 */
	private void checkValidate(){
		if(login_pass.getText().toString().equals("") || login_email.getText().toString().equals("") )
		{
			Message myMessage = new Message();
			myMessage.obj = "EMPTY"; 
			
			handler.sendMessage(myMessage);
			
		}
		
		else{

			// Requires an '@' followed by at least one label ending in a dot and then at least two
			// word characters, so an entry like "a@b" is rejected with "Please enter valid email
			// id."
			String EMAIL_REGEX =
                "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w-]+\\.)+[\\w]+[\\w]$";
			String email1 = login_email.getText().toString();
		Boolean b =	email1.matches(EMAIL_REGEX);
			
			if(!b) {

				Message myMessage = new Message();
				myMessage.obj = "Invalid";
				handler.sendMessage(myMessage);
		
			}else{
				// checkValidate runs on a worker thread; the dialog belongs to the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.setMessage("Login Please wait.....");
					}
				});
				// Runs synchronously on this worker thread, so the network call never blocks the
				// UI.
				tryLogin();
			}
			
		}
	}

	/**
	 * On "SUCCESS" it clears stored store data, marks the store visited, resets the previous time
	 * to 0 and starts downloadStore(1, act). It then finishes the other two store activities if
	 * their static references are set. Every other token produces an alert; UnknownHostException
	 * and SocketException share the same text.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String loginmsg = (String) msg.obj;

			if(loginmsg.equals("SUCCESS")) {
				removeDialog(0);
				CommonFunct.CatchLog("Step 1 - LoginFormActivity.java: Sucessful Login", null);
				
				CommonFunctions.deleteStoreData();
				SylenexApplication.isVisitedStore = true;
				app.setPrevTime(0) ;
				
				SylenexApplication.downloadStore(1, act) ;
				if(LaunchStoreActivityFromLogin.act != null) {
					LaunchStoreActivityFromLogin.act.finish(); 
				}
				if(StoreGridActivity.mStoreActivity != null) {
					StoreGridActivity.mStoreActivity.finish();
				}
				
			}
			else {
				removeDialog(0);
				AlertDialog.Builder alertbox = new AlertDialog.Builder(act);
				if(loginmsg.equals("FAILED")){
					
					alertbox.setMessage("Invalid UserName or Password.\nPlease try with correct username and password.");
				}
				else if(loginmsg.equals("UnknownHostException")){
					
					alertbox.setMessage("internet connection lost. please Check wifi settings.");
				}
				else if(loginmsg.equals("SocketException")){
					
					alertbox.setMessage("internet connection lost. please Check wifi settings.");
				}
				else if(loginmsg.equals("EMPTY")){
					
					alertbox.setMessage("Please fill all the fields.");
				}
				else if(loginmsg.equals("Invalid")){
					
					alertbox.setMessage("Please enter valid email id.");
				}
				else if(loginmsg.equals("Exception")) {
					alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
				}
				
				alertbox.setNeutralButton("Ok",new  DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				AlertDialog alert = alertbox.create();
				alert.show();
			}
		}
	};
	/**
	 * Posts the login JSON and decrypts the reply. response, ut and cid are committed to the
	 * "CurrentUser" preferences before the response code is checked, so they are saved even for a
	 * failed login. A missing key makes getString throw, which ends in the generic catch and the
	 * "Exception" token.
	 */
	public void tryLogin(){
		
           HttpClient httpclient; 
		   params = new ArrayList<NameValuePair>();
		   JSONObject json = new JSONObject();
		   JSONObject object = createJSONForLogin();
		   try{
			   enc = CommonFunctions.Encrypt(object.toString(),CommonFunctions.SecretKey);
			   AddParam("content",enc,params);
			   httpclient = new DefaultHttpClient();
			   URI uri = URI.create(SylenexConfig.login_Url);
			   HttpPost httppost = new HttpPost(uri);
			   httppost.setEntity(new UrlEncodedFormEntity(params));
			   HttpResponse response = httpclient.execute(httppost);
			   BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			   StringBuffer sb = new StringBuffer("");
			   String line = "";
			   String NL = System.getProperty("line.separator");
			   while ((line = in.readLine()) != null) {
				   sb.append(line + NL);
			   }
			   in.close();
			   String res = CommonFunctions.Decrypt(sb.toString().toString(), CommonFunctions.SecretKey);

			   Log.i("res=", "res="+res);
			   JSONObject userObject = new JSONObject(res);
			   String responseCode = userObject.getString("response");
			   String ut = userObject.getString("ut");
			   String cid = userObject.getString("cid");
			   
			   // Later requests from this screen send this value as "cid". AddPrimaryUsers parses
			   // it with Integer.parseInt, so a non-numeric cid ends in the generic catch after
			   // the preferences are already written.
			   CommonFunctions.cid = userObject.getString("cid");
			   SharedPreferences.Editor editor = mPreferences.edit();
			   editor.putString("response", responseCode);
			   editor.putString("ut", ut);
			   editor.putString("cid", cid);
			   editor.commit();
			   // On success the username, the encrypted password and an "addAccount" of "false"
			   // are committed, and checkAndAddUsers receives both credentials encrypted with
			   // SecretKey.
			   if(responseCode.equals("1"))
			   {
				   editor.putString("UserName", login_email.getText().toString());
				   editor.putString("PassWord", CommonFunctions.Encrypt(login_pass.getText().toString(), CommonFunctions.SecretKey));
				   editor.putString("addAccount", "false");
				   editor.commit();
				   CommonFunctions.checkAndAddUsers(CommonFunctions.Encrypt(login_email.getText().toString(), CommonFunctions.SecretKey) ,
						   CommonFunctions.Encrypt(login_pass.getText().toString(), CommonFunctions.SecretKey));
				   CommonFunctions.AddPrimaryUsers(Integer.parseInt(CommonFunctions.cid));
				   Message myMessage = new Message();
				   myMessage.obj = "SUCCESS";
				   handler.sendMessage(myMessage);
				   
			   }
			   else
			   {
				   Message myMessage = new Message();
				   myMessage.obj = "FAILED";
				   handler.sendMessage(myMessage);
				   removeDialog(0);
			   }

		   } catch(UnknownHostException ue){
		        ue.printStackTrace();
		        Message myMessage = new Message();
				myMessage.obj = "UnknownHostException";
				handler.sendMessage(myMessage);
				removeDialog(0);
				CommonFunct.CatchLog("LoginFormActivity - with error=", ue);
		    } catch(SocketException se){
		        se.printStackTrace();
		        Message myMessage = new Message();
				myMessage.obj = "SocketException";
				handler.sendMessage(myMessage);
				removeDialog(0);
				CommonFunct.CatchLog("LoginFormActivity - with error=", se);
		    }catch (Exception e) {
			   e.printStackTrace();
			   Message myMessage = new Message();
				myMessage.obj = "Exception";
				handler.sendMessage(myMessage);
				removeDialog(0);
				CommonFunct.CatchLog("LoginFormActivity - with error=", e);
		   }
	}
	/**
	 * Unlike the reset request, "cmd" is "CheckLogin" and "osid" comes from
	 * SylenexApplication.devid. It also saves an indented copy of the JSON in content.
	 */
	public JSONObject createJSONForLogin(){

		JSONObject jsonObject = new JSONObject();
		try {
							
			jsonObject.put("iid",SylenexApplication.iid);
			jsonObject.put("qmagspublicationid", ""+SylenexApplication.pub_id);
			jsonObject.put("RequestForResourceType", "CheckUser");
			jsonObject.put("pw", "" +login_pass.getText().toString());
			jsonObject.put("action", "Login");
			jsonObject.put("osid", ""+SylenexApplication.devid);
			jsonObject.put("appid", "" +SylenexApplication.appID);
			jsonObject.put("oid", ""+SylenexApplication.UUID);
			jsonObject.put("un", "" +login_email.getText().toString());
			jsonObject.put("ver", "" +SylenexApplication.app_ver);
			jsonObject.put("cmd", "CheckLogin");
			jsonObject.put("rqid", ""+ CommonFunctions.updatereqId());
			jsonObject.put("publication_id", ""+ SylenexApplication.pub_id);
			jsonObject.put("cid",CommonFunctions.cid);
			jsonObject.put("ut", "0");
			content = jsonObject.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}      
		return jsonObject;
	}
	/**
	 * Appends one name/value pair to the caller's list; that list is the one sent as the form
	 * body.
	 */
	public void AddParam(String Name,String value,ArrayList<NameValuePair> params){
		params.add(new BasicNameValuePair(Name , value));
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id){
		case 0:
			dialog = new ProgressDialog(this);
			dialog.setMessage("Login Please wait.....");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		}
		return null;
	}

	/**
	 * Buttons get size - 2 and labels get size; densities not listed keep 20. For example,
	 * DENSITY_XHIGH (320) gives buttons 16 and labels 18, and setTextSize(float) treats these as
	 * scaled pixels.
	 */
	private void setTextSize() {
		int density = getResources().getDisplayMetrics().densityDpi;
		int size = 20;
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:// 120
			size = 15;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:// 160
			size = 20;
			break;
		case DisplayMetrics.DENSITY_TV:// 213
			size = 20;
			break;
		case DisplayMetrics.DENSITY_HIGH:// 240
			size = 20;
			break;
		case DisplayMetrics.DENSITY_XHIGH://320
			size=18;
			break;
		case DisplayMetrics.DENSITY_XXHIGH: //480
			size=18;
			break;	
		}
		login_cancel.setTextSize(size-2);
		login_createAccount.setTextSize(size-2);
		login_done.setTextSize(size-2);
		login_forgot.setTextSize(size-2);
		login_title.setTextSize(size);
		login.setTextSize(size);
		password.setTextSize(size);
	}
}
