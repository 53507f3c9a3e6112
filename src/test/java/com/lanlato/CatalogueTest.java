/*
 * Drives HomeScreen's catalogue screens under Robolectric against TestServer, which is started
 * before each test. The areas covered are home categories and banners, the drawer, sub-category
 * and concern lists, product-list search, sort and filter, product details, and reviews. The
 * static helpers chain taps, each followed by TestServer.settle, and then find whichever fragment
 * fills R.id.frame_container, so a test walks home, then sub-categories, then the product list,
 * then details. Product helpers treat adapter position 0 as not a product and shift indexes by
 * one. timers() counts live "Timer-" threads, so tests can check that a screen's carousel timer
 * stops once that screen goes away.
 */
package com.lanlato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quabeza.bean.Product;
import com.quabeza.db.DbAdapter;
import com.quabeza.fragment.DeviceDetails;
import com.quabeza.fragment.Filter;
import com.quabeza.fragment.SearchMedicine;
import com.quabeza.fragment.Sort;
import com.quabeza.fragment.SubCategories;
import com.quabeza.fragment.SubCategoryDetails;
import com.quabeza.fragment.WriteReview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	/**
	 * Every lookup goes through this because each tap can replace the fragment in the container.
	 */
	private static Fragment current(HomeScreen home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/**
	 * Settling after the click lets work started by the tap run before the test inspects the
	 * screen. Tests that need that work still pending use a bare performClick or
	 * executePendingTransactions instead.
	 */
	private static void click(View v) {
		v.performClick();
		TestServer.settle();
	}

	/** Home's category row → its sub-categories. */
	private static ListView openCategory(HomeScreen home, int row) {
		// row indexes the category views inside ll_main in their on-screen order.
		click(((LinearLayout) current(home).getView().findViewById(R.id.ll_main)).getChildAt(row));
		return (ListView) current(home).getView().findViewById(R.id.lv_subcategories);
	}

	/** A list row (0 = View All / first concern) → the product list. */
	private static ListView openList(HomeScreen home, ListView subCategories, int row) {
		// Settling before the lookup makes the list found belong to the fragment that the item
		// click brought in.
		shadowOf(subCategories).performItemClick(row);
		TestServer.settle();
		return (ListView) current(home).getView().findViewById(R.id.lv_subcategory_details);
	}

	/**
	 * Position row + 1 is read, so name(products, 0) returns the name of adapter item 1, the first
	 * product.
	 */
	private static String name(ListView products, int row) {
		return ((Product) products.getAdapter().getItem(row + 1)).getName();
	}

	/**
	 * Live timer threads, on which the banner carousels run, once cancelled ones have ended; a
	 * collection first ends those of earlier tests' screens, so that none ends between two counts.
	 */
	private static int timers() throws InterruptedException {
		System.gc();
		Thread.sleep(300);
		// Only names starting "Timer-" are counted; those are the default names java.util.Timer
		// gives its threads, so a timer created with another name is not seen.
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-"))
				n++;
		return n;
	}

	/**
	 * Opens the category, then its row 0 (View All), then the product at row with the same
	 * one-position offset as name, so row 0 clicks adapter position 1.
	 */
	private static DeviceDetails openProduct(HomeScreen home, int category, int row) {
		ListView products = openList(home, openCategory(home, category), 0);
		shadowOf(products).performItemClick(row + 1);
		TestServer.settle();
		return (DeviceDetails) current(home);
	}

	@Test
	public void homeFillsCategoriesAndBannersThatOpenTheirBranch() {
		// Expects three categories, the store notice hidden, and three banners. Banner 0 must open
		// a product list for sub-category 11, and banner 1 must open the search screen.
		HomeScreen home = TestServer.launchHome();
		View view = current(home).getView();
		assertEquals(3, ((LinearLayout) view.findViewById(R.id.ll_main)).getChildCount());
		assertEquals(View.GONE, view.findViewById(R.id.tv).getVisibility());
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());

		// instantiateItem returns the banner's page, which the test clicks directly.
		click((View) pager.getAdapter().instantiateItem(pager, 0));
		Fragment list = current(home);
		assertTrue(list instanceof SubCategoryDetails);
		assertEquals("subcategory", list.getArguments().getString("type"));
		assertEquals("11", list.getArguments().getString("id"));
		click((View) pager.getAdapter().instantiateItem(pager, 1));
		assertTrue(current(home) instanceof SearchMedicine);
	}

	@Test
	public void homeCarouselStopsWhenTheScreenIsRecreated() throws Exception {
		// The baseline is taken before launch. Exactly one extra timer is expected after launch
		// and still exactly one after recreate, so the old screen's timer must end when the new
		// one starts.
		int timers = timers();
		HomeScreen home = TestServer.launchHome();
		assertEquals(timers + 1, timers());
		home.recreate();
		TestServer.settle();
		assertEquals(timers + 1, timers());
	}

	@Test
	public void homeShowsStoreClosedNotice() {
		// The property is set before launchHome, so the home opened here is checked at 23:00.
		System.setProperty("stubserver.time", "23:00");
		TextView notice = (TextView) current(TestServer.launchHome()).getView().findViewById(R.id.tv);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals("Store closed.Place order for delivery starting 08:00 AM", notice.getText().toString());
	}

	@Test
	public void drawerCategoryListsSubCategoriesAndViewAllOpensProducts() {
		HomeScreen home = TestServer.launchHome();
		click(home.findViewById(R.id.menu_btn));
		View medicines = home.findViewById(R.id.tv_medicines_view);
		ViewGroup rows = (ViewGroup) medicines.getParent();
		// Nutrition is expected two children after the medicines row within the same parent.
		TextView nutrition = (TextView) rows.getChildAt(rows.indexOfChild(medicines) + 2);
		assertEquals("Nutrition", nutrition.getText().toString());
		click(nutrition);

		ListView list = (ListView) home.findViewById(R.id.list);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Nutrition shows three rows. Row 0 opens a list of type viewall for category 2, which
		// holds four adapter rows.
		assertEquals(3, list.getAdapter().getCount());
		// getView builds row 0's view, and clicking it stands in for tapping that row.
		click(list.getAdapter().getView(0, null, list));
		Fragment products = current(home);
		assertEquals("viewall", products.getArguments().getString("type"));
		assertEquals("2", products.getArguments().getString("id"));
		assertEquals(4, ((ListView) products.getView().findViewById(R.id.lv_subcategory_details)).getAdapter().getCount());
	}

	@Test
	public void browseCategoryAndShopByConcern() {
		HomeScreen home = TestServer.launchHome();
		ListView subs = openCategory(home, 0);
		// Category 0 has three rows. Row 2 is a sub-category whose first product is the
		// glucometer.
		assertEquals(3, subs.getAdapter().getCount());
		ListView products = openList(home, subs, 2);
		assertEquals("subcategory", current(home).getArguments().getString("type"));
		assertEquals("GlucoSure Glucometer", name(products, 0));

		// Popping the whole back stack inclusively returns to the home fragment, so home's concern
		// entry can be tapped.
		home.getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		TestServer.settle();
		click(current(home).getView().findViewById(R.id.rl_concern));
		ListView concerns = (ListView) current(home).getView().findViewById(R.id.lv_subcategories);
		assertTrue(current(home) instanceof SubCategories);
		assertEquals(3, concerns.getAdapter().getCount());
		products = openList(home, concerns, 0);
		assertEquals("concern", current(home).getArguments().getString("type"));
		// Concern row 0 opens a list of type concern with three adapter rows.
		assertEquals(3, products.getAdapter().getCount());
	}

	@Test
	public void productListSearchSortAndFilter() throws Exception {
		HomeScreen home = TestServer.launchHome();
		// The baseline is taken after launch, so it already includes home's carousel timer.
		int timers = timers();
		ListView products = openList(home, openCategory(home, 1), 0);
		// Typing "soy" narrows the four rows to two and clearing restores four, with no settle in
		// between, so search works on rows already loaded.
		assertEquals(4, products.getAdapter().getCount());
		EditText search = (EditText) current(home).getView().findViewById(R.id.et_search);
		search.setText("soy");
		assertEquals(2, products.getAdapter().getCount());
		search.setText("");
		assertEquals(4, products.getAdapter().getCount());

		click(current(home).getView().findViewById(R.id.rl_sort));
		assertTrue(current(home) instanceof Sort);
		// The sort option at position 2 of ll_time puts the malt drink first.
		click(((LinearLayout) current(home).getView().findViewById(R.id.ll_time)).getChildAt(2));
		assertEquals("NutriMalt Health Drink", name(products, 0));

		click(current(home).getView().findViewById(R.id.rl_filter));
		Filter filter = (Filter) current(home);
		ExpandableListView groups = (ExpandableListView) filter.getView().findViewById(R.id.exp_list);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		// Group 5 is Flavour. Applying its first option leaves three rows, and Clear in a reopened
		// filter restores four.
		assertEquals("Flavour", adapter.getGroup(5));
		click(adapter.getChildView(5, 0, false, null, groups));
		click(filter.getView().findViewById(R.id.rl_apply));
		assertEquals(3, products.getAdapter().getCount());

		click(current(home).getView().findViewById(R.id.rl_filter));
		click(current(home).getView().findViewById(R.id.rl_clear));
		assertEquals(4, products.getAdapter().getCount());
		// The list screen holds one timer while shown, and going back must stop it.
		assertEquals(timers + 1, timers());
		home.onBackPressed();
		TestServer.settle();
		assertEquals(timers, timers());
	}

	@Test
	public void filterAndPlusTappedBeforeTheirRepliesDoNothing() {
		HomeScreen home = TestServer.launchHome();
		// executePendingTransactions shows the list without settling, so the filter tap comes
		// before the list's reply. That tap must leave the list in place.
		shadowOf(openCategory(home, 1)).performItemClick(0);
		home.getSupportFragmentManager().executePendingTransactions();
		click(current(home).getView().findViewById(R.id.rl_filter));
		assertTrue(current(home) instanceof SubCategoryDetails);
		ListView products = (ListView) current(home).getView().findViewById(R.id.lv_subcategory_details);
		assertEquals(4, products.getAdapter().getCount());

		// The same holds on details: plus tapped before the product's reply keeps the quantity at
		// 1, even though the click settles afterwards.
		shadowOf(products).performItemClick(1);
		home.getSupportFragmentManager().executePendingTransactions();
		click(current(home).getView().findViewById(R.id.iv_plus));
		assertEquals("1", ((TextView) current(home).getView().findViewById(R.id.tv_qty_text)).getText().toString());
	}

	@Test
	public void productDetailsQuantityAutoReorderAndBuyNow() throws Exception {
		// The user is signed in before launch; in that state rl_auto is expected to be visible on
		// details.
		TestServer.signIn();
		HomeScreen home = TestServer.launchHome();
		int timers = timers();
		View view = openProduct(home, 1, 0).getView();
		assertEquals("Rs 1920.00", ((TextView) view.findViewById(R.id.tv_actualprice)).getText().toString());
		ViewPager gallery = (ViewPager) view.findViewById(R.id.viewPager);
		assertEquals(2, gallery.getAdapter().getCount());
		// Tapping the second gallery image must show a dialog.
		click((View) gallery.getAdapter().instantiateItem(gallery, 1));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, view.findViewById(R.id.rl_auto).getVisibility());
		// These clicks do not settle. Starting from 1, eleven taps raise the quantity to 12, and
		// the twelfth is refused with the stock alert, so 12 remains.
		for (int i = 0; i < 12; i++)
			view.findViewById(R.id.iv_plus).performClick();
		assertEquals("12", ((TextView) view.findViewById(R.id.tv_qty_text)).getText().toString());
		assertEquals("Only 12 in stock", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Choosing 30 days for auto reorder and then Buy Now must give one cart row (product 205,
		// quantity 12, 30 days) and a bag badge of 1.
		click(view.findViewById(R.id.tv_auto));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_30));
		click(view.findViewById(R.id.tv_buynow));
		assertEquals("1", ((TextView) home.findViewById(R.id.tv_bag_count)).getText().toString());
		Cursor cart = DbAdapter.getInstance(home).fetchQuery("select * from cart");
		cart.moveToFirst();
		assertEquals("205", cart.getString(cart.getColumnIndex("COLUMN_ID")));
		assertEquals("12", cart.getString(cart.getColumnIndex("COLUMN_QUANTITY")));
		assertEquals("30", cart.getString(cart.getColumnIndex("COLUMN_NUMBER_OF_DAYS")));

		// After Learn More and one back, the count is two above baseline with details shown. It
		// drops to one once the second back returns to the list.
		click(view.findViewById(R.id.tv_learn_more));
		home.onBackPressed();
		TestServer.settle();
		assertEquals(timers + 2, timers());
		home.onBackPressed();
		TestServer.settle();
		assertEquals(timers + 1, timers());
	}

	@Test
	public void writeReviewSignsInRefreshesDrawerShowsInListAndEditPrefills() {
		HomeScreen home = TestServer.launchHome();
		View view = openProduct(home, 1, 0).getView();
		click(view.findViewById(R.id.tv_reviews_tab));
		click(view.findViewById(R.id.tv_writereview));
		// Robolectric only records started activities. The test therefore signs in itself and
		// returns RESULT_OK for the login request.
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());
		TestServer.signIn();
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
		// The drawer must now read Logout, and home then requests WriteReview for a result.
		assertEquals("Logout", ((TextView) home.findViewById(R.id.tv_login)).getText().toString());
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		// WriteReview is built by hand from the recorded intent.
		WriteReview write = Robolectric.buildActivity(WriteReview.class, request).setup().get();
		((RatingBar) write.findViewById(R.id.rating)).setRating(4);
		((EditText) write.findViewById(R.id.et_title)).setText("Tasty");
		click(write.findViewById(R.id.tv_send));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Thank you, your review has been saved.", shadowOf(done).getMessage().toString());
		click(done.getButton(DialogInterface.BUTTON_POSITIVE));
		// Confirming the saved-review alert finishes WriteReview with RESULT_OK. That result is
		// fed back to home, which must then list the review.
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
		TestServer.settle();

		assertEquals("1. Tasty", ((TextView) view.findViewById(R.id.tv_lable)).getText().toString());
		// Writing again must open WriteReview prefilled with rating 4 and title Tasty.
		click(view.findViewById(R.id.tv_writereview));
		WriteReview edit = Robolectric.buildActivity(WriteReview.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(4f, ((RatingBar) edit.findViewById(R.id.rating)).getRating(), 0);
		assertEquals("Tasty", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
	}
}
