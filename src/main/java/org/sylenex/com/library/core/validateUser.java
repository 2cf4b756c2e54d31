/*
 * Runs the login screen and the test-server entry screen. onCreate picks a layout by screen
 * diagonal, sizes and styles the controls from resource arrays, and skips straight to
 * sucessfulLoginPage when the "CurrentUser" preferences already hold a user name or password.
 * Otherwise submit, or Enter in the password field, starts a worker thread: tryLogin posts an
 * encrypted JSON request, while in testing-framework mode onSubmit probes a configured server and
 * inserts a placeholder issue row. Workers report back by posting string tokens to one of three
 * Handlers, which show alerts or start the next activity. The static isLocal, currentUserName and
 * currentPass are shared with other classes.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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
import org.melrodex.ui.viewer.views.ExternalBrowser;
import org.sylenex.com.library.activity.LogTrace;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class validateUser extends Activity implements
		android.widget.AdapterView.OnItemSelectedListener {
	/**
	 * In testing-framework mode onSubmit reads etxt_user as a publication id and etxt_pass as an
	 * edition id; otherwise they hold the user name and password sent by tryLogin.
	 */
	EditText etxt_user, etxt_pass;
	public Button submit, forgot, buy, freeMagBtn, helpDesk;
	/**
	 * Bound to the "CurrentUser" preferences in onCreate before checkLoginInfo runs; tryLogin and
	 * saveLoginDetails write the stored credentials, response, ut and cid here.
	 */
	public SharedPreferences mPreferences;
	ImageView setting_btn;
	/**
	 * Holds this activity; the handlers use it as the context for their AlertDialogs.
	 */
	validateUser v;
	TextView email_label, pass_label;
	public Button digi_sub, no_mem, viewSample;
	TextView title, instruct_text, instruct_text0;
	Spinner location_dropDown;
	ProgressDialog dialog;
	/**
	 * Also holds this activity; the click listeners and worker threads use it to start activities
	 * and log analytics events.
	 */
	Activity tt;
	/**
	 * Set by tryLogin and saveLoginDetails after credentials are stored, so other classes can read
	 * the active account without decrypting preferences.
	 */
	public static String currentUserName;
	public static String currentPass;
	/**
	 * True selects the local server row (Type 0) in ServerSetting and false the remote row (Type
	 * 1); onCreate sets it from the testing flag and the spinner overrides it.
	 */
	public static boolean isLocal;
	CommonFunctions CommonFunct;
	SylenexApplication app;
	/**
	 * Input type saved by hideKeyBoard before it blanks the user field, and restored by the touch
	 * listener so the keyboard appears only after a tap.
	 */
	int inputType;
	String pubId;
	String textColor, btnTextColor, forgotBtnTextColor;
	/**
	 * mimScreenSize is the smaller display side in pixels; tableWidth is derived from it and
	 * scales the panel, button widths and margins.
	 */
	int mimScreenSize, tableWidth, orientation;

	String loginmessage = null;

	/**
	 * enc holds the last encrypted request body; content holds the login JSON pretty-printed with
	 * an indent of 2.
	 */
	String enc, content;

	/**
	 * Fresh form-parameter lists built by forgotPassword (params) and tryLogin (param1); each
	 * carries the single "content" field.
	 */
	private ArrayList<NameValuePair> params, param1;
	/**
	 * Written by the two-argument AddParam, so checkResponse must create a new list before its
	 * first AddParam call.
	 */
	private ArrayList<NameValuePair> testParams;// query params for the test url

	/**
	 * t runs tryLogin, t1 runs forgotPassword or opens ServerSetting, and t2 runs onSubmit; each
	 * click replaces the reference with a new thread.
	 */
	Thread t, t1, t2;

	/**
	 * Shows the testing-mode alerts; it is created with the activity, so its messages are handled
	 * on the UI thread even when onSubmit posts them from a worker.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Dismisses the progress dialog that was shown before the worker started, so the alert
			// is not left under a spinner.
			removeDialog(0);
			String loginmsg = (String) msg.obj;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(v);

			// Maps each token to its alert text; a token that matches none of the four cases shows
			// an alert with only the Ok button.
			if (loginmsg.equals("noIssue")) {
				alertbox.setMessage("Issue Not Found");
			} else if (loginmsg.equals("noEmpty")) {
				alertbox.setMessage("Fields should not be empty.");
			} else if (loginmsg.equals("Local_null")) {
				alertbox.setMessage("Please Enter Local Server Settings.");
			} else if (loginmsg.equals("Remote_null")) {
				alertbox.setMessage("Please Enter Remote Server Settings.");
			}
			alertbox.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			AlertDialog alert = alertbox.create();
			alert.show();
		}
	};

	/**
	 * The whole setup sits in one try block; any exception is passed to CatchLog and the screen
	 * stays as far as it got.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			v = this;
			// Testing mode starts in local-server mode, which matches spinner position 0, the
			// spinner's first entry.
			if (SylenexApplication.isTestingFramework.equals("yes")) {
				isLocal = true;
			} else {
				isLocal = false;
			}

			CommonFunct = new CommonFunctions(this);
			app = (SylenexApplication) getApplicationContext();
			CommonFunctions.getPubInfo(this);
			textColor = getResources().getString(R.string.loginTextColor);
			btnTextColor = getResources().getString(R.string.loginBtnTextColor);
			forgotBtnTextColor = getResources().getString(
					R.string.forgotBtnTextColor);

			// This local shadows the mPreferences field; it only writes the logtrace flag from
			// resources on every launch, while the field is bound to "CurrentUser" further down.
			SharedPreferences mPreferences = getSharedPreferences(
					"logtrace_settings", MODE_PRIVATE);
			Editor ed = mPreferences.edit();
			ed.putString("logtrace",
					(getResources().getString(R.string.logTraceOn)));
			ed.commit();

			// The three ranges are disjoint and cover every value, so exactly one layout is set: a
			// diagonal of 8 gives login_for_small_screens, 10 gives login_new and 5 the phone
			// layout.
			int tabinInches = CommonFunct.calculateTabletDiagonal();

			if (tabinInches >= 9)
				setContentView(R.layout.login_new);

			if (tabinInches >= 7 && tabinInches < 9)
				setContentView(R.layout.login_for_small_screens);

			if (tabinInches < 7)
				setContentView(R.layout.login_for_phone_screens);

			orientation = this.getResources().getConfiguration().orientation;
			tt = this;
			// Takes the shorter display side so the sizes below do not change with rotation; an
			// 800 by 1280 display gives 800.
			mimScreenSize = Math.min(getWindowManager().getDefaultDisplay()
					.getWidth(), getWindowManager().getDefaultDisplay()
					.getHeight());

			title = (TextView) findViewById(R.id.title);
			LayoutParams title_params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			title_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The top margin must be set on title_params before they are applied to the title
			// view.
			setTitlemargin(title_params, title);

			title.setLayoutParams(title_params);

			etxt_user = (EditText) findViewById(R.id.edit1);
			etxt_pass = (EditText) findViewById(R.id.edit2);
			etxt_pass.setTypeface(Typeface.DEFAULT);
			email_label = (TextView) findViewById(R.id.label1);
			pass_label = (TextView) findViewById(R.id.label2);
			forgot = (Button) findViewById(R.id.btn1);
			submit = (Button) findViewById(R.id.btn2);
			digi_sub = (Button) findViewById(R.id.btn3);
			no_mem = (Button) findViewById(R.id.btn4);
			instruct_text = (TextView) findViewById(R.id.inst);
			viewSample = (Button) findViewById(R.id.btn5);
			freeMagBtn = (Button) findViewById(R.id.btn6);
			setting_btn = (ImageView) findViewById(R.id.settings);
			skip_btn = (Button) findViewById(R.id.skip);

			helpDesk = (Button) findViewById(R.id.btn7);
			buy = (Button) findViewById(R.id.btn8);
			instruct_text0 = (TextView) findViewById(R.id.pre_inst);
			// The location spinner is wired only in testing mode; choosing an entry calls
			// onItemSelected, which flips isLocal and the user field's visibility.
			if (SylenexApplication.isTestingFramework.equals("yes")) {
				location_dropDown = (Spinner) findViewById(R.id.location);
				location_dropDown.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						new String[] { "Local Server", "Remote Server" }));
				location_dropDown.setOnItemSelectedListener(this);
				location_dropDown.setVisibility(View.VISIBLE);
			}

			// The panel width is 80 percent of the shorter side, so 800 gives 640; setTableWidth
			// may widen it, and it must be final before setFontSize places the buttons.
			tableWidth = (int) (mimScreenSize * 0.80);
			setTableWidth();
			RelativeLayout ll = (RelativeLayout) findViewById(R.id.login_layout);

			CommonFunctions.setBackground(ll, orientation);

			RelativeLayout ll1 = (RelativeLayout) findViewById(R.id.inner_relative);
			LayoutParams ll1_params = new LayoutParams(tableWidth,
					LayoutParams.WRAP_CONTENT);
			ll1_params.addRule(RelativeLayout.BELOW, R.id.title);
			ll1_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ll1.setLayoutParams(ll1_params);

			// Must be bound before the checkLoginInfo call below, which reads this field.
			this.mPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);

			// With no stored credentials the screen stays and submit is wired; with stored ones
			// the else branch forwards to sucessfulLoginPage.
			if (!checkLoginInfo()) {
				submit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shows the ProgressDialog built by onCreateDialog; the worker, or the
						// handler it posts to, removes it with removeDialog(0).
						showDialog(0);

						if (SylenexApplication.isTestingFramework.equals("yes")) {
							t2 = new Thread() {
								public void run() {
									onSubmit();
								}
							};
							t2.start();
						} else {
							t = new Thread() {
								public void run() {
									tryLogin();
								}
							};
							t.start();
						}
					}
				});
			} else {

				// check if the install task is completed or not.
				File f = new File(SylenexApplication.old_installationPath
						+ "/Flag.txt");
				// Falls back to the current installation path when the flag file is absent from
				// the old one.
				if (!f.exists()) {
					f = new File(SylenexApplication.installationPath
							+ "/Flag.txt");
				}

				// "1" when Flag.txt exists in neither location and "0" when either copy exists;
				// sucessfulLoginPage receives it as the newInstallation extra.
				String newInstallValue;
				if (!f.exists()) {
					newInstallValue = "1";
				} else {
					newInstallValue = "0";
				}

				Intent intent = new Intent(getApplicationContext(),
						sucessfulLoginPage.class);
				intent.putExtra("newInstallation", newInstallValue);
				startActivity(intent);

				// Finishing removes the login screen from the back stack; the listener setup below
				// still runs on the finishing activity.
				finish();
			}
			// In testing mode this button opens ServerSetting so the server paths read by
			// getServerAddress can be entered; otherwise it runs the password reset request off
			// the UI thread.
			forgot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(0);

					t1 = new Thread() {
						public void run() {
							if (SylenexApplication.isTestingFramework
									.equals("yes")) {
								removeDialog(0);
								Intent i = new Intent(tt, ServerSetting.class);
								tt.startActivity(i);
							} else {
								forgotPassword();
							}
						}
					};
					t1.start();

				}
			});

			// Opens ExternalBrowser with req "pd".
			digi_sub.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(tt, ExternalBrowser.class);
					i.putExtra("req", "pd");
					tt.startActivity(i);
				}
			});

			// Logs a store-view event and opens the store with argument 0; the buy button below
			// does the same.
			no_mem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyAnalytics.onEvent(tt, 1, "Store", "StoreViewed",
							"BookShelf", "", "");
					SylenexApplication.downloadStore(0, tt);
				}
			});

			setting_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(tt, LogTrace.class);
					tt.startActivity(i);

				}
			});

			// Pressing Enter in the password field repeats the submit path; only key-down Enter is
			// consumed, so other keys and the key-up event reach the field.
			etxt_pass.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View arg0, int keyCode, KeyEvent event) {
					boolean result = false;
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:

							showDialog(0);

							if (SylenexApplication.isTestingFramework
									.equals("yes")) {
								t2 = new Thread() {
									public void run() {
										onSubmit();
									}
								};
								t2.start();
							} else {
								t = new Thread() {
									public void run() {
										tryLogin();
									}
								};
								t.start();
							}
							result = true;
							break;
						}
					}
					return result;
				}
			});

			// For viewSample Btn
			viewSample.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// Logs the button text with "888" as the tag.
					Log.i("viewSample.getText()=" + viewSample.getText(), "888");
					MyAnalytics.onEvent(tt, 1, "Sample", "SampleView",
							"Login View", "pubid", SylenexApplication.pub_id);

					Intent i1 = new Intent(tt, ViewSampleActivity.class);
					tt.startActivity(i1);
					tt.finish();
				}
			});

			// For FreeMagBtn
			freeMagBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					Log.i("freeMagBtn", "freeMagBtn");

					// Signs in with the free-login credentials from resources through
					// saveLoginDetails, then replaces this screen with FreeSampleActivity.
					String userName = tt.getResources().getString(
							R.string.freeLogin);
					String password = tt.getResources().getString(
							R.string.freePassword);

					saveLoginDetails(userName, password);

					Intent i1 = new Intent(tt, FreeSampleActivity.class);
					tt.startActivity(i1);
					tt.finish();
				}
			});

			// For helpDesk Btn
			helpDesk.setOnClickListener(new OnClickListener() {
				// Logs a help-desk event with the publication id and opens
				// ContactHelpDeskActivity, tagging the source as "Login".
				public void onClick(View v) {

					MyAnalytics.onEvent(tt, 1, "Help", "HelpDeskContact",
							"Login View", "pubid", SylenexApplication.pub_id);

					Intent i = new Intent(tt, ContactHelpDeskActivity.class);
					i.putExtra("Src", "Login");
					(tt).startActivity(i);
				}

			});

			// For buy Btn
			buy.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					MyAnalytics.onEvent(tt, 1, "Store", "StoreViewed",
							"BookShelf", "", "");
					SylenexApplication.downloadStore(0, tt);

				}
			});

			// Restores the input type saved by hideKeyBoard so a tap brings up the keyboard;
			// returning false lets the field handle the touch normally.
			etxt_user.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					etxt_user.setInputType(inputType);
					return false;
				}
			});

			// Labels, visibility, font sizes and colours are applied only when the screen stays;
			// setText and setVisibility read indices up to 14, so both arrays need at least 15
			// entries.
			if (!checkLoginInfo()) {
				String[] textSettings = getResources().getStringArray(
						R.array.component_labels); // for text
				String[] visibilitySetting = getResources().getStringArray(
						R.array.component_visibility); // for visibility

				setText(textSettings);
				setVisibility(visibilitySetting);
				setFontSize();
				setTextColor(textColor, btnTextColor, forgotBtnTextColor);
			}
			// Runs after the listeners are set, so inputType holds the field's real type when the
			// touch listener restores it.
			hideKeyBoard();
			
			MyAnalytics.onError(this, "Login View");
			
		} catch (Exception e) {
			CommonFunct.CatchLog("ValidateUser class ", e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyAnalytics.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MyAnalytics.onPause(this, "Login View", "Login View", "Login View", "PageMode", ""+SylenexApplication.getDeviceOrientation(this), SylenexApplication.pub_id);
	}

	/**
	 * Position 0 is "Local Server": the publication id field is hidden because validateInputs then
	 * checks only the edition id. Position 1 is "Remote Server" and shows it again.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
			long arg3) {
		if (pos == 0) {
			isLocal = true;
			email_label.setVisibility(View.GONE);
			etxt_user.setVisibility(View.GONE);
		} else if (pos == 1) {
			isLocal = false;
			email_label.setVisibility(View.VISIBLE);
			etxt_user.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Runs on worker thread t2 in testing mode. It validates the two fields, stores the
	 * publication id in SylenexApplication.testPubId, and checks that the server path for the
	 * current mode exists before AddDummyDataToDatabase probes it; a missing path posts Local_null
	 * or Remote_null to handler2.
	 */
	public void onSubmit() {

		try {
			pubId = etxt_user.getText().toString();
			String editionId = etxt_pass.getText().toString();
			if (validateInputs(pubId, editionId)) {

				SylenexApplication.testPubId = pubId;

				if (isLocal) {
					String getServerPath = getServerAddress(0);
					if (getServerPath == null) {
						Message myMessage = new Message();
						myMessage.obj = "Local_null";
						handler2.sendMessage(myMessage);
					} else {
						// Local mode passes a null publication id, so checkResponse uses only the
						// edition id and the inserted row gets a null PublicationId.
						AddDummyDataToDatabase(null, editionId, 0);
					}
				} else {
					String getServerPath = getServerAddress(1);
					if (getServerPath == null) {
						Message myMessage = new Message();
						myMessage.obj = "Remote_null";
						handler2.sendMessage(myMessage);
					} else {
						AddDummyDataToDatabase(pubId, editionId, 1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Local mode requires only the edition id and remote mode requires both; for example, remote
	 * with an empty publication id posts noEmpty to handler2 and returns false. mesg serves only
	 * as a flag.
	 */
	public boolean validateInputs(String pubId, String editionId) {

		String mesg = "";
		if (isLocal) {
			if (editionId.equals("")) {
				mesg = "Fields should not be empty.";
			}
		} else {
			if (pubId.equals("") || editionId.equals("")) {
				mesg = "Fields should not be empty.";
			}
		}

		if (!mesg.equals("")) {
			Message myMessage = new Message();
			myMessage.obj = "noEmpty";
			handler2.sendMessage(myMessage);
			return false;
		}
		return true;
	}

	/**
	 * Probes the server for the edition through checkResponse; on HTTP 200 it makes sure an
	 * IssueInfo row exists for the edition and opens SylenexGridActivity. Any other status,
	 * including -1 from a failed probe, posts noIssue to handler2.
	 */
	public void AddDummyDataToDatabase(String pubId, String editionId,
			int destination_flag) {

		String IssueTitle = editionId;

		try {
			int responseCode = checkResponse(pubId, editionId);
			if (responseCode == 200) {
				if (destination_flag == 0) {
					// Local issues are stored under a suffixed key, so edition E12 becomes
					// E12_local and cannot collide with a remote row for E12.
					IssueTitle = editionId + "_local";
				}

				SQLiteDatabase db = SylenexApplication.openDatabase();
				String q = "select IssueFolderPath from IssueInfo "
						+ "where IssueFolderPath=?";
				Cursor c = db.rawQuery(q, new String[] { IssueTitle });

				// Inserts only when no row has this IssueFolderPath, so a repeat probe of the same
				// edition keeps the existing row; the remaining columns get fixed placeholder
				// values.
				if (c.getCount() == 0) {
					db.execSQL("insert or replace into IssueInfo "
							+ "(IssueFolderPath, IssueTitle, IssueDate, CoverImagePath, NumberOfPages, "
							+ "TOC, FileNameStr, DownloadDate, Isdownloaded, IsviewSample,EditionId,"
							+ "PublicationId,ProductID,Price,IssueType,Width,Height) " + "values" + "("
							+ "?, " + "?, "
							+ "'01/01/2010', " + "'dummy', " + "'0', "
							+ "'0', " + "'dummy', " + "'01/01/11', " + "0 ,"
							+ "'false'" + "," + "0" + " ," + "?"
							+ ", 'dummy', 'dummy', 'dummy', " + "0" + ", " + "0"
							+ " )", new Object[] { IssueTitle, IssueTitle, pubId });
				}
				c.close();

				// On success the progress dialog is removed here; on failure handler2 removes it.
				removeDialog(0);
				Intent intent = new Intent(tt, SylenexGridActivity.class);

				tt.startActivity(intent);
			} else {
				Message myMessage = new Message();
				myMessage.obj = "noIssue";
				handler2.sendMessage(myMessage);
			}

		} catch (Exception e) {
			CommonFunct.CatchLog(
					"error in Validate User - AddDummyDataToDatabase", e);
		}
	}

	// this function checks whether the test url is correct to server or not
	public int checkResponse(String pubId, String editionId) {
		try {
			String finalUrl;

			if (!isLocal) {
				// remote url with query string

				testParams = new ArrayList<NameValuePair>();

				// The remote base is the Type 1 ServerSetting path followed by a fixed query
				// string; getCombineUrl appends the testParams pairs after it.
				String tempUrl = getServerAddress(1)
						+ "?RequestForResourceType=PdfPageRangePlistZip&osid=2&"
						+ "ver="
						+ SylenexApplication.app_ver
						+ "&SylenexPublicationId="
						+ pubId;

				// The test account credentials come from static fields of main.
				AddParam("un", main.testLogin);
				AddParam("pw", main.testpassword);

				AddParam("cmd", "");
				AddParam("action", "");
				AddParam("uuid", SylenexApplication.UUID);
				AddParam("isfullpdf", "1");
				AddParam("withImage", "1");
				AddParam("applicationid", "");
				AddParam("SylenexPublicationId", pubId);
				AddParam("issuf", editionId);

				AddParam("cid", CommonFunctions.cid);

				finalUrl = tempUrl
						+ CommonFunctions.getCombineUrl(testParams);

			} else {
				// local url with query string
				String localUrl = getServerAddress(0);
				// For a local path P and edition E12 the request goes to P followed by
				// "E12__To__WithImageFullPDF.zip", so the stored path needs its own trailing
				// separator.
				finalUrl = localUrl + editionId
						+ "__To__WithImageFullPDF.zip";
			}

			try {
				URL url = new URL(finalUrl);
				// Open a HTTP connection to the URL
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				// Only the status line is wanted: the connection sends no body, and
				// getResponseCode waits for the server's reply before it is closed.
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.setDoInput(true);
				c.connect();
				int responseCode = c.getResponseCode();
				c.disconnect();
				return responseCode;
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	// get serverAddress from DB
	public String getServerAddress(int Type) {
		String Servername = null;
		SQLiteDatabase db = SylenexApplication.openDatabase();
		String rawSearchQuery = "select Path from ServerSetting where Type="
				+ Type;
		Cursor cr = db.rawQuery(rawSearchQuery, null);

		while (cr.moveToNext()) {
			Servername = cr.getString(0);
		}
		cr.close();
		return Servername;
	}

	/**
	 * Appends to testParams, which must already exist; checkResponse creates it first.
	 */
	public void AddParam(String name, String value) {
		testParams.add(new BasicNameValuePair(name, value));
	}

	// for log
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the menu resource that carries the log entry handled below.
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens LogTrace for the log item; the method returns false whether or not the item was
		// handled.
		if (item.getItemId() == R.id.log_id) {
			startActivity(new Intent(this, LogTrace.class));
		}
		return false;
	}

	/**
	 * Stores the name plainly and the password encrypted with SecretKey, then sets the statics,
	 * creates the issue database and registers the encrypted pair. AddPrimaryUsers parses
	 * CommonFunctions.cid as an integer; a non-numeric cid throws, and the exception is printed
	 * after the preferences were already committed.
	 */
	public void saveLoginDetails(String username, String password) {
		try {
			Editor editor = mPreferences.edit();
			editor.putString("UserName", username);
			editor.putString("PassWord", CommonFunctions.Encrypt(password, CommonFunctions.SecretKey));
			editor.commit();

			currentUserName = username;
			currentPass = password;

			ParseIssuePlists pip = new ParseIssuePlists(v);
			pip.createDatabase();

			CommonFunctions.checkAndAddUsers(CommonFunctions.Encrypt(
					currentUserName, CommonFunctions.SecretKey),
					CommonFunctions.Encrypt(currentPass,
							CommonFunctions.SecretKey));

			CommonFunctions.AddPrimaryUsers(Integer
					.parseInt(CommonFunctions.cid));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// * For Hiding keyboard
	public void hideKeyBoard() {
		// The current type must be read before TYPE_NULL overwrites it, since the touch listener
		// restores exactly this saved value.
		inputType = etxt_user.getInputType();
		etxt_user.setInputType(android.text.InputType.TYPE_NULL);
	}

	/*
	 * Sets the label and hint texts from the component_labels settings.
	 */
	public void setText(String[] textSettings) {

		// Index order is title, user label, user hint, password label, password hint, then the
		// buttons and texts up to buy at 14.
		title.setText(textSettings[0]);
		email_label.setText(textSettings[1]);
		etxt_user.setHint(textSettings[2]);
		pass_label.setText(textSettings[3]);

		etxt_pass.setHint(textSettings[4]);
		forgot.setText(textSettings[5]);
		submit.setText(textSettings[6]);
		digi_sub.setText(textSettings[7]);
		no_mem.setText(textSettings[8]);
		instruct_text.setText(textSettings[9]);
		viewSample.setText(textSettings[10]);
		freeMagBtn.setText(textSettings[11]);
		helpDesk.setText(textSettings[12]);
		instruct_text0.setText(textSettings[13]);
		buy.setText(textSettings[14]);
	}

	/**
	 * Labels and instruction texts use color; submit and buy use btnTextColor; the link-style
	 * buttons use forgotBtnTextColor. freeMagBtn and helpDesk keep their layout colours. An
	 * unparsable string makes parseColor throw, which stops the remaining assignments.
	 */
	public void setTextColor(String color, String btnTextColor,
			String forgotBtnTextColor) {
		try {
			title.setTextColor(Color.parseColor(color));
			email_label.setTextColor(Color.parseColor(color));
			pass_label.setTextColor(Color.parseColor(color));
			instruct_text.setTextColor(Color.parseColor(color));
			instruct_text0.setTextColor(Color.parseColor(color));

			submit.setTextColor(Color.parseColor(btnTextColor));
			digi_sub.setTextColor(Color.parseColor(forgotBtnTextColor));
			no_mem.setTextColor(Color.parseColor(forgotBtnTextColor));
			forgot.setTextColor(Color.parseColor(forgotBtnTextColor));
			buy.setTextColor(Color.parseColor(btnTextColor));
			viewSample.setTextColor(Color.parseColor(forgotBtnTextColor));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Sets the visibility of the labels from the component_visibility
	 * settings.
	 */
	public void setVisibility(String[] visibilitySetting) {

		// Each entry is parsed as a View visibility constant, such as 0 for VISIBLE or 8 for GONE;
		// indices 9 and 10 are not read because hideSampleBtn decides those two views.
		title.setVisibility(Integer.parseInt(visibilitySetting[0]));
		email_label.setVisibility(Integer.parseInt(visibilitySetting[1]));
		etxt_user.setVisibility(Integer.parseInt(visibilitySetting[2]));
		pass_label.setVisibility(Integer.parseInt(visibilitySetting[3]));
		etxt_pass.setVisibility(Integer.parseInt(visibilitySetting[4]));
		forgot.setVisibility(Integer.parseInt(visibilitySetting[5]));
		submit.setVisibility(Integer.parseInt(visibilitySetting[6]));
		digi_sub.setVisibility(Integer.parseInt(visibilitySetting[7]));
		no_mem.setVisibility(Integer.parseInt(visibilitySetting[8]));

		// / Checking whether hideSampleBtn is true or false.
		if (SylenexApplication.pubInfoHolder.hideSampleBtn.equals("true")) {
			instruct_text.setVisibility(RelativeLayout.GONE);
			viewSample.setVisibility(RelativeLayout.GONE);
		} else {
			instruct_text.setVisibility(RelativeLayout.VISIBLE);
			viewSample.setVisibility(RelativeLayout.VISIBLE);
		}

		freeMagBtn.setVisibility(Integer.parseInt(visibilitySetting[11]));
		helpDesk.setVisibility(Integer.parseInt(visibilitySetting[12]));
		instruct_text0.setVisibility(Integer.parseInt(visibilitySetting[13]));
		buy.setVisibility(Integer.parseInt(visibilitySetting[14]));

	}

	// * For setting Font Size device specific
	private void setFontSize() {
		int scale = getResources().getDisplayMetrics().densityDpi;
		// Low density gets fixed small sizes only. Medium, high, TV and any other density also
		// reposition the buttons, medium from the btn*_med arrays and the rest from the btn*_high
		// arrays. setVisibility must run first because the centring checks below read visibility.
		switch (scale) {

		case DisplayMetrics.DENSITY_LOW: {
			Log.i("device is", "low desity device");
			title.setTextSize(20);
			email_label.setTextSize(15);
			pass_label.setTextSize(15);
			etxt_user.setTextSize(13);
			etxt_pass.setTextSize(13);
			submit.setTextSize(10);
			forgot.setTextSize(10);
			digi_sub.setTextSize(10);
			no_mem.setTextSize(10);
			viewSample.setTextSize(10);
			freeMagBtn.setTextSize(10);
			helpDesk.setTextSize(10);
			buy.setTextSize(10);
		}
			break;
		case DisplayMetrics.DENSITY_MEDIUM: {
			Log.i("device is", "medium desity device");
			title.setTextSize(20);
			email_label.setTextSize(19);
			pass_label.setTextSize(19);
			etxt_user.setTextSize(15);
			etxt_pass.setTextSize(15);
			submit.setTextSize(18);
			forgot.setTextSize(18);
			digi_sub.setTextSize(18);
			no_mem.setTextSize(18);
			viewSample.setTextSize(18);
			freeMagBtn.setTextSize(18);
			instruct_text.setTextSize(20);
			helpDesk.setTextSize(18);
			instruct_text0.setTextSize(20);
			buy.setTextSize(18);

			String[] btn3_settings_med = getResources().getStringArray(
					R.array.btn3_med);
			String[] btn4_settings_med = getResources().getStringArray(
					R.array.btn4_med);
			String[] btn5_settings_med = getResources().getStringArray(
					R.array.btn5_med);
			String[] btn6_settings_med = getResources().getStringArray(
					R.array.btn6_med);
			String[] btn7_settings_med = getResources().getStringArray(
					R.array.btn7_med);
			String[] inst_settings_med = getResources().getStringArray(
					R.array.inst_med);

			// The digital subscription button sits left and the no-membership button right, both
			// below inner_relative1; if its partner is GONE, the second call centres the remaining
			// button.
			setButtons(btn3_settings_med, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_LEFT, digi_sub);
			// setButtons builds new LayoutParams each time, so this call fully replaces the
			// left-aligned placement set just above.
			if (no_mem.getVisibility() == RelativeLayout.GONE) {
				setButtons(btn3_settings_med, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						digi_sub);
			}

			setButtons(btn4_settings_med, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_RIGHT, no_mem);
			if (digi_sub.getVisibility() == RelativeLayout.GONE) {
				setButtons(btn4_settings_med, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						no_mem);
			}

			// Passing 0 as the second rule leaves the instruction text with only its BELOW rule.
			setTextView(inst_settings_med, RelativeLayout.BELOW,
					R.id.inner_relative2, 0, instruct_text);

			// The sample, free-magazine and help-desk buttons are chained vertically, each below
			// the previous view: inst, then btn5, then btn6.
			setButtons(btn5_settings_med, RelativeLayout.BELOW, R.id.inst,
					RelativeLayout.CENTER_IN_PARENT, viewSample);
			setButtons(btn6_settings_med, RelativeLayout.BELOW, R.id.btn5,
					RelativeLayout.CENTER_IN_PARENT, freeMagBtn);
			setButtons(btn7_settings_med, RelativeLayout.BELOW, R.id.btn6,
					RelativeLayout.CENTER_IN_PARENT, helpDesk);

			// Below 7 inches every earlier placement is replaced with one centred column: the
			// no-membership button moves below btn3 rather than beside it, and the edit-text fonts
			// shrink to 12.
			if (CommonFunct.calculateTabletDiagonal() < 7) {
				etxt_user.setTextSize(12);
				etxt_pass.setTextSize(12);
				setButtons(btn3_settings_med, RelativeLayout.BELOW,
						R.id.inner_relative1,
						RelativeLayout.CENTER_HORIZONTAL, digi_sub);
				setButtons(btn4_settings_med, RelativeLayout.BELOW,
						R.id.btn3, RelativeLayout.CENTER_HORIZONTAL, no_mem);

				setTextView(inst_settings_med, RelativeLayout.BELOW,
						R.id.inner_relative2,
						RelativeLayout.CENTER_HORIZONTAL, instruct_text);

				setButtons(btn5_settings_med, RelativeLayout.BELOW, R.id.inst,
						RelativeLayout.CENTER_HORIZONTAL, viewSample);
				setButtons(btn6_settings_med, RelativeLayout.BELOW, R.id.btn5,
						RelativeLayout.CENTER_HORIZONTAL, freeMagBtn);
				setButtons(btn7_settings_med, RelativeLayout.BELOW, R.id.btn6,
						RelativeLayout.CENTER_HORIZONTAL, helpDesk);
			}

		}
			break;
		case DisplayMetrics.DENSITY_HIGH: {
			Log.i("device is", "high desity device");
			// High density reads one font size from login_text_font for the title and both labels;
			// other views keep their layout sizes.
			int font_size = Integer.parseInt(getResources().getString(
					R.string.login_text_font));
			title.setTextSize(font_size);
			email_label.setTextSize(font_size);
			pass_label.setTextSize(font_size);

			String[] btn3_settings_high = getResources().getStringArray(
					R.array.btn3_high);
			String[] btn4_settings_high = getResources().getStringArray(
					R.array.btn4_high);
			String[] btn5_settings_high = getResources().getStringArray(
					R.array.btn5_high);
			String[] btn6_settings_high = getResources().getStringArray(
					R.array.btn6_high);
			String[] btn7_settings_high = getResources().getStringArray(
					R.array.btn7_high);
			String[] inst_settings_high = getResources().getStringArray(
					R.array.inst_high);

			setButtons(btn3_settings_high, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_LEFT, digi_sub);
			Log.i("visibility=" + no_mem.getVisibility()
					+ " RelativeLayout.GONE=" + RelativeLayout.GONE, "");
			if (no_mem.getVisibility() == RelativeLayout.GONE) {
				Log.i("validate user", "786");
				setButtons(btn3_settings_high, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						digi_sub);
			}
			setButtons(btn4_settings_high, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_RIGHT, no_mem);
			if (digi_sub.getVisibility() == RelativeLayout.GONE) {
				setButtons(btn4_settings_high, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						no_mem);
			}

			setTextView(inst_settings_high, RelativeLayout.BELOW,
					R.id.inner_relative2, 0, instruct_text);

			setButtons(btn5_settings_high, RelativeLayout.BELOW, R.id.inst,
					RelativeLayout.CENTER_IN_PARENT, viewSample);
			setButtons(btn6_settings_high, RelativeLayout.BELOW, R.id.btn5,
					RelativeLayout.CENTER_IN_PARENT, freeMagBtn);
			setButtons(btn7_settings_high, RelativeLayout.BELOW, R.id.btn6,
					RelativeLayout.CENTER_IN_PARENT, helpDesk);

			if (CommonFunct.calculateTabletDiagonal() < 7) {
				etxt_user.setTextSize(12);
				etxt_pass.setTextSize(12);

				setButtons(btn3_settings_high, RelativeLayout.BELOW,
						R.id.inner_relative1,
						RelativeLayout.CENTER_HORIZONTAL, digi_sub);
				setButtons(btn4_settings_high, RelativeLayout.BELOW, R.id.btn3,
						RelativeLayout.CENTER_HORIZONTAL, no_mem);

				setTextView(inst_settings_high, RelativeLayout.BELOW,
						R.id.inner_relative2,
						RelativeLayout.CENTER_HORIZONTAL, instruct_text);

				setButtons(btn5_settings_high, RelativeLayout.BELOW, R.id.inst,
						RelativeLayout.CENTER_HORIZONTAL, viewSample);
				setButtons(btn6_settings_high, RelativeLayout.BELOW, R.id.btn5,
						RelativeLayout.CENTER_HORIZONTAL, freeMagBtn);
				setButtons(btn7_settings_high, RelativeLayout.BELOW, R.id.btn6,
						RelativeLayout.CENTER_HORIZONTAL, helpDesk);
			}

		}
			break;
		// TV density and the default branch reuse the high-density arrays, so their placement
		// matches the high case apart from font sizes.
		case DisplayMetrics.DENSITY_TV: {
			Log.i("device is", "Nexus 7");
			String[] btn3_settings_tv = getResources().getStringArray(
					R.array.btn3_high);
			String[] btn4_settings_tv = getResources().getStringArray(
					R.array.btn4_high);
			String[] btn5_settings_tv = getResources().getStringArray(
					R.array.btn5_high);
			String[] btn6_settings_tv = getResources().getStringArray(
					R.array.btn6_high);
			String[] btn7_settings_tv = getResources().getStringArray(
					R.array.btn7_high);
			String[] inst_settings_tv = getResources().getStringArray(
					R.array.inst_high);

			setButtons(btn3_settings_tv, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_LEFT, digi_sub);
			if (no_mem.getVisibility() == RelativeLayout.GONE) {
				setButtons(btn3_settings_tv, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						digi_sub);
			}
			setButtons(btn4_settings_tv, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_RIGHT, no_mem);
			if (digi_sub.getVisibility() == RelativeLayout.GONE) {
				setButtons(btn4_settings_tv, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						no_mem);
			}

			setTextView(inst_settings_tv, RelativeLayout.BELOW,
					R.id.inner_relative2, 0, instruct_text);

			setButtons(btn5_settings_tv, RelativeLayout.BELOW, R.id.inst,
					RelativeLayout.CENTER_IN_PARENT, viewSample);
			setButtons(btn6_settings_tv, RelativeLayout.BELOW, R.id.btn5,
					RelativeLayout.CENTER_IN_PARENT, freeMagBtn);
			setButtons(btn7_settings_tv, RelativeLayout.BELOW, R.id.btn6,
					RelativeLayout.CENTER_IN_PARENT, helpDesk);

			if (CommonFunct.calculateTabletDiagonal() < 7) {
				etxt_user.setTextSize(12);
				etxt_pass.setTextSize(12);

				setButtons(btn3_settings_tv, RelativeLayout.BELOW,
						R.id.inner_relative1,
						RelativeLayout.CENTER_HORIZONTAL, digi_sub);
				setButtons(btn4_settings_tv, RelativeLayout.BELOW, R.id.btn3,
						RelativeLayout.CENTER_HORIZONTAL, no_mem);

				setTextView(inst_settings_tv, RelativeLayout.BELOW,
						R.id.inner_relative2,
						RelativeLayout.CENTER_HORIZONTAL, instruct_text);

				setButtons(btn5_settings_tv, RelativeLayout.BELOW, R.id.inst,
						RelativeLayout.CENTER_HORIZONTAL, viewSample);
				setButtons(btn6_settings_tv, RelativeLayout.BELOW, R.id.btn5,
						RelativeLayout.CENTER_HORIZONTAL, freeMagBtn);
				setButtons(btn7_settings_tv, RelativeLayout.BELOW, R.id.btn6,
						RelativeLayout.CENTER_HORIZONTAL, helpDesk);
			}

		}
			break;

		default: {
			Log.i("device is", "default");
			String[] btn3_settings_default = getResources().getStringArray(
					R.array.btn3_high);
			String[] btn4_settings_default = getResources().getStringArray(
					R.array.btn4_high);
			String[] btn5_settings_default = getResources().getStringArray(
					R.array.btn5_high);
			String[] btn6_settings_default = getResources().getStringArray(
					R.array.btn6_high);
			String[] btn7_settings_default = getResources().getStringArray(
					R.array.btn7_high);
			String[] inst_settings_default = getResources().getStringArray(
					R.array.inst_high);

			setButtons(btn3_settings_default, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_LEFT, digi_sub);
			if (no_mem.getVisibility() == RelativeLayout.GONE) {
				setButtons(btn3_settings_default, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						digi_sub);
			}

			setButtons(btn4_settings_default, RelativeLayout.BELOW,
					R.id.inner_relative1, RelativeLayout.ALIGN_PARENT_RIGHT, no_mem);
			if (digi_sub.getVisibility() == RelativeLayout.GONE) {
				setButtons(btn4_settings_default, RelativeLayout.BELOW,
						R.id.inner_relative1, RelativeLayout.CENTER_HORIZONTAL,
						no_mem);
			}

			setTextView(inst_settings_default, RelativeLayout.BELOW,
					R.id.inner_relative2, 0, instruct_text);

			setButtons(btn5_settings_default, RelativeLayout.BELOW, R.id.inst,
					RelativeLayout.CENTER_IN_PARENT, viewSample);
			setButtons(btn6_settings_default, RelativeLayout.BELOW, R.id.btn5,
					RelativeLayout.CENTER_IN_PARENT, freeMagBtn);
			setButtons(btn7_settings_default, RelativeLayout.BELOW, R.id.btn6,
					RelativeLayout.CENTER_IN_PARENT, helpDesk);

			if (CommonFunct.calculateTabletDiagonal() < 7) {
				etxt_user.setTextSize(12);
				etxt_pass.setTextSize(12);

				setButtons(btn3_settings_default, RelativeLayout.BELOW,
						R.id.inner_relative1,
						RelativeLayout.CENTER_HORIZONTAL, digi_sub);
				setButtons(btn4_settings_default, RelativeLayout.BELOW,
						R.id.btn3, RelativeLayout.CENTER_HORIZONTAL, no_mem);

				setTextView(inst_settings_default, RelativeLayout.BELOW,
						R.id.inner_relative2,
						RelativeLayout.CENTER_HORIZONTAL, instruct_text);

				setButtons(btn5_settings_default, RelativeLayout.BELOW,
						R.id.inst, RelativeLayout.CENTER_HORIZONTAL,
						viewSample);
				setButtons(btn6_settings_default, RelativeLayout.BELOW,
						R.id.btn5, RelativeLayout.CENTER_HORIZONTAL, freeMagBtn);
				setButtons(btn7_settings_default, RelativeLayout.BELOW,
						R.id.btn6, RelativeLayout.CENTER_HORIZONTAL, helpDesk);
			}

		}
		}
	}

	private void setTableWidth() {

		// Short landscape screens get a wider panel: a shorter side of 600 gives 480 plus 100, so
		// 580.
		if ((mimScreenSize <= 600) && (orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			tableWidth = tableWidth + 100;
		}

	}

	/**
	 * Only the first entry of button_settings is read. WRAP_CONTENT is -2, so "-2" keeps a
	 * wrapping width; any other value is replaced by 60 percent of tableWidth on screens under 7
	 * inches, else 40 percent. With tableWidth 640 that is 384 or 256.
	 */
	private void setButtons(String[] button_settings, int rule1, int id,
			int rule2, Button btn) {

		int buttonWidth = Integer.parseInt(button_settings[0]);
		    
		if ( buttonWidth != LayoutParams.WRAP_CONTENT ){
			if(CommonFunct.calculateTabletDiagonal() < 7){
				buttonWidth = (int) (tableWidth * 0.60);
			} else {
				buttonWidth = (int) (tableWidth * 0.40);
			}
		}			
		
		// The top gap is 5 percent of tableWidth, so 640 gives 32 pixels.
		int topMargin =  (int) (tableWidth * 0.05);
		
		// On short landscape screens fixed-width buttons gain 50 pixels, so 256 becomes 306;
		// wrapping buttons are left as they are.
		if((mimScreenSize <= 600) && (orientation == Configuration.ORIENTATION_LANDSCAPE) ){
			if(buttonWidth != LayoutParams.WRAP_CONTENT ) {
				buttonWidth += 50;
			}
		}

		LayoutParams btn_params = new LayoutParams(buttonWidth,
				LayoutParams.WRAP_CONTENT);
		btn_params.setMargins(0, topMargin, 0, 0);
		btn_params.addRule(rule1, id);
		// rule2 is a verb-only rule such as ALIGN_PARENT_LEFT or CENTER_HORIZONTAL, added without
		// an anchor.
		btn_params.addRule(rule2);
		btn.setLayoutParams(btn_params);

	}


	/**
	 * Unlike setButtons, the width is taken straight from button_settings[0] with no scaling; the
	 * top gap is the same 5 percent of tableWidth.
	 */
	private void setTextView(String[] button_settings, int rule1, int id,
			int rule2, TextView txt) {

		int topMargin =  (int) (tableWidth * 0.05);
		
		LayoutParams txt_params = new LayoutParams(
				Integer.parseInt(button_settings[0]),LayoutParams.WRAP_CONTENT);
		
		txt_params.setMargins(0, topMargin, 0, 0);		
		txt_params.addRule(rule1, id);
		// 0 is the value of RelativeLayout.LEFT_OF, so addRule(0) would add a rule; callers pass 0
		// to mean no second rule.
		if (rule2 != 0) {
			txt_params.addRule(rule2);
		}
		txt.setLayoutParams(txt_params);

	}
	
	

	/**
	 * The title's top margin scales with the shorter side: 40 percent in portrait plus 100 on
	 * screens under 7 inches, 25 percent in landscape. A 720 pixel phone in portrait gets 288 plus
	 * 100, so 388.
	 */
	private void setTitlemargin(LayoutParams title_params, TextView title) {
		Log.i("mimScreenSize=" + mimScreenSize, "test345");	
		int portraitMargin = (int) (mimScreenSize * 0.40);
		int landscapeMargin = (int) (mimScreenSize * 0.25);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            
			if(CommonFunct.calculateTabletDiagonal() < 7){
				portraitMargin +=100;
			}
			title_params.setMargins(0, portraitMargin, 0, 10);
			title.setPadding(10, 0, 10, 0);
		} else {
			
			title_params.setMargins(0, landscapeMargin, 0, 10);
			title.setPadding(10, 0, 10, 0);
		}

	}



	/**
	 * Only id 0 builds a dialog; it is cancelable, so the user can dismiss the spinner while a
	 * worker is still running. The reference is also kept in the dialog field.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog;

		switch (id) {
		case 0:
			dialog = new ProgressDialog(this);
			dialog.setMessage("Please wait while Login...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			this.dialog = dialog;
			return dialog;
		default:
			return null;
		}// switch
	}

	private void removeSampleLibrary() {
	}

	/**
	 * Builds the CheckLogin request from the current field contents and application ids;
	 * updatereqId runs on every build. It also keeps a pretty-printed copy in content, and a
	 * JSONException leaves the object partly filled.
	 */
	public JSONObject createJSONForLogin() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("qmagspublicationid", "" + SylenexApplication.pub_id);
			jsonObject.put("RequestForResourceType", "CheckUser");
			jsonObject.put("pw", "" + etxt_pass.getText().toString());
			jsonObject.put("action", "Login");
			jsonObject.put("osid", "" + SylenexApplication.devid);
			jsonObject.put("appid", "" + SylenexApplication.appID);
			jsonObject.put("oid", "" + SylenexApplication.UUID);
			jsonObject.put("un", "" + etxt_user.getText().toString());
			jsonObject.put("ver", "" + SylenexApplication.app_ver);
			jsonObject.put("cmd", "CheckLogin");
			jsonObject.put("rqid", "" + CommonFunctions.updatereqId());
			jsonObject.put("publication_id", "" + SylenexApplication.pub_id);
			jsonObject.put("cid", CommonFunctions.cid);
			jsonObject.put("ut", "0");

			content = jsonObject.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Runs on worker thread t. The JSON request is encrypted into one form field "content" and
	 * posted to login_Url. The reply is read line by line, decrypted and parsed, and must carry
	 * response, ut and cid, or getString throws and the general catch posts "Exception". A
	 * response of "1" stores the credentials and posts SUCCESS to handler; anything else posts
	 * FAILED.
	 */
	public void tryLogin() {
		final String username = etxt_user.getText().toString();
		final String password = etxt_pass.getText().toString();
		param1 = new ArrayList<NameValuePair>();
		JSONObject object = new JSONObject();
		object = createJSONForLogin();
		try {
			enc = CommonFunctions.Encrypt(object.toString(),
					CommonFunctions.SecretKey);
			AddParam("content", enc, param1);
			HttpClient httpclient = new DefaultHttpClient();
			URI uri = URI.create(SylenexConfig.login_Url);
			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(param1));

			HttpResponse response = httpclient.execute(httppost);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			// Every line, the last included, gets the platform line separator appended before the
			// whole body is decrypted.
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			String res = CommonFunctions.Decrypt(sb.toString().toString(),
					CommonFunctions.SecretKey);
			Log.i("res=", "res=" + res);
			JSONObject userObject = new JSONObject(res);
			String responseCode = userObject.getString("response");
			String ut = userObject.getString("ut");
			String cid = userObject.getString("cid");
			CommonFunctions.cid = userObject.getString("cid");
			Editor editor = mPreferences.edit();
			editor.putString("response", responseCode);
			editor.putString("ut", ut);
			editor.putString("cid", cid);
			editor.commit();

			// Re-reads the same "CurrentUser" file; the editor from the earlier instance still
			// commits to that file, so the credentials below land beside response, ut and cid.
			mPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);
			String res_val = mPreferences.getString("response", "");

			if (res_val.equals("1")) {
				editor.putString("UserName", username);
				editor.putString("PassWord", CommonFunctions.Encrypt(password, CommonFunctions.SecretKey));
				editor.putString("addAccount", "false");
				editor.commit();

				currentUserName = username;
				currentPass = password;

				ParseIssuePlists pip = new ParseIssuePlists(v);
				pip.createDatabase();

				CommonFunctions.checkAndAddUsers(CommonFunctions.Encrypt(
						username, CommonFunctions.SecretKey),
						CommonFunctions.Encrypt(password,
								CommonFunctions.SecretKey));

				// cid was just refreshed from the server reply; a non-numeric value throws and
				// goes to the general catch, which reports "Exception" although the credentials
				// were already committed.
				CommonFunctions.AddPrimaryUsers(Integer
						.parseInt(CommonFunctions.cid));

				Message myMessage = new Message();
				myMessage.obj = "SUCCESS";
				handler.sendMessage(myMessage);
			} else {
				Message myMessage = new Message();
				myMessage.obj = "FAILED";
				handler.sendMessage(myMessage);

				// On failure the worker removes the progress dialog itself; on success handler
				// removes it before leaving the screen.
				removeDialog(0);
			}
		}

		catch (UnknownHostException ue) {
			ue.printStackTrace();
			Message myMessage = new Message();
			myMessage.obj = "UnknownHostException";
			handler.sendMessage(myMessage);
			removeDialog(0);
			CommonFunct.CatchLog("ValidateUser - with error=", ue);
		} catch (SocketException se) {
			se.printStackTrace();
			Message myMessage = new Message();
			myMessage.obj = "SocketException";
			handler.sendMessage(myMessage);
			removeDialog(0);
			CommonFunct.CatchLog("ValidateUser - with error=", se);
		} catch (Exception e) {
			e.printStackTrace();
			Message myMessage = new Message();
			myMessage.obj = "Exception";
			handler.sendMessage(myMessage);
			removeDialog(0);
			CommonFunct.CatchLog("ValidateUser - with error=", e);
		}
	}

	/**
	 * Splits on "&" and then on "=", keeping the parts before and after the first "="; "a=1&b=2"
	 * gives {a=1, b=2}. A pair without "=" throws ArrayIndexOutOfBoundsException, a repeated name
	 * keeps its last value, and for "a=b=c" the value is "b".
	 */
	public static Map<String, String> getQueryMap(String query) {
		String[] params = query.split("&");
		Map<String, String> map = new HashMap<String, String>();
		for (String param : params) {
			String name = param.split("=")[0];
			String value = param.split("=")[1];
			map.put(name, value);
		}
		return map;
	}

	/**
	 * Builds the ResetPwd request with the typed user name; pw, uuid and mid are sent empty. A
	 * JSONException leaves the object partly filled.
	 */
	public JSONObject createJSONForforgotPassword() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("qmagspublicationid", SylenexApplication.pub_id);
			jsonObject.put("RequestForResourceType", "ResetPassword");
			jsonObject.put("cmd", "ResetPwd");
			jsonObject.put("un", "" + etxt_user.getText().toString());
			jsonObject.put("pw", "");
			jsonObject.put("action", "Login");
			jsonObject.put("uuid", "");
			jsonObject.put("mid", "");
			jsonObject.put("osid", "" + SylenexApplication.devid);
			jsonObject.put("appid", "" + SylenexApplication.appID);
			jsonObject.put("oid", "" + SylenexApplication.UUID);
			jsonObject.put("ver", "" + SylenexApplication.app_ver);
			jsonObject.put("rqid", "" + CommonFunctions.updatereqId());
			jsonObject.put("publication_id", "" + SylenexApplication.pub_id);
			jsonObject.put("ut", "0");
			jsonObject.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Runs on worker thread t1 and uses the same encrypted "content" post as tryLogin, but against
	 * resetPassword_Url. A response of "1" posts correctUserName to handler1, any other value
	 * posts forgotAll, and any exception, including a missing "response" key, posts error.
	 */
	public void forgotPassword() {
		final String username = etxt_user.getText().toString();
		final String password = etxt_pass.getText().toString();
		DefaultHttpClient httpclient = new DefaultHttpClient();
		params = new ArrayList<NameValuePair>();
		try {
			JSONObject object = new JSONObject();
			object = createJSONForforgotPassword();
			enc = CommonFunctions.Encrypt(object.toString(),
					CommonFunctions.SecretKey);
			AddParam("content", enc, params);
			HttpClient httpclient1 = new DefaultHttpClient();
			URI uri = URI.create(SylenexConfig.resetPassword_Url);
			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpclient1.execute(httppost);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			String res = CommonFunctions.Decrypt(sb.toString().toString(),
					CommonFunctions.SecretKey);
			JSONObject userObject = new JSONObject(res);
			String responseCode = userObject.getString("response");
			if (responseCode.equals("1")) {
				Message myMessage = new Message();
				myMessage.obj = "correctUserName";
				handler1.sendMessage(myMessage);
			} else {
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
	}

	/**
	 * Handles tryLogin's tokens on the UI thread. SUCCESS leaves for sucessfulLoginPage with
	 * newInstallation fixed at "1", unlike the Flag.txt check in onCreate. Each failure token
	 * shows an alert, and both network exceptions share one message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String loginmsg = (String) msg.obj;
			if (loginmsg.equals("SUCCESS")) {

				removeDialog(0);

				CommonFunct.CatchLog(
						"Step 1 - ValidateUser.java: Sucessful Login", null);
				// Checks CommonFunctions.isSampleIssue() before removeSampleLibrary() is called.
				if (CommonFunctions.isSampleIssue()) {
					removeSampleLibrary();
				}

				Intent intent = new Intent(getApplicationContext(),
						sucessfulLoginPage.class);
				intent.putExtra("newInstallation", "1");
				startActivity(intent);
				finish();

			} else if (loginmsg.equals("FAILED")) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(v);
				alertbox.setMessage("Invalid UserName or Password."
						+ "\n" + "Please try with correct username and password.");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				AlertDialog alert = alertbox.create();
				alert.show();

			} else if (loginmsg.equals("UnknownHostException")) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(v);
				alertbox.setMessage("internet connection lost. please Check wifi settings.");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				AlertDialog alert = alertbox.create();
				alert.show();
			} else if (loginmsg.equals("SocketException")) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(v);
				alertbox.setMessage("internet connection lost. please Check wifi settings.");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				AlertDialog alert = alertbox.create();
				alert.show();
			} else if (loginmsg.equals("Exception")) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(v);
				alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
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
	 * Handles forgotPassword's tokens. Only correctUserName removes the dialog here, because the
	 * worker already removed it for the other two; that case also logs a ForgetPassword event with
	 * the typed user name.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			String loginmsg = (String) msg.obj;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(v);
			if (loginmsg.equals("correctUserName")) {
				removeDialog(0);
				alertbox.setMessage("Your password reset link has been sent to your email id.");
				MyAnalytics.onEvent(tt, 1, "UserAccount", "ForgetPassword", "EditLoginView",
						"UserName", etxt_user.getText().toString());
			} else if (loginmsg.equals("forgotAll")) {
				alertbox.setMessage("Invalid UserName."
						+ "\n" + "Please try with correct username.");
			} else if (loginmsg.equals("error")) {
				alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
			}
			alertbox.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			AlertDialog alert = alertbox.create();
			alert.show();
		}
	};

	/**
	 * Either stored key is enough, so a saved user name without a password still counts as logged
	 * in and skips the login form.
	 */
	private final boolean checkLoginInfo() {

		boolean username_set = mPreferences.contains("UserName");
		boolean password_set = mPreferences.contains("PassWord");

		if ((username_set || password_set)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Appends to the list passed in, unlike the two-argument form that writes to testParams.
	 */
	public void AddParam(String name, String value,
			ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Bound to R.id.skip in onCreate.
	 */
	public Button skip_btn;

}
