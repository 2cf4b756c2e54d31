package org.sylenex.com.library.pushnotifications;

import android.app.IntentService;
import android.content.Intent;

public class GCMIntentService extends IntentService {
	public GCMIntentService() {
		super("GCMIntentService");
	}

	protected void onHandleIntent(Intent intent) {
	}
}
