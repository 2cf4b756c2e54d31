/*
 * Stand-in for org.emdev.utils.android.AndroidVersion: the SDK level the app runs on.
 */
package org.emdev.utils.android;

import android.os.Build;

public class AndroidVersion {

	public static final int VERSION = Build.VERSION.SDK_INT;
}
