/*
 * Schedules the notification alarm on an AsyncTask worker thread: with a connected network it asks
 * the service for the hour, passing the installed version name, and otherwise keeps DEFAULT_HOUR,
 * then passes that hour to MyAlarm.SetAlarm.
 */
package com.nornelin.notificationsample.notification;

import static com.nornelin.notificationsample.notification.NotificationConstants.NOTIF_LOG_TAG;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import org.cocos2dx.cpp.MyApp;

public class SetAlarmTask extends AsyncTask<String, Integer, Long> {

	/**
	 * Hour used when offline; ServerInteraction.callServiceToGetTime also falls back to it when
	 * the service gives no usable time.
	 */
	public static final int DEFAULT_HOUR = 17;
	
	@Override
	protected Long doInBackground(String... original) {
		MyAlarm alarm = new MyAlarm();
		int hourNotif = DEFAULT_HOUR;

		ConnectivityManager conMgr = (ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// Checking connectivity first skips a network request that could only fail and would still
		// return DEFAULT_HOUR.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			hourNotif = ServerInteraction.callServiceToGetTime(getVersion());
		}

		Log.i(NOTIF_LOG_TAG, "Setting Alarm: In AlarmTask");
		alarm.SetAlarm(hourNotif, false);

		return null;
	}

	/**
	 * Falls back to "1.0" when the package lookup fails.
	 */
	public String getVersion() {
		String versionName = "1.0";
		try {
			PackageInfo pInfo = MyApp.getContext().getPackageManager().getPackageInfo(MyApp.getContext().getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(NOTIF_LOG_TAG, "Err in gettting config file name : " + e.getMessage());
			e.printStackTrace();
		}

		return versionName;
	}
}
