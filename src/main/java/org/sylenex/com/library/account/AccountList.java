/*
 * Builds the account pop-up for the shelf screen and handles taps on its rows. The constructor and
 * createAccountList must run before any tap. getAccounts fills the shared static data vector from
 * the local User table, and createAccountList lays out a framed ListView over it. onItemClick
 * sends each row to adding an account, changing a password, or a two-step primary-account change.
 * That change posts an encrypted JSON request from a worker thread in tryChangePrimaryAccount. The
 * result comes back to the UI thread as a string message to handler, which reopens the list or
 * shows an alert.
 */
package org.sylenex.com.library.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wbtech.ums.MyAnalytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Vector;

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
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.core.ParseIssuePlists;

public class AccountList implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener
{
	public SylenexGridActivity mShelvesActivity;
	public static AccountAdapter adapter;
	public static EditText ed;
	public static String searchText,u_name,u_pass;
	public static boolean download= true;
	public static int downloads = 0;
	/**
	 * Rows behind the adapter; getAccounts clears and refills this same vector rather than
	 * replacing it.
	 */
	public static Vector<AccountHolder> data;
	public static SylenexApplication app;
	public static boolean IsSearchPage = false;
	public static int[] consumerIds = new int[100];	
	public static boolean deletedIssueSearch;
	ListView accountList;
	CommonFunctions CommonFunct;
	String prevSearchText;
	ParseIssuePlists pip;
	/**
	 * Set between tapping Change Primary Account and picking the new primary. While set,
	 * getAccounts leaves out the two action rows, and the next tap on an account runs the server
	 * change instead of opening password change.
	 */
	boolean ChangePrimaryFlag=false;
	/**
	 * Takes the application and its saved search text and clears the deleted-issue search marker;
	 * no view exists until createAccountList runs.
	 */
	public  AccountList(SylenexGridActivity sh)
	{
		mShelvesActivity = sh;
		app = (SylenexApplication)mShelvesActivity.getApplicationContext();
		data = new Vector<AccountHolder>();
		searchText = app.getSearchInfo().searchText;
		deletedIssueSearch = false;
		CommonFunct = new CommonFunctions(sh);
		pip = new ParseIssuePlists(mShelvesActivity);
	}

	TextView title;
	/**
	 * Views are tied together by fixed ids: header 16, title frame 2014 holding title 2013, list
	 * 18. The BELOW rules name these numbers, so changing one id means changing every rule that
	 * uses it.
	 */
	public void createAccountList(RelativeLayout accountlayout2)
	{	
		try{
		 
		// Rows are loaded before the adapter is built, so the list opens already filled.
		getAccounts();

		RelativeLayout.LayoutParams accountlayout2_params = new RelativeLayout.LayoutParams(SylenexGridActivity.popupWidth, LayoutParams.WRAP_CONTENT);
		accountlayout2_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		//if tablet size < 7inch.
		if(CommonFunct.calculateTabletDiagonal()<7)
		{
			accountlayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}

		accountlayout2.setLayoutParams(accountlayout2_params);

		RelativeLayout accountlayout3 = new RelativeLayout(mShelvesActivity);
		RelativeLayout.LayoutParams accountlayout3_params = new RelativeLayout.LayoutParams(SylenexGridActivity.popupWidth, LayoutParams.WRAP_CONTENT);
		accountlayout3_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		accountlayout3.setLayoutParams(accountlayout3_params);
		accountlayout2.addView(accountlayout3, accountlayout3_params);
		accountlayout3.setBackgroundResource(R.drawable.rounded_gray_shape);

		ImageView header = new ImageView(mShelvesActivity);
		RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);  
		header_params.addRule(RelativeLayout.BELOW ,15);
		header_params.setMargins(0,0,0,0);
		header.setLayoutParams(header_params);
		header.setBackgroundResource(R.drawable.quickaction_top_frame);
		accountlayout3.addView(header,header_params);
		// The body frame and both side strips sit BELOW this id; it can be set after addView
		// because rules resolve at layout time.
		header.setId(16);
		header.setOnClickListener(null);


		RelativeLayout accountlayout4 = new RelativeLayout(mShelvesActivity);
		RelativeLayout.LayoutParams accountlayout4_params = new RelativeLayout.LayoutParams(SylenexGridActivity.popupWidth, LayoutParams.WRAP_CONTENT);
		accountlayout4_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		accountlayout4_params.addRule(RelativeLayout.BELOW,16);
		accountlayout4.setLayoutParams(accountlayout4_params);
		accountlayout3.addView(accountlayout4, accountlayout4_params);
		accountlayout4.setBackgroundColor(Color.WHITE);


		RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		title = new TextView(mShelvesActivity);
		title.setLayoutParams(title_params);
		title.setTextSize(setFontSize());
		title.setTextColor(Color.BLACK);
		title.setOnClickListener(null);
		title.setPadding(20, 10, 0, 10);
		title.setText("Account");
		title.setId(2013);
		accountlayout4.addView(title,title_params);
		accountlayout4.setId(2014);


		RelativeLayout.LayoutParams search_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, SylenexGridActivity.popupHeight-56);
		search_params.setMargins(5,10,10,10);
		search_params.addRule(RelativeLayout.BELOW ,accountlayout4.getId());

