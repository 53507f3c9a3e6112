// Stand-in for the old GCM client library's GCMRegistrar (com.google.android.gcm), which no
// registry serves: only what starting registration needs. The push service is not rebuilt:
// register makes a local registration id and delivers it to the app's GCMBroadcastReceiver
// as the service's REGISTRATION reply, so GCMIntentService.onRegistered gets it.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String PREFS = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	// GCM needs Android 2.2 (API 8) or later
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			throw new UnsupportedOperationException("Device must be at least API Level 8");
	}

	// the stored registration id, or "" when not registered
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
	}

	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0)
			throw new IllegalArgumentException("No senderIds");
		Intent reply = new Intent(REGISTRATION);
		reply.setPackage(context.getPackageName());
		reply.addCategory(context.getPackageName());
		reply.putExtra("registration_id", "local-" + UUID.randomUUID());
		new GCMBroadcastReceiver().onReceive(context, reply);
	}
}
