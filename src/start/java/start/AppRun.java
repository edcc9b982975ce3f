/*
 * Starts the app's launcher screen under Robolectric, after starting the servers it talks to.
 * Prints which promotion icon it showed and which alarms its start-up tasks scheduled.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.nortalor.mazegame.R;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Date;

/**
 * The app's start under Robolectric: MyApp and AppActivity from the manifest, the notification
 * service stand-in beside it; prints what the screen holds and what the start-up tasks scheduled.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void start() throws Exception {
		// The servers must be up before the activity, because its start-up tasks make requests.
		Stubs.start();
		// AsyncTasks then run on the calling thread, so their background work is done by the time
		// setup returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Runs what the tasks posted to the main thread, such as their onPostExecute.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Application: " + activity.getApplication().getClass().getName());
		System.out.println("Screen: " + activity.getClass().getName());
		ImageView icon = activity.findViewById(R.id.promotion_icon);
		// If the icon still shows the moregames drawable, the downloaded icon was not applied.
		boolean moreGames = shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.moregames;
		System.out.println("Promotion icon: " + (moreGames ? "more games" : "downloaded icon")
				+ (icon.hasOnClickListeners() ? ", opens the store on a tap" : ""));
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// Each alarm is named by the short class of the component its pending intent targets.
			System.out.println("Alarm: " + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName()
					+ " at " + new Date(alarm.getTriggerAtMs()));
		}
	}
}