		accountList = new ListView(mShelvesActivity);
		accountList.setLayoutParams(search_params);
		accountList.setPadding(10, 0, 0, 0);
		accountList.setCacheColorHint(Color.WHITE);
		accountList.setBackgroundColor(Color.parseColor("#CFCFCF"));
		// setDivider(null) resets the divider height to zero, so the 5-pixel height must be set
		// after it; the rows then keep 5-pixel gaps showing the gray list background.
		accountList.setDivider(null);
		accountList.setDividerHeight(5);


		adapter = new AccountAdapter(mShelvesActivity,AccountList.data);
		accountList.setAdapter(adapter);


		accountlayout3.addView(accountList, search_params);
		accountList.setId(18);


	
		ImageView left_line = new ImageView(mShelvesActivity);
		RelativeLayout.LayoutParams left_params = new RelativeLayout.LayoutParams(6, SylenexGridActivity.popupHeight + 15);  
		left_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		left_params.addRule(RelativeLayout.BELOW ,16);
		left_params.setMargins(0,0,0,0);
		left_line.setLayoutParams(left_params);
		left_line.setBackgroundColor(Color.WHITE);
		accountlayout3.addView(left_line, left_params);
	
		ImageView right_line = new ImageView(mShelvesActivity);
		RelativeLayout.LayoutParams right_params = new RelativeLayout.LayoutParams(6, SylenexGridActivity.popupHeight + 15);  
		right_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		right_params.addRule(RelativeLayout.BELOW , 16);	
		right_params.setMargins(0,0,0,0);
		right_line.setLayoutParams(right_params);
		right_line.setBackgroundColor(Color.WHITE);
		accountlayout3.addView(right_line, right_params);
	
