package com.quabeza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlato.NetWorkFail;

public class ReminderReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intent1=new Intent(context,NetWorkFail.class);
		intent1.putExtra("name", intent.getStringExtra("name"));
		intent1.putExtra("end_date", intent.getStringExtra("end_date"));
		// Required when starting an activity from a receiver's non-Activity context; without it
		// startActivity throws.
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent1);
	}

}
