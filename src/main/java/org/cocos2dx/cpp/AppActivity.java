package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.nornelin.notificationsample.notification.SetAlarmTask;
import com.nornelin.notificationsample.notification.SetIcon;
import com.nortalor.mazegame.R;

/**
 * The launcher: shows the promotion icon, schedules the server notifications and the daily
 * reward, and keeps the "isMyAppActive" flag that MyReceiver reads.
 */
public class AppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity);

		new SetIcon(this).execute();
		new SetAlarmTask().execute();
		new DailyRewardReceiver().setUpNotificationReward(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setAppActive(true);
	}

	@Override
	protected void onPause() {
		setAppActive(false);
		super.onPause();
	}

	private void setAppActive(boolean active) {
		getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("isMyAppActive", active).commit();
	}
}