		ImageView footer = new ImageView(mShelvesActivity);
		RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);  
		footer_params.addRule(RelativeLayout.BELOW , 18);
		footer_params.setMargins(0,0,0,0);
		footer.setLayoutParams(footer_params);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		footer.setOnClickListener(null);
		accountlayout3.addView(footer,footer_params);
		
		accountList.setOnItemClickListener(this);

		}catch(Exception e)
		{
			e.printStackTrace();
			CommonFunct.CatchLog("OuteraccountList -  error in  createaccountList ", e);
		}
	}
	
	/**
	 * Rebuilds data from the User table with the primary first. The LEFT JOIN gives non-primary
	 * users a null PrimaryAccount.ConsumerID, and SQLite sorts nulls lowest, so DESC puts the
	 * matched row at the top.
	 */
	private void getAccounts()
	{
		SQLiteDatabase db = SylenexApplication.openDatabase();
		String q = "SELECT  User.UserName,User.ConsumerID FROM User  LEFT JOIN PrimaryAccount on PrimaryAccount.ConsumerID=User.ConsumerID order by  PrimaryAccount.ConsumerID desc";
		Cursor c = db.rawQuery(q, null);
		AccountHolder ac;
		// cnt counts user rows; it picks the first row's name and decides whether the
		// change-primary row is offered.
		int cnt=0;
		data.removeAllElements();
		while(c.moveToNext())
		{
			// Reset on each pass so that a row whose decryption throws is added as null instead of
			// repeating the previous holder.
			ac = null;
			try 
			{
				// Names are stored encrypted and decrypted with the shared key; detail text stays
				// empty and the ConsumerID is kept for later lookups.
				ac = new AccountHolder(CommonFunctions.Decrypt(c.getString(0), CommonFunctions.SecretKey),"",c.getInt(1));
				if (cnt == 0) u_name = ac.u_name; // the primary account comes first
				Log.i("ConsumerID", "ConsumerID=="+c.getInt(1));
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			data.add(ac);
			cnt++;
		}
		
		// Action rows go after the users and carry ConsumerID 0, e.g. two users give four rows:
		// primary, other, ADD Account, Change Primary Account; one user gives two. In
		// change-primary mode only the users are listed, so any tap picks an account.
		if(!ChangePrimaryFlag)
		{
			//Add Default adapter ADD Account and Change Primary Account in Account pop up list
			data.add(new AccountHolder("ADD Account" ,"",0));
			if(cnt >= 2)//Change Primary Account item add in Account pop up list if cnt >= 2
			{
				data.add(new AccountHolder("Change Primary Account" ,"",0));	
			}
		}
		
		c.close();
		SylenexApplication.closeDatabase(db);
	}

	/**
	 * Picks the title size in sp from the screen density: 18 for low, medium and TV density, and
	 * 15 for high and any other value.
	 */
	public int setFontSize()
	{
		int fontSize=0;
		DisplayMetrics metrics = mShelvesActivity.getResources().getDisplayMetrics();

		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			fontSize = 18;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			fontSize = 15;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			fontSize = 18;
			break;
		case DisplayMetrics.DENSITY_TV:
			fontSize = 18;
			break;
		default:
			fontSize = 15;
			break;
		}
		return fontSize;
	}


	private ArrayList<NameValuePair> param1;

	/**
	 * The row kind is decided by its text through contains, and that check comes before the
	 * change-primary flag, so the two action rows work in either mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		try
		{
		AccountHolder ac = data.get(pos);
		// The popup is torn down and the year control hidden on every tap, before the chosen
		// action runs.
		SylenexGridActivity.removeAllViews();
		SylenexGridActivity.year.setVisibility(View.GONE);
		String u_name = ac.u_name;
		
		if (u_name.contains("ADD Account"))
		{
			Intent i = new Intent(mShelvesActivity, AddAccountActivity.class);
			mShelvesActivity.startActivity(i);
		}
		else if (u_name.contains("Change Primary Account")) 
		{
			// Starts change-primary mode: the list is emptied and reopened with the flag set, so
			// the next load shows users only.
			ChangePrimaryFlag=true;
			data.removeAllElements();
			adapter.notifyDataSetChanged();
			SylenexGridActivity.callAccountList(1);
		}
		else if(ChangePrimaryFlag)
		{
				// Second step: the flag is cleared first so the next listing has its action rows
				// again, and the tapped position is saved for the worker thread.
				data.removeAllElements();
				adapter.notifyDataSetChanged();
				ChangePrimaryFlag=false;
				List_Position=pos;
				
				 pd = new ProgressDialog(mShelvesActivity);
				 pd.setTitle("Processing...");
				 pd.setMessage("Please wait.");
				 pd.setCancelable(false);
				 pd.setIndeterminate(true);
				 pd.show();
				
				 t = new Thread()
				 {
					 public void run()
					 {
						 // The ConsumerID comes from AccountAdapter.consumerIds at the tapped
						 // position, so that array must follow the same row order as data.
						 tryChangePrimaryAccount(AccountAdapter.consumerIds[List_Position]);
					 }
				 };
				 
				t.start();
		}
		else
		{
			// Any other row opens password change for that account, passing its ConsumerID as the
			// int extra "cid".
			Intent i = new Intent(mShelvesActivity, ChangePasswordActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("cid",AccountAdapter.consumerIds[pos]);
			i.putExtras(bundle);
			mShelvesActivity.startActivity(i);
		}
		}catch(Exception e)
		{
			CommonFunct.CatchLog("OuteraccountList -  error in  onItemClick ", e);	
		}
	}



	//post data
	String enc;
	ProgressDialog pd;
	Thread t;
	int List_Position;
	/**
	 * Appends one form field; tryChangePrimaryAccount sends its encrypted payload as the single
	 * "content" field.
	 */
	public void AddParam(String name,String value, ArrayList<NameValuePair> params)
	{	
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Runs on the worker thread started from onItemClick. It builds and encrypts the JSON body,
	 * POSTs it as a url-encoded form, reads the whole reply, decrypts it and checks its "response"
	 * field. The outcome goes to handler as "SUCCESS", "FAILED" or "Exception", and the progress
	 * dialog is dismissed on each of these paths.
	 */
	public void tryChangePrimaryAccount(int cid)
	{
		param1 = new ArrayList<NameValuePair>();
		JSONObject returnjsonObject=new JSONObject();
		try 
		{
			// If building the body throws, the empty object created above is encrypted and sent
			// instead.
			returnjsonObject=createJSONForChangePrimaryAccount(cid);
		} catch (Exception e1) {

			e1.printStackTrace();

		}
		try
		{
			enc = CommonFunctions.Encrypt(returnjsonObject.toString(), CommonFunctions.SecretKey);
			Log.i("Arlo", "test120"+enc);
			AddParam("content",enc,param1);

			HttpClient httpclient = new DefaultHttpClient();
			URI uri = URI.create("http://content.readerapp.example/5.1ReaderApp/default.aspx?RequestForResourceType=ChangeUserInGroup");
			HttpPost httppost = new HttpPost(uri);			
			httppost.setEntity(new UrlEncodedFormEntity(param1));
			HttpResponse response = httpclient.execute(httppost);

			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null)
			{
				// Each line gets the platform separator appended, so the text passed to Decrypt
				// ends with a trailing separator.
				sb.append(line + NL);
			}
			in.close();

			//decrypt response content
			String str = sb.toString().toString();
			String res = CommonFunctions.Decrypt(str, CommonFunctions.SecretKey);
			Log.i("res=", "res="+res);

			JSONObject userObject = new JSONObject(res); 
			String responseCode = userObject.getString("response");

			// Only the exact string "1" counts as success; any other code is reported as FAILED.
			if(responseCode.equals("1"))
			{
				// the primary account changes here only once the server has taken it
				CommonFunctions.AddPrimaryUsers(cid);
				if( pd!=null) pd.dismiss();
				Message myMessage = new Message();
				myMessage.obj="SUCCESS";
				handler.sendMessage(myMessage);			
				
				MyAnalytics.onEvent(mShelvesActivity,1, "UserAccount", "ChangePrUser", "EditLoginView","UserName",CommonFunctions.getUserName(cid));
			}
			else
			{
				if( pd!=null) pd.dismiss();
				Message myMessage = new Message();
				myMessage.obj="FAILED";
				handler.sendMessage(myMessage);
			}
		}catch (Exception e) 
		{
			// Network, decryption and JSON errors all end here, including a reply without a
			// "response" key.
			if( pd!=null) pd.dismiss();
			e.printStackTrace();
			Message myMessage = new Message();
			myMessage.obj="Exception";
			handler.sendMessage(myMessage);
		}
	}

	/**
	 * Builds the request body: user name and getMyWords value looked up by ConsumerID, the
	 * application's iid, UUID and appID, the value from updatereqId, empty mid and primary_un, and
	 * cid_list holding every ConsumerID in the User table.
	 */
	public JSONObject createJSONForChangePrimaryAccount(int cid) throws Exception
	{
		JSONObject jsonObject=new JSONObject();
		try 
		{
			jsonObject.put("un","" + CommonFunctions.getUserName(cid));
			jsonObject.put("mid", "");
			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("pw", "" + CommonFunctions.getMyWords(cid));
			jsonObject.put("primary_un", "");
			jsonObject.put("oid", ""  +SylenexApplication.UUID);
			jsonObject.put("appid", ""  + SylenexApplication.appID);
			jsonObject.put("rqid", "" + CommonFunctions.updatereqId());
			
			JSONArray jsonArray = new JSONArray();
			SQLiteDatabase db = SylenexApplication.openDatabase();
			String q= "select ConsumerID from User";
			Cursor c = db.rawQuery(q, null);
			while(c.moveToNext())
			{
				// getString returns the integer column as text, so cid_list holds strings such as
				// "42", not numbers.
				jsonArray.put(c.getString(0));
			}
			c.close();
			SylenexApplication.closeDatabase(db);
			jsonObject.put("cid_list", jsonArray);

			return jsonObject;
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Bound to the thread that builds AccountList, so messages sent from the worker are handled
	 * there; that has to be the UI thread for the alerts to show.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage (Message msg)
		{
			String loginmsg= (String) msg.obj;
			if (loginmsg.equals("SUCCESS"))
			{
				// On success the list is reopened so that the new primary account comes first.
				SylenexGridActivity.callAccountList(1); 
			}
			else if(loginmsg.equals("FAILED"))
			{
				//User Enter invalid user name and password
				AlertDialog.Builder alertbox= new AlertDialog.Builder(mShelvesActivity);
				alertbox.setMessage("Invalid UserName or Password.\nPlease try with correct username and password.");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() 
				{
					// The Ok button only closes the alert.
					public void onClick(DialogInterface dialog, int which) 
					{

					}
				});
				AlertDialog alert=alertbox.create();
				alert.show();

			}
			else if(loginmsg.equals("Exception"))
			{
				//Alert Box if internet connection lost and server not responding
				AlertDialog.Builder alertbox= new AlertDialog.Builder(mShelvesActivity);
				alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				AlertDialog alert=alertbox.create();
				alert.show();
			}
		}	 
	};

	/**
	 * One row: display text, detail text that is always empty here, and ConsumerID, which is 0 for
	 * the action rows.
	 */
	public class  AccountHolder
	{
		public String u_name;
		public String detailTxt;
		int consumerID;
		public AccountHolder(String name,String detail, int cid)
		{
			u_name = name;
			detailTxt = detail;
			consumerID = cid;
		}
	}

	/**
	 * Returns false, so the editor action is not consumed and default handling applies.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
}
