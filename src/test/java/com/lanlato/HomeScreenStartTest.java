/*
 * Checks a fresh start: the launcher intent opens HomeScreen, which sends the user to SETLocation.
 * Picking a location there stores a depot id, after which home lists three categories.
 */
package com.lanlato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabeza.fragment.SETLocation;
import com.quabeza.sharedpreference.SharedPreferenceWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenStartTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@Test
	public void firstStartAsksForLocationThenHomeListsCategories() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HomeScreen.class.getName(), launch.getComponent().getClassName());
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class, launch).setup().get();
		home.findViewById(R.id.iv_bag).performClick(); // before Home has set the bag's role
		TestServer.settle();

		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SETLocation.class.getName(), next.getComponent().getClassName());
		// SETLocation is only recorded as started, so the test builds it from that intent and
		// settles.
		ActivityController<SETLocation> location = Robolectric.buildActivity(SETLocation.class, next).setup();
		TestServer.settle();
		ListView list = (ListView) location.get().findViewById(R.id.lv_location);
		// The first click picks row 0 of the first list, and the second picks row 0 of the list
		// shown next. The screen must then finish with a non-empty DEPOT_ID saved.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(0);
		assertTrue(location.get().isFinishing());
		assertTrue(SharedPreferenceWriter.getInstance(app).getString("DEPOT_ID").length() > 0);

		LinearLayout categories = (LinearLayout) home.findViewById(R.id.ll_main);
		assertEquals(3, categories.getChildCount());
		TextView first = (TextView) categories.getChildAt(0).findViewById(R.id.tv_medicines_lable);
		// Uppercasing makes the check independent of the label's displayed case.
		assertEquals("HEALTH DEVICES", first.getText().toString().toUpperCase());
	}
}
