package org.sylenex.com.library.pushnotifications;

import android.content.Context;

import com.google.android.gcm.GCMBaseIntentService;

import org.sylenex.com.library.activity.SylenexGridActivity;

/**
 * Gets the device's push registration id and registers it with the publisher's server, or takes
 * it back there.
 */
public class GCMIntentService extends GCMBaseIntentService {
	public static final String SENDER_ID = "1207";

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		new ServerUtilities(SylenexGridActivity.mShelvesActivity).register(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		new ServerUtilities(SylenexGridActivity.mShelvesActivity).unregister(registrationId);
	}
}
