package com.lanlato;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quabeza.db.DbAdapter;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import stubserver.PharmacyServer;

/**
 * Starts the stand-in server once for the test JVM and points the app at it (the "server.url"
 * setting); each test's requests run inline, and settle() delivers their replies.
 */
public final class TestServer {
	private static PharmacyServer server;

	private TestServer() {
	}

	public static PharmacyServer start() throws Exception {
		if (server == null) {
			server = PharmacyServer.start(0);
			System.setProperty("server.url", server.baseUrl());
		}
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
}
