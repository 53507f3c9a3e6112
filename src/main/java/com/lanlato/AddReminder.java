/*
 * Android screen that collects a medicine name, a weekday selection, start and end dates and one
 * or more times, then stores a reminder row and schedules alarms for it. onClick routes each
 * tapped view: days are chosen in SelectReminderDays and come back through onActivityResult, dates
 * come from picker dialogs that write dd-MM-yyyy text into views, and times come from a dialog
 * that appends to the shared time field. Save checks the fields in order and calls addReminder.
 * addReminder walks the date range one day at a time, matches weekdays through returnDay, inserts
 * an ALARM row for each match and registers a broadcast with AlarmManager.
 */
package com.lanlato;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quabeza.db.DbAdapter;
import com.quabeza.receiver.ReminderReceiver;
import com.quabeza.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.StringTokenizer;

public class AddReminder extends Activity implements View.OnClickListener {
	/**
	 * Milliseconds in 24 hours (86,400,000), computed in int arithmetic, where it fits;
	 * addReminder steps through the date range by this fixed amount.
	 */
	static final long ONE_DAY = 1000 * 60 * 60 * 24;
	/**
	 * Comma-separated HH:mm times in the order they were picked; empty means none were picked,
	 * which save rejects; addReminder stores it and splits it on commas.
	 */
	private String time = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_reminder);

		findViewById(R.id.tv_days).setOnClickListener(this);
		findViewById(R.id.rl_startdate).setOnClickListener(this);
		findViewById(R.id.rl_enddate).setOnClickListener(this);
		findViewById(R.id.rl_addtime).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		findViewById(R.id.iv_cross).setOnClickListener(this);

		applyfonts();
		// A "name" extra prefills every field from the intent, but the start date is overwritten
		// by today's date just below.
		if (getIntent().getStringExtra("name") != null) {
			((EditText) findViewById(R.id.et_medicine)).setText(getIntent()
					.getStringExtra("name"));
			((TextView) findViewById(R.id.tv_days)).setText(getIntent()
					.getStringExtra("days"));
			((TextView) findViewById(R.id.tv_selectedstartdate))
					.setText(getIntent().getStringExtra("startdate"));
			((TextView) findViewById(R.id.tv_selectedenddate)).setText(getIntent()
					.getStringExtra("enddate"));
			((TextView) findViewById(R.id.tv_addtime)).setText(getIntent()
					.getStringExtra("time"));
		}

		// Start date defaults to today as zero-padded dd-MM-yyyy; Calendar.MONTH is zero-based, so
		// day 5 with month index 2 gives "05-03-" followed by the year.
		Calendar cal = Calendar.getInstance();
		int date = cal.get( Calendar.DATE );
		int month = cal.get( Calendar.MONTH ) + 1;

		String d,m;
		if (date < 10)
			d = "0" + date;
		else
			d = "" + date;

		if (month < 10)
			m = "0" + month;
		else
			m = "" + month;

		( (TextView) findViewById( R.id.tv_selectedstartdate ) ).setText( d + "-" + m + "-" + cal.get( Calendar.YEAR ) );
	}

	@Override
	public void onBackPressed() {
		// Opens RemindersHome if the reminder table has any rows and PillReminder otherwise;
		// iv_back in onClick does the same.
		Cursor cursor = DbAdapter.getInstance(getApplicationContext())
				.fetchQuery("select * from reminder");
		if (cursor != null && cursor.getCount() > 0) {
			Intent intent = new Intent(AddReminder.this, RemindersHome.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(AddReminder.this, PillReminder.class);
			startActivity(intent);
			finish();
		}
	}

	private void applyfonts() {
		UtilFunction.TypeFaceAvenirLight(
				(TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceAvenirBook(
				(TextView) findViewById(R.id.tv_setschedule), getAssets());
		UtilFunction.TypeFaceAvenirBook(
				(EditText) findViewById(R.id.et_medicine), getAssets());
		UtilFunction.TypeFaceAvenirBook(
				(TextView) findViewById(R.id.tv_save), getAssets());
		UtilFunction.TypeFaceAvenirBook(
				(TextView) findViewById(R.id.tv_days), getAssets());
		UtilFunction.TypeFaceAvenirBook(
				(TextView) findViewById(R.id.tv_startdate), getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) findViewById(R.id.tv_selectedstartdate), getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) findViewById(R.id.tv_enddate), getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) findViewById(R.id.tv_selectedenddate), getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) findViewById(R.id.tv_settime), getAssets());
		UtilFunction.TypeFaceAvenirBook((TextView) findViewById(R.id.tv_addtime), getAssets());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes the current label as the "day" extra; request code 1 is the one onActivityResult
		// checks for.
		case R.id.tv_days:
			Intent intent = new Intent(AddReminder.this,
					SelectReminderDays.class);
			intent.putExtra("day", ((TextView) findViewById(R.id.tv_days))
					.getText().toString());
			startActivityForResult(intent, 1);
			break;

		case R.id.iv_back:
			DbAdapter dbAdapter = DbAdapter.getInstance(getApplicationContext());
			Cursor cursor = dbAdapter.fetchQuery("select * from reminder");
			if (cursor != null && cursor.getCount() > 0) {
				intent = new Intent(AddReminder.this, RemindersHome.class);
				startActivity(intent);
				finish();
			} else {
				intent = new Intent(AddReminder.this, PillReminder.class);
				startActivity(intent);
				finish();
			}

			break;

		case R.id.iv_cross:
			// This activity is not finished here, so it stays on the back stack.
			startActivity(new Intent(AddReminder.this, PillReminderDemo.class));
			break;

		case R.id.rl_startdate:
			Calendar mcurrentDate = Calendar.getInstance();
			final int mYear = mcurrentDate.get(Calendar.YEAR);
			final int mMonth = mcurrentDate.get(Calendar.MONTH);
			final int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

			// Today's year, month and day are passed twice: as the initial selection and again as
			// the trailing three arguments, which the end-date picker uses in the same position.
			DatePickerDialog mDatePicker = new CustomDatePickerDialog(
					AddReminder.this, new DatePickerDialog.OnDateSetListener() {
						// Picking a start date clears the end date, so an end date has to be
						// chosen again against the new start.
						public void onDateSet(DatePicker datepicker,
								int selectedyear, int selectedmonth,
								int selectedday) {
							String m, d, y;
							y = "" + selectedyear;
							// selectedmonth is zero-based, so values below 9 are months 1 to 9 and
							// need a leading zero: 8 gives "09", 9 gives "10".
							if ( selectedmonth < 9 ) {
								m = "0" + (selectedmonth+1);
							} else {
								m = "" + (selectedmonth+1);
							}

							if ( selectedday < 10 ) {
								d = "0" + selectedday;
							} else {
								d = "" + selectedday;
							}

							( (TextView) findViewById( R.id.tv_selectedstartdate ) ).setText( d + "-" + m + "-" + y );
							( (TextView) findViewById( R.id.tv_selectedenddate ) ).setText( "" );
						}
					}, mYear, mMonth, mDay, mYear, mMonth, mDay);
			mDatePicker.setTitle("Select Date");
			mDatePicker.show();
			break;

		case R.id.rl_enddate:
			// The end picker opens on the start date, so it needs one; otherwise a toast asks for
			// it.
			if (( (TextView) findViewById( R.id.tv_selectedstartdate ) ).getText().toString().length() > 0 ) {
				// Splits the dd-MM-yyyy text on hyphens; day and month are read here and the year
				// token is read in the constructor call below, so the argument order relies on the
				// tokenizer's position. For "05-03-" plus a year, the month 3 becomes index 2
				// after the -1.
				StringTokenizer st = new StringTokenizer( ( (TextView) findViewById(R.id.tv_selectedstartdate) ).getText().toString(), "-" );
				String startDay = st.nextToken(), startMonth = st.nextToken();
				Calendar today = Calendar.getInstance();

				mDatePicker = new CustomDatePickerDialog(
						AddReminder.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker datepicker,
										  int selectedyear, int selectedmonth,
										  int selectedday) {
						String m, d, y;
						y = "" + selectedyear;
						if ( selectedmonth < 9 ) {
							m = "0" + (selectedmonth+1);
						} else {
							m = "" + (selectedmonth+1);
						}

						if ( selectedday < 10 ) {
							d = "0" + selectedday;
						} else {
							d = "" + selectedday;
						}

						( (TextView) findViewById( R.id.tv_selectedenddate ) ).setText( d + "-" + m + "-" + y );
					}
				}, Integer.parseInt( st.nextToken() ), Integer.parseInt( startMonth )-1, Integer.parseInt( startDay ), today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
				mDatePicker.setTitle("Select Date");
				// End dates before today cannot be picked (the last three arguments above).
				mDatePicker.show();
			} else {
				Toast.makeText( getApplicationContext(), "Please select start date", Toast.LENGTH_SHORT ).show();
			}
			break;

		case R.id.rl_addtime:
			Calendar mcurrentTime = Calendar.getInstance();

			// Opens on the current hour and minute in 24-hour mode.
			RangeTimePickerDialog mTimePicker = new RangeTimePickerDialog(
					AddReminder.this, new TimePickerDialog.OnTimeSetListener() {
				// only the first callback per dialog adds a time entry
				int callCount = 0;

				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					String h, m;
					if (hourOfDay < 10) {
						h = "0" + hourOfDay;
					} else {
						h = "" + hourOfDay;
					}

					if (minute < 10) {
						m = "0" + minute;
					} else {
						m = "" + minute;
					}

					// Each tap on rl_addtime builds a new listener with its own counter, so
					// picking the same time in two separate dialogs stores it twice.
					if (callCount == 0) {
						// Each chosen time is shown as a reminder_item row appended to ll_time.
						View child = getLayoutInflater().inflate(
								R.layout.reminder_item, null);
						((TextView) child.findViewById(R.id.time))
								.setText(h + ":" + m);

						((LinearLayout) findViewById(R.id.ll_time))
								.addView(child);
						// Builds the list as "08:30", then "08:30,20:00" after a second pick.
						if( time.equalsIgnoreCase("") ) {
							time = h + ":" + m;
						} else {
							time = time + "," + h + ":" + m;
						}
						callCount++;
					}
				}
			}, mcurrentTime.get(Calendar.HOUR_OF_DAY),
					mcurrentTime.get(Calendar.MINUTE), true);
			mTimePicker.setTitle("Select Time");
			mTimePicker.setMin(0, 0);
			mTimePicker.show();

			break;

		case R.id.tv_save:
			// The fields are checked in a fixed order and only the first missing one gets a toast;
			// a days label still reading "Days" means nothing was chosen. addReminder runs only
			// when every check passes.
			if( ( (EditText) findViewById( R.id.et_medicine ) ).getText().toString().trim().length() > 0 ) {
				if (!((TextView) findViewById(R.id.tv_days))
						.getText()
						.toString()
						.equalsIgnoreCase("Days")) {
					if( !( (TextView) findViewById(R.id.tv_selectedstartdate)).getText().toString().equalsIgnoreCase( "" ) ) {
						if( !( (TextView) findViewById(R.id.tv_selectedenddate)).getText().toString().equalsIgnoreCase( "" ) ) {
							if (!time.equalsIgnoreCase("")) {
								addReminder();
							} else {
								Toast.makeText( getApplicationContext(), "Please select time", Toast.LENGTH_SHORT ).show();
							}
						} else {
							Toast.makeText( getApplicationContext(), "Please select end date", Toast.LENGTH_SHORT ).show();
						}
					} else {
						Toast.makeText( getApplicationContext(), "Please select start date", Toast.LENGTH_SHORT ).show();
					}
				} else {
					Toast.makeText( getApplicationContext(), "Please select days", Toast.LENGTH_SHORT ).show();
				}
			} else {
				Toast.makeText( getApplicationContext(), "Please enter medicine", Toast.LENGTH_SHORT ).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The days label is updated only for a RESULT_OK reply with data for request code 1, using
		// its "selected" extra.
		if (data != null)
			if (resultCode == RESULT_OK)
				if (requestCode == 1) {
					((TextView) findViewById(R.id.tv_days)).setText(data
							.getStringExtra("selected"));
				}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps an English weekday name, ignoring case, to Calendar's DAY_OF_WEEK constant (SUNDAY is 1
	 * through SATURDAY is 7). Any other text, including "Every Day of the week", gives 0, which no
	 * real DAY_OF_WEEK equals, so it matches no day.
	 */
	public int returnDay(String day) {

		int dayid = 0;
		if (day.equalsIgnoreCase("Sunday")) {
			dayid = Calendar.SUNDAY;
		} else if (day.equalsIgnoreCase("Monday")) {
			dayid = Calendar.MONDAY;
		} else if (day.equalsIgnoreCase("Tuesday")) {
			dayid = Calendar.TUESDAY;
		} else if (day.equalsIgnoreCase("Wednesday")) {
			dayid = Calendar.WEDNESDAY;
		} else if (day.equalsIgnoreCase("Thursday")) {
			dayid = Calendar.THURSDAY;
		} else if (day.equalsIgnoreCase("Friday")) {
			dayid = Calendar.FRIDAY;
		} else if (day.equalsIgnoreCase("Saturday")) {
			dayid = Calendar.SATURDAY;
		} else {
			dayid = 0;
		}

		return dayid;
	}

	/**
	 * Reads the form, inserts one reminder row and then schedules alarms for each selected time
	 * before opening RemindersHome; callers must have checked that every field, including time, is
	 * non-empty.
	 */
	void addReminder() {
		String medName = ((EditText) findViewById(R.id.et_medicine)).getText()
				.toString().trim();
		String days = ((TextView) findViewById(R.id.tv_days)).getText()
				.toString();
		String startDate = ((TextView) findViewById(R.id.tv_selectedstartdate))
				.getText().toString();
		String endDate = ((TextView) findViewById(R.id.tv_selectedenddate))
				.getText().toString();

		DbAdapter dbAdapter = DbAdapter.getInstance(getApplicationContext());
		ContentValues val = new ContentValues();
		val.put("COLUMN_Name", medName);
		val.put("COLUMN_DAYS", days);
		val.put("COLUMN_START_DATE", startDate);
		val.put("COLUMN_END_DATE", endDate);
		val.put("COLUMN_TIME", time);

		dbAdapter.insertQuery(val, "reminder");

		StringTokenizer st = new StringTokenizer(days, ",");
		StringTokenizer tm = new StringTokenizer(time, ",");

		ArrayList<DataContainers> data = new ArrayList<DataContainers>();
		DataContainers container;

		if (st != null) {
			container = new DataContainers();
			container.name = medName;
			container.days = days;
			container.time = time;
			container.startdate = startDate;
			container.enddate = endDate;
			data.add(container);
		}

		// one entry per selected time
		ArrayList<DataContainers> returndata = new ArrayList<DataContainers>();
		// The countTokens check keeps nextToken in the do-while from throwing on an empty time
		// string.
		if (tm != null && tm.countTokens() > 0) {
			do {
				String s = tm.nextToken();
				DataContainers tmcont = new DataContainers();
				tmcont.name = medName;
				tmcont.days = days;
				tmcont.time = s;
				tmcont.startdate = startDate;
				tmcont.enddate = endDate;
				returndata.add(tmcont);
			} while (tm.hasMoreTokens());
		}
		// data now holds one entry per time; "08:30,20:00" gives two entries that differ only in
		// time.
		data = returndata;

		for (int i = 0; i < data.size(); i++) {
			ArrayList<Long> alarmlist = new ArrayList<Long>();
			// Both bounds are parsed at this entry's clock time, so the loop visits each day from
			// start to end inclusive at that time.
			long fromtime = UtilFunction.convertTime(data.get(i).startdate + " "
					+ data.get(i).time, "dd-MM-yyyy HH:mm");
			long totime = UtilFunction.convertTime(data.get(i).enddate + " "
					+ data.get(i).time, "dd-MM-yyyy HH:mm");

			Calendar ca = Calendar.getInstance();

			Calendar instance = Calendar.getInstance();

			// The current moment, truncated to the minute, is used to skip occurrences already
			// past.
			long currenttime = UtilFunction.convertTime(instance.get(Calendar.YEAR) + "-" + (instance.get(Calendar.MONTH) + 1) + "-" + instance.get(Calendar.DAY_OF_MONTH) + " " + instance.get(Calendar.HOUR_OF_DAY) + ":" + instance.get(Calendar.MINUTE), "yyyy-MM-dd HH:mm");
			// collect every future day in the range that matches a selected weekday
			for (; fromtime <= totime; fromtime += ONE_DAY) {
				// For example, with a start of today at 08:00 and a current time of 09:15, today's
				// occurrence is skipped and the following days at 08:00 are kept.
				if (currenttime <= fromtime) {

					ca.setTimeInMillis(fromtime);
					int dayofweek = ca.get(Calendar.DAY_OF_WEEK);

					// The days text is split again for every day visited, and each weekday token
					// is compared with that day's DAY_OF_WEEK.
					StringTokenizer tmst = new StringTokenizer(data.get(i).days, ",");
					if (tmst != null && tmst.countTokens() > 0) {
						do {
							String day = tmst.nextToken();
							if (day.equalsIgnoreCase("Every Day of the week")) {
								alarmlist.add(fromtime);
							} else {
								if (dayofweek == returnDay(day)) {
									alarmlist.add(fromtime);
								}
							}

						} while (tmst.hasMoreTokens());
					}
				}
			}

			// Alarms are scheduled in ascending time order.
			Collections.sort(alarmlist);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

			ArrayList<PendingIntent> pdlist = new ArrayList<PendingIntent>();
			for (int j = 0; j < alarmlist.size(); j++) {
				ContentValues values = new ContentValues();
				values.put("ALARM_ID", alarmlist.get(j));
				values.put("COLUMN_Name", medName);
				// Each instant gets its own ALARM row keyed by its epoch milliseconds. The
				// returned row id, cast to int, becomes the PendingIntent request code, which
				// gives each alarm a distinct PendingIntent; FLAG_CANCEL_CURRENT replaces any
				// existing one that has the same code.
				long alarmRowId = dbAdapter.insertQuery1(values, "ALARM");
				Intent intent = new Intent(getApplicationContext(), ReminderReceiver.class);

				intent.putExtra( "name", medName );
				intent.putExtra( "end_date", ( (TextView) findViewById( R.id.tv_selectedenddate ) ).getText().toString() );

				// the inserted row id serves as the request code
				PendingIntent pintent = PendingIntent.getBroadcast(getApplicationContext(),
						(int) alarmRowId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				// RTC_WAKEUP uses wall-clock time and wakes the device; since API 19, set may
				// deliver inexactly.
				alarmManager.set(AlarmManager.RTC_WAKEUP, alarmlist.get(j),
						pintent);
				pdlist.add(pintent);
			}

			// Shown once for each time entry, even when no day in the range matched.
			Toast.makeText(getApplicationContext(), "Alarm set",
					Toast.LENGTH_SHORT).show();
		}

		Intent intent = new Intent(AddReminder.this, RemindersHome.class);
		startActivity(intent);
		finish();
	}

	/**
	 * One reminder's fields; in the per-time list, time holds a single HH:mm value.
	 */
	private class DataContainers {
		public String name, days, time, startdate, enddate;
	}

	public class Med {
		public String medName;
		public long time;
	}
}
