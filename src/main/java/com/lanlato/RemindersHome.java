/*
 * Lists every row of the reminder table and lets the user delete one reminder together with its
 * scheduled alarms. onCreate and onResume each read all rows into DataContainers objects and bind
 * a fresh ReminderAdapter, so edits made on other screens show when this one comes back to the
 * front. Tapping a row opens a confirmation dialog. Confirming cancels each alarm recorded for
 * that name in the ALARM table, deletes the rows for that name from both tables, then reloads and
 * rebinds the list the same way. The header buttons either close the screen or open AddReminder in
 * its place.
 */
package com.lanlato;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabeza.db.DbAdapter;
import com.quabeza.receiver.ReminderReceiver;

import java.util.ArrayList;
import java.util.Calendar;

public class RemindersHome extends Activity implements View.OnClickListener {

	public class Med {
		public String medName;
		public long time;
	}

	/**
	 * One reminder row as read from the cursor. The adapter shows only name, days and time; the
	 * start and end dates are read but not displayed.
	 */
	private class DataContainers {
		public String name;
		public String days;
		public String startdate;
		public String enddate;
		public String time;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminders_home);

		// query fetch all the reminder given
		Cursor cursor = DbAdapter.getInstance(getApplicationContext())
				.fetchQuery("select * from reminder");

		ArrayList<DataContainers> remindersNew = new ArrayList<DataContainers>();

