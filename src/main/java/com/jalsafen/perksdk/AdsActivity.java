package com.jalsafen.perksdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen of a standalone ad unit: hands on to the provider that the server named for it, and
 * when the user comes back from the ad, ends the ad and finishes.
 */
public class AdsActivity extends Activity {

	/** Set by loadVideoAd: whether the video was asked for from a "watch" offer. */
	public static boolean m_bFromWatch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("TAP".equals(getIntent().getStringExtra("ad_source"))) {
			TapSense.loadTapSense();
		} else {
			PubNative.loadPubNative();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		new Functions.adEndPOST().execute(getIntent().getStringExtra("ad_type"));
		finish();
	}
}
