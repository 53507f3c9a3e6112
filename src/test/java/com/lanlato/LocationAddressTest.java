/*
 * Tests changing the city, and the address book reached from the drawer, on HomeScreen against
 * TestServer. The home field holds the activity each test launches. show, current, text and fill
 * drive fragments in its frame container, and latestMessage reads the newest alert's text. The
 * flows cover login on demand and adding, validating, defaulting, deleting and editing addresses,
 * with setup data posted straight to the server.
 */
package com.lanlato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabeza.fragment.AddAdress;
import com.quabeza.fragment.ChangeLocation;
import com.quabeza.fragment.DeviceDetails;
import com.quabeza.fragment.ViewAddress;
import com.quabeza.sharedpreference.SharedPreferenceWriter;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationAddressTest {
	/**
	 * Each test assigns this before calling show or current, which dereference it.
	 */
	private HomeScreen home;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@Test
	public void changeYourCityMakesProductDetailsUseTheNewDepot() {
		home = TestServer.launchHome();
		home.findViewById(R.id.ll_change_your_city).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// The started ChangeLocation is only recorded, so the test builds it from the intent.
		assertEquals(ChangeLocation.class.getName(), next.getComponent().getClassName());
		ActivityController<ChangeLocation> change = Robolectric.buildActivity(ChangeLocation.class, next).setup();
		TestServer.settle();
		ListView list = (ListView) change.get().findViewById(R.id.lv_location);
		shadowOf(list).performItemClick(1); // Nagpur
		shadowOf(list).performItemClick(0); // Dharampeth, depot 102
		// The screen must finish with depot 102 saved.
		assertTrue(change.get().isFinishing());
		assertEquals("102", SharedPreferenceWriter.getInstance(home).getString("DEPOT_ID"));

		// product 202: none in depot 101, two in depot 102
		Bundle args = new Bundle();
		args.putString("title", "Product");
		args.putString("id", "202");
		args.putString("type", "product");
		DeviceDetails details = new DeviceDetails();
		details.setArguments(args);
		show(details);
		// The in-stock label is expected, which for product 202 depends on depot 102 being used.
		assertEquals("BUY NOW", text(details, R.id.tv_buynow));
	}

	@Test
	public void addressFromDrawerAfterLoginThenAddNew() {
		home = TestServer.launchHome();
		// Without a login, this tap starts LoginScreen for a result.
		home.findViewById(R.id.ll_address).performClick();
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());
		TestServer.signIn();
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
		// After the test signs in and returns RESULT_OK, a second tap opens ViewAddress with the
		// empty-list alert.
		home.findViewById(R.id.ll_address).performClick();
		TestServer.settle();
		ViewAddress view = (ViewAddress) current();
		assertEquals("No address found. Please add an address.", latestMessage());

		view.getView().findViewById(R.id.rl_add_new_address).performClick();
		TestServer.settle();
		AddAdress add = (AddAdress) current();
		// Add mode prefills city Pune and location Kothrud.
		assertEquals("Pune", text(add, R.id.tv_city));
		assertEquals("Kothrud", text(add, R.id.tv_location));
		fill(add, "Asha Rao", "MG Road", "12B", "9876500000");
		// tv_mr opens the title dialog, where Ms is chosen before saving.
		add.getView().findViewById(R.id.tv_mr).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ms).performClick();
		add.getView().findViewById(R.id.tv_placeorder).performClick();
		TestServer.settle();
		assertEquals("Address added successfully.", latestMessage());
		// Confirming the success alert returns to ViewAddress. It must list one address, showing
		// location and city as "Kothrud , Pune".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.settle();

		view = (ViewAddress) current();
		LinearLayout rows = (LinearLayout) view.getView().findViewById(R.id.ll_items);
		assertEquals(1, rows.getChildCount());
		assertEquals("Asha Rao", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("Kothrud , Pune", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_address1)).getText().toString());
	}

	@Test
	public void addNewChecksNameTitleStreetHouseAndMobileInTurn() {
		TestServer.signIn();
		home = TestServer.launchHome();
		home.findViewById(R.id.ll_address).performClick();
		TestServer.settle();
		current().getView().findViewById(R.id.rl_add_new_address).performClick();
		TestServer.settle();
		AddAdress add = (AddAdress) current();
		View save = add.getView().findViewById(R.id.tv_placeorder);
		// Each save stops at the first empty or invalid field, checked in the order name, title,
		// street, house, mobile. It shows a toast and stays on AddAdress.
		fill(add, "", "", "", "");
		save.performClick();
		assertEquals("Please enter your name ", ShadowToast.getTextOfLatestToast());
		fill(add, "Asha Rao", "", "", "");
		save.performClick(); // "Add" mode keeps the "Title" placeholder until one is chosen
		assertEquals("Please select your title ", ShadowToast.getTextOfLatestToast());
		add.getView().findViewById(R.id.tv_mr).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_mrs).performClick();
		save.performClick();
		assertEquals("Please enter addres1 ", ShadowToast.getTextOfLatestToast());
		fill(add, "Asha Rao", "MG Road", "", "");
		save.performClick();
		assertEquals("Please enter addres2 ", ShadowToast.getTextOfLatestToast());
		// A nine-digit mobile is rejected, while the ten-digit 9876500000 is accepted by the other
		// tests.
		fill(add, "Asha Rao", "MG Road", "12B", "987650000");
		save.performClick();
		assertEquals("Please enter a valid mobile number ", ShadowToast.getTextOfLatestToast());
		assertEquals(AddAdress.class, current().getClass());
	}

	@Test
	public void addressListSetsDefaultDeletesAndEdits() throws Exception {
		TestServer.signIn();
		// Home (default) and Office are posted before launch, so the list starts with two rows,
		// Home first.
		post("Home", "yes");
		post("Office", "no");
		home = TestServer.launchHome();
		home.findViewById(R.id.ll_address).performClick();
		TestServer.settle();
		LinearLayout rows = (LinearLayout) current().getView().findViewById(R.id.ll_items);
		assertEquals(2, rows.getChildCount());

		// Making Office the default shows the update alert, gives Home's row the "Set as default"
		// label and checks Office's box.
		rows.getChildAt(1).findViewById(R.id.cb_default).performClick();
		TestServer.settle();
		assertEquals("Addrees updated Successfully.", latestMessage());
		assertEquals("Set as default", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_default)).getText().toString());
		assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.cb_default)).isChecked());
		rows.getChildAt(1).findViewById(R.id.cb_default).performClick(); // already the default
		assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.cb_default)).isChecked());

		// Deleting Home leaves only Office.
		rows.getChildAt(0).findViewById(R.id.ll_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Yes"
		TestServer.settle();
		assertEquals(1, rows.getChildCount());
		assertEquals("Office", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

		// Tapping a row opens AddAdress prefilled from that address. Changing the house to 7 and
		// saving updates the address.
		rows.getChildAt(0).performClick();
		TestServer.settle();
		AddAdress edit = (AddAdress) current();
		assertEquals("MG Road", ((EditText) edit.getView().findViewById(R.id.tv_society)).getText().toString());
		((EditText) edit.getView().findViewById(R.id.tv_house)).setText("7");
		edit.getView().findViewById(R.id.tv_placeorder).performClick();
		TestServer.settle();
		assertEquals("Address updated successfully.", latestMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.settle();
		// Rows are looked up again from the fragment now current, not reused from before the edit.
		rows = (LinearLayout) current().getView().findViewById(R.id.ll_items);
		assertEquals("7", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_address3)).getText().toString());
	}

	/** Saves an address for the signed-in user straight at the server (Pune / Kothrud). */
	private static void post(String name, String def) throws Exception {
		// pin carries a mobile-number value. A status other than SUCCESS fails the test here,
		// before any screen is checked.
		assertEquals("SUCCESS", TestServer.post("addAddress", "name", name, "street", "MG Road", "hno", "1", "pin", "9876500000",
				"city", "1", "location", "11", "subLocation", "", "title", "Ms", "defaultAddress", def, "id", "").getString("status"));
	}

	private void show(Fragment f) {
		// Settling after commit lets the replacement run, so the fragment's view exists before
		// text reads it.
		home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, f).addToBackStack(null).commit();
		TestServer.settle();
	}

	private Fragment current() {
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/**
	 * f's view must already be created; this returns that TextView's text as a string.
	 */
	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/**
	 * All four fields are overwritten on each call, so an empty argument clears its field. The
	 * chosen title is left as it is.
	 */
	private static void fill(Fragment f, String name, String street, String house, String mobile) {
		((EditText) f.getView().findViewById(R.id.et_name)).setText(name);
		((EditText) f.getView().findViewById(R.id.tv_society)).setText(street);
		((EditText) f.getView().findViewById(R.id.tv_house)).setText(house);
		((EditText) f.getView().findViewById(R.id.et_mobile)).setText(mobile);
	}

	private static String latestMessage() {
		// Reads the message of the most recent AlertDialog, the one each flow has just raised.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
