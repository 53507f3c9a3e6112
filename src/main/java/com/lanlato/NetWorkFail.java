/*
 * Runs when a reminder fires. It shows a "Take" dialog with the name and end date from the intent
 * extras, plays the default ringtone on the alarm stream, then sets the next alarm from the
 * database. Each reminder row becomes one entry per listed time. Each entry yields daily
 * occurrences from start to end date that fall on the listed weekdays, and the sorted future times
 * are matched to ALARM rows to set AlarmManager with ReminderReceiver. The dialog's OK button
 * stops mMediaPlayer and onDestroy releases it.
 */
package com.lanlato;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.quabeza.db.DbAdapter;
import com.quabeza.receiver.ReminderReceiver;
import com.quabeza.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.StringTokenizer;

public class NetWorkFail extends Activity 
{
	
	/**
	 * Created in onCreate; it stays unprepared when the alarm volume is zero.
	 */
	MediaPlayer mMediaPlayer;

	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000); the occurrence loop steps by this amount.
	 */
	static final long ONE_DAY = 86400000;	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// A missing extra is joined into the text as "null".
		showFailureDialog(getIntent().getStringExtra("name")+"\n End Date : "+getIntent().getStringExtra("end_date"));

		
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

		 mMediaPlayer = new MediaPlayer();
		try
		{
			// Set the data source for your MediaPlayer

		    mMediaPlayer.setDataSource(this, alert);
		    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			// With the alarm volume at zero the player is never prepared or started, so the dialog
			// appears silently. Any playback error is printed and the rest of onCreate still runs.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) 
			{
			    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			    mMediaPlayer.prepare(); // Prepare your MediaPlayer
			    mMediaPlayer.start();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		DbAdapter dbAdapter = DbAdapter.getInstance(getApplicationContext());
		
		// Reads every reminder row; getColumnIndexOrThrow throws if a named column is absent.
		Cursor cursor = dbAdapter.fetchQuery(
				"select * from reminder");

		ArrayList<DataContainers> reminders = new ArrayList<DataContainers>();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				DataContainers data = new DataContainers();

				data.name = cursor.getString(cursor.getColumnIndexOrThrow(
						"COLUMN_Name"));

				data.days = cursor.getString(cursor.getColumnIndexOrThrow(
						"COLUMN_DAYS"));

				data.time = cursor.getString(cursor
						.getColumnIndexOrThrow("COLUMN_TIME"));
				data.startdate = cursor.getString(cursor
						.getColumnIndexOrThrow("COLUMN_START_DATE"));
				data.enddate =  cursor.getString(cursor
						.getColumnIndexOrThrow("COLUMN_END_DATE"));
				reminders.add(data);

			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		
		// splitting the comma-separated times into one entry each
		
		ArrayList<DataContainers> splitReminders = new ArrayList<DataContainers>();
		for(int i=0;i<reminders.size();i++)
		{
			
			// Example: time "08:00,20:00" gives two entries that share the name, days and dates.
			// An empty time string has no tokens, so that row is dropped.
			StringTokenizer tt = new StringTokenizer(reminders.get(i).time,",");
			DataContainers d = null;
			if(tt!=null && tt.countTokens()>0)
			{
				do
				{
					 d =new DataContainers();
					 d.name = reminders.get(i).name;
					 d.days = reminders.get(i).days;
					 
					 d.time =tt.nextToken();
					
					 d.startdate = reminders.get(i).startdate;
					 d.enddate = reminders.get(i).enddate;
					 
					 splitReminders.add(d);
					
				}while(tt.hasMoreTokens());
			}
		}
		reminders = splitReminders;
		ArrayList<Long> remindersCal = new ArrayList<Long>();
		ArrayList<Med> meds = new ArrayList<Med>();
		
		for(int i=0;i<reminders.size();i++)
		{
			
			// f is the first occurrence (start date at this time) and t the last (end date at this
			// time), both parsed as dd-MM-yyyy HH:mm.
			long f=UtilFunction.convertTime(reminders.get(i).startdate+" "+reminders.get(i).time, "dd-MM-yyyy HH:mm");
			long t=UtilFunction.convertTime(reminders.get(i).enddate+" "+reminders.get(i).time, "dd-MM-yyyy HH:mm");
			
			Calendar c = Calendar.getInstance();
			
			Calendar now = Calendar.getInstance();
			// The current time is rebuilt to the minute, with +1 because Calendar months start at
			// zero. Dropping the seconds lets an occurrence in the current minute still pass the
			// currentTime <= f test.
			long currentTime=UtilFunction.convertTime(now.get(Calendar.YEAR)+"-"+(now.get(Calendar.MONTH)+1)+"-"+now.get(Calendar.DATE)+" "+now.get(Calendar.HOUR_OF_DAY)+":"+now.get(Calendar.MINUTE), "yyyy-MM-dd HH:mm");
			
			// Steps one day at a time and includes the end: with start and end three days apart at
			// 08:00, f takes four values.
			for(;f<=t;f=f+ONE_DAY)
			{
				if(currentTime<=f)
				{
				
				c.setTimeInMillis(f);
				
				Log.e("f", c.get(Calendar.DAY_OF_MONTH)+" "+c.get(Calendar.MONTH)+" "+c.get(Calendar.YEAR)+" "+c.get(Calendar.HOUR_OF_DAY)+" "+c.get(Calendar.MINUTE));
				// DAY_OF_WEEK runs from Calendar.SUNDAY (1) to SATURDAY (7), the same values
				// returnDay gives.
				int day_of_week = c.get(Calendar.DAY_OF_WEEK);
				
				// days is a comma-separated list. "Every Day of the week" accepts every date; any
				// other token must name this date's weekday. A list that matches twice adds the
				// same time twice.
				StringTokenizer st = new StringTokenizer(reminders.get(i).days,",");
				if(st!=null && st.countTokens()>0)
				{
					do{
						String day = st.nextToken();
						if(day.equalsIgnoreCase("Every Day of the week"))
						{
							// Every day need to do
							
							 
							remindersCal.add(f);
							
							Med m=new Med();
							m.medName = reminders.get(i).name;
							m.enddate = reminders.get(i).enddate;
							m.time = f;
							meds.add(m);
						}
						else if(day_of_week==returnDay(day))
						{
							

							 
							// remindersCal keeps only the times, for sorting; meds keeps each time
							// with its name and end date, for the intent extras.
							remindersCal.add(f); 
							
							Med m=new Med();
							m.medName = reminders.get(i).name;
							m.enddate = reminders.get(i).enddate;
							m.time = f;
							meds.add(m);
						}
						
					}while(st.hasMoreTokens());
					
				}
			
				
				}
			}
			
		}
		
		//  set alarm for each time
		
		Collections.sort(remindersCal);
		// Stays 0 while the sorted entries are still in the past, then takes each later future
		// time in turn.
		long settingTime = 0;
		

		for(int i=0;i<remindersCal.size();i++)
		{
			 if(Calendar.getInstance().getTimeInMillis()<remindersCal.get(i))
			 {
					settingTime = remindersCal.get(i);
					
				}
			
			// The request code is the id of the ALARM row AddReminder set for this slot, so the alarm
			// replaces itself and deletion still cancels it; past slots (0) and slots without a row are skipped.
			Cursor alarmRow = dbAdapter.fetchQuery("select COLUMN_ID, COLUMN_Name from ALARM where ALARM_ID = ?", new String[] { "" + settingTime });
			if (alarmRow == null || alarmRow.getCount() == 0) {
				if (alarmRow != null)
					alarmRow.close();
				continue;
			}
			int alarmId= alarmRow.getInt(0);
			// A PendingIntent with the same request code and receiver matches the one set earlier,
			// so cancel removes that alarm before it is set again.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), alarmId,new Intent(getApplicationContext(), ReminderReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			  alarmManager.cancel(alarmIntent);
			  // If no Med matches both the time and the row's name, the intent goes out without
			  // name or end date extras.
			  Intent intent = new Intent(getApplicationContext(), ReminderReceiver.class);
			  for(int j=0;j<meds.size();j++)
			  {
				  // The Med with the same time and the row's name supplies the name and end date.
				  if(meds.get(j).time == settingTime && meds.get(j).medName.equals(alarmRow.getString(1)))
				  {
					  intent.putExtra("name", meds.get(j).medName);
					  intent.putExtra("end_date", meds.get(j).enddate);
					  break;					  
				  }
			  }
			  alarmRow.close();
			  
			// FLAG_CANCEL_CURRENT replaces any pending intent with this code, so the new extras
			// are used. RTC_WAKEUP fires at the wall-clock settingTime and wakes the device.
			alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), alarmId ,intent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.set(AlarmManager.RTC_WAKEUP, settingTime, alarmIntent);
			
		}
		
		
		
	}
	
	@Override
	protected void onDestroy()
	{
		// Releases the player whether or not it started, since onCreate always creates it.
		if(mMediaPlayer!=null)
			mMediaPlayer.release();
		super.onDestroy();
	}
	
	/**
	 * Pairs a medicine name (and its end date) with one occurrence time in milliseconds.
	 */
	public class Med
	{
		public String medName;
		public long time;
		public String enddate;
	}

		/**
		 * Holds one reminder row. days and time start as comma-separated lists; after splitting,
		 * each copy's time holds a single HH:mm value.
		 */
		private class DataContainers 
		{
			public String name;
			public String days;
			public String time;
			public String startdate;
			public String enddate;
		}
	
	/**
	 * Builds the non-cancelable reminder dialog with the message prefixed by "Take ". OK is the
	 * only way out: it stops playback, dismisses the dialog and finishes the activity, whose
	 * onDestroy then releases the player.
	 */
	public void showFailureDialog(String message) 
	{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setCancelable(false);
		
		alertDialog.setTitle("Reminder");
			alertDialog.setMessage("Take "+message);
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) 
				{
					if(mMediaPlayer!=null && mMediaPlayer.isPlaying())
					{
						mMediaPlayer.stop();
					}
					
					dialog.dismiss();
					finish();
				}
			});
			
			alertDialog.create().show();

		}
	
	/**
	 * Maps an English day name, ignoring case, to its Calendar constant. Any other text returns 0,
	 * which matches no DAY_OF_WEEK value, so that token matches no date.
	 */
	public int returnDay(String day) 
	{
		int dayofweek = 0;
		if(day.equalsIgnoreCase("Sunday"))
		{
			dayofweek = Calendar.SUNDAY;
		}
		else if(day.equalsIgnoreCase("Monday"))
		{
			dayofweek = Calendar.MONDAY;
		}
		
		else if(day.equalsIgnoreCase("Tuesday"))
		{
			dayofweek = Calendar.TUESDAY;
		}
		
		else if(day.equalsIgnoreCase("Wednesday"))
		{
			dayofweek = Calendar.WEDNESDAY;
		}
		
		else if(day.equalsIgnoreCase("Thursday"))
		{
			dayofweek = Calendar.THURSDAY;
		}
		
		else if(day.equalsIgnoreCase("Friday"))
		{
			dayofweek = Calendar.FRIDAY;
		}
		
		else if(day.equalsIgnoreCase("Saturday"))
		{
			dayofweek = Calendar.SATURDAY;
		}
		return dayofweek;
		
	}
	
}
