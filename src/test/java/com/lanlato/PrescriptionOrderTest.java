/*
 * Robolectric tests for ordering on a prescription photo. Orders start from a bag item that needs
 * one, from the prescription tile in the bag, from the search screen's upload, and from
 * prescriptions saved earlier. Before each test, MediaScanner is registered under
 * MediaStore.AUTHORITY, then TestServer is started and signed in. takePhoto writes a JPEG where
 * TakeImage told the camera to save and passes the results back up the chain of activities started
 * for result. order checks that the confirmation screen opened and fetches the placed order, so
 * its prescriptions and preferred time can be compared with what the screens showed.
 */
package com.lanlato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabeza.cameragallery.TakeImage;
import com.quabeza.db.DbAdapter;
import com.quabeza.fragment.MyBag;
import com.quabeza.fragment.MyBagFinal;
import com.quabeza.fragment.MyBagFinalPrescription;
import com.quabeza.fragment.MyBagFinalPrescriptionId;
import com.quabeza.fragment.OrderConfirmation;
import com.quabeza.fragment.SavedMedicine;
import com.quabeza.fragment.SavedMedicineBag;
import com.quabeza.fragment.UploadMedicine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionOrderTest {

	/** Stands in for the device's media store, which Android asks to scan the camera's output file: known by its own Uri. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Every call is answered the same way, whatever the method or extras: arg is read as a
		 * file path and returned as a file Uri under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as created.
			return true;
		}

		/**
		 * No queries or writes are served: this and the methods below return null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Registered before the server starts and signs in, so any media call made during a flow
		// reaches it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		TestServer.start();
		TestServer.signIn();
	}

	/** A small JPEG, as the device's camera or gallery leaves it. */
	private static File photo(File f) throws Exception {
		// A 40 × 30 all-black RGB image encoded as JPEG. The same file is returned, so the call
		// can be nested in others.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/**
	 * Only the tests that go on to place an order add an address.
	 */
	private static void addAddress() throws Exception {
		TestServer.post("addAddress", "name", "Asha Rao", "street", "MG Road", "hno", "12", "pin", "9876543210", "city", "1",
				"location", "11", "subLocation", "", "title", "Ms", "defaultAddress", "yes", "id", "");
	}

	private static String savedPrescription() throws Exception {
		// Each call uploads a new temp file. The uploadId returned is later looked for in the
		// order's prescription names as rx<id>.jpg.
		return TestServer.post("prescritionUpload", "prescritionPic", photo(File.createTempFile("photo", ".jpg")))
				.getJSONObject("response").getString("uploadId");
	}

	private static Fragment current(HomeScreen home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	private static void click(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		TestServer.settle();
	}

	/** Runs TakeImage as the caller started it, the device's camera writing its photo where asked. */
	private static void takePhoto(Activity caller) throws Exception {
		// The caller must already have started TakeImage for a result.
		Intent take = shadowOf(caller).getNextStartedActivityForResult().intent;
		TakeImage taker = Robolectric.buildActivity(TakeImage.class, take).setup().get();
		// TakeImage in turn starts the camera for a result, passing the file Uri in EXTRA_OUTPUT.
		Intent camera = shadowOf(taker).getNextStartedActivityForResult().intent;
		// The photo has to exist at that path before the result arrives. As
		// cameraLeavingNoPhotoCancelsThePick shows, a missing file turns the result into
		// RESULT_CANCELED.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(taker).receiveResult(camera, Activity.RESULT_OK, null);
		// TakeImage's result code and intent are forwarded to the caller unchanged.
		shadowOf(caller).receiveResult(take, shadowOf(taker).getResultCode(), shadowOf(taker).getResultIntent());
		TestServer.settle();
	}

	/** Types into the coupon / instructions dialog and sends it. */
	private static void typeAndSend(String text) {
		// Read with ShadowDialog rather than ShadowAlertDialog, since this dialog is laid out with
		// et_firstname and sendName.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_firstname)).setText(text);
		d.findViewById(R.id.sendName).performClick();
		TestServer.settle();
	}

	/** "select time" → PrefferedTime (it needs the store hours) → a slot; the screen that asked shows it. */
	private static String pickSecondSlot(HomeScreen home) {
		home.findViewById(R.id.rl_preferredtime).performClick();
		TestServer.settle();
		LinearLayout slots = (LinearLayout) home.findViewById(R.id.ll_time);
		// Takes the child at index 2 of ll_time and records its text before clicking it.
		String slot = ((TextView) slots.getChildAt(2).findViewById(R.id.tv)).getText().toString();
		slots.getChildAt(2).performClick();
		TestServer.settle();
		assertEquals(slot, ((TextView) home.findViewById(R.id.tv_preferredtime)).getText().toString());
		return slot;
	}

	private static JSONObject order(Intent confirmation) throws Exception {
		assertEquals(OrderConfirmation.class.getName(), confirmation.getComponent().getClassName());
		// The order number comes from the "order" extra of the confirmation intent.
		return TestServer.post("viewOrder", "orderNo", confirmation.getStringExtra("order")).getJSONObject("response");
	}

	private static MyBag openBag(HomeScreen home) {
		home.findViewById(R.id.iv_bag).performClick();
		TestServer.settle();
		// The cast throws ClassCastException if the bag icon led to any other screen.
		return (MyBag) current(home);
	}

	private static void bagOf(String medicineId) {
		// Writes a cart row straight into the local database: a medicine with quantity 2 and no
		// auto-reorder days.
		ContentValues row = new ContentValues();
		row.put("COLUMN_ID", medicineId);
		row.put("COLUMN_type", "medicine");
		row.put("COLUMN_QUANTITY", "2");
		row.put("COLUMN_NUMBER_OF_DAYS", "0");
		DbAdapter.getInstance(RuntimeEnvironment.getApplication()).insertQuery(row, "cart");
	}

	@Test
	public void bagItemNeedingPrescriptionTakesPhotoAndSavedOne() throws Exception {
		String saved = savedPrescription();
		bagOf("505");
		HomeScreen home = TestServer.launchHome();
		openBag(home);
		// The bag item needs a prescription, so Place Order asks for one, and BUTTON_POSITIVE
		// leads on to the camera.
		home.findViewById(R.id.tv_placeorder).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		takePhoto(home);
		LinearLayout thumbnails = (LinearLayout) home.findViewById(R.id.ll_pres);
		assertEquals(2, thumbnails.getChildCount());

		// BUTTON_POSITIVE and then BUTTON_NEUTRAL lead to the saved-prescription picker.
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(current(home) instanceof SavedMedicineBag);
		// Leaving for Rewards and pressing back must come back to the same picker, not to the bag.
		home.getSlidingMenu().showMenu();
		home.findViewById(R.id.ll_rewards).performClick();
		TestServer.settle();
		home.onBackPressed();
		TestServer.settle();
		assertTrue(current(home) instanceof SavedMedicineBag);
		shadowOf((GridView) home.findViewById(R.id.grid)).performItemClick(0);
		TestServer.settle();
		// Picking the first saved prescription adds a third child to the same ll_pres view held
		// from before.
		assertEquals(3, thumbnails.getChildCount());
		home.findViewById(R.id.tv_placeorder).performClick();
		TestServer.settle();
		// The next screen receives both ids joined by a comma: the new photo's numeric id first,
		// the saved upload id last.
		assertTrue(current(home).getArguments().getString("prescriptionId").matches("\\d+," + saved));
	}

	@Test
	public void photoAddedFromTheTileThenNoGoesThroughPlaceOrder() throws Exception {
		bagOf("503");
		HomeScreen home = TestServer.launchHome();
		openBag(home);
		((LinearLayout) home.findViewById(R.id.ll_pres)).getChildAt(0).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		takePhoto(home);
		// BUTTON_NEGATIVE on the follow-up prompt goes straight to MyBagFinal, whose "val" JSON
		// array holds the one bag item.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(current(home) instanceof MyBagFinal);
		assertEquals(1, new JSONArray(current(home).getArguments().getString("val")).length());
	}

	@Test
	public void cameraLeavingNoPhotoCancelsThePick() throws Exception {
		bagOf("503");
		HomeScreen home = TestServer.launchHome();
		openBag(home);
		((LinearLayout) home.findViewById(R.id.ll_pres)).getChildAt(0).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		TakeImage taker = Robolectric.buildActivity(TakeImage.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		Intent camera = shadowOf(taker).getNextStartedActivityForResult().intent;
		// Deleting the file the camera was told to write leaves an OK result with no photo behind
		// it.
		new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		shadowOf(taker).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(taker).getResultCode());
	}

	@Test
	public void newPhotosOrderedFromSearchMedicine() throws Exception {
		addAddress();
		HomeScreen home = TestServer.launchHome();
		home.findViewById(R.id.rl_medicines).performClick();
		TestServer.settle();
		home.findViewById(R.id.tv_upload_prescription).performClick();
		TestServer.settle();
		click(DialogInterface.BUTTON_POSITIVE);
		takePhoto(home);
		GridView grid = (GridView) home.findViewById(R.id.grid);
		// Two grid children after one photo.
		assertEquals(2, grid.getChildCount());
		home.findViewById(R.id.tv_placeorder).performClick();
		TestServer.settle();
		assertTrue(current(home) instanceof MyBagFinalPrescription);

		String slot = pickSecondSlot(home);
		home.findViewById(R.id.rl_applycoupons).performClick();
		typeAndSend("WELCOME10");
		assertEquals("Coupon Applied", ((TextView) home.findViewById(R.id.tv_applycoupon)).getText().toString());
		// Tapping the reward row turns its checkbox on.
		home.findViewById(R.id.rl_reward_points).performClick();
		assertTrue(((CheckBox) home.findViewById(R.id.cb_reward)).isChecked());
		home.findViewById(R.id.tv_placeorder).performClick();
		// BUTTON_POSITIVE on the place-order prompt brings up the instructions dialog, and sending
		// it places the order.
		click(DialogInterface.BUTTON_POSITIVE);
		typeAndSend("Ring the bell");
		JSONObject placed = order(shadowOf(home).getNextStartedActivity());
		assertEquals(1, placed.getJSONArray("orderPrescriptions").length());
		assertEquals(slot, placed.getString("preferredTime"));
		home.onBackPressed();
		TestServer.settle();
		// Back from the confirmation returns to UploadMedicine.
		assertTrue(current(home) instanceof UploadMedicine);
	}

	@Test
	public void savedPrescriptionsOrderedFromSavedItems() throws Exception {
		addAddress();
		String first = savedPrescription(), second = savedPrescription(), third = savedPrescription();
		HomeScreen home = TestServer.launchHome();
		home.findViewById(R.id.menu_btn).performClick();
		home.findViewById(R.id.ll_saved).performClick();
		TestServer.settle();
		home.findViewById(R.id.rl_saveditems).performClick();
		TestServer.settle();
		assertTrue(current(home) instanceof SavedMedicine);
		GridView grid = (GridView) home.findViewById(R.id.grid);
		assertEquals(3, grid.getChildCount());

		// The middle prescription is deleted, confirmed with BUTTON_NEGATIVE, which leaves 2
		// tiles.
		grid.getChildAt(1).findViewById(R.id.tv_cancel).performClick();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, grid.getChildCount());
		// Both remaining prescriptions are picked before Place Order.
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(1);
		home.findViewById(R.id.tv_placeorder).performClick();
		TestServer.settle();
		assertTrue(current(home) instanceof MyBagFinalPrescriptionId);

		String slot = pickSecondSlot(home);
		home.findViewById(R.id.tv_placeorder).performClick();
		TestServer.settle();
		JSONObject placed = order(shadowOf(home).getNextStartedActivity());
		assertEquals(slot, placed.getString("preferredTime"));
		String rx = placed.getJSONArray("orderPrescriptions").toString();
		// The order's prescriptions are named rx<id>.jpg: the first and third are present and the
		// deleted second is absent.
		assertTrue(rx.contains("rx" + first + ".jpg") && rx.contains("rx" + third + ".jpg") && !rx.contains("rx" + second + ".jpg"));
		home.onBackPressed();
		TestServer.settle();
		assertTrue(current(home) instanceof SavedMedicine);
		// Each delete takes the child at index 0 as the grid shrinks, leaving 1 and then 0.
		for (int left = 1; left >= 0; left--) {
			grid.getChildAt(0).findViewById(R.id.tv_cancel).performClick();
			click(DialogInterface.BUTTON_NEGATIVE);
			assertEquals(left, grid.getChildCount());
		}
	}

	@Test
	public void refusedCouponOnSavedPrescriptionOrderShowsServerMessage() throws Exception {
		HomeScreen home = TestServer.launchHome();
		Bundle args = new Bundle();
		// Only img1 holds an upload; img2 to img4 are empty strings.
		for (String k : new String[] {"img1", "img2", "img3", "img4"})
			args.putString(k, k.equals("img1") ? savedPrescription() : "");
		// Shown directly with these arguments, skipping the saved-items screens.
		Fragment screen = new MyBagFinalPrescriptionId();
		screen.setArguments(args);
		home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, screen).commit();
		TestServer.settle();
		home.findViewById(R.id.rl_applycoupons).performClick();
		typeAndSend("NOSUCHCODE");
		// The server's refusal message is shown in an alert.
		assertEquals("Invalid coupon code.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The coupon label must not change to "Coupon Applied" after a refusal.
		assertFalse("Coupon Applied".equals(((TextView) home.findViewById(R.id.tv_applycoupon)).getText().toString()));
	}
}
