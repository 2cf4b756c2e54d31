/*
 * Stand-in for the UMS analytics SDK's CommonUtil: the app's version name.
 */
package com.wbtech.ums.common;

import android.content.Context;

public class CommonUtil {

	public static String getCurVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