		// A null or empty cursor leaves the list empty. moveToFirst is called only when at least
		// one row exists, so the do-while body never reads from a cursor positioned before its
		// first row. getColumnIndexOrThrow throws IllegalArgumentException if the table lacks one
		// of these column names.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				DataContainers data = new DataContainers();
				data.name = cursor.getString(cursor
						.getColumnIndexOrThrow("COLUMN_Name"));
				data.days = cursor.getString(cursor
						.getColumnIndexOrThrow("COLUMN_DAYS"));
				data.time = cursor.getString(cursor
						.getColumnIndexOrThrow("COLUMN_TIME"));
				data.startdate = cursor.getString(cursor
						.getColumnIndexOrThrow("COLUMN_START_DATE"));
				data.enddate = cursor.getString(cursor
						.getColumnIndexOrThrow("COLUMN_END_DATE"));
				remindersNew.add(data);

			} while (cursor.moveToNext());

		}
		// The cursor can be closed before the adapter is built because every value has already
		// been copied out as a String.
		if (cursor != null)
			cursor.close();

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_cross).setOnClickListener(this);

		ListView view = (ListView) findViewById(R.id.list_reminders);
		view.setAdapter(new ReminderAdapter(this, remindersNew));

	}

	@Override
	protected void onResume() {
		// This also runs right after onCreate on first start, so the table is read twice then; on
		// later returns to this screen it is the only reload.
		super.onResume();
		// query fetch all the reminder given
		Cursor cursor = DbAdapter.getInstance(getApplicationContext())
				.fetchQuery("select * from reminder");

		ArrayList<DataContainers> remindersNew = new ArrayList<DataContainers>();

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				DataContainers data = new DataContainers();
				data.name = cursor.getString(cursor
						.getColumnIndexOrThrow("COLUMN_Name"));
				data.days = cursor.getString(cursor
						.getColumnIndexOrThrow("COLUMN_DAYS"));
				data.time = cursor.getString(cursor
						.getColumnIndexOrThrow("COLUMN_TIME"));
				data.startdate = cursor.getString(cursor
						.getColumnIndexOrThrow("COLUMN_START_DATE"));
				data.enddate = cursor.getString(cursor
						.getColumnIndexOrThrow("COLUMN_END_DATE"));
				remindersNew.add(data);

			} while (cursor.moveToNext());

		}
		if (cursor != null)
			cursor.close();

		ListView view = (ListView) findViewById(R.id.list_reminders);
		// A new adapter replaces the old one instead of updating it, since each adapter keeps the
		// list it was constructed with.
		view.setAdapter(new ReminderAdapter(this, remindersNew));

	}

	private class ReminderAdapter extends BaseAdapter {

		private ArrayList<DataContainers> reminders;
		private Activity context;

		public ReminderAdapter(Activity con, ArrayList<DataContainers> data) {
			reminders = data;
			context = con;
		}

		@Override
		public int getCount() {
			return reminders.size();
		}

		@Override
		public Object getItem(int position) {
			return reminders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup arg2) {
			View row = v;
			ViewHolder holder = null;

			// A recycled row from the ListView is reused, and its ViewHolder tag avoids repeating
			// the findViewById lookups. A fresh row is inflated without a parent.
			if (row == null) {
				row = context.getLayoutInflater().inflate(
						R.layout.reminder_view, null);
				holder = new ViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();

			}
			holder.tv_remindername.setText(reminders.get(position).name);
			holder.tv_days.setText(reminders.get(position).days);
			holder.tv_time.setText(reminders.get(position).time);

			// The listener is attached again on each bind, so a recycled row acts on its current
			// position, which is captured through the final parameter.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							RemindersHome.this);
					dialog.setMessage("Are You Sure you want to delete this reminder ?");
					// The positive button is labelled Cancel and only dismisses the dialog; the
					// deletion is attached to the negative button labelled Yes.
					dialog.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

					dialog.setNegativeButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									DbAdapter dbAdapter = DbAdapter
											.getInstance(getApplicationContext());
									// The ALARM rows are read before they are deleted below,
									// because their ids are needed to rebuild the PendingIntents
									// that must be cancelled.
									Cursor fetchAlarmCursor = dbAdapter
											.fetchQuery(
													"SELECT * FROM ALARM WHERE COLUMN_Name =?",
													new String[] { reminders
															.get(position).name });
									// cancel every scheduled alarm of this reminder
									if (fetchAlarmCursor != null && fetchAlarmCursor.moveToFirst()) {
										do {
											// The first column is used as the request code.
											// AlarmManager.cancel removes only an alarm whose
											// PendingIntent matches this one, which means the same
											// ReminderReceiver intent and the same request code it
											// was scheduled with.
											int alarmId = fetchAlarmCursor.getInt(0);
											Intent intent = new Intent(
													RemindersHome.this,
													ReminderReceiver.class);
											PendingIntent pendingIntent = PendingIntent
													.getBroadcast(
															RemindersHome.this,
															alarmId, intent, 0);
											AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
											alarmManager.cancel(pendingIntent);
										} while (fetchAlarmCursor.moveToNext());
									}
									if (fetchAlarmCursor != null)
										fetchAlarmCursor.close();

									// Deletion is by name, so every reminder and alarm row sharing
									// this name is removed, not only the tapped one.
									dbAdapter.delete("reminder",
											"COLUMN_Name = ?",
											new String[] { reminders
													.get(position).name });
									dbAdapter.delete("ALARM",
											"COLUMN_Name = ?",
											new String[] { reminders
													.get(position).name });
									// The list is rebuilt from the table instead of dropping one
									// item, so it reflects every row the deletes above removed.
									Cursor cursor = dbAdapter
											.fetchQuery("select * from reminder");

									ArrayList<DataContainers> remindersNew = new ArrayList<DataContainers>();

									if (cursor != null && cursor.getCount() > 0) {
										cursor.moveToFirst();
										do {
											DataContainers data = new DataContainers();
											data.name = cursor
													.getString(cursor
															.getColumnIndexOrThrow("COLUMN_Name"));
											data.days = cursor
													.getString(cursor
															.getColumnIndexOrThrow("COLUMN_DAYS"));
											data.time = cursor
													.getString(cursor
															.getColumnIndexOrThrow("COLUMN_TIME"));
											data.startdate = cursor
													.getString(cursor
															.getColumnIndexOrThrow("COLUMN_START_DATE"));
											data.enddate = cursor
													.getString(cursor
															.getColumnIndexOrThrow("COLUMN_END_DATE"));
											remindersNew.add(data);

										} while (cursor.moveToNext());

									}
									if (cursor != null)
										cursor.close();

									ListView view = (ListView) findViewById(R.id.list_reminders);
									view.setAdapter(new ReminderAdapter(RemindersHome.this, remindersNew));

								}
							});
					dialog.show();
				}
			});

			return row;
		}

	}

	static class ViewHolder {

		TextView tv_remindername;
		TextView tv_days;
		TextView tv_time;

		public ViewHolder(View row) {
			tv_remindername = (TextView) row
					.findViewById(R.id.tv_remindername);
			tv_days = (TextView) row.findViewById(R.id.tv_days);
			tv_time = (TextView) row.findViewById(R.id.tv_time);

		}

	}

	/**
	 * Maps a weekday name to its Calendar constant, ignoring case; for example, "monday" gives
	 * Calendar.MONDAY, which is 2. Any other text gives 0, and a null argument throws
	 * NullPointerException.
	 */
	public int returnDay(String day) {
		if (day.equalsIgnoreCase("Sunday")) {
			return Calendar.SUNDAY;
		} else if (day.equalsIgnoreCase("Monday")) {
			return Calendar.MONDAY;
		} else if (day.equalsIgnoreCase("Tuesday")) {
			return Calendar.TUESDAY;
		} else if (day.equalsIgnoreCase("Wednesday")) {
			return Calendar.WEDNESDAY;
		} else if (day.equalsIgnoreCase("Thursday")) {
			return Calendar.THURSDAY;
		} else if (day.equalsIgnoreCase("Friday")) {
			return Calendar.FRIDAY;
		} else if (day.equalsIgnoreCase("Saturday")) {
			return Calendar.SATURDAY;
		}
		return 0;
	}

	/**
	 * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	static final long ONE_DAY = 86400000;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cross:
			finish();
			break;

		// Opens AddReminder and finishes this screen, which removes it from the back stack.
		case R.id.iv_back:
			Intent intent = new Intent(this, AddReminder.class);
			startActivity(intent);
			finish();
			break;
		}

	}

}
