/*
 * Stand-in for the GCM client library's GCMRegistrar: registering gives out a registration id
 * and broadcasts it to the app's GCM receiver; unregistering broadcasts the id back. No push
 * server.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	public static void register(Context context, String... senderIds) {
		String id = "standin-" + UUID.randomUUID();
		prefs(context).edit().putString(EXTRA_REGISTRATION_ID, id).commit();
		broadcast(context, EXTRA_REGISTRATION_ID, id);
	}

	public static void unregister(Context context) {
		String id = prefs(context).getString(EXTRA_REGISTRATION_ID, "");
		prefs(context).edit().remove(EXTRA_REGISTRATION_ID).commit();
		broadcast(context, EXTRA_UNREGISTERED, id);
	}

	private static void broadcast(Context context, String extra, String id) {
		Intent intent = new Intent(REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(extra, id);
		context.sendBroadcast(intent);
	}
}
