/*
 * Sends a completed in-app purchase to the store server and reacts to the server's answer. The
 * background step builds a JSON request around the purchase data and signature, encrypts it and
 * posts it as a form field. It then decrypts the reply and records the outcome as a label in the
 * static message field. onPostExecute reads that label on the UI thread and either notifies the
 * purchase listener or shows a dialog, so the background work must finish before the label is
 * read.
 */
package org.sylenex.com.library.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.SylenexConfig;
import org.sylenex.com.library.core.main;
import org.sylenex.com.library.store.util.Base64;
import org.sylenex.com.library.store.util.MyPurchaseClass;
import org.sylenex.com.library.store.util.PurchaseHandler;
import org.sylenex.com.library.store.util.PurchaseResult;

public class RegisterPurchase extends AsyncTask<String, Integer, String>{

	/**
	 * Outcome label written by sendPurchaseToken and read by onPostExecute: SUCCESS, Duplicate,
	 * FAILED, or the name of the exception type caught. Being static, it is shared by every
	 * instance.
	 */
	public static String message = "";

	public static ProgressDialog dialog;
	/**
	 * Activity used to build the dialogs and as the context for the analytics event.
	 */
	Activity at;
	/**
	 * Indented copy of the request JSON with the pw key removed, kept only for logging.
	 */
	String content;
	String enc;
	PurchaseHandler.onPurchaseFinished mPurchaseListener;
	private String mPurchaseData;
	private String mPurchaseSign;
	/**
	 * Form fields for the POST, recreated on each sendPurchaseToken call so entries from earlier
	 * sends are not carried over.
	 */
	private ArrayList<NameValuePair> params;
	public CommonFunctions CommonFunctions_2;
	
	public RegisterPurchase(Activity t, PurchaseHandler.onPurchaseFinished purchaseListener) {
		
		this.at = t;
		this.mPurchaseListener = purchaseListener;
		this.CommonFunctions_2 = new CommonFunctions(t);
	}	

	@Override
	protected String doInBackground(String... params2) {
		try {
			// Waits one second before sending; if interrupted, it skips the rest of the wait and
			// still sends.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			
		}
		
		// Cleared before each send so an earlier run's label cannot reach onPostExecute. Index 0
		// must hold the purchase data and index 1 the signature; with fewer than two arguments
		// this throws outside any try block.
		message = "";
		sendPurchaseToken(params2[0], params2[1]);
		return null;
	}

