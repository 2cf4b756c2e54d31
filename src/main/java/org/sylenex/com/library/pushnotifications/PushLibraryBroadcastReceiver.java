/*
 * Routes GCM broadcasts to the intent service named by the hard-coded class name string, which
 * must match that service's real fully qualified name.
 */
package org.sylenex.com.library.pushnotifications;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PushLibraryBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "org.sylenex.com.library.pushnotifications.GCMIntentService";
	}
	
}
