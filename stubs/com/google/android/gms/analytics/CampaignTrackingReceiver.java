// Stand-in for Google Analytics' campaign receiver: logs the install referrer it is handed and sends nothing anywhere.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(Tracker.TAG, "campaign referrer " + intent.getStringExtra("referrer"));
	}
}
