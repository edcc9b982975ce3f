// Stand-in for the survey service's SDK (not served): only customInit, the member the app calls.
// It has no survey to offer and says so through the not-available listener. It keeps the listeners,
// so a test's own calls can play a survey through; only a test sets surveyOffered.
package com.pollfish.main;

import android.app.Activity;
import android.view.ViewGroup;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;

public class PollFish {

	public static boolean surveyOffered = false;
	public static String lastRequestUUID;

	public static PollfishSurveyReceivedListener receivedListener;
	public static PollfishSurveyNotAvailableListener notAvailableListener;
	public static PollfishSurveyCompletedListener completedListener;
	public static PollfishOpenedListener openedListener;
	public static PollfishClosedListener closedListener;
	public static PollfishUserNotEligibleListener notEligibleListener;

	public static void customInit(Activity activity, String apiKey, Position position, int padding,
			PollfishSurveyReceivedListener surveyReceived, PollfishSurveyNotAvailableListener surveyNotAvailable,
			PollfishSurveyCompletedListener surveyCompleted, PollfishOpenedListener opened,
			PollfishClosedListener closed, PollfishUserNotEligibleListener userNotEligible,
			ViewGroup userLayout, String requestUUID) {
		receivedListener = surveyReceived;
		notAvailableListener = surveyNotAvailable;
		completedListener = surveyCompleted;
		openedListener = opened;
		closedListener = closed;
		notEligibleListener = userNotEligible;
		lastRequestUUID = requestUUID;
		if (surveyOffered) {
			surveyReceived.onPollfishSurveyReceived(false, 0);
		} else {
			surveyNotAvailable.onPollfishSurveyNotAvailable();
		}
	}
}
