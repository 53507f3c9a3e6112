/*
 * Receives Google Cloud Messaging callbacks for the app. onMessage splits incoming pushes by
 * content. A push carrying a "status" extra is stored as four shared-preference strings and shows
 * nothing. Any other push becomes a system notification that opens HomeScreen. onRegistered stores
 * the device's registration id under REGISTRATION_KEY. Errors and unregistration are received but
 * ignored.
 */
package com.lanlato;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.quabeza.sharedpreference.SharedPreferenceWriter;

import java.util.Calendar;

public class GCMIntentService extends GCMBaseIntentService {
	public static String TAG = "GCMIntentService";

	public GCMIntentService() {
		// Android creates services through their public no-argument constructor, so this sender id
		// string is the one the base class receives in normal use.
		super("YOUR_GCM_SENDER_ID");
	}

	public GCMIntentService(String senderId) {
		super(senderId);
	}

	@Override
	protected void onError(Context context, String errorId) {

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle b = intent.getExtras();
		// The mere presence of a "status" key chooses the data branch. Bundle.getString returns
		// null for any absent key, and that null is passed on to writeStringValue as it is.
		if (b.containsKey("status")) {
			SharedPreferenceWriter.getInstance(getApplicationContext())
		.writeStringValue("status1", b.getString("status"));
			SharedPreferenceWriter.getInstance(getApplicationContext())
			.writeStringValue("open", b.getString("openTime"));
			SharedPreferenceWriter.getInstance(getApplicationContext())
			.writeStringValue("close", b.getString("closeTime"));
			SharedPreferenceWriter.getInstance(getApplicationContext())
			.writeStringValue("current", b.getString("currentTime"));
		} else {

		// Only the message extra becomes visible text; the notification title is always the app
		// name.
		showNotification(getApplicationContext(), b.getString("message"),
				b.getString("type"), b.getString("side"), b);
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// HomeScreen starts registration only when GCMRegistrar reports an empty id, and this
		// callback is where the new id is persisted for the app.
		SharedPreferenceWriter.getInstance(getApplicationContext())
				.writeStringValue("REGISTRATION_KEY", registrationId);
		Log.e("on register",""+registrationId);
		
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
	
	public void showNotification1(Context mContext,String text,String open,String close,String current, Bundle b)
	{
		
	}

	public void showNotification(Context mContext, String text, String type,
			String side, Bundle b) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mContext);
		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(mContext, HomeScreen.class);
		// HomeScreen only tests this extra for non-null, so even this empty string makes it call
		// menuFragment.history(false) about one second after it starts.
		notificationIntent.putExtra("val", "");
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The current time cast to int serves as the request code, so separate notifications
		// usually get separate PendingIntents instead of overwriting one shared intent.
		PendingIntent pending = PendingIntent.getActivity(mContext,
				(int) System.currentTimeMillis(), notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(pending);
		mBuilder.setSmallIcon(R.drawable.notification)
				.setWhen(Calendar.getInstance().getTimeInMillis())
				.setAutoCancel(true).setContentTitle(mContext.getString(R.string.app_name))
				.setContentText(text);
		mBuilder.setSound(defaultSoundUri);
		Notification mNotification = mBuilder.build();
		// The id also comes from the clock, so each push adds a new notification rather than
		// replacing the last one, unless two arrive within the same millisecond.
		mNotificationManager.notify((int) System.currentTimeMillis(),
				mNotification);

	}
}
