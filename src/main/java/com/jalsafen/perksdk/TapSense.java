/*
 * Opens the TapSense offer page in PerkSDKActivity and, when the ad is done, posts an ad-end
 * record with source TAP. The URL carries the stored app key and user id. The header bundle adds
 * Accept-Language and User-Agent to the device info. After the page is started, the listener gets
 * "Leaving application". onAdComplete runs adEndPOST, whose reply updates the Utils points and
 * notification text and fires "Points earned". The return notification and the count refresh
 * follow whether or not that reply parsed.
 */
package com.jalsafen.perksdk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Integration with TapSense. public function -> loadTapSense, which opens
 * the TapSense page in PerkSDKActivity
 */

public class TapSense {

	public static void loadTapSense() {

		Intent mIntent = new Intent(Utils.m_objContext, PerkSDKActivity.class);
		// tapsenseURL is joined directly to "api_key=", so it must already end with "?" or "&".
		String location = URLConstants.tapsenseURL + "api_key="
				+ Utils.m_strAppKey + "&appsaholic_id=" + Utils.m_strAppsaholicID;
		mIntent.putExtra("url", location);
		Bundle bundle = new Bundle();
		bundle.putString("Device-Info", Utils.m_sDeviceInfo);
		// Locale.toString uses an underscore, so a US English device sends "en_US" rather than
		// "en-US".
		bundle.putString("Accept-Language", Locale.getDefault().toString());bundle.putString("User-Agent",Utils.m_sUserAgent);
		
		mIntent.putExtra("com.android.browser.headers", bundle);
		// Like PubNative, no new-task flag is set, so m_objContext needs to be an Activity.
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

				// Built when the task runs from the current Utils fields; an empty event id is
				// still sent, as "event_id=".
				String strTapSenseResponse = "appsaholic_id="
						+ Utils.m_strAppsaholicID + "&api_key="
						+ Utils.m_strAppKey + "&event_id="
						+ Utils.m_strEventID + "&ad_source=TAP";
				Log.w(Utils.TAG + "2", Utils.m_strEventID);
				wsResponse = WebService
						.postAPIResponse(URLConstants.ad_end,
								strTapSenseResponse);

				Log.w(Utils.TAG, "from PNV");

			} catch (Exception e) {

				e.printStackTrace();

			}

			return wsResponse;

		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {

			try {

				// If the request threw, result is null and this throws into the catch, so nothing
				// is credited and no listener event fires.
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
			// Outside the try, so the return notification and the count refresh happen on success
			// and failure alike.
			Functions.showReturnNotfication();
			new Functions.updateNotificationCount().execute();

			

		}
	}
	
	

}
