/*
 * Keeps the Application instance in a static field so that code without a context can reach it.
 * Creates two analytics trackers on first use.
 */
package org.cocos2dx.cpp;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: one instance for the process, reachable from receivers and background tasks,
 * holding the analytics trackers.
 */
public class MyApp extends Application {

	private static final String DEFAULT_TRACKING_ID = "retromaze-game";
	private static final String NOTIFICATION_TRACKING_ID = "retromaze-notifications";

	private static MyApp instance;

	private Tracker mDefaultTracker;
	private Tracker mNotificationTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until the system has created the application, getContext returns null.
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * Both getters lock the same instance, so each tracker is created once, even when two threads
	 * ask for it first.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mDefaultTracker == null) {
			mDefaultTracker = GoogleAnalytics.getInstance(this).newTracker(DEFAULT_TRACKING_ID);
		}
		return mDefaultTracker;
	}

	synchronized public Tracker getNotificationTracker() {
		if (mNotificationTracker == null) {
			mNotificationTracker = GoogleAnalytics.getInstance(this).newTracker(NOTIFICATION_TRACKING_ID);
		}
		return mNotificationTracker;
	}
}
