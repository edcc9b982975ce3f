// Stand-in for Google Analytics' Tracker: logs each hit under the tag "GAv4" and sends nothing anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	public static final String TAG = "GAv4";

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Log.i(TAG, trackingId + " " + params);
	}
}
