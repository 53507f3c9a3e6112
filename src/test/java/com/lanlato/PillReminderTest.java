/*
 * Robolectric tests for the pill reminder flow: opening it from the drawer, adding a reminder
 * through AddReminder and its day, date and time pickers, refusing incomplete input, deleting a
 * reminder, and handling a fired alarm. saveReminder walks the whole add flow and returns the
 * RemindersHome list that follows. Tests compare the trigger times recorded by the AlarmManager
 * shadow, read through armed, with the times slots computes for the same weekdays. They also count
 * rows in the local reminder and ALARM tables. start and end are shifted in setUp, and both
 * pickDate and slots read them.
 */
package com.lanlato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabeza.db.DbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PillReminderTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of this AlarmManager records every alarm the app sets, so trigger times and
	 * pending intents can be read back.
	 */
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	/** The start date the app sees as tomorrow (it reads the real clock); the end 13 days later. */
	private final Calendar start = Calendar.getInstance();
	private final Calendar end = Calendar.getInstance();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// Shifted here rather than at construction. JUnit makes a fresh instance per test, so each
		// test adds exactly once to calendars taken from now.
		start.add(Calendar.DATE, 1);
		end.add(Calendar.DATE, 14);
	}

	@Test
	public void drawerOpensIntroUntilAReminderExistsThenTheList() {
		HomeScreen home = TestServer.launchHome();
		home.findViewById(R.id.menu_btn).performClick();
		home.findViewById(R.id.ll_reminder).performClick();
		// With no reminder rows, the drawer item starts the PillReminder intro activity.
		Intent intro = shadowOf(home).getNextStartedActivity();
		assertEquals(PillReminder.class.getName(), intro.getComponent().getClassName());
		PillReminder pill = Robolectric.buildActivity(PillReminder.class, intro).setup().get();
		pill.findViewById(R.id.tv_learn_more).performClick();
		assertEquals(PillReminderDemo.class.getName(), shadowOf(pill).getNextStartedActivity().getComponent().getClassName());

		// A row inserted straight into the reminder table is enough to switch the same drawer item
		// to the RemindersHome list.
		ContentValues row = new ContentValues();
		row.put("COLUMN_Name", "Aspirin");
		DbAdapter.getInstance(app).insertQuery(row, "reminder");
		// The menu is not reopened; the item view is clicked again where it stands.
		home.findViewById(R.id.ll_reminder).performClick();
		assertEquals(RemindersHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedReminderArmsEachChosenWeekdayAtEachTimeOnceAndIsListed() {
		Activity list = saveReminder(R.id.rl_monday, R.id.rl_thursday);

		// 14 days hold two Mondays and two Thursdays; 12:30 stays 12:30 (not 00:30)
		assertEquals(slots(Calendar.MONDAY, Calendar.THURSDAY), armed());
		// One reminder row for the medicine, and 2 weekdays × 2 occurrences × 2 times = 8 ALARM
		// rows, one per armed slot.
		assertEquals(1, DbAdapter.getInstance(app).fetchQuery("select * from reminder").getCount());
		assertEquals(8, DbAdapter.getInstance(app).fetchQuery("select * from ALARM").getCount());
		ListView view = (ListView) list.findViewById(R.id.list_reminders);
		// The first row view is built straight from the adapter, so the ListView needs no layout
		// pass.
		android.view.View item = view.getAdapter().getView(0, null, view);
		// Entered as "Aspirin " but shown without the trailing space.
		assertEquals("Aspirin", ((TextView) item.findViewById(R.id.tv_remindername)).getText().toString());
		// Days and times are each joined by commas with no spaces.
		assertEquals("Monday,Thursday", ((TextView) item.findViewById(R.id.tv_days)).getText().toString());
		assertEquals("08:00,12:30", ((TextView) item.findViewById(R.id.tv_time)).getText().toString());
	}

	@Test
	public void saveRefusesMissingNameDaysEndDateAndTime() {
		// Built with no intent. Save is pressed after each step, so the toasts come one missing
		// field at a time: name, days, end date, time.
		AddReminder add = Robolectric.buildActivity(AddReminder.class).setup().get();
		add.findViewById(R.id.tv_save).performClick();
		assertEquals("Please enter medicine", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_medicine)).setText("Aspirin");
		add.findViewById(R.id.tv_save).performClick();
		assertEquals("Please select days", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.tv_days).performClick();
		// The day picker is bypassed: a RESULT_OK carrying "selected" = "Monday" is handed to
		// AddReminder directly.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("selected", "Monday"));
		add.findViewById(R.id.tv_save).performClick();
		assertEquals("Please select end date", ShadowToast.getTextOfLatestToast());
		pickDate(add, R.id.rl_enddate, end); // the start is today: the end picker opens there, bounded by today
		add.findViewById(R.id.tv_save).performClick();
		assertEquals("Please select time", ShadowToast.getTextOfLatestToast());
		// A refused save writes no reminder row and arms no alarm.
		assertEquals(0, DbAdapter.getInstance(app).fetchQuery("select * from reminder").getCount());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void confirmedDeletionCancelsAlarmsAndRemovesRows() {
		Activity list = saveReminder(R.id.rl_monday, R.id.rl_thursday);
		ListView view = (ListView) list.findViewById(R.id.list_reminders);
		// Tapping the row asks for confirmation; its BUTTON_NEGATIVE performs the delete.
		view.getAdapter().getView(0, null, view).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.settle();

		// Every one of the reminder's alarms is cancelled, and both tables and the adapter end up
		// empty.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertEquals(0, DbAdapter.getInstance(app).fetchQuery("select * from reminder").getCount());
		assertEquals(0, DbAdapter.getInstance(app).fetchQuery("select * from ALARM").getCount());
		assertEquals(0, view.getAdapter().getCount());
	}

	@Test
	public void firedAlarmShowsReminderWithSoundUntilOkAndReArmsTheRest() {
		// rl_select is expected to choose all seven weekdays, as everyDay below shows, giving 14
		// days × 2 times = 28 slots.
		saveReminder(R.id.rl_select);
		String endDate = new SimpleDateFormat("dd-MM-yyyy").format(end.getTime());
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		// ShadowMediaPlayer needs MediaInfo registered for a data source before it will play it,
		// so the default ringtone Uri is registered here.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo());

		// Clears earlier activity starts, so the next start read below is the one caused by the
		// fired alarm.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Sorted over every weekday: index 0 is the first day's 08:00 and index 1 that day's
		// 12:30.
		List<Long> everyDay = slots(Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
				Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY);
		for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
			if (a.getTriggerAtMs() == everyDay.get(1)) // the first day's 12:30
				shadowOf(alarms).fireAlarm(a);
		TestServer.settle();
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The fired alarm is expected to start NetWorkFail, which then shows the reminder dialog.
		assertEquals(NetWorkFail.class.getName(), shown.getComponent().getClassName());
		NetWorkFail alarm = Robolectric.buildActivity(NetWorkFail.class, shown).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message joins the trimmed medicine name with the end date in dd-MM-yyyy.
		assertEquals("Take Aspirin\n End Date : " + endDate, shadowOf(dialog).getMessage().toString());
		assertTrue(alarm.mMediaPlayer.isPlaying());

		// Robolectric fires before the slot's time, so the fired slot is still to come and re-armed
		// too: every slot is armed once, at its own time, and names the medicine and its end date
		assertEquals(everyDay, armed());
		// Each armed alarm's PendingIntent is checked for the "name" and "end_date" extras.
		for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
			assertEquals("Aspirin", shadowOf(a.operation).getSavedIntent().getStringExtra("name"));
			assertEquals(endDate, shadowOf(a.operation).getSavedIntent().getStringExtra("end_date"));
		}

		// OK stops the sound and finishes the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.settle();
		assertFalse(alarm.mMediaPlayer.isPlaying());
		assertTrue(alarm.isFinishing());
	}

	/** Adds "Aspirin " (a keyboard's trailing space) at 08:00 and 12:30 on the days clicked, from tomorrow for 14 days; returns the list. */
	private Activity saveReminder(int... dayRows) {
		// Started from PillReminder, so AddReminder is built from the intent the app itself
		// creates.
		PillReminder pill = Robolectric.buildActivity(PillReminder.class).setup().get();
		pill.findViewById(R.id.iv_upload).performClick();
		AddReminder add = Robolectric.buildActivity(AddReminder.class,
				shadowOf(pill).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.et_medicine)).setText("Aspirin ");

		add.findViewById(R.id.tv_days).performClick();
		// The day picker is built from the intent AddReminder started, and its own result code and
		// intent are passed back, so the picker's real output is what AddReminder receives.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		SelectReminderDays days = Robolectric.buildActivity(SelectReminderDays.class, pick).setup().get();
		for (int row : dayRows)
			days.findViewById(row).performClick();
		days.findViewById(R.id.tv_done).performClick();
		shadowOf(add).receiveResult(pick, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());

		// The start date is picked before the end date, because the end picker is checked to open
		// on the chosen start.
		pickDate(add, R.id.rl_startdate, start);
		// the end picker opens on the start date
		pickDate(add, R.id.rl_enddate, end);
		// Each time gets its own TimePickerDialog, which is set and confirmed. 12:30 also
		// exercises an afternoon hour.
		for (int[] t : new int[][] { { 8, 0 }, { 12, 30 } }) {
			add.findViewById(R.id.rl_addtime).performClick();
			TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
			time.updateTime(t[0], t[1]);
			time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestServer.settle();
		}
		// Saving starts RemindersHome; the list activity is built from that intent and returned.
		add.findViewById(R.id.tv_save).performClick();
		return Robolectric.buildActivity(RemindersHome.class, shadowOf(add).getNextStartedActivity()).setup().get();
	}

	/** Opens the date picker behind the row, checks where it opened, picks the date. */
	private void pickDate(Activity add, int row, Calendar date) {
		add.findViewById(row).performClick();
		// The dialog just opened by the row is the latest one shown.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = dialog.getDatePicker();
		if (row == R.id.rl_enddate) {
			String startText = ((TextView) add.findViewById(R.id.tv_selectedstartdate)).getText().toString();
			// DatePicker months are zero-based, so getMonth()+1 is printed to match the dd-MM-yyyy
			// start text; month index 0 prints as 01.
			assertEquals(startText, String.format("%02d-%02d-%d", picker.getDayOfMonth(), picker.getMonth() + 1, picker.getYear()));
		}
		// Calendar.MONTH is zero-based as well, so it is passed to updateDate unchanged.
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.settle();
	}

	/** The slots from the start date to the end date at 08:00 and 12:30 on the given weekdays. */
	private List<Long> slots(int... weekdays) {
		List<Long> slots = new ArrayList<Long>();
		// The outer loop covers each time. The inner loop covers 14 consecutive days, from start
		// through end.
		for (int[] t : new int[][] { { 8, 0 }, { 12, 30 } }) {
			Calendar c = (Calendar) start.clone();
			c.set(Calendar.HOUR_OF_DAY, t[0]);
			c.set(Calendar.MINUTE, t[1]);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// Days advance by AddReminder.ONE_DAY milliseconds, and a day is kept only when its
			// weekday is one of those given.
			for (int i = 0; i < 14; i++, c.setTimeInMillis(c.getTimeInMillis() + AddReminder.ONE_DAY))
				for (int w : weekdays)
					if (c.get(Calendar.DAY_OF_WEEK) == w)
						slots.add(c.getTimeInMillis());
		}
		// Sorting merges the 08:00 and 12:30 passes into time order, so the list can be compared
		// with armed().
		Collections.sort(slots);
		return slots;
	}

	/**
	 * Sorted trigger times of every alarm the shadow holds. An alarm armed twice would appear
	 * twice, so equality with slots also shows each slot is armed once.
	 */
	private List<Long> armed() {
		List<Long> times = new ArrayList<Long>();
		for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
			times.add(a.getTriggerAtMs());
		Collections.sort(times);
		return times;
	}
}
