package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app in its host here: runs AppRun under Robolectric, then exits (Robolectric leaves a
 * thread behind). Run: mvn -q test-compile exec:java
 */
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppRun.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
