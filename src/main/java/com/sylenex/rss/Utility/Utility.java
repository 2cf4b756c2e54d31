/*
 * Holds the news feed address and checks whether the device has a live network connection.
 */
package com.sylenex.rss.Utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utility {
	// the publisher's news feed on the content server
	public static String url = "http://content.readerapp.example/rss/news.xml";

	public static boolean determineConnectivity(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, so the null check makes that
		// case false instead of throwing.
		return info != null && info.isConnected();
	}
}
