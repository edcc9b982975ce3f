/*
 * On any broadcast it receives, it starts a new SetAlarmTask by calling execute with an empty
 * string argument.
 */
package com.nornelin.notificationsample.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReciever extends BroadcastReceiver {

	int sethour,setmin;
	
	@Override
	public void onReceive(Context c, Intent intent) {
		
		new SetAlarmTask().execute("");
	}

	
}
