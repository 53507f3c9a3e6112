/*
 * Walks the search and saved-items screens of HomeScreen against the test server. Most tests
 * follow the same path: launch home, open a search screen, type or paste a word, click rows, then
 * check the fragment in frame_container and its views. Every action that can start a request is
 * followed by TestServer.settle, so the reply reaches the screen before the assertions. Some tests
 * build a server reply with TestServer.post, edit it, and hand it straight to the screen's
 * getServerResponse. This checks how the screen treats reply shapes the seeded server does not
 * produce.
 */
package com.lanlato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabeza.fragment.BuyMedicines;
import com.quabeza.fragment.DeviceDetails;
import com.quabeza.fragment.SalltMedicines;
import com.quabeza.fragment.SavedItems;
import com.quabeza.fragment.SearchMedicine;
import com.quabeza.fragment.SideSearchMedicine;
import com.quabeza.sharedpreference.SharedPreferenceWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.PharmacyServer;

@RunWith(RobolectricTestRunner.class)
public class SearchAndSavedTest {
	/**
	 * Kept so the last test can read the server's recorded stock requests.
	 */
	private PharmacyServer server;
	/**
	 * Set by each test through launchHome; the helpers below read the screen through it.
	 */
	private HomeScreen home;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	/**
	 * The fragment currently shown in the home screen's container; the view helpers below look
	 * views up inside it.
	 */
	private Fragment screen() {
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	private View view(int id) {
		return screen().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private String badge() {
		// The bag count shown on the home screen itself, outside the fragment.
		return ((TextView) home.findViewById(R.id.tv_bag_count)).getText().toString();
	}

	/** Types as a user does: a first letter, then the rest 500 ms (wall clock) later. */
	private void type(String s) throws InterruptedException {
		EditText box = (EditText) view(R.id.search_et);
		// Setting only the first letter makes a separate change, so the screen sees a first input
		// and then a later one.
		box.setText(s.substring(0, 1));
		// Thread.sleep rather than the looper because the screens compare wall-clock time; 520 ms
		// keeps the gap past 500 ms.
		Thread.sleep(520);
		box.append(s.substring(1));
		TestServer.settle();
	}

	/** Pastes a word as one change, then waits as a user does (the screens check the wall clock). */
	private void paste(String s) throws InterruptedException {
		((EditText) view(R.id.search_et)).setText(s);
		// The wait comes after the single change, so the search is sent only if the screen handles
		// a first input made as one change.
		Thread.sleep(520);
		TestServer.settle();
	}

	private String rowName(int pos) {
		ListView list = (ListView) view(R.id.lv_list);
		// Builds the row from the adapter with no recycled view, so it does not depend on the
		// ListView having laid out its children.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.tv_name)).getText().toString();
	}

	private void clickRow(int pos) {
		shadowOf((ListView) view(R.id.lv_list)).performItemClick(pos);
		TestServer.settle();
	}

	private void click(View v) {
		v.performClick();
		TestServer.settle();
	}

	private void click(int id) {
		click(view(id));
	}

	private static AlertDialog dialog() {
		// The last dialog shown anywhere in the app, not just the current screen's.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The app's confirm dialogs carry "Yes" on the negative button. */
	private static void yes() {
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.settle();
	}

	private static String dialogText() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private void searchFromHome(String s) throws InterruptedException {
		// The medicines tile on the home screen opens SearchMedicine.
		click(home.findViewById(R.id.rl_medicines));
		assertTrue(screen() instanceof SearchMedicine);
		type(s);
	}

	@Test
	public void medicinesTileSearchesThenSaltThenBuyNowFillsTheBag() throws Exception {
		// Signed in before launch, so Buy Now can add to the bag.
		TestServer.signIn();
		home = TestServer.launchHome();
		// "Metf" lists the salt Metformin first; clicking it lists the medicines containing that
		// salt.
		searchFromHome("Metf");
		assertEquals("Metformin", rowName(0));
		clickRow(0);
		assertTrue(screen() instanceof SalltMedicines);
		assertEquals("Metfo 500 Tablet", rowName(0));
		clickRow(0);
		assertTrue(screen() instanceof BuyMedicines);
		assertEquals("Metfo 500 Tablet", text(R.id.tv_name));
		// The substitutes list shares the screen's tv_name id, so rowName reads substitutes while
		// text(R.id.tv_name) reads the medicine.
		assertEquals("Diamet 500 Tablet", rowName(0));
		assertEquals("Metformin", text(R.id.tv_composition_text));
		click(R.id.iv_plus);
		// Quantity starts at 1; one plus makes 2.
		assertEquals("2", text(R.id.tv_qty_text));
		click(R.id.tv_buynow);
		// The badge counts lines in the bag, not units, so 2 tablets still show "1".
		assertEquals("1", badge());
		// a substitute with no discount ("", as for the medicine itself) emptied the whole list
		JSONObject reply = TestServer.post("detailMedicine", "medicineId", "501", "depotId", "101");
		// Empties the first substitute's discount, then feeds the edited reply in directly, since
		// the seeded server never sends this shape.
		reply.getJSONObject("response").getJSONArray("Substitute").getJSONObject(0).put("Discount", "");
		((BuyMedicines) screen()).getServerResponse(reply);
		assertEquals("Diamet 500 Tablet", rowName(0));
	}

	private void openSideSearch() {
		home = TestServer.launchHome();
		// Opens the drawer, which holds its own search box.
		home.findViewById(R.id.menu_btn).performClick();
		long t = SystemClock.uptimeMillis();
		// The drawer's search box reacts to a touch-down, not a click, so a raw ACTION_DOWN event
		// is sent; obtain needs uptime-based times.
		home.findViewById(R.id.search_et).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TestServer.settle();
		assertTrue(screen() instanceof SideSearchMedicine);
	}

	private void sideSearch(String s) throws InterruptedException {
		openSideSearch();
		type(s);
	}

	@Test
	public void drawerSearchOpensTheResultsDetails() throws Exception {
		sideSearch("gluco");
		// Row 0 is the glucometer, so row 1 is the strips; their details open on DeviceDetails
		// with id "204".
		assertEquals("GlucoSure Test Strips", rowName(1));
		clickRow(1);
		assertTrue(screen() instanceof DeviceDetails);
		assertEquals("204", screen().getArguments().getString("id"));
	}

	/** A first input made as one change searched nothing; a reply without OTC products left the old rows. */
	@Test
	public void drawerSearchOfAPastedWordAndOfMedicinesAlone() throws Exception {
		openSideSearch();
		paste("gluco");
		assertEquals("GlucoSure Glucometer", rowName(0));
		JSONObject reply = TestServer.post("sideSearch", "medicine", "Fevan");
		// Without the OTC key, only the medicine remains, so exactly 1 row must show.
		reply.remove("otcProduct");
		((SideSearchMedicine) screen()).getServerResponse(reply);
		assertEquals(1, ((ListView) view(R.id.lv_list)).getAdapter().getCount());
		assertEquals("Fevanol Syrup", rowName(0));
	}

	/** The same on the medicines screen: a pasted word searched nothing; OTC products without a medicine list were dropped. */
	@Test
	public void medicineSearchOfAPastedWordAndOfProductsAlone() throws Exception {
		home = TestServer.launchHome();
		click(home.findViewById(R.id.rl_medicines));
		paste("Metf");
		assertEquals("Metformin", rowName(0));
		JSONObject reply = TestServer.post("searchMedicine", "medicine", "Gluco");
		// Leaves only the OTC products, which must still fill the list.
		reply.remove("medicine");
		((SearchMedicine) screen()).getServerResponse(reply);
		assertEquals("GlucoSure Glucometer", rowName(0));
	}

	@Test
	public void favouritesShowInSavedItemsWhichAddToBagAndRemove() throws Exception {
		TestServer.signIn();
		home = TestServer.launchHome();
		searchFromHome("Fevan");
		clickRow(0);
		// Each details screen has its own toast wording, so both messages are checked.
		click(R.id.iv_favorite);
		assertEquals("Added to your saved items successfully", ShadowToast.getTextOfLatestToast());
		// Back returns to the search screen, whose box takes the next word.
		click(home.findViewById(R.id.iv_back));
		type("Gluco");
		clickRow(0);
		assertTrue(screen() instanceof DeviceDetails);
		click(R.id.iv_favorite);
		assertEquals("Added to your Saved item Successfully", ShadowToast.getTextOfLatestToast());

		// Opens the drawer so its saved-items entry can be clicked.
		home.findViewById(R.id.menu_btn).performClick();
		click(home.findViewById(R.id.ll_saved));
		assertTrue(screen() instanceof SavedItems);
		LinearLayout items = (LinearLayout) view(R.id.ll_items);
		assertEquals(2, items.getChildCount());
		// The first saved item is added to the bag, which shows a dialog and sets the badge to
		// "1".
		items.getChildAt(0).findViewById(R.id.tv_add_to_bag).performClick();
		assertEquals("Added to your bag", dialogText());
		assertEquals("1", badge());
		click(items.getChildAt(1).findViewById(R.id.tv_remove));
		// Removal asks for confirmation; yes() presses the button that carries "Yes".
		yes();
		assertEquals(1, items.getChildCount());
		assertEquals("Fevanol Syrup", ((TextView) items.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void requestingAnOutOfStockMedicineShowsTheServersMessage() throws Exception {
		TestServer.signIn();
		home = TestServer.launchHome();
		// The seeded server has Diamet out of stock, so its detail button reads REQUEST instead of
		// buying.
		searchFromHome("Diame");
		clickRow(0);
		assertEquals("REQUEST", text(R.id.tv_buynow));
		click(R.id.tv_buynow);
		yes();
		assertEquals("Thank you. We will let you know when Diamet 500 Tablet is back in stock.", dialogText());
	}

	/** The details screens kept their view but took for granted it was still in a container: Back crashed. */
	@Test
	public void backFromMedicineDetailsReturnsToTheSubstitutedOneAndToTheResults() throws Exception {
		sideSearch("Fevan");
		clickRow(0);
		// The first click opens Fevanol Syrup; the second opens its first substitute, Paracip, on
		// a new details screen.
		clickRow(0);
		assertEquals("Paracip 500 Tablet", text(R.id.tv_name));
		click(home.findViewById(R.id.iv_back));
		assertEquals("Fevanol Syrup", text(R.id.tv_name));
		click(home.findViewById(R.id.iv_back));
		assertTrue(screen() instanceof SideSearchMedicine);
		assertEquals("Fevanol Syrup", rowName(0));
	}

	/** "+" on a product the depot does not sell asked for it as "out of stock". */
	@Test
	public void plusOnAProductNotSoldAtTheDepotRequestsItAsNotAvailable() throws Exception {
		TestServer.signIn();
		home = TestServer.launchHome();
		// Written after launchHome, which sets depot 101, so the details load for depot 102, where
		// this product is not sold.
		SharedPreferenceWriter.getInstance(home).writeStringValue("DEPOT_ID", "102");
		searchFromHome("Glucom");
		clickRow(0);
		assertEquals("Not Available", text(R.id.tv_status));
		click(R.id.iv_plus);
		yes();
		// The server keeps stock requests in a private field, so reflection reads them to check
		// the request type that was sent.
		Field f = PharmacyServer.class.getDeclaredField("shop");
		f.setAccessible(true);
		Object shop = f.get(server);
		Field requests = shop.getClass().getDeclaredField("stockRequests");
		requests.setAccessible(true);
		assertTrue(requests.get(shop).toString().contains("\"typeRequest\":\"notAvailable\""));
	}
}
