/*
 * Before each test, starts a rewards-SDK session on a fresh Robolectric activity under a new
 * device id, and gives subclasses helpers to read what the SDK did. The listener queues every
 * event reason into heard, and nextHeard takes them in arrival order. startSession consumes the
 * first event, "SDK Initialized", so a test's first nextHeard sees what came after it. idle,
 * dialogText and nextPage inspect the main looper, the latest alert dialog and the next started
 * activity.
 */
package com.jalsafen.perksdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import start.Stubs;

/** Each test starts a session as a new device against the server stand-in. */
public abstract class PerkTestBase {

	static final String KEY = "retromaze-key";
	/**
	 * Static, so the count runs across every test instance in the run and each session gets an
	 * ANDROID_ID no earlier test used.
	 */
	private static int devices;

	final Application app = RuntimeEnvironment.getApplication();
	final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
	final PerkListener listener = new PerkListener() {
		@Override
		public void onPerkEvent(String reason) {
			heard.add(reason);
		}
	};
	final PerkInterface perkInterface = new PerkInterface() {
	};
	Activity activity;

	@Before
	public void startSession() throws Exception {
		Stubs.start();
		// Runs each AsyncTask's background work at once on the calling thread instead of on a
		// pool.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A static flag outlives a test, so it is set here before every session.
		Utils.m_suppressNotifications = false;
		// ++devices runs before the concatenation, so the first session is "device1", the second
		// "device2".
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + ++devices);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PerkManager.startSession(activity, KEY, listener);
		assertEquals("SDK Initialized", nextHeard());
	}

	String nextHeard() throws InterruptedException {
		// Gives null after ten seconds with nothing queued, so an assertEquals on it fails instead
		// of hanging.
		return heard.poll(10, TimeUnit.SECONDS);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog was shown or the latest one is no longer showing; otherwise its
		// message text.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	/** The next activity started: the url it was given, after checking that it is the SDK's page. */
	String nextPage() {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PerkSDKActivity.class.getName(), started.getComponent().getClassName());
		return started.getStringExtra("url");
	}
}
