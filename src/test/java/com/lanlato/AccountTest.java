/*
 * Robolectric tests that drive sign-in, registration, SMS verification, password reset, logout,
 * session reset, the profile and the push toggle through the real screens, against the server
 * TestServer starts before each test. Screens started for a result are built with next and
 * answered with back. Each chain of screens is walked in order, and results flow back from the
 * last screen to the first. Clicks and dialog presses are followed by TestServer.settle() before
 * anything is asserted. State is checked both on screen and in the shared preferences and cart
 * table.
 */
package com.lanlato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabeza.db.DbAdapter;
import com.quabeza.fragment.AutoReorderOriginal;
import com.quabeza.fragment.MyProfile;
import com.quabeza.fragment.Order;
import com.quabeza.fragment.ViewAddress;
import com.quabeza.sharedpreference.SharedPreferenceWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import stubserver.PharmacyServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Mobile number used only by the registration test.
	 */
	private static final String NEW_MOBILE = "9123456780";
	private PharmacyServer server;
	private SharedPreferenceWriter prefs;

	@Before
	public void setUp() throws Exception {
		// The server is kept so tests can read the code it last gave a number.
		server = TestServer.start();
		// getInstance keys on the application context, so this is the same preferences file the
		// screens write.
		prefs = SharedPreferenceWriter.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Builds the screen that from started for a result. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the next activity that from started for a result, checks its class, and builds it
		// from that very intent through create, start and resume.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void back(Activity from, Activity child) {
		// The child must already have called finish; its result code and data then reach from's
		// onActivityResult as the answer to the child's intent.
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestServer.settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The most recent alert dialog of the whole test, which may have been opened by an earlier
	 * step.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private static void press(int which) {
		dialog().getButton(which).performClick();
		TestServer.settle();
	}

	/**
	 * Launches the home screen and opens its drawer with the menu button.
	 */
	private static HomeScreen drawer() {
		HomeScreen home = TestServer.launchHome();
		home.findViewById(R.id.menu_btn).performClick();
		return home;
	}

	private static Fragment shown(HomeScreen home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/**
	 * Resource id the toggle's drawable was created from, compared with drawable ids below.
	 */
	private static int icon(HomeScreen home) {
		return shadowOf(((ImageView) home.findViewById(R.id.tv_push_on_off)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Puts one row (id 1, product, quantity 1) into the cart table so tests can check that it gets
	 * emptied.
	 */
	private static void fillBag() {
		ContentValues row = new ContentValues();
		row.put(DbAdapter.COLUMN_ID, "1");
		row.put(DbAdapter.COLUMN_TYPE, "product");
		row.put(DbAdapter.COLUMN_QUANTITY, "1");
		DbAdapter.getInstance(RuntimeEnvironment.getApplication()).insertQuery(row, "cart");
	}

	private static int bag() {
		return DbAdapter.getInstance(RuntimeEnvironment.getApplication()).fetchQuery("select * from cart").getCount();
	}

	/** An SMS-DELIVER pdu (UCS-2 text) as the radio hands it to SMS_RECEIVED receivers. */
	private static byte[] sms(String body) throws Exception {
		// UTF-16BE takes two bytes per character, and the length is written as one byte. A body of
		// up to 127 characters (254 bytes) therefore gives a correct length.
		byte[] text = body.getBytes("UTF-16BE");
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] {0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length});
		pdu.write(text);
		return pdu.toByteArray();
	}

	/**
	 * With no one signed in, the bag starts the login screen. A successful login saves name,
	 * mobile and token. Once the result is handed back, the home drawer shows them, the mobile
	 * with a +91 prefix.
	 */
	@Test
	public void logInFromTheBagShowsTheUserInTheDrawer() {
		HomeScreen home = TestServer.launchHome();
		click(home, R.id.iv_bag);
		LoginScreen login = next(home, LoginScreen.class);
		type(login, R.id.et_mobile, TestServer.MOBILE);
		type(login, R.id.et_password, TestServer.PASSWORD);
		click(login, R.id.btn_login);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("Asha Rao", prefs.getString("NAME"));
		assertEquals(TestServer.MOBILE, prefs.getString("MOBILE"));
		assertTrue(prefs.getString("Token").length() > 0);
		back(home, login);
		assertEquals("Logout", text(home, R.id.tv_login));
		assertEquals("Asha Rao", text(home, R.id.tv_name));
		assertEquals("+91 9876543210", text(home, R.id.tv_mobile1));
	}

	@Test
	public void loginChecksTheFieldsAndShowsTheServersRefusal() {
		HomeScreen home = drawer();
		click(home, R.id.ll_login);
		LoginScreen login = next(home, LoginScreen.class);
		// Each case is mobile, password and expected toast, in the order the checks run: empty
		// number, number too short, a one-space password treated as empty, then a password under 6
		// characters.
		String[][] cases = {{"", "", "Please enter number"}, {"98765", "", "Please enter valid number"},
				{TestServer.MOBILE, " ", "Please enter password"}, {TestServer.MOBILE, "abc", "Password must be atleast 6 characters"}};
		for (String[] c : cases) {
			type(login, R.id.et_mobile, c[0]);
			type(login, R.id.et_password, c[1]);
			click(login, R.id.btn_login);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// No dialog yet shows that none of these cases reached the server.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// The mobile field still holds the valid number from the last case, so only the password
		// is wrong.
		type(login, R.id.et_password, "wrong-password");
		click(login, R.id.btn_login);
		assertEquals("Invalid mobile number or password.", dialogMessage());
		assertFalse(login.isFinishing());
		// A refused login stores no token.
		assertEquals("", prefs.getString("Token"));
	}

	@Test
	public void registerAndVerifyWithTheCodeFromTheSms() throws Exception {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		click(login, R.id.tv_register);
		Register register = next(login, Register.class);
		type(register, R.id.et_mobile, NEW_MOBILE);
		type(register, R.id.et_password, "newpass1");
		click(register, R.id.btn_register);
		VerifyUser verify = next(register, VerifyUser.class);
		// Resend and call-me each answer with a toast; a wrong typed code gets the server's
		// refusal in a dialog.
		click(verify, R.id.tv_resend);
		assertEquals("Code resend successfully", ShadowToast.getTextOfLatestToast());
		click(verify, R.id.tv_callme);
		assertEquals("You will receive a call shortly", ShadowToast.getTextOfLatestToast());
		type(verify, R.id.et_code, "x");
		click(verify, R.id.btn_submit);
		assertEquals("Invalid verification code.", dialogMessage());

		// The SMS carries the code server.lastCode gives, and VerifyUser completes on the
		// broadcast alone, with no submit click.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {sms("Your Pills & More verification code is: " + server.lastCode(NEW_MOBILE))});
		verify.sendBroadcast(sms);
		TestServer.settle();
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
		assertEquals(NEW_MOBILE, prefs.getString("MOBILE"));
		assertTrue(prefs.getString("Token").length() > 0);
		// Results are handed back last screen first: verify to register, then register to login,
		// which then finishes with RESULT_OK.
		back(register, verify);
		back(login, register);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgotPasswordSetsANewPasswordAndSignsIn() {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		click(login, R.id.tv_forgot);
		ForgotPassword forgot = next(login, ForgotPassword.class);
		type(forgot, R.id.et_mobile, TestServer.MOBILE);
		click(forgot, R.id.btn_forgot);
		ReGeneratePassWord code = next(forgot, ReGeneratePassWord.class);
		// the code is not handed to the app; the server refuses a wrong one with the new password
		type(code, R.id.et_code, "0000".equals(server.lastCode(TestServer.MOBILE)) ? "1111" : "0000");
		click(code, R.id.btn_submit);
		// A wrong code still opens the final screen. The refusal only comes once the new password
		// is submitted, and that screen stays open.
		ReGeneratePassWordFinal wrong = next(code, ReGeneratePassWordFinal.class);
		type(wrong, R.id.et_pass, "fresh-secret");
		click(wrong, R.id.btn_forgot);
		assertEquals("Invalid verification code.", dialogMessage());
		assertFalse(wrong.isFinishing());
		// The code screen is still open, so the right code is typed there and a fresh final screen
		// is taken.
		type(code, R.id.et_code, server.lastCode(TestServer.MOBILE));
		click(code, R.id.btn_submit);
		ReGeneratePassWordFinal last = next(code, ReGeneratePassWordFinal.class);
		type(last, R.id.et_pass, "fresh-secret");
		click(last, R.id.btn_forgot);
		assertEquals(Activity.RESULT_OK, shadowOf(last).getResultCode());
		assertTrue(prefs.getString("Token").length() > 0);
		back(code, last);
		back(forgot, code);
		back(login, forgot);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// Clearing the token signs out, so the next login has to succeed with the new password
		// alone.
		prefs.writeStringValue("Token", "");
		LoginScreen again = Robolectric.buildActivity(LoginScreen.class).setup().get();
		type(again, R.id.et_mobile, TestServer.MOBILE);
		type(again, R.id.et_password, "fresh-secret");
		click(again, R.id.btn_login);
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}

	@Test
	public void logOutFromTheDrawerClearsSessionAndBag() {
		TestServer.signIn();
		fillBag();
		HomeScreen home = drawer();
		assertEquals("Logout", text(home, R.id.tv_login));
		click(home, R.id.ll_login);
		// On this confirmation the negative button is the one that logs out; token, name, mobile
		// and the cart row are all cleared.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", prefs.getString("Token"));
		assertEquals("", prefs.getString("NAME"));
		assertEquals("", prefs.getString("MOBILE"));
		assertEquals(0, bag());
		assertEquals("Login", text(home, R.id.tv_login));
	}

	@Test
	public void anInvalidUserReplyResetsTheSession() {
		TestServer.signIn();
		fillBag();
		HomeScreen home = drawer();
		// The token is replaced after the drawer opened, so the push toggle's request is refused
		// with "Invalid User.".
		prefs.writeStringValue("Token", "expired");
		click(home, R.id.tv_push_on_off);
		assertEquals("Invalid User.", dialogMessage());
		// Confirming that dialog clears the session and cart as logout does, and the drawer
		// reverts to Login.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", prefs.getString("Token"));
		assertEquals("", prefs.getString("NAME"));
		assertEquals(0, bag());
		assertEquals("Login", text(home, R.id.tv_login));
	}

	@Test
	public void profileOpensFromTheDrawerHeader() {
		TestServer.signIn();
		HomeScreen home = drawer();
		// Tapping the drawer header opens MyProfile inside frame_container.
		click(home, R.id.rlll);
		assertTrue(shown(home) instanceof MyProfile);
		View profile = shown(home).getView();
		assertEquals("Asha Rao", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("Mobile : 9876543210", ((TextView) profile.findViewById(R.id.tv_mobile)).getText().toString());
		// links[i] must open a fragment of class opens[i]. Popping back after each one puts
		// MyProfile in front again for the next link.
		int[] links = {R.id.rl_history, R.id.rl_address, R.id.rl_auto_reorder};
		Class<?>[] opens = {Order.class, ViewAddress.class, AutoReorderOriginal.class};
		for (int i = 0; i < links.length; i++) {
			shown(home).getView().findViewById(links[i]).performClick();
			TestServer.settle();
			assertTrue(opens[i].isInstance(shown(home)));
			home.getSupportFragmentManager().popBackStackImmediate();
		}
		// tv_placeorder on the profile logs out; the negative button confirms, and the server's
		// reply shows in a dialog.
		shown(home).getView().findViewById(R.id.tv_placeorder).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", prefs.getString("Token"));
		assertEquals("Logout successfully.", dialogMessage());
	}

	@Test
	public void pushToggleAsksForLoginThenFlipsTheFlag() {
		HomeScreen home = drawer();
		// Signed out, the toggle first asks for login and leaves the flag alone.
		click(home, R.id.tv_push_on_off);
		LoginScreen login = next(home, LoginScreen.class);
		type(login, R.id.et_mobile, TestServer.MOBILE);
		type(login, R.id.et_password, TestServer.PASSWORD);
		click(login, R.id.btn_login);
		back(home, login);
		assertEquals("Logout", text(home, R.id.tv_login));
		click(home, R.id.tv_push_on_off);
		// PUSH_NOT_ENABLED true goes with the off icon and false with the green one; each tap
		// flips both.
		assertTrue(prefs.getBoolean("PUSH_NOT_ENABLED"));
		assertEquals(R.drawable.notification_button_off, icon(home));
		click(home, R.id.tv_push_on_off);
		assertFalse(prefs.getBoolean("PUSH_NOT_ENABLED"));
		assertEquals(R.drawable.notification_button_green, icon(home));
	}
}
