/*
 * Turns a received broadcast into the launch of the NetWorkFail activity, copying the "name" and
 * "end_date" string extras across. FLAG_ACTIVITY_NEW_TASK is set because a receiver's context is
 * not an activity.
 */
package com.quabeza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlato.NetWorkFail;

public class ReminderReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent reminderIntent=new Intent(context,NetWorkFail.class);
		reminderIntent.putExtra("name", intent.getStringExtra("name"));
		reminderIntent.putExtra("end_date", intent.getStringExtra("end_date"));
		reminderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(reminderIntent);
	}

}
