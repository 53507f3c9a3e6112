/*
 * Robolectric tests of the bag and checkout screens, which are fragments HomeScreen shows in
 * frame_container. start signs in, adds a default address through TestServer.post and writes cart
 * rows straight into the cart table. The bag icon then opens MyBag, and tv_placeorder leads to
 * MyBagFinal and the order request. Money, stock and time-slot results are checked on screen, in
 * the cart table, and in the server's own order, wallet and auto-reorder replies. Where time
 * matters, the server clock is set through the stubserver.time property.
 */
package com.lanlato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabeza.db.DbAdapter;
import com.quabeza.fragment.MyBag;
import com.quabeza.fragment.MyBagFinal;
import com.quabeza.fragment.OrderConfirmation;
import com.quabeza.fragment.PrefferedDeliveryTime;
import com.quabeza.fragment.PrefferedTime;
import com.quabeza.network.NetworkConnect;
import com.quabeza.sharedpreference.SharedPreferenceWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BagCheckoutTest {
	/**
	 * Set by start, or earlier by a test that launches the home screen itself; start keeps an
	 * existing one.
	 */
	HomeScreen home;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	/** Signs in, adds a default address for setup and puts the given cart rows (id, type, qty) in the bag. */
	void start(String... cart) throws Exception {
		TestServer.signIn();
		TestServer.post("addAddress", "name", "Asha Rao", "hno", "12", "street", "MG Road", "pin", "9876543210", "city", "1",
				"location", "11", "defaultAddress", "yes");
		if (home == null)
			home = TestServer.launchHome();
		// Cart values come in triples of id, type and quantity, so their count must be a multiple
		// of 3.
		for (int i = 0; i < cart.length; i += 3) {
			ContentValues cv = new ContentValues();
			cv.put("COLUMN_ID", cart[i]);
			cv.put("COLUMN_type", cart[i + 1]);
			cv.put("COLUMN_QUANTITY", cart[i + 2]);
			// The fourth column starts at 0; choosing a repeat interval in the bag sets it, as the
			// 30 in the first test shows.
			cv.put("COLUMN_NUMBER_OF_DAYS", "0");
			DbAdapter.getInstance(home).insertQuery(cv, "cart");
		}
	}

	Object current() {
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	View screen() {
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
	}

	/**
	 * Clicks inside whatever fragment is current, then settles.
	 */
	void click(int id) {
		screen().findViewById(id).performClick();
		TestServer.settle();
	}

	String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Row i of the bag's item list, counted among the rows actually shown.
	 */
	View row(int i) {
		return ((LinearLayout) screen().findViewById(R.id.ll_items)).getChildAt(i);
	}

	void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		TestServer.settle();
	}

	/**
	 * Fills and sends the single-field input dialog, used here for the coupon code and for the
	 * order note.
	 */
	void dialogInput(String value) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_firstname)).setText(value);
		d.findViewById(R.id.sendName).performClick();
		TestServer.settle();
	}

	/**
	 * Takes entry 0 of the order history as the newest order and adds its viewOrder reply under
	 * "items".
	 */
	JSONObject lastOrder() throws Exception {
		JSONObject o = TestServer.post("orderHistory").getJSONObject("response").getJSONArray("order").getJSONObject(0);
		return o.put("items", TestServer.post("viewOrder", "orderNo", o.getString("orderNo")).getJSONObject("response"));
	}

	@Test
	public void bagShowsCartAfterSignInAndEditsIt() throws Exception {
		home = TestServer.launchHome();
		home.findViewById(R.id.iv_bag).performClick();
		// Signed out, the bag opens the login screen. start runs while it is pending, and
		// receiveResult with RESULT_OK then stands in for a successful login.
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());
		start("503", "medicine", "2", "203", "product", "5", "204", "product", "1");
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
		home.findViewById(R.id.iv_bag).performClick();
		TestServer.settle();
		assertTrue(current() instanceof MyBag);
		assertEquals("Paracip 500 Tablet", text(row(0), R.id.tv_name));
		assertEquals("Rs. 18.00", text(row(0), R.id.tv_actualprice));
		assertEquals("(10% off)", text(row(0), R.id.tv_discount));
		assertEquals("Rs. 5,613.50", text(screen(), R.id.tv_itemprice)); // 2*18 + 5*935 + 902.50
		// Row 1 already holds 5 and stock is 5, so plus is refused with a dialog; minus then
		// brings it to 4.
		row(1).findViewById(R.id.iv_plus).performClick(); // stock 5
		assertEquals("Only 5 in stock", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		row(1).findViewById(R.id.iv_minus).performClick();
		assertEquals("4", text(row(1), R.id.tv_qty_text));
		row(0).findViewById(R.id.tv_remove).performClick();
		// Removing row 0 (2 at 18) leaves 4*935 + 902.50 = 4,642.50.
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Rs. 4,642.50", text(screen(), R.id.tv_itemprice));
		// An interval set and then turned off again leaves 0 days, which the cart check below
		// expects for 203.
		row(0).findViewById(R.id.tv_auto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_15).performClick();
		row(0).findViewById(R.id.iv_auto).performClick(); // and off again
		row(1).findViewById(R.id.tv_auto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_30).performClick();
		// The cart table is read after leaving the bag; each row comes out as id:type:qty:days.
		home.findViewById(R.id.iv_bag).performClick(); // leave the bag
		TestServer.settle();
		assertEquals("2", text(home.getWindow().getDecorView(), R.id.tv_bag_count));
		Cursor c = DbAdapter.getInstance(home).fetchQuery("select * from cart");
		assertEquals("203:product:4:0", c.getString(0) + ":" + c.getString(1) + ":" + c.getString(2) + ":" + c.getString(3));
		c.moveToNext();
		assertEquals("204:product:1:30", c.getString(0) + ":" + c.getString(1) + ":" + c.getString(2) + ":" + c.getString(3));
	}

	@Test
	public void checkoutWithCouponWalletAndSosPlacesOrderAndEmptiesBag() throws Exception {
		start("503", "medicine", "2", "205", "product", "1");
		home.findViewById(R.id.iv_bag).performClick();
		TestServer.settle();
		// An unknown coupon is refused in a dialog. welcome10 is then accepted and promises a
		// cashback of 195.60, a tenth of the final 1,956.00.
		click(R.id.rl_applycoupons);
		dialogInput("NOSUCH");
		assertEquals("Invalid coupon code.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(R.id.rl_applycoupons);
		dialogInput("welcome10");
		assertEquals("You will get a cashback of Rs. 195.60", text(screen(), R.id.tv_dis_get));
		click(R.id.rl_reward_points); // balance 50
		click(R.id.rl_sosdelivery);
		assertEquals("Rs. 1,956.00", text(screen(), R.id.tv_totalchargesamount)); // 2440 - 484 - 50 + 50
		click(R.id.tv_placeorder);
		assertTrue(current() instanceof MyBagFinal);
		assertEquals("Asha Rao", text(screen(), R.id.tv_name));
		assertEquals("Rs. 1,956.00", text(screen(), R.id.tv_totalchargesamount));
		click(R.id.tv_placeorder);
		// The positive answer leads to the note dialog, and sending the note places the order and
		// starts OrderConfirmation.
		button(AlertDialog.BUTTON_POSITIVE);
		dialogInput("Ring the bell");
		Intent next = shadowOf(home).getNextStartedActivity();
		OrderConfirmation done = Robolectric.buildActivity(OrderConfirmation.class, next).setup().get();
		JSONObject order = lastOrder();
		assertEquals("Order No.: " + order.getString("orderNo"), text(done.getWindow().getDecorView(), R.id.tv_ordernumber));
		assertEquals("Total Payable: Rs.1,956.00", text(done.getWindow().getDecorView(), R.id.tv_amount));
		// The 214.60 earned is also what the wallet reads afterwards: the 50 redeemed is spent and
		// the earnings are added, 50 - 50 + 214.60.
		assertEquals("Cash back & Rewards Earned: 214.60", text(done.getWindow().getDecorView(), R.id.tv_cashback));
		assertEquals(0, DbAdapter.getInstance(home).fetchQuery("select * from cart").getCount());
		// The server's own order holds bag total, discount, delivery charge, redeemed points and
		// price, matching the on-screen sum.
		assertEquals("2440 484 50 50 1956", order.getString("bagTotal") + " " + order.getString("discount") + " "
				+ order.getString("deliverycharge") + " " + order.getString("redeemPoint") + " " + order.getString("orderPrice"));
		assertEquals("yes", order.getJSONObject("items").getJSONArray("orderView").getJSONObject(0).getString("sosDelivery"));
		assertEquals("214.60", TestServer.post("redeemPoint").getJSONObject("response").getString("redeemPoint"));
	}

	void pickTime(int i) {
		((LinearLayout) screen().findViewById(R.id.ll_time)).getChildAt(i).performClick();
		TestServer.settle();
	}

	@Test
	public void closedStoreTakesNoSosAndSendsTheTimePickedLast() throws Exception {
		// Puts the server clock at 23:00, past closing, before the bag opens.
		System.setProperty("stubserver.time", "23:00");
		start("205", "product", "1");
		home.findViewById(R.id.iv_bag).performClick();
		TestServer.settle();
		assertEquals("Store closed.Place order for delivery starting 08:00 AM", text(screen(), R.id.tv));
		// With the store closed, SOS adds no charge, so the total stays 1,920.00.
		click(R.id.rl_sosdelivery);
		assertEquals("Rs. 1,920.00", text(screen(), R.id.tv_totalchargesamount));
		click(R.id.tv_placeorder);
		// Placing the order without a time is refused with a toast.
		assertEquals("Please select time", ShadowToast.getTextOfLatestToast());
		click(R.id.tv_select);
		assertTrue(current() instanceof PrefferedDeliveryTime);
		pickTime(1);
		assertEquals("Tomorrow 9 AM - 10 AM", text(screen(), R.id.tv_select));
		// The time picked in PrefferedDeliveryTime carries over to MyBagFinal, where PrefferedTime
		// can change it.
		click(R.id.tv_placeorder);
		assertEquals("Tomorrow 9 AM - 10 AM", text(screen(), R.id.tv_preferredtime));
		click(R.id.rl_preferredtime);
		assertTrue(current() instanceof PrefferedTime);
		pickTime(3);
		assertEquals("Tomorrow 11 AM - 12 PM", text(screen(), R.id.tv_preferredtime));
		click(R.id.tv_placeorder);
		// Here the negative answer places the order without the note dialog. The server keeps the
		// later pick and no SOS.
		button(AlertDialog.BUTTON_NEGATIVE);
		JSONObject item = lastOrder().getJSONObject("items").getJSONArray("orderView").getJSONObject(0);
		assertEquals("Tomorrow 11 AM - 12 PM no", item.getString("preferredTime") + " " + item.getString("sosDelivery"));
	}

	@Test
	public void rowWithoutStockIsLeftOutWithoutShiftingLaterItems() throws Exception {
		// Medicine 502 gets no row. Row 0 is therefore 504, cut down from 20 to its stock of 15,
		// and row 1 is product 204.
		start("502", "medicine", "1", "504", "medicine", "20", "204", "product", "1");
		home.findViewById(R.id.iv_bag).performClick();
		TestServer.settle();
		assertEquals("15", text(row(0), R.id.tv_qty_text)); // stock 15
		row(1).findViewById(R.id.tv_auto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_15).performClick();
		// Only 504 and 204 count: 15*45 + 902.50 = 1,577.50.
		assertEquals("Rs. 1,577.50", text(screen(), R.id.tv_totalchargesamount)); // 15*45 + 902.50
		click(R.id.tv_placeorder);
		click(R.id.tv_placeorder);
		button(AlertDialog.BUTTON_NEGATIVE);
		JSONArray items = lastOrder().getJSONObject("items").getJSONArray("orderView");
		// The order lists 504 then 204 with their quantities, and the 15-day interval set on row 1
		// reaches the auto-reorder list.
		assertEquals("504:15 204:1", items.getJSONObject(0).getString("itemId") + ":" + items.getJSONObject(0).getString("orderQty")
				+ " " + items.getJSONObject(1).getString("itemId") + ":" + items.getJSONObject(1).getString("orderQty"));
		assertEquals("15", TestServer.post("autoReorder").getJSONObject("response").getJSONArray("autoReorder").getJSONObject(0).getString("autoEvery"));
	}

	@Test
	public void shortfallAtCheckoutTrimsTheBagAndSaysSo() throws Exception {
		start("502", "medicine", "1", "504", "medicine", "15");
		home.findViewById(R.id.iv_bag).performClick();
		TestServer.settle();
		// The first click moves to MyBagFinal. Stock drops there before the second click places
		// the order.
		click(R.id.tv_placeorder);
		orderElsewhere();
		click(R.id.tv_placeorder);
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Review items in bag", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The only order in history is the one orderElsewhere placed, so the refused order was not
		// created.
		assertEquals(1, TestServer.post("orderHistory").getJSONObject("response").getJSONArray("order").length());
		home.getSupportFragmentManager().popBackStack();
		TestServer.settle();
		// Back in the bag, 504 is cut to the 5 left after 10 of its 15 were taken.
		assertEquals("5", text(row(0), R.id.tv_qty_text));
	}

	/** Another customer orders 10 of medicine 504 (stock 15); returns the order number. */
	String orderElsewhere() throws Exception {
		// Posts an order of 10 of item 504 straight to the server, with the signed-in token, depot
		// 101 and the first saved address, without going through the screens.
		JSONObject other = new JSONObject().put("token", SharedPreferenceWriter.getInstance(home).getString("Token"))
				.put("depotId", "101").put("addressId", TestServer.post("viewAddress").getJSONObject("response").getJSONArray("address").getJSONObject(0).getString("id"))
				.put("Order", new JSONArray().put(new JSONObject().put("item_id", "504").put("type", "medicine").put("qty", "10")));
		return NetworkConnect.getInstance().makehttpRequest(System.getProperty("server.url") + "order", other).getJSONObject("response").getString("orderNo");
	}

	@Test
	public void placeOrderAgainAfterAShortfallSendsItOnceStockIsBack() throws Exception {
		start("504", "medicine", "15");
		home.findViewById(R.id.iv_bag).performClick();
		TestServer.settle();
		click(R.id.tv_placeorder);
		String other = orderElsewhere();
		click(R.id.tv_placeorder);
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Review items in bag", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Cancelling the other order restores the stock, so placing again succeeds for the full 15
		// and opens the confirmation screen.
		TestServer.post("cancelOrder", "orderNo", other);
		click(R.id.tv_placeorder);
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("15", lastOrder().getJSONObject("items").getJSONArray("orderView").getJSONObject(0).getString("orderQty"));
		assertEquals(OrderConfirmation.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Open 8 to 22, now 14: Immediate, Today 3 PM to 10 PM, Tomorrow 8 AM to 2 PM; the same after a return from the back stack. */
	void checkSlots() {
		// The second pass runs after replacing the picker with a blank fragment and popping back,
		// so a rebuilt view must show the same 14 rows, not repeated ones.
		for (int pass = 0; pass < 2; pass++) {
			LinearLayout slots = (LinearLayout) screen().findViewById(R.id.ll_time);
			// 1 Immediate + 7 hourly slots from 3 PM to 10 PM + 6 from 8 AM to 2 PM = 14; child 7
			// is the last slot today and child 8 the first tomorrow.
			assertEquals(14, slots.getChildCount());
			assertEquals("Today 09 PM - 10 PM", text(slots.getChildAt(7), R.id.tv));
			assertEquals("Tomorrow 8 AM - 9 AM", text(slots.getChildAt(8), R.id.tv));
			home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new Fragment()).addToBackStack(null).commit();
			TestServer.settle();
			home.getSupportFragmentManager().popBackStack();
			TestServer.settle();
		}
	}

	@Test
	public void timeSlotsEndAtClosingAndAreNotRepeated() throws Exception {
		// Server clock at 14:00, within the 8 to 22 opening hours.
		System.setProperty("stubserver.time", "14:00");
		start("205", "product", "1");
		home.findViewById(R.id.iv_bag).performClick();
		TestServer.settle();
		click(R.id.tv_select);
		assertTrue(current() instanceof PrefferedDeliveryTime);
		checkSlots();
		// Child 0 is Immediate; the same slot check then runs on PrefferedTime, reached from
		// MyBagFinal.
		pickTime(0);
		click(R.id.tv_placeorder);
		click(R.id.rl_preferredtime);
		assertTrue(current() instanceof PrefferedTime);
		checkSlots();
	}
}
