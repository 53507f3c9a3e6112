/*
 * Opens each support page from HomeScreen's drawer and checks what it shows, sends or starts.
 * setUp builds a fresh home screen on a reset server. open clicks a drawer entry by id and returns
 * the fragment then shown in frame_container. Pages that start other activities are checked
 * through the intents Robolectric records, and one of those intents is used to build the activity
 * it names.
 */
package com.lanlato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quabeza.fragment.AboutUs;
import com.quabeza.fragment.FAQ;
import com.quabeza.fragment.FeedbackAndRequest;
import com.quabeza.fragment.PrescriptionDemo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
	private HomeScreen home;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// Each test gets its own HomeScreen launched like the launcher does, with depot 101
		// chosen.
		home = TestServer.launchHome();
	}

	private Fragment open(int drawerItem) {
		// performClick works on the drawer entry without showing the drawer first.
		home.findViewById(drawerItem).performClick();
		TestServer.settle();
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	@Test
	public void faqQuestionsExpandToTheirAnswers() {
		assertTrue(open(R.id.ll_faq) instanceof FAQ);
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.exp_list);
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		list.expandGroup(0);
		// Builds the first answer row from the adapter to check it has text.
		TextView answer = (TextView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list)
				.findViewById(R.id.lblListItem);
		assertTrue(answer.getText().length() > 0);

		open(R.id.ll_about);
		home.onBackPressed();
		TestServer.settle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FAQ);
		// Still 4 groups after coming back, so returning to FAQ does not add the questions a
		// second time.
		assertEquals(4, ((ExpandableListView) home.findViewById(R.id.exp_list)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void requestAndFeedbackAreSentAndGoBack() {
		// Requests and feedback are sent with the stored token, so the user signs in first.
		TestServer.signIn();
		assertTrue(open(R.id.ll_suggestion) instanceof FeedbackAndRequest);
		home.findViewById(R.id.tv_submit).performClick();
		// An empty product name is rejected with a toast before any request is made.
		assertEquals("Please provide Product or medicine name", ShadowToast.getTextOfLatestToast());
		((EditText) home.findViewById(R.id.et_name_of_medicine)).setText("Insulin pen");
		((EditText) home.findViewById(R.id.et_remarks)).setText("Please stock it");
		home.findViewById(R.id.tv_submit).performClick();
		TestServer.settle();
		assertEquals("Request sent Successfully", ShadowToast.getTextOfLatestToast());
		// After a successful send the screen leaves the form.
		assertTrue(!(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FeedbackAndRequest));

		open(R.id.ll_suggestion);
		// tv_druginfo is clicked before the feedback text goes into et_write and is sent with
		// tv_submit1.
		home.findViewById(R.id.tv_druginfo).performClick();
		((EditText) home.findViewById(R.id.et_write)).setText("Quick delivery, thanks");
		home.findViewById(R.id.tv_submit1).performClick();
		TestServer.settle();
		assertEquals("Feedback sent Successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutUsOpensTermsAndPrivacyPages() {
		assertTrue(open(R.id.ll_about) instanceof AboutUs);
		home.findViewById(R.id.tv_terms).performClick();
		Intent terms = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsEvents.class.getName(), terms.getComponent().getClassName());
		assertEquals("http://pharmacy.example/services/term", terms.getStringExtra("url"));
		home.findViewById(R.id.tv_privacy).performClick();
		Intent privacy = shadowOf(home).getNextStartedActivity();
		// Builds NewsEvents from the recorded intent, then checks that its WebView loaded the url
		// extra.
		NewsEvents page = Robolectric.buildActivity(NewsEvents.class, privacy).setup().get();
		assertEquals("http://pharmacy.example/services/privacyPolicy",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void callDialsTheShopAndRateOpensTheStoreOrSaysSo() {
		home.findViewById(R.id.ll_call).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:915550100000", dial.getDataString());

		// With checking on, Robolectric throws ActivityNotFoundException for an intent nothing
		// resolves; the toast shows the app catches this.
		shadowOf(home.getApplication()).checkActivities(true);
		home.findViewById(R.id.ll_rate).performClick();
		assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
		// With checking off, the start is recorded without being resolved, so the market intent
		// can be read.
		shadowOf(home.getApplication()).checkActivities(false);
		home.findViewById(R.id.ll_rate).performClick();
		assertEquals("market://details?id=com.lanlato", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void infoPagesOpenAndClose() {
		PillReminderDemo demo = Robolectric.buildActivity(PillReminderDemo.class).setup().get();
		demo.findViewById(R.id.iv_cross).performClick();
		// The cross on the pill reminder page finishes the activity.
		assertTrue(demo.isFinishing());

		home.findViewById(R.id.rl_medicines).performClick();
		TestServer.settle();
		// The learn-more link on the medicines screen opens PrescriptionDemo in the same
		// container, and Back leaves it.
		home.findViewById(R.id.tv_learn_more).performClick();
		TestServer.settle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PrescriptionDemo);
		home.onBackPressed();
		TestServer.settle();
		assertTrue(!(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PrescriptionDemo));
	}
}
