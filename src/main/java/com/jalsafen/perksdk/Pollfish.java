/*
 * Runs a Pollfish survey in three steps. loadPollfish shows progress and PUTs a start request; its
 * response supplies a sub_id, which startPollfish passes to PollFish.customInit. A completed
 * survey then POSTs an ad-end record, and that response updates the points and notifies the
 * listener. All request data, and the Activity that hosts the widget and dialogs, come from Utils
 * statics, so Utils.m_objContext must be an Activity when these callbacks run. m_surveyIncomplete
 * becomes "true" when the widget opens and "false" on completion or close, and the close handler
 * reads it before resetting it.
 */
package com.jalsafen.perksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.main.PollFish;

import org.json.JSONObject;

/**
 * Integration with Polling Engine. public functions -> loadPollfish, which then
 * contacts the apsaholic servers to start a Polling Fish activity
 */

public class Pollfish {

	/**
	 * The progress indicator stays up until a Pollfish callback hides it, or until the start request
	 * fails. startPollfish runs from adStartPOST's onPostExecute, once the server has returned a sub_id.
	 */
	public static void loadPollfish() {
		
		Functions.showPorgress();

		new adStartPOST().execute();
	}

	/**
	 * Registers one listener per Pollfish event. Only the survey-received and not-available
	 * listeners hide the progress that loadPollfish showed.
	 */
	public static void startPollfish(String sub_id) {

		PollFish.customInit((Activity) Utils.m_objContext,
				"YOUR_POLLFISH_API_KEY", Position.BOTTOM_LEFT,
				5, new PollfishSurveyReceivedListener() {

					@Override
					public void onPollfishSurveyReceived(
							boolean playfulSurveys, int surveyPrice) {

						// A survey is available and the widget has been shown
						// to the user.
						Functions.hidePorgress();
						Log.v("Pollfish",
								"Pollfish survey received - Playful survey: "
										+ playfulSurveys + " with price: "
										+ surveyPrice);

					}

				}, new PollfishSurveyNotAvailableListener() {

					@Override
					public void onPollfishSurveyNotAvailable() {

						// Currently, no survey is available in the device.
						Functions.hidePorgress();
						Log.v("Pollfish", "Survey not available!");
						// Continue finishes the Activity and falls back to Functions.loadAd; Back
						// only finishes it.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Utils.m_objContext);
						builder.setMessage("No surveys available right now.  Try again later.");
						builder.setCancelable(true);
						builder.setPositiveButton("Continue",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										((Activity) Utils.m_objContext)
												.finish();
										Functions.loadAd();
									}

								});
						builder.setNegativeButton("Back",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										((Activity) Utils.m_objContext)
												.finish();
									}
								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();

					}

				}, new PollfishSurveyCompletedListener() {

					@Override
					public void onPollfishSurveyCompleted(
							boolean playfulSurveys, int surveyPrice) {
                        
						// The user has completed a survey.
						Utils.m_surveyIncomplete = "false";
						Log.v("Pollfish", "Pollfish survey completed - Playful survey: "
								+ playfulSurveys + " with price: " + surveyPrice);
						
						// Points are credited only here, through adEndPOST after completion, never
						// when the widget merely opens.
						new adEndPOST().execute();

					}

				}, new PollfishOpenedListener() {

					@Override
					public void onPollfishOpened() {

						// The widget with the notification of a new survey
						// available has been opened.
						Log.v("Pollfish", "Survey opened!");
						Utils.m_surveyIncomplete = "true";

					}

				}, new PollfishClosedListener() {

					@Override
					public void onPollfishClosed() {

						// The widget with the notification of a new survey
						// available has been closed.
						((Activity) Utils.m_objContext).finish();
						Log.v("Pollfish", "Survey Closed!");
						// Closing always finishes the Activity first. An unclaimed flow then opens
						// the claim page. Otherwise the return notification shows only when an
						// event id is set and the survey was not left unfinished. Example: opening
						// sets the flag to "true", so closing without completing shows nothing; a
						// completion resets it to "false" first, so the notification appears.
						if(Utils.m_bIsUnclaimed){
							PerkManager.claimNotificationPage(Utils.m_objContext);
						}
						else if(!"".equals(Utils.m_strEventID) && !"true".equals(Utils.m_surveyIncomplete))
							Functions.showReturnNotfication();

						// Both flags go back to false so the next survey does not inherit this
						// one's state.
						Utils.m_surveyIncomplete = "false";
						Utils.m_bIsUnclaimed = false;
					}

				}, new PollfishUserNotEligibleListener(){

					@Override
					public void onUserNotEligible() {
						Log.v("Pollfish", "onUserNotEligible()");
						// Same choices as the not-available dialog: Continue finishes the Activity
						// and loads a fallback ad, Back only finishes it.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Utils.m_objContext);
						builder.setMessage("You aren't eligible for a survey right now.  Try again later.");
						builder.setCancelable(true);
						builder.setPositiveButton("Continue",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										((Activity) Utils.m_objContext)
												.finish();
										Functions.loadAd();
									}

								});
						builder.setNegativeButton("Back",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										((Activity) Utils.m_objContext)
												.finish();
									}
								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
					
				}, null, sub_id);

	}

	/**
	 * Reports a completed survey to ad_end with ad_source PLF. On a 200 reply carrying a data
	 * object, it stores the new points and notification text, then fires "Points earned".
	 */
	private static class adEndPOST extends
			AsyncTask<String, Void, WebServiceResponse> {

		@Override
		protected WebServiceResponse doInBackground(String... params) {

			WebServiceResponse wsResponse = null;

			try {
           
				// The form-encoded body is built when the task runs, so it uses whatever key and
				// event id Utils holds at that moment.
				String strPollfishResponse = "appsaholic_id="
						+ Utils.m_strAppsaholicID + "&api_key="
						+ Utils.m_strAppKey + "&event_id="
						+ Utils.m_strEventID + "&ad_source=PLF";

				wsResponse = WebService.postAPIResponse(
						URLConstants.ad_end,
						strPollfishResponse);

				Log.w(Utils.TAG, "from PLF");

			} catch (Exception e) {

				e.printStackTrace();

			}

			return wsResponse;

		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {

			try {

				// If the request threw, result is null and this line throws. The catch absorbs it,
				// so no points are recorded and no listener event fires.
				JSONObject jObject = new JSONObject(result.responseString);

				if (result.responseStatusCode == 200) {

					if (result.responseString != null
							&& result.responseString.length() > 0) {

						JSONObject jobj_data = jObject.getJSONObject("data");

						if (jobj_data != null) {

							JSONObject jObj_notification = jobj_data
									.getJSONObject("notification");

							String strNewPoints = jobj_data.getString("points");
							Utils.m_strEventPoints = strNewPoints;

							String strNotification_text = jObj_notification
									.getString("text");

							Utils.m_strNotificationText = strNotification_text;

							PerkManager.firePerkListener("Points earned");

						}

					}

				}

			} catch (Exception e) {

				e.printStackTrace();

			}
			
			// Placed after the try, so the notification count refreshes even when parsing failed.
			new Functions.updateNotificationCount().execute();

		}
	}

	/**
	 * PUTs the start request; a sub_id from its reply is what lets startPollfish begin the survey.
	 */
	private static class adStartPOST extends
			AsyncTask<String, Void, WebServiceResponse> {

		@Override
		protected WebServiceResponse doInBackground(String... params) {

			WebServiceResponse wsResponse = null;

			try {
				String strPollfishResponse = "api_key="
						+ Utils.m_strAppKey + "&appsaholic_id="
						+ Utils.m_strAppsaholicID + "&provider=PLF";

				// event_id is appended only when one is set, for example
				// api_key=K&appsaholic_id=U&provider=PLF&event_id=E; with an empty id the body
				// ends at provider=PLF.
				if (!"".equals(Utils.m_strEventID)) {
					strPollfishResponse = strPollfishResponse + "&event_id="
							+ Utils.m_strEventID;
				}

				wsResponse = WebService.putAPIResponse(
						URLConstants.pollFishURlSecondary,
						strPollfishResponse);

			} catch (Exception e) {

				e.printStackTrace();

			}

			return wsResponse;

		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {

			try {

				JSONObject jsonObject = new JSONObject(
						result.responseString);

				// Only a 200 response starts a survey. Other statuses and failed requests end here
				// without any Pollfish callback, so the progress shown by loadPollfish is hidden here.
				if (jsonObject != null && result.responseStatusCode == 200) {

					JSONObject jobj_data = jsonObject.getJSONObject("data");

					if (jobj_data != null) {

						String strSub_id = jobj_data.getString("sub_id");

						startPollfish(strSub_id);

					} else {

						startPollfish("0");

					}

				} else {

					Functions.hidePorgress();

				}

			} catch (Exception e) {

				e.printStackTrace();
				Functions.hidePorgress();

			}

		}
	}

}
