package start;

import android.app.Activity;
import android.os.Looper;

import com.jalsafen.perksdk.PerkInterface;
import com.jalsafen.perksdk.PerkListener;
import com.jalsafen.perksdk.PerkManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rewards SDK's example, in the app's host: starts a session against the server stand-in with
 * a listener, tracks an event, and prints what the listener heard and the points.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=start.PerkExample
 */
@RunWith(RobolectricTestRunner.class)
public class PerkExample {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(PerkExample.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void example() throws Exception {
		Stubs.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> heard = new CopyOnWriteArrayList<String>();

		PerkManager.startSession(activity, "retromaze-key", new PerkListener() {
			@Override
			public void onPerkEvent(String reason) {
				heard.add(reason);
			}
		});
		for (int i = 0; i < 100 && heard.isEmpty(); i++) {
			Thread.sleep(50);
		}
		PerkManager.trackEvent(activity, "retromaze-key", "level_complete", true, new PerkInterface() {
		});
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Listener heard: " + heard);
		System.out.println("Points: " + PerkManager.getEventPoints() + " (" + PerkManager.getPointsText() + ")");
		System.out.println("Notification: " + PerkManager.getNotificationText());
		System.out.println("Unclaimed events: " + PerkManager.fetchNotifications());
	}
}
