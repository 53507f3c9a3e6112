/*
 * Robolectric tests that drive the order history, order details, auto-reorder and rewards screens
 * against TestServer. Each test starts TestServer and then either signs in or logs in through the
 * login screen. Orders are placed through the order helper, which builds the JSON body for the
 * order request itself and posts it with NetworkConnect. The test then opens a screen from the
 * drawer and checks its rows and dialogs. Clicks that may reach the server are followed by
 * TestServer.settle before any assertion. clockAt shifts the JVM default time zone for tests that
 * depend on the hour, and tearDown puts back the zone captured when the test instance was built.
 */
package com.lanlato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabeza.fragment.AutoReorder;
import com.quabeza.fragment.BuyMedicines;
import com.quabeza.fragment.Order;
import com.quabeza.fragment.OrderHistory;
import com.quabeza.fragment.Rewards;
import com.quabeza.network.NetworkConnect;
import com.quabeza.sharedpreference.SharedPreferenceWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Captured once per test, since JUnit builds a new instance for each test method, so tearDown
	 * can undo whatever default zone clockAt set during that test.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// Sign-in is left to each test, because one test must reach the login screen while signed
		// out.
		TestServer.start();
	}

	@After
	public void tearDown() {
		// TimeZone.setDefault is process-wide, so without this reset a zone shifted by clockAt
		// would carry into later tests in the same JVM.
		TimeZone.setDefault(zone);
	}

	/** Sets the device's time zone so that its clock reads about hour:minute now. */
	private static void clockAt(int hour, int minute) {
		// currentTimeMillis modulo one day is the UTC time of day, and adding a day before the
		// last modulo keeps the difference non-negative. With now at 09:00 UTC, clockAt(11, 30)
		// gives 41,400,000 − 32,400,000 = 9,000,000 ms, an offset of +2.5 h.
		long day = TimeUnit.DAYS.toMillis(1), offset = (TimeUnit.MINUTES.toMillis(hour * 60 + minute) - System.currentTimeMillis() % day + day) % day;
		// Offsets over half a day are folded to negative ones, so the raw offset stays within
		// about ±12 h. With now at 09:00 UTC, clockAt(23, 30) gives 14.5 h, folded to −9.5 h, and
		// the device reads 23:30 of the previous day. A SimpleTimeZone built from only a raw
		// offset has no daylight saving.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "device"));
	}

	/** Places an order of {id, type, qty, noOfDay} lines at depot 101, with a prescription photo (with no lines, on the photo alone). */
	private static String order(double redeem, double cashback, String[]... lines) throws Exception {
		// An address id is needed by both order requests below, so a default address is saved
		// first and read back as the first entry from viewAddress.
		TestServer.post("addAddress", "name", "Asha Rao", "street", "Karve Road", "hno", "4", "pin", TestServer.MOBILE, "city", "1",
				"location", "11", "subLocation", "", "title", "Ms", "defaultAddress", "yes", "id", "");
		String address = TestServer.post("viewAddress").getJSONObject("response").getJSONArray("address").getJSONObject(0).getString("id");
		// The uploaded photo only has to exist, so three arbitrary bytes are written to a temp
		// file.
		File photo = File.createTempFile("rx_", ".jpg");
		new FileOutputStream(photo).write(new byte[] {1, 2, 3});
		// This uploadId becomes the prescription of the order in both request forms.
		String rx = TestServer.post("prescritionUpload", "prescritionPic", photo).getJSONObject("response").getString("uploadId");
		// With no lines, the order goes to the prescription-only endpoint, which takes the upload
		// id directly and has no item list.
		if (lines.length == 0)
			return TestServer.post("uploadPrescrition1", "uploadId", rx, "depotId", "101", "addressId", address, "sosDelivery", "no",
					"preferredTime", "Immediate", "instruction", "").getJSONObject("response").getString("orderNo");
		JSONArray a = new JSONArray();
		// Each line becomes one item priced "0". A noOfDay of "0" marks the item as not
		// auto-reordered; any other value turns autoreorder on and sends that interval.
		for (String[] l : lines)
			a.put(new JSONObject().put("item_id", l[0]).put("type", l[1]).put("price", "0").put("qty", l[2])
					.put("autoreorder", l[3].equals("0") ? "no" : "yes").put("noOfDay", l[3]));
		// Amounts in the body are zero. Redeem and cashback are sent as strings such as "20.0".
		// The token is read from shared preferences, so the caller must already be signed in.
		JSONObject body = new JSONObject().put("Order", a).put("total", "0").put("sosDelivery", "no").put("prescriptionId", rx)
				.put("addressId", address).put("preferredTime", "Immediate").put("redeemPoint", String.valueOf(redeem))
				.put("coupanDiscount", String.valueOf(cashback)).put("bagTotal", "0").put("discount", "0")
				.put("deviverycharge", "0.0").put("instruction", "").put("depotId", "101")
				.put("token", SharedPreferenceWriter.getInstance(RuntimeEnvironment.getApplication()).getString("Token"));
		// Posted straight through NetworkConnect to server.url plus "order", without going through
		// the bag screens. The returned orderNo is what history rows show.
		JSONObject reply = NetworkConnect.getInstance().makehttpRequest(System.getProperty("server.url") + "order", body);
		return reply.getJSONObject("response").getString("orderNo");
	}

	private static Fragment current(HomeScreen home) {
		// The fragment currently shown in frame_container, where the home screen swaps its
		// screens.
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/**
	 * The menu is opened before the item is clicked. The call settles afterwards, so the chosen
	 * screen has loaded before the caller inspects it.
	 */
	private static void drawer(HomeScreen home, int item) {
		home.findViewById(R.id.menu_btn).performClick();
		home.findViewById(item).performClick();
		TestServer.settle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a button on the most recently shown AlertDialog and settles. In these tests
	 * BUTTON_NEGATIVE is the tap that confirms a cancel, skip, stop or reorder.
	 */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestServer.settle();
	}

	@Test
	public void historyAfterLoginListsOrdersAndCancels() throws Exception {
		// Launched signed out, so choosing history starts LoginScreen for a result instead of
		// showing the list.
		HomeScreen home = TestServer.launchHome();
		drawer(home, R.id.ll_history);
		ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		// The login activity is built from the very intent home started, so that intent can later
		// carry the result back through receiveResult.
		LoginScreen screen = Robolectric.buildActivity(LoginScreen.class, login.intent).setup().get();
		((EditText) screen.findViewById(R.id.et_mobile)).setText(TestServer.MOBILE);
		((EditText) screen.findViewById(R.id.et_password)).setText(TestServer.PASSWORD);
		screen.findViewById(R.id.btn_login).performClick();
		TestServer.settle();
		// Placed after login, so a token exists, and before the result returns, so the history
		// loaded on return contains it.
		String no = order(0, 0, new String[] {"503", "medicine", "2", "0"});
		// Delivering RESULT_OK for the login intent is what lets home go on to the history screen.
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
		TestServer.settle();

		LinearLayout rows = (LinearLayout) current(home).getView().findViewById(R.id.ll_items);
		// Exactly one row: the order placed above.
		assertEquals(1, rows.getChildCount());
		View row = rows.getChildAt(0);
		assertEquals("Order No: " + no, text(row, R.id.tv_order_number));
		assertEquals("Order received", text(row, R.id.tv_status));
		assertEquals("Rs: 36.00", text(row, R.id.tv_rs));
		// Only the shape of the date is checked, because the day depends on when the test runs.
		assertTrue(text(row, R.id.tv_date).matches("Order Date: \\d\\d-\\w{3}-\\d{4} 10:00 AM"));
		row.findViewById(R.id.tv_cancel_orders).performClick();
		// Confirms the cancel. The row is then fetched again from rows rather than reusing the
		// earlier view.
		press(DialogInterface.BUTTON_NEGATIVE);
		row = rows.getChildAt(0);
		assertEquals("Order cancelled", text(row, R.id.tv_status));
		// Counting shown dialogs before and after a second tap checks that a cancelled order opens
		// no new confirmation.
		int shown = ShadowDialog.getShownDialogs().size();
		row.findViewById(R.id.tv_cancel_orders).performClick();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void pushMessageOpensHistoryWithTheEmptyState() {
		TestServer.signIn();
		// The depot id is written by hand, because no depot is chosen anywhere in this test.
		SharedPreferenceWriter.getInstance(RuntimeEnvironment.getApplication()).writeStringValue("DEPOT_ID", "101");
		// The intent carries an empty "val" extra, and home is expected to open straight on the
		// Order list.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class).putExtra("val", "");
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class, push).setup().get();
		TestServer.settle();
		View list = current(home).getView();
		assertTrue(current(home) instanceof Order);
		// With no orders placed, the empty-state text is visible and the scroll list is gone.
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.sv_scroll).getVisibility());
	}

	@Test
	public void orderDetailsShowItemsAndReorderThem() throws Exception {
		// Set before the order is placed. Below, only the hour of the expected delivery, 12 PM, is
		// pinned.
		clockAt(11, 30);
		TestServer.signIn();
		order(0, 0, new String[] {"501", "medicine", "1", "0"}, new String[] {"504", "medicine", "15", "0"});
		HomeScreen home = TestServer.launchHome();
		drawer(home, R.id.ll_history);
		current(home).getView().findViewById(R.id.tv_view_details).performClick();
		TestServer.settle();
		View details = current(home).getView();
		assertTrue(current(home) instanceof OrderHistory);
		LinearLayout items = (LinearLayout) details.findViewById(R.id.ll_items_inner);
		assertEquals(2, items.getChildCount());
		assertEquals("Metfo 500 Tablet", text(items.getChildAt(0), R.id.tv_name));
		assertEquals("Rs. 675.00", text(items.getChildAt(1), R.id.tv_mrp));
		// One prescription thumbnail: the photo the order helper uploaded.
		assertEquals(1, ((LinearLayout) details.findViewById(R.id.ll_pres)).getChildCount());
		assertTrue(text(details, R.id.tv_delivery).matches("Expect Delivery by: \\d\\d-\\d\\d-\\d{4} 12:\\d\\d PM"));

		items.getChildAt(0).findViewById(R.id.tv_changequantity).performClick();
		// Confirming the reorder puts the first item in the bag, so the bag counter found through
		// the decor view reads 1.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1", text(home.getWindow().getDecorView(), R.id.tv_bag_count));
		// Reordering the same item again is refused with a notice instead of adding it twice.
		items.getChildAt(0).findViewById(R.id.tv_changequantity).performClick();
		assertEquals("Already Added to bag", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// For the second item, confirming leads to a back-in-stock thank-you rather than a bag
		// addition.
		items.getChildAt(1).findViewById(R.id.tv_changequantity).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Thank you. We will let you know when Fevanol Syrup is back in stock.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Tapping the item row itself opens BuyMedicines.
		items.getChildAt(0).performClick();
		TestServer.settle();
		assertTrue(current(home) instanceof BuyMedicines);
	}

	@Test
	public void prescriptionOnlyOrderDetailsExpectImmediateDeliveryWithinTheHour() throws Exception {
		TestServer.signIn();
		// A prescription-only order, placed before the clock is moved.
		order(0, 0);
		// At 23:30 device time, a delivery within the hour falls after midnight and reads 12:xx
		// AM.
		clockAt(23, 30);
		HomeScreen home = TestServer.launchHome();
		drawer(home, R.id.ll_history);
		current(home).getView().findViewById(R.id.tv_view_details).performClick();
		TestServer.settle();
		assertTrue(text(current(home).getView(), R.id.tv_delivery).matches("Expect Delivery by: \\d\\d-\\d\\d-\\d{4} 12:\\d\\d AM"));
	}

	@Test
	public void autoReorderSkipsUntilTheLastDateThenStops() throws Exception {
		TestServer.signIn();
		// A single line, auto-reordered every 30 days.
		order(0, 0, new String[] {"501", "medicine", "1", "30"});
		HomeScreen home = TestServer.launchHome();
		drawer(home, R.id.ll_auto);
		View screen = current(home).getView();
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.ll_items);
		assertEquals("Auto Re-order: Every 30 days", text(rows.getChildAt(0), R.id.tv_days));
		// The last delivery is 180 days out, six intervals of 30.
		assertEquals("Last Delivery: " + inDays(180), text(rows.getChildAt(0), R.id.tv_last));
		// There are six passes, at 30, 60, …, 180 days. Each pass checks the next date, confirms a
		// skip with BUTTON_NEGATIVE and closes the follow-up with BUTTON_POSITIVE. On the last
		// pass the next date already equals the last date, so that skip is refused, and the
		// refusal remains the latest dialog.
		for (int days = 30; days <= 180; days += 30) {
			assertEquals("Next Delivery: " + inDays(days), text(rows.getChildAt(0), R.id.tv_next));
			rows.getChildAt(0).findViewById(R.id.tv_skip_next_delivery).performClick();
			press(DialogInterface.BUTTON_NEGATIVE);
			press(DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals("Next delivery cannot exceed last delivery date.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Stopping the only auto-reorder item empties the list, so the empty-state text takes its
		// place.
		rows.getChildAt(0).findViewById(R.id.tv_stop_auto_delivery).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("You do not have any items in Auto Reorder list.", text(screen, R.id.tv));
		// The learn link on the empty screen switches to the AutoReorder fragment.
		screen.findViewById(R.id.learn).performClick();
		TestServer.settle();
		assertTrue(current(home) instanceof AutoReorder);
	}

	/**
	 * Today plus the given days, formatted as dd-MMM-yyyy with US month abbreviations to match the
	 * row texts. Calendar.add rolls months and years over as needed.
	 */
	private static String inDays(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(c.getTime());
	}

	@Test
	public void rewardsShowTheBalanceOrdersEarnedAndSpentAndACancelTakesThemBack() throws Exception {
		TestServer.signIn();
		// 50 - 20 redeemed + 5 cashback + 2 for Rs.250 paid
		String no = order(20, 5, new String[] {"503", "medicine", "15", "0"});
		HomeScreen home = TestServer.launchHome();
		drawer(home, R.id.ll_rewards);
		assertTrue(current(home) instanceof Rewards);
		// The sum from the comment above, shown with two decimals after "Rs.".
		assertEquals("Rs.37.00", text(current(home).getView(), R.id.tv_medicines_lable));
		// Cancelled through the API rather than the screen. The cancel must undo the redemption,
		// the cashback and the earned points together to bring the balance back to 50.00.
		TestServer.post("cancelOrder", "orderNo", no);
		assertEquals("50.00", TestServer.post("redeemPoint").getJSONObject("response").getString("redeemPoint"));
	}
}
