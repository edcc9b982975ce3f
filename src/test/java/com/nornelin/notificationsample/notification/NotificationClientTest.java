/*
 * Drives the notification client under Robolectric against the notification service that
 * Stubs.start brings up: boot and alarm broadcasts, SetAlarmTask, and the notification and popup
 * tap activities. AsyncTasks run inline, and every broadcast or activity start is followed by
 * idling the main looper, so results can be asserted right after the call. alarmHour reads the
 * next alarm from the shadow AlarmManager and checks that it targets MyAlarm at
 * ServerInteraction's minute. The saved message id in ServerInteraction decides which message an
 * alarm asks for, and tests set or read it directly.
 */
package com.nornelin.notificationsample.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.nornelin.notificationservice.NotificationServiceStub;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URI;
import java.util.Calendar;
import java.util.HashMap;

import start.Stubs;

@RunWith(RobolectricTestRunner.class)
public class NotificationClientTest {

	/**
	 * What both tap activities are expected to open when the class named in "cn" can't be found.
	 */
	static final String DEFAULT_LINK = "https://play.google.com/store/apps/developer?id=Sample+Games";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Stubs.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idling runs onReceive and anything it posts to the main thread, so the notification and
		// alarm exist before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notification() {
		// Id 0 is where the alarm's message is posted; null when nothing was posted, which the
		// tests for skipped messages rely on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	/** The MyAlarm alarm's hour, after checking that it is that alarm at the kept minute. */
	private int alarmHour() {
		ShadowAlarmManager.ScheduledAlarm alarm =
				shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(MyAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// The minute must match the one ServerInteraction keeps, so only the hour is left to
		// compare.
		assertEquals(ServerInteraction.getMins(), at.get(Calendar.MINUTE));
		return at.get(Calendar.HOUR_OF_DAY);
	}

	/** Starts the activity with the intent, runs its delayed close, and gives the intent it opened. */
	private Intent open(Class<? extends Activity> type, Intent intent) {
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The tap activities close themselves after a delayed step, which the idle above runs.
		assertTrue(activity.isFinishing());
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void bootSetsTheAlarmAtTheServiceHour() {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		// setPackage limits the boot broadcast to this app's own receivers.
		assertEquals(10, alarmHour());
	}

	@Test
	public void noNetworkOrNoServiceGivesHour17() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the second half can put the network back after the offline check.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// No active network: the task must not reach the service and falls back to hour 17.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		new SetAlarmTask().execute("");
		assertEquals(17, alarmHour());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network back but the service stopped, the request fails and the fallback is
		// again 17.
		Stubs.notificationService.stop();
		try {
			new SetAlarmTask().execute("");
			assertEquals(17, alarmHour());
		} finally {
			// Starts a new service on the port of the client's URL and with the same data file, so
			// the static field refers to a running service for the tests that follow.
			Stubs.notificationService = new NotificationServiceStub(
					URI.create(NotificationConstants.NOTIFICATION_SERVICE_URL).getPort(), NotificationServiceStub.DATA_FILE);
		}
	}

	@Test
	public void alarmPostsTheNextMessageAndTheTapOpensIt() {
		broadcast(new Intent(app, MyAlarm.class));

		Notification shown = notification();
		assertEquals("Retro Maze", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New mazes are out. Come and find the exit!", shown.extras.getString(Notification.EXTRA_TEXT));
		// The shown message's id is saved, so the next alarm asks for the one after it.
		assertEquals(1, ServerInteraction.getMsgId());
		assertEquals(11, alarmHour());
		String url = "https://play.google.com/store/apps/details?id=com.nortalor.mazegame";
		// Analytics hits are read from the log under the tag "GAv4", where each is written as a
		// map of category, action and label.
		assertTrue(ShadowLog.getLogsForTag("GAv4").toString().contains("action=Notification Shown, label=" + url));

		// The tap is played by starting NotificationClicked with the intent saved in the
		// notification's contentIntent.
		Intent opened = open(NotificationClicked.class, shadowOf(shown.contentIntent).getSavedIntent());
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(url, opened.getDataString());
		assertTrue(ShadowLog.getLogsForTag("GAv4").toString().contains("action=Notification Clicked, label=" + url));

		// The next alarm asks for the message after the saved one: a class to open.
		broadcast(new Intent(app, MyAlarm.class));
		assertEquals(2, ServerInteraction.getMsgId());
		assertEquals(12, alarmHour());
		assertEquals("Your lives are full again.", notification().extras.getString(Notification.EXTRA_TEXT));
		// Robolectric merges the extras of an updated PendingIntent where Android replaces them, so
		// the tap is played with the class alone.
		String cn = shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("cn");
		opened = open(NotificationClicked.class, new Intent().putExtra("cn", cn));
		// A "cn" extra makes the tap open that activity class rather than a URL.
		assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void messageOffOrForAnInstalledAppPostsNothingButSetsTheNextAlarm() {
		// Message 2 posts nothing, yet the saved id stays 2 and the alarm still moves on, to 13.
		ServerInteraction.saveMsgId(2);
		broadcast(new Intent(app, MyAlarm.class));
		assertNull(notification());
		assertEquals(2, ServerInteraction.getMsgId());
		assertEquals(13, alarmHour());

		// Message 4 also posts nothing; the alarm still moves on, to 14.
		ServerInteraction.saveMsgId(4);
		broadcast(new Intent(app, MyAlarm.class));
		assertNull(notification());
		assertEquals(14, alarmHour());
	}

	@Test
	public void tapOnAClassThatIsNotThereOpensTheDefaultLink() {
		// Both tap activities share the fallback: a class name that can't be found opens
		// DEFAULT_LINK.
		Intent opened = open(NotificationClicked.class, new Intent().putExtra("cn", "org.example.NoSuchActivity"));
		assertEquals(DEFAULT_LINK, opened.getDataString());
		opened = open(PopupClicked.class, new Intent().putExtra("cn", "org.example.NoSuchActivity"));
		assertEquals(DEFAULT_LINK, opened.getDataString());
	}

	@Test
	public void popupFromTheServiceOpensItsUrlOrClass() {
		// The popup parameters come back as a map; title, id and url are what the tap activities
		// use.
		HashMap<String, String> popup = ServerInteraction.callServiceToGetPopupParams("1.0");
		assertEquals("More Games", popup.get("title"));
		assertEquals("1", popup.get("id"));

		Intent opened = open(PopupClicked.class, new Intent().putExtra("url", popup.get("url")));
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Example+Publisher", opened.getDataString());
		// Given a "cn" extra instead of "url", PopupClicked starts that class.
		opened = open(PopupClicked.class, new Intent().putExtra("cn", AppActivity.class.getName()));
		assertEquals(AppActivity.class.getName(), opened.getComponent().getClassName());
	}
}
