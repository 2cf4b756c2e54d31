/*
 * Registers or unregisters the device's push token with the publisher's server. Both public calls
 * build the same JSON payload, which differs only in the status flag "1" or "0". They encrypt it
 * with CommonFunctions.SecretKey, send it as the single form field "content", and decrypt the
 * reply to read its "response" value. The outcome is left in the static message field and, on
 * success, stored in the "CurrentUser" preferences as deviceGSMRegistered. The helper objects and
 * preferences sit in static fields set by the constructor, so an instance must be built before
 * either call, and the most recent construction applies to every caller.
 */
package org.sylenex.com.library.pushnotifications;

import android.app.Activity;
import android.content.SharedPreferences;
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

public final class ServerUtilities {
	
	/**
	 * Outcome of the last register or unregister call: SUCCESS, FAILED, or the name of the caught
	 * exception type. It is shared by all instances.
	 */
	public static String message = "";
	static String enc;
	static CommonFunctions commonFunctions;
	static Activity at;
	/**
	 * Replaced with a new list at the start of each register or unregister, so each request
	 * carries only one content pair.
	 */
	private static ArrayList<NameValuePair> params;
	static String content;
	static SharedPreferences mPreferences;
	
	public ServerUtilities(Activity t) {
		commonFunctions = new CommonFunctions(t);
		at = t;
		// Mode 0 is Context.MODE_PRIVATE. DownloadStoreData opens the same "CurrentUser" file.
		mPreferences = t.getSharedPreferences("CurrentUser", 0);
	}
	
