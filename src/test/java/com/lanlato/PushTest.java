/*
 * Drives the app's push handling through Robolectric: a c2dm RECEIVE broadcast goes to the
 * receiver, which starts GCMIntentService. Robolectric only queues started services, so
 * runStartedService pops that intent and runs the service by hand. The tests cover three things:
 * registration happening once on launch, a message becoming a notification that leads to the order
 * history after login, and a store-status push that is stored silently and later shown on the home
 * screen. setUp resets the shared test server before each test, so every test starts from its
 * seeded state.
 */
package com.lanlato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quabeza.fragment.Order;
import com.quabeza.sharedpreference.SharedPreferenceWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Resets the seeded server state and makes AsyncTasks run inline; it must run before any
		// activity is built.
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Runs the service the GCM receiver started, as Android would. */
	private void runStartedService() {
		// Pops the oldest queued service start, so each call consumes one intent; if nothing was
		// started this is null and the next line throws.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// create() runs onCreate, so the service has its application context before onHandleIntent
		// dispatches the intent to onMessage or onRegistered.
		Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
	}

	/**
	 * Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
	 * last key.
	 */
	private void push(String... extras) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.lanlato");
		for (int i = 0; i < extras.length; i += 2)
			message.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(message);
		// Lets the broadcast reach its receiver, so the service start is queued before
		// runStartedService looks for it.
		TestServer.settle();
		runStartedService();
	}

	@Test
	public void startRegistersOnceAndStoresTheKey() {
		// Launching home starts registration; the registration reply starts GCMIntentService,
		// which runStartedService then runs.
		TestServer.launchHome();
		runStartedService();
		String key = SharedPreferenceWriter.getInstance(app).getString("REGISTRATION_KEY");
		assertTrue(key.length() > 0);
		TestServer.launchHome();
		// The first start was already consumed, so null here means the second launch did not
		// register again.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(key, SharedPreferenceWriter.getInstance(app).getString("REGISTRATION_KEY"));
	}

	@Test
	public void messageBecomesANotificationThatOpensTheOrderHistoryAfterLogin() {
		// No launchHome runs in this test, so the depot is written here before the push is
		// handled.
		SharedPreferenceWriter.getInstance(app).writeStringValue("DEPOT_ID", "101");
		push("message", "Your order is on its way");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Pharmacy", shadowOf(notification).getContentTitle());
		assertEquals("Your order is on its way", shadowOf(notification).getContentText());

		// The intent stored in the notification's PendingIntent, used to open HomeScreen the way a
		// tap on the notification would.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class, open).setup().get();
		TestServer.settle();
		// No one is signed in yet, so HomeScreen asks for a login through startActivityForResult
		// first.
		ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginScreen.class.getName(), login.intent.getComponent().getClassName());
		TestServer.signIn();
		// Signing in first and then returning RESULT_OK stands in for the login screen finishing
		// successfully.
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
		TestServer.settle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Order);
		assertFalse(home.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void storeStatusIsStoredWithoutNotificationAndHomeShowsIt() {
		// Built but not set up, so DEPOT_ID can be written before HomeScreen's onCreate reads it.
		ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class);
		SharedPreferenceWriter.getInstance(app).writeStringValue("DEPOT_ID", "101");
		controller.setup();
		TestServer.settle();
		// Drains every start queued by the launch, including registration, so push() picks up only
		// the service its own broadcast started.
		while (shadowOf(app).getNextStartedService() != null)
			;
		TextView notice = (TextView) controller.get().getSupportFragmentManager()
				.findFragmentById(R.id.frame_container).getView().findViewById(R.id.tv);
		// The server clock is seeded at 10:00 with the store open, so the closed notice starts
		// hidden.
		assertEquals(View.GONE, notice.getVisibility());

		push("status", "close", "openTime", "12:30:00", "closeTime", "22:00:00", "currentTime", "23:10:00");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).size());
		assertEquals("close", SharedPreferenceWriter.getInstance(app).getString("status1"));
		// Pausing and resuming makes the home screen read the stored status again.
		controller.pause().resume();
		assertEquals(View.VISIBLE, notice.getVisibility());
		// Only openTime appears in the notice: "12:30:00" becomes "12:30 PM", while closeTime and
		// currentTime are left out.
		assertEquals("Store closed.Place order for delivery starting 12:30 PM", notice.getText().toString());
	}
}
