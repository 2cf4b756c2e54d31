package com.sylenex.rss.Utility;

import android.content.Context;

public class Utility {
	public static String url = "";

	public static boolean determineConnectivity(Context context) {
		return false;
	}
}