    /**
     * Register this account/device pair within the server.
     */
    public void register(final String regId) {
        Log.i("messaging", "registering device (regId = " + regId + ")");
        params = new ArrayList<NameValuePair>();
        // Built outside the try, so an unchecked exception from the payload builder leaves this
        // method without setting message.
        JSONObject jsonObject = createJSONForDeviceRegistration("1", regId);
        try {
        	
			enc=CommonFunctions.Encrypt(jsonObject.toString(),CommonFunctions.SecretKey);
			Log.i("enc data=", "enc data="+enc);
			commonFunctions.CatchLog("enc="+enc, null);
			

			AddParam("content", enc, params);
			String returnMessage = post(params);
			// Only the exact server value "1" counts as success. post returns "error" on any
			// transport, decryption or parsing failure, so all of those end up as FAILED.
			if(returnMessage.equals("1")){
				message = "SUCCESS";
				SharedPreferences.Editor editor = mPreferences.edit();
				// Stored as the string "1" or "0", not as a boolean.
				editor.putString("deviceGSMRegistered", "1");
				editor.commit();
				MyAnalytics.onEvent(at, 1, "Notification", "On", "Bookshelf", "pubid", SylenexApplication.pub_id);
			}else{
				message = "FAILED";
			}
			
			
		} catch(UnknownHostException ue) {
			ue.printStackTrace();
			message = "UnknownHostException";
			commonFunctions.CatchLog("RegisterPurchase - with error=", ue);
		} catch(SocketException se) {
			se.printStackTrace();
			message = "SocketException";
			commonFunctions.CatchLog("RegisterPurchase - with error=", se);
		} catch (Exception e) {
			e.printStackTrace();
			message = "Exception";
			commonFunctions.CatchLog("RegisterPurchase - with error=", e);
		}
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public void unregister(final String regId) {
    	Log.i("messaging", "unregister device (regId = " + regId + ")");
    	params = new ArrayList<NameValuePair>();
        // Status "0" turns badge, sound and alert off in the payload. Apart from that, the request
        // is identical to the one register sends.
        JSONObject jsonObject = createJSONForDeviceRegistration("0", regId);
        try {
        	
			enc=CommonFunctions.Encrypt(jsonObject.toString(),CommonFunctions.SecretKey);
			Log.i("enc data=", "enc data="+enc);
			commonFunctions.CatchLog("enc="+enc, null);
			

			AddParam("content", enc, params);
			String returnMessage = post(params);
			if(returnMessage.equals("1")){
				message = "SUCCESS";
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("deviceGSMRegistered", "0");
				editor.commit();
				MyAnalytics.onEvent(at, 1, "Notification", "Off", "Bookshelf", "pubid", SylenexApplication.pub_id);
			}else{
				message = "FAILED";
			}
			
			
		} catch(UnknownHostException ue) {
			ue.printStackTrace();
			message = "UnknownHostException";
			commonFunctions.CatchLog("RegisterPurchase - with error=", ue);
		} catch(SocketException se) {
			se.printStackTrace();
			message = "SocketException";
			commonFunctions.CatchLog("RegisterPurchase - with error=", se);
		} catch (Exception e) {
			e.printStackTrace();
			message = "Exception";
			commonFunctions.CatchLog("RegisterPurchase - with error=", e);
		}
        
    }
    /**
     * Sends the form pairs to SylenexConfig.deviceReg_Url with a new client on each call. It reads
     * the whole body, decrypts it with the shared key and returns the JSON field "response". Any
     * exception along the way yields "error" instead.
     */
    private String post(ArrayList params) {
    	try {
    		HttpClient httpclient = new DefaultHttpClient();
    		URI uri = URI.create(SylenexConfig.deviceReg_Url);
            HttpPost httppost = new HttpPost(uri);
	        httppost.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        StringBuffer sb = new StringBuffer("");
	        String line = "";
	        // The platform separator is appended after every line, so the text handed to Decrypt
	        // always ends with a separator, even for a one-line body.
	        String NL = System.getProperty("line.separator");
	        while ((line = in.readLine()) != null) {
	        	sb.append(line + NL);
	        }
	        in.close();
	        String result = sb.toString();
	        Log.i("result="+result.toString(), "777="+result);
	        String res = CommonFunctions.Decrypt(result, CommonFunctions.SecretKey);
	        Log.i("res=", "res="+res);
	        JSONObject resultobject = new JSONObject(res);
	        // getString throws if "response" is absent, and the catch below turns that into
	        // "error".
	        String responseCode = resultobject.getString("response");
	        Log.i("responseCode="+responseCode, "777");
	        return responseCode;
		} catch (Exception e) {
			  e.printStackTrace();
			  return "error";
		}
    }

    /**
     * Copies status into all three push flags (badge, sound, alert). It takes un and pw from
     * entries 1 and 2 of getPrimaryUser's array. A JSONException is only logged, and the partly
     * filled object is still returned.
     */
    private JSONObject createJSONForDeviceRegistration(String status,String regId) {
		JSONObject jsonObject = new JSONObject();
		try {
			String userArray[]=CommonFunctions.getPrimaryUser();
			jsonObject.put("qmagspublicationid",""+SylenexApplication.pub_id );
			jsonObject.put("iid",SylenexApplication.iid);
			jsonObject.put("mid","");
			jsonObject.put("pw",""+userArray[2]);
			jsonObject.put("pushBadge",status);
			jsonObject.put("pushSound",status);
			jsonObject.put("pushAlert",status);
			jsonObject.put("osid","2");
			jsonObject.put("DeviceId","");
			jsonObject.put("isnewsstand","0");
			jsonObject.put("appid",""+SylenexApplication.appID);
			jsonObject.put("un",""+userArray [1]);
			jsonObject.put("ver",""+SylenexApplication.app_ver);
			
			jsonObject.put("oid",""+SylenexApplication.UUID);
			jsonObject.put("BundleId",""+SylenexApplication.pkg_Name);
			jsonObject.put("DeviceTokenId", regId);
			jsonObject.put("cmd","GcmRegistration");
			jsonObject.put("action","GcmRegistration");
			
			// cid_list is sent only when a non-empty cid is set, and then as a one-element JSON
			// array.
			if(CommonFunctions.cid!=null && !CommonFunctions.cid.equals("")){
				JSONArray cidList= new JSONArray();
				cidList.put(CommonFunctions.cid);
				jsonObject.put("cid_list", cidList);
			}
			
			// toString(2) can also throw JSONException, so it stays inside the try. The indented
			// copy kept in content is not what gets sent, because callers serialise the returned
			// object again compactly.
			content=jsonObject.toString(2);
			// The request carries the user's password, so its content is not logged
			Log.i("content=",  "content created");
		} catch(JSONException e) {
			e.printStackTrace();
			commonFunctions.CatchLog("content error=", e);
		}

		return jsonObject;
	}
    
    void AddParam(String name, String value, ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair(name, value));
	}
}