	public void sendPurchaseToken(String mPurchaseData2, String mPurchaseSign2) {
		params = new ArrayList<NameValuePair>();
		mPurchaseData = mPurchaseData2;
    	mPurchaseSign = mPurchaseSign2;
    	// First Base64 layer over the raw purchase data bytes; createJSONForPurchase wraps it
    	// again, so the purchase data reaches the server encoded twice.
    	String token = Base64.encode(mPurchaseData.getBytes());
		
    	JSONObject jsonObject = new JSONObject();
    	jsonObject = createJSONForPurchase(token, mPurchaseSign);
		
		try {
			
			// The whole request JSON is encrypted with the shared key and sent as the single form
			// field "content".
			enc = CommonFunctions.Encrypt(jsonObject.toString(), CommonFunctions.SecretKey);
			Log.i("enc data=", "enc data=" + content);
			main.CommonFunctions.CatchLog("enc=" + enc, null);
			AddParam("content", enc, params);
			HttpClient httpclient = new DefaultHttpClient();
			URI uri = null;
			uri = URI.create(SylenexConfig.purchaseIssue_Url);
			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpclient.execute(httppost);
			
			
			BufferedReader in = new BufferedReader(
			new InputStreamReader(
			response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			// Each line read is appended with the platform line separator, so the body always ends
			// with one; lines "a" and "b" become "a\nb\n" before decryption.
			while ((line = in.readLine()) != null) {
			sb.append(line + NL);
			}
			in.close();
			String result = sb.toString();
			Log.i("result=" + result.toString(), "777=" + result);
			CommonFunctions_2.CatchLog("result=" + result, null);
			// The reply is expected to be encrypted with the same key as the request; a decrypt or
			// parse failure falls into the generic catch and sets "Exception".
			String res = CommonFunctions.Decrypt(result, CommonFunctions.SecretKey);
			JSONObject jsonObj = new JSONObject(res);

			// Getting JSON Array node
			JSONArray contacts = jsonObj.getJSONArray("response");

				// Only the first entry of "response" is read; an empty array throws JSONException,
				// which also ends as "Exception".
				JSONObject c = contacts.getJSONObject(0);
				String responseCode = c.getString("ResponseCode");
				Log.i("responseCode=" + responseCode, "777");
				
				// Code "1" means success. Code "10" means the item was already bought: the
				// accounts in "userinfo" are stored before the label is set. Any other code is
				// FAILED.
				if (responseCode.equals("1")) {
					message = "SUCCESS";
				} else if(responseCode.equals("10")){
					AddUserListInDB(jsonObj);
					message = "Duplicate";
				} else {
					message = "FAILED";
				}

		} catch (UnknownHostException ue) {
			ue.printStackTrace();
			message = "UnknownHostException";
			CommonFunctions_2.CatchLog("RegisterPurchase - with error=", ue);
		} catch (SocketException se) {
			se.printStackTrace();
			message = "SocketException";
			CommonFunctions_2.CatchLog("RegisterPurchase - with error=", se);
		} catch (Exception e) {
			e.printStackTrace();
			message = "Exception";
			CommonFunctions_2.CatchLog("RegisterPurchase - with error=", e);
		}
		
	}

	/**
	 * Builds the request body. userArray from getPrimaryUser supplies cid at index 0, username at
	 * 1 and password at 2. The signature and Base64 token are nested in their own object and
	 * Base64-encoded again into receipt_data.
	 */
	public JSONObject createJSONForPurchase(String token, String sign) {
		JSONObject jsonObject = new JSONObject();
		try {
			
			String[] userArray = CommonFunctions.getPrimaryUser();
			
			jsonObject.put("qmagspublicationid", "" + SylenexApplication.pub_id);
			jsonObject.put("iid", SylenexApplication.iid);
			jsonObject.put("mid", "");
			jsonObject.put("action", "DeliverEdition");
			
			jsonObject.put("osid", "2");
			jsonObject.put("appid", "" + SylenexApplication.appID);
			jsonObject.put("ver", "" + SylenexApplication.app_ver);
			jsonObject.put("cmd", "DeliverEdition");
			jsonObject.put("oid", "" + SylenexApplication.UUID);
			jsonObject.put("publication_id", "" + SylenexApplication.pub_id);
			jsonObject.put("uuid", "");
			jsonObject.put("ut", "1");
			jsonObject.put("rqid", "" + CommonFunctions.updatereqId());
			jsonObject.put("RequestForResourceType", "CheckUser");
			
			jsonObject.put("cid", userArray[0]);
			
			JSONObject innerobj = new JSONObject();
			innerobj.put("signature", sign);
			innerobj.put("purchaseinfo", token);
			
			jsonObject.put("receipt_data", Base64.encode(innerobj.toString().getBytes()));
			
			// ptype comes from a different class depending on storeType; for any value other than
			// "regular" or "hr", ptype is left out of the request.
			if(SylenexApplication.storeType.equals("regular")) {
				jsonObject.put("ptype", "" + StoreGridActivity.productType);
			} else if(SylenexApplication.storeType.equals("hr")) {
				jsonObject.put("ptype", "" + LaunchStoreActivityFromLogin.productType);
			}
			jsonObject.put("un", "" + userArray[1]);
			jsonObject.put("pw", "" + userArray[2]);
			jsonObject.put("productid", "" + PurchaseIssue.productId);

			
			// Logging uses a parsed copy, so removing "pw" there does not affect the returned
			// object.
			JSONObject logged = new JSONObject(jsonObject.toString());
			logged.remove("pw");
			content = logged.toString(2);
			main.CommonFunctions.CatchLog("content=" + content, null);
			Log.i("content=", "content=" + content);
		} catch (JSONException e) {
			e.printStackTrace();
			main.CommonFunctions.CatchLog("content error=" + content, e);
		}
		return jsonObject;
	}

	/**
	 * Stores each account in the reply's "userinfo" array, encrypting username and password with
	 * the shared key first. A bad entry is skipped and the loop continues. A missing array adds
	 * nothing but leaves the "Duplicate" label in place.
	 */
	public void AddUserListInDB(JSONObject jsonObj) {
		try {
			JSONArray user_list = jsonObj.getJSONArray("userinfo");
					
			for(int i = 0; i < user_list.length(); i++)
			{
				
				JSONObject c = user_list.getJSONObject(i);
				
				try
				{
					
					CommonFunctions.checkAndAddUsersForRestore(CommonFunctions.Encrypt(c.getString("un"), CommonFunctions.SecretKey), CommonFunctions.Encrypt(c.getString("pw"), CommonFunctions.SecretKey), c.getString("cid"), c.getString("ut"), c.getString("pubid"));
				}
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}
			}								
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void AddParam(String key, String val, ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair(key, val));
	}	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		super.onProgressUpdate(values);

	}

	@Override
	protected void onPostExecute(String result) {

		// Runs on the UI thread after doInBackground and branches on the label set there; a label
		// matching no branch shows nothing.
		if(message.equals("SUCCESS")) {
			
			// With no listener, a success produces no callback and no dialog.
			if (mPurchaseListener != null) {
				try {
					Log.i("mPurchaseData=" + mPurchaseData, "mPurchaseData=" + mPurchaseData);
					Log.i("mPurchaseSign=" + mPurchaseSign, "mPurchaseSign=" + mPurchaseSign);
					
					// The analytics event is logged before the listener is called. If building
					// MyPurchaseClass throws JSONException, the listener is not called.
					MyAnalytics.onEvent(at, 1, "Store", "Purchase",
							"StoreViewed", "product_id", PurchaseIssue.productId);
					
					MyPurchaseClass purchase = new MyPurchaseClass(mPurchaseData, mPurchaseSign);
					mPurchaseListener.onPurchaseCompleted(new PurchaseResult(0, "Success"),
							purchase);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if(message.equals("Duplicate")) {
			
			AlertDialog.Builder alertbox = new AlertDialog.Builder(at);
		     alertbox.setMessage("You've already purchased this. Would you like to get it again for free.");
		     alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface arg0, int arg1) {
		        	   arg0.cancel();
		        	   // Accepting the offer calls PurchaseIssue.syncCovers with a success text
		        	   // instead of charging again.
		        	   PurchaseIssue.syncCovers("Purchase Successful");
		          }
		     });
		     
		     alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface arg0, int arg1) {
		        	   arg0.cancel();
		        	   // Cancel only dismisses the shared progress dialog when the static field is
		        	   // non-null.
		        	   if (dialog != null) {
			   				dialog.dismiss();
			   			}
		          }
		     });
		     
		     AlertDialog alert = alertbox.create();
		     alert.show();
		} else if(message.equals("FAILED")) {
			
			AlertDialog.Builder alertbox = new AlertDialog.Builder(at);
			alertbox.setMessage("Purchase Failed. Please try again.");

			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {}
			});

			// display box
			AlertDialog alert = alertbox.create();
			alert.show();
		} else if(message.equals("UnknownHostException")) {
			
			AlertDialog.Builder alertbox = new AlertDialog.Builder(at);
			alertbox.setMessage("Internet connection lost. please Check wifi settings.");
			
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {}
			});
			
			// display box
			AlertDialog alert = alertbox.create();
			alert.show();
		} else if(message.equals("SocketException")) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(at);
			alertbox.setMessage("Internet connection lost. please Check wifi settings.");
			
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {}
			});
			
			// display box
			AlertDialog alert = alertbox.create();
			alert.show();
		} else if(message.equals("Exception")) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(at);
			alertbox.setMessage("Server not responding or internet connection lost. please try after sometime.");
			
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {}
			});
			
			// display box
			AlertDialog alert = alertbox.create();
			alert.show();
		}
		
	}
	
	
	
}
