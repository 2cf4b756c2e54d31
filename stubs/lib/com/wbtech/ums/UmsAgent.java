/*
 * Stand-in for the UMS analytics SDK's UmsAgent: keeps the URL given to setBaseURL and posts
 * each call it gets to that URL as a JSON body, on a background thread. Without a URL it sends
 * nothing.
 */
package com.wbtech.ums;

import android.content.Context;
import android.util.Log;

import com.wbtech.ums.common.CommonUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class UmsAgent {

	private static String baseUrl;
	private static int reportPolicy;

	public static void setBaseURL(String url) {
		baseUrl = url;
	}

	/**
	 * Here the policy only goes into each posted body; in the SDK it chooses between sending at
	 * once and batching.
	 */
	public static void setDefaultReportPolicy(Context context, int policy) {
		reportPolicy = policy;
	}

	public static void postClientData(Context context) {
		post(context, "clientdata", null);
	}

	public static void onError(Context context, String error) {
		post(context, "error", new String[] { "error", error });
	}

	public static void onResume(Context context) {
		post(context, "resume", new String[] { "activity", context.getClass().getSimpleName() });
	}

	public static void onPause(Context context, String page, JSONArray params, String productId) {
		post(context, "pause", new Object[] { "page", page, "params", params, "product_id", productId });
	}

	public static void onEvent(Context context, String eventId, String label, int acc,
			String category, String interaction, String param1, JSONArray params) {
		post(context, "event", new Object[] { "event_id", eventId, "label", label, "acc", acc,
				"category", category, "interaction", interaction, "param1", param1, "params", params });
	}

	public static void appUpgrade(Context context) {
		post(context, "upgrade", null);
	}

	public static void uploadLog(Context context) {
		post(context, "uploadlog", null);
	}

	private static void post(Context context, String type, Object[] fields) {
		final String url = baseUrl;
		if (url == null)
			return;
		final JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("appkey", context.getPackageName());
			json.put("version", CommonUtil.getCurVersion(context));
			json.put("policy", reportPolicy);
			for (int i = 0; fields != null && i < fields.length; i += 2)
				json.put((String) fields[i], fields[i + 1]);
		} catch (Exception e) {
			Log.i("UmsAgent", "bad field " + e);
		}
		// Each call is posted at once and a failed post is dropped, whereas the SDK caches unsent
		// data to send later.
		new Thread() {
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/json");
					OutputStream out = c.getOutputStream();
					out.write(json.toString().getBytes("UTF-8"));
					out.close();
					Log.i("UmsAgent", "posted " + c.getResponseCode());
					c.disconnect();
				} catch (Exception e) {
					Log.i("UmsAgent", "not posted " + e);
				}
			}
		}.start();
	}
}
