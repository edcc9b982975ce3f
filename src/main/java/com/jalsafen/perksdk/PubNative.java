/*
 * Opens the PubNative offer page in PerkSDKActivity and, when the ad is done, posts an ad-end
 * record with source PNV. loadPubNative builds the URL from the stored app key and advertising id
 * and passes the device info as a header bundle. It then reports "Leaving application" to the
 * listener. onAdComplete runs adEndPOST, whose reply updates the Utils points and notification
 * text. Afterwards the return notification shows and the notification count refreshes, whether or
 * not the reply parsed.
 */
package com.jalsafen.perksdk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

/**
 * Integration with PubNative. public function -> loadPubNative, which opens
 * the PubNative page in PerkSDKActivity
 */

public class PubNative {

	public static void loadPubNative() {

		Intent mIntent = new Intent(Utils.m_objContext, PerkSDKActivity.class);
		// pubNativeURL is joined directly to "api_key=", so it must already end with "?" or "&".
		mIntent.putExtra("url", URLConstants.pubNativeURL + "api_key="
				+ Utils.m_strAppKey + "&advertising_id="
				+ Utils.m_strAdvertisingId);
		Bundle bundle = new Bundle();
		bundle.putString("Device-Info", Utils.m_sDeviceInfo);
		mIntent.putExtra("com.android.browser.headers", bundle);
		// No FLAG_ACTIVITY_NEW_TASK is added, unlike the launches in PerkManager, so m_objContext
		// needs to be an Activity here.
		Utils.m_objContext.startActivity(mIntent);
		PerkManager.firePerkListener("Leaving application");
	}

	public static void onAdComplete() {

		new adEndPOST().execute();

	}
	
	private static class adEndPOST extends
			AsyncTask<String, Void, WebServiceResponse> {

		@Override
		protected WebServiceResponse doInBackground(String... params) {

			WebServiceResponse wsResponse = null;

			try {

				// Uses the event id current when the task runs, so a later trackEvent call before
				// execution changes which event is credited.
				String strPubNativeResponse = "appsaholic_id="
						+ Utils.m_strAppsaholicID + "&api_key="
						+ Utils.m_strAppKey + "&event_id="
						+ Utils.m_strEventID + "&ad_source=PNV";
				Log.w(Utils.TAG + "2", Utils.m_strEventID);
				wsResponse = WebService
						.postAPIResponse(URLConstants.ad_end,
								strPubNativeResponse);

				Log.w(Utils.TAG, "from PNV");

			} catch (Exception e) {

				e.printStackTrace();

			}

			return wsResponse;

		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {

			try {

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
			// Runs after the try, so the return notification appears even when the request failed
			// or carried no points.
			Functions.showReturnNotfication();
			
			new Functions.updateNotificationCount().execute();
			

		}
	}

}
