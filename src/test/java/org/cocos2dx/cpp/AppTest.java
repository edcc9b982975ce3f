/*
 * Exercises the game app's own Android parts under Robolectric: AppActivity's start, pause and
 * promotion icon, the lives and daily-reward receivers, and the install-referrer broadcast. Each
 * test starts the Stubs and runs AsyncTasks inline; broadcasts are followed by idling the main
 * looper before asserting. Analytics are checked by searching the "GAv4" log for the category,
 * action and label of each hit. The "isMyAppActive" flag in the "MyPref" preferences decides
 * whether the lives receiver posts. One test changes the JVM-wide default time zone, and tearDown
 * puts back the zone captured when the test instance was built.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.nortalor.mazegame.R;
import com.nortalor.referrercatcher.ReferrerCatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import start.Stubs;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the instance is built, before any test changes the default.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		Stubs.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private String analytics() {
		return ShadowLog.getLogsForTag("GAv4").toString();
	}

	private void setActive(boolean active) {
		// commit writes synchronously, so the receiver sees the flag on the next broadcast.
		app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("isMyAppActive", active).commit();
	}

	@Test
	public void startShowsThePromotionIconAndKeepsTheActiveFlag() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.getApplication() instanceof MyApp);
		ImageView icon = activity.findViewById(R.id.promotion_icon);
		// The icon is checked by the drawable resource it was created from, not by pixels.
		assertEquals(R.drawable.moregames, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("isMyAppActive", false));
		// Pausing clears the flag that the start set.
		activity.onPause();
		assertFalse(app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("isMyAppActive", true));
	}

	@Test
	public void livesNotificationCountsUpOnlyWhileTheAppIsNotActive() {
		setActive(true);
		broadcast(new Intent(app, MyReceiver.class));
		// While the app is active the lives receiver posts nothing at id 0.
		assertNull(notification(0));

		setActive(false);
		broadcast(new Intent(app, MyReceiver.class));
		Notification shown = notification(0);
		assertEquals("Retro Maze", shown.extras.getString(Notification.EXTRA_TITLE));
		// Any one of the four texts is accepted, so the test doesn't depend on which one is
		// picked.
		assertTrue(Arrays.asList("Full of Lives. Adventure is calling you!", "You are fully rested now. Resume journey!",
				"Time to collect some coins. Play now!", "Lives refilled! Tap to start playing!")
				.contains(shown.extras.getString(Notification.EXTRA_TEXT)));
		assertEquals(AppActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// A second inactive broadcast; the labels 1 and 2 show the shown count going up by one per
		// notification.
		broadcast(new Intent(app, MyReceiver.class));
		assertTrue(analytics().contains("category=Life Notification, action=Shown, label=1}"));
		assertTrue(analytics().contains("category=Life Notification, action=Shown, label=2}"));
	}

	@Test
	public void dailyRewardIsShownAndArmedForNoonTheNextDayEvenBeforeNoon() {
		// A zone where it is now morning, so the receiver fires before noon.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Picks a whole-hour offset that makes local time 9 in the morning. UTC 5 gives 9-5=4, so
		// "GMT+4". UTC 23 gives 9-23=-14, below -12, so 33-23=10 and "GMT+10", which is 9 the next
		// morning.
		int offset = 9 - utcHour < -12 ? 33 - utcHour : 9 - utcHour;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
		// Tomorrow in the new zone; adding through Calendar also handles month and year ends.
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DAY_OF_MONTH, 1);

		broadcast(new Intent(app, DailyRewardReceiver.class));

		// The daily reward uses id 1, apart from the lives notification at id 0.
		Notification shown = notification(1);
		assertEquals("Claim Your Daily Reward", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(AppActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(analytics().contains("category=Daily Reward Notification, action=Shown"));
		ShadowAlarmManager.ScheduledAlarm alarm =
				shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Calendar armed = Calendar.getInstance();
		armed.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(expected.get(Calendar.DAY_OF_YEAR), armed.get(Calendar.DAY_OF_YEAR));
		// Noon of the next day even though the receiver ran at 9, before today's noon.
		assertEquals(12, armed.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, armed.get(Calendar.MINUTE));
		assertEquals(DailyRewardReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void promotionIconTapOpensTheStoreLink() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Clears the starts made during setup, so the next started activity is the one the click
		// opens.
		shadowOf(app).clearNextStartedActivities();

		activity.findViewById(R.id.promotion_icon).performClick();

		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Example+Publisher", opened.getDataString());
		assertTrue(analytics().contains("category=retromaze, action=Icon Clicked"));
	}

	@Test
	public void installReferrerIsKeptAndHandedOn() {
		// Sent only to this app's package, with the referrer as the "referrer" extra.
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=maze"));

		// Both logs must carry the referrer: the line under tag "Test" and the campaign receiver's
		// line under "GAv4".
		assertTrue(ShadowLog.getLogsForTag("Test").toString().contains("Referrrer is: utm_source=maze"));
		assertTrue(analytics().contains("campaign referrer utm_source=maze"));
	}
}
