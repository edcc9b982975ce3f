/*
 * Records the "referrer" extra of a received broadcast in a static field, or a placeholder text
 * when the intent has no extras. It logs the value and forwards the same intent to Google
 * Analytics' CampaignTrackingReceiver; any exception is swallowed.
 */
package com.nortalor.referrercatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class ReferrerCatcher extends BroadcastReceiver {


	private  static String referrer="";

	public ReferrerCatcher() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			// The value is reset first, so a failure while reading leaves "" rather than the
			// previous referrer.
			referrer = "";
			Bundle extras = intent.getExtras();
			if (extras != null)
				referrer = extras.getString("referrer");
			else 
				referrer = "Broadcast recived but no extras";

			Log.e("Test", "BsW Campaign Tracking. Referrrer is: "+referrer);
			CampaignTrackingReceiver ctr = new CampaignTrackingReceiver();
			ctr.onReceive(context, intent);
		} catch (Exception e) {

		}
	}

}
