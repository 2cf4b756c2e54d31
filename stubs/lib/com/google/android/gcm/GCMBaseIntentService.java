/*
 * Stand-in for the GCM client library's GCMBaseIntentService: hands the registration id that
 * GCMRegistrar gives out, or takes back, to the app's service. No push server.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent.hasExtra(GCMRegistrar.EXTRA_REGISTRATION_ID))
			onRegistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED))
			onUnregistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
