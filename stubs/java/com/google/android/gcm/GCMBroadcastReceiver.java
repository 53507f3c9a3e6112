// Stand-in for the old GCM client library's GCMBroadcastReceiver (com.google.android.gcm),
// which no registry serves. It passes each c2dm intent it receives (RECEIVE, REGISTRATION)
// on to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
