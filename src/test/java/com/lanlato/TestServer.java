package com.lanlato;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.quabeza.db.DbAdapter;
import com.quabeza.network.NetworkConnect;
import com.quabeza.sharedpreference.SharedPreferenceWriter;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import stubserver.PharmacyServer;

/**
 * Starts the stand-in server once for the test JVM and points the app at it (the "server.url"
 * setting) with its seeded state at 10:00, store open; each test's requests run inline, and
 * settle() delivers their replies.
 */
public final class TestServer {
	public static final String MOBILE = "9876543210";
	public static final String PASSWORD = "secret1";
	private static PharmacyServer server;

	private TestServer() {
	}

	public static PharmacyServer start() throws Exception {
		if (server == null) {
			server = PharmacyServer.start(0);
			System.setProperty("server.url", server.baseUrl());
		}
		System.setProperty("stubserver.time", "10:00");
		server.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the app keeps its database helper in a static; each test has a new application
		Field helper = DbAdapter.class.getDeclaredField("mDbHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		return server;
	}

	/** Runs the main looper, timers included, so replies and delayed steps reach the screens. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
	}

	/** HomeScreen launched as Android launches it, with Pune / Kothrud (depot 101) chosen before. */
	public static HomeScreen launchHome() {
		SharedPreferenceWriter prefs = SharedPreferenceWriter.getInstance(RuntimeEnvironment.getApplication());
		prefs.writeStringValue("CITY", "Pune");
		prefs.writeStringValue("CITY_ID", "1");
		prefs.writeStringValue("LOCATION", "Kothrud");
		prefs.writeStringValue("LOCATION_ID", "11");
		prefs.writeStringValue("DEPOT_ID", "101");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class, launch).setup().get();
		settle();
		return home;
	}

	/** Signs the seeded user in through LoginScreen. */
	public static LoginScreen signIn() {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		((EditText) login.findViewById(R.id.et_mobile)).setText(MOBILE);
		((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		settle();
		return login;
	}

	/** Sends a request for set-up straight to the server, as the app sends it, with the stored token. */
	public static JSONObject post(String method, Object... parts) throws Exception {
		MultipartEntity e = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		e.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(RuntimeEnvironment.getApplication()).getString("Token")));
		for (int i = 0; i < parts.length; i += 2)
			e.addPart((String) parts[i], parts[i + 1] instanceof File ? new FileBody((File) parts[i + 1], "image/jpg")
					: new StringBody((String) parts[i + 1]));
		return NetworkConnect.getInstance().makehttpRequest(server.baseUrl() + method, e);
	}
}
