/*
 * Talks to the SDK's server and turns its answers into shared state in Utils, listener events and
 * screens. Each request runs off the main thread: a plain thread at start-up, an AsyncTask
 * otherwise. On success the request copies fields out of the answer's "data" object into Utils.
 * getData is the gate every answer passes, so a failed request or a status other than 200 changes
 * no state. Most requests identify app and device through idParams, so they depend on getIdThread
 * having stored the server's id first. Event and ad-end answers share postEvent's handling: it
 * fires "Point Earned", shows the return notification, then refreshes the unclaimed count.
 */
package com.jalsafen.perksdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's work behind PerkManager: the requests to its server, and the dialogs and pages that
 * follow from their answers.
 */
public class Functions {

	/**
	 * Kept so that hidePorgress can dismiss the dialog showPorgress opened; null when none is
	 * held.
	 */
	private static ProgressDialog m_objProgressDialog;

	/**
	 * On a thread: reads the device's ids, then starts the SDK against its server. The listener
	 * hears "SDK Initialized" or "SDK Not Initialized".
	 */
	public static void getIdThread() {
		// Cleared before the thread starts, so no true value from an earlier session shows while
		// this one runs, and any failure below leaves it false.
		Utils.m_bInitSDK = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Context context = Utils.m_objMainContext;
					// The device's ANDROID_ID is what is sent and stored as the advertising id.
					Utils.m_strAdvertisingId = Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					Utils.m_sDeviceInfo = Build.MANUFACTURER + " " + Build.MODEL + ", Android "
							+ Build.VERSION.RELEASE;
					Utils.m_sUserAgent = System.getProperty("http.agent", "");

					// Blocks this thread until the answer comes; an IO failure gives null, and
					// getData then gives null, so nothing below is set.
					WebServiceResponse result = WebService.postAPIResponse(URLConstants.sdkInit,
							"api_key=" + Utils.m_strAppKey + "&advertising_id=" + Utils.m_strAdvertisingId
									+ "&device_type=" + URLConstants.DEVICE_TYPE + "&device_info="
									+ Utils.m_sDeviceInfo);
					JSONObject jobj_data = getData(result);
					if (jobj_data != null) {
						Utils.m_strAppsaholicID = jobj_data.getString("appsaholic_id");
						Utils.m_strSdkStatus = jobj_data.getString("status");
						JSONArray countries = jobj_data.getJSONArray("countries");
						String[] codes = new String[countries.length()];
						for (int i = 0; i < codes.length; i++) {
							codes[i] = countries.getString(i);
						}
						Utils.m_Countries = codes;
						if (jobj_data.has("user")) {
							setUser(jobj_data.getJSONObject("user"));
						}
						// Set last, only after every field above was read, so a missing key throws
						// first and the SDK stays uninitialized.
						Utils.m_bInitSDK = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try, so an exception still reports "SDK Not Initialized".
				PerkManager.firePerkListener(Utils.m_bInitSDK ? "SDK Initialized" : "SDK Not Initialized");
			}
		}).start();
	}

	/**
	 * The "data" object of a 200 answer, or null for a failed request or any other status.
	 */
	static JSONObject getData(WebServiceResponse result) throws Exception {
		// A null result is WebService's IO failure; a body that isn't JSON or has no "data" object
		// throws instead, and each caller catches that.
		if (result == null || result.responseStatusCode != 200) {
			return null;
		}
		return new JSONObject(result.responseString).getJSONObject("data");
	}

	/**
	 * Before getIdThread succeeds, the second value here is still empty.
	 */
	static String idParams() {
		return "api_key=" + Utils.m_strAppKey + "&appsaholic_id=" + Utils.m_strAppsaholicID;
	}

	static void setUser(JSONObject user) throws Exception {
		Utils.m_strUserID = user.getString("id");
		Utils.m_strUserName = user.getString("name");
		setUserPoints(user);
	}

	/**
	 * Points are kept as the strings the server sends, e.g. "10", and are never parsed.
	 */
	static void setUserPoints(JSONObject user) throws Exception {
		Utils.m_strUserAvailablePoints = user.getString("available_points");
		Utils.m_strUserPendingPoints = user.getString("pending_points");
	}

	public static class toggleStatus extends AsyncTask<String, Void, WebServiceResponse> {

		@Override
		protected WebServiceResponse doInBackground(String... params) {
			// The parameters given to execute are not read; the server flips the status, and its
			// answer holds the new value.
			return WebService.postAPIResponse(URLConstants.toggleStatus, idParams());
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			try {
				JSONObject jobj_data = getData(result);
				if (jobj_data != null) {
					Utils.m_strSdkStatus = jobj_data.getString("status");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class postEvent extends AsyncTask<String, Void, WebServiceResponse> {

		@Override
		protected WebServiceResponse doInBackground(String... params) {
			// The event id comes from Utils and must be set before this task runs; with sub id
			// "sub-7" and an empty ad-block status, the body ends "&sub_id=sub-7".
			String strEvent = idParams() + "&event_id=" + Utils.m_strEventID;
			// Empty optional values are left out of the body rather than sent blank.
			if (!"".equals(Utils.m_strSubId)) {
				strEvent = strEvent + "&sub_id=" + Utils.m_strSubId;
			}
			if (!"".equals(Utils.m_strAdBlockStatus)) {
				strEvent = strEvent + "&ad_block_status=" + Utils.m_strAdBlockStatus;
			}
			return WebService.postAPIResponse(URLConstants.trackEvent, strEvent);
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			try {
				JSONObject jobj_data = getData(result);
				if (jobj_data != null) {
					// Fields are copied in this order; if a later key is missing, the earlier
					// fields stay updated but no listener event or dialog follows.
					Utils.m_strEventPoints = jobj_data.getString("points");
					Utils.m_strNotificationText = jobj_data.getJSONObject("notification").getString("text");
					Utils.m_strEventExtra = jobj_data.getString("points_text");
					PerkManager.firePerkListener("Point Earned");
					showReturnNotfication();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs whether or not the event succeeded, so every event answer refreshes the
			// unclaimed count.
			new updateNotificationCount().execute();
		}
	}

	public static class updateNotificationCount extends AsyncTask<String, Void, WebServiceResponse> {

		@Override
		protected WebServiceResponse doInBackground(String... params) {
			// idParams is appended straight onto the address, with no separator added here.
			return WebService.getAPIResponse(URLConstants.getNotifications + idParams());
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			try {
				JSONObject jobj_data = getData(result);
				if (jobj_data != null) {
					Utils.m_unclaimedEvents = jobj_data.getString("unclaimed");
					// "3" sets the flag and "0" clears it; a non-number throws after the string
					// was stored, so the flag keeps its old value.
					Utils.m_bIsUnclaimed = Integer.parseInt(Utils.m_unclaimedEvents) > 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onClaimButtonEvent() {
		new claimPOST().execute();
	}

	private static class claimPOST extends AsyncTask<String, Void, WebServiceResponse> {

		@Override
		protected WebServiceResponse doInBackground(String... params) {
			return WebService.postAPIResponse(URLConstants.claimURL, idParams());
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			try {
				JSONObject jobj_data = getData(result);
				if (jobj_data != null) {
					// Only the two point totals are taken from the answer's user object; the id
					// and name stay as they were.
					setUserPoints(jobj_data.getJSONObject("user"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Claiming changes the unclaimed count, so the count is fetched again even after a
			// failed claim.
			new updateNotificationCount().execute();
		}
	}

	/**
	 * Once the login page has signed in: the signed-in user's fields.
	 */
	static class userInfoGET extends AsyncTask<String, Void, WebServiceResponse> {

		@Override
		protected WebServiceResponse doInBackground(String... params) {
			// Every occurrence of the text appsaholic_id in the address is replaced by the stored
			// id.
			return WebService.getAPIResponse(URLConstants.userInfoURL.replace("appsaholic_id",
					Utils.m_strAppsaholicID) + "?api_key=" + Utils.m_strAppKey);
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			try {
				JSONObject jobj_data = getData(result);
				if (jobj_data != null) {
					setUser(jobj_data.getJSONObject("user"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the last notification text, unless notifications are suppressed. The close button and
	 * the portal button come from trackEvent's closeButton and bPortalDestination.
	 */
	public static void showReturnNotfication() {
		// Suppression skips only the dialog; postEvent has already stored the points and fired the
		// listener.
		if (Utils.m_suppressNotifications) {
			return;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(Utils.m_objContext);
			builder.setMessage(Utils.m_strNotificationText);
			// Cancelable, so back or an outside tap closes it even when neither button below is
			// added.
			builder.setCancelable(true);
			if (Utils.m_bPortalDestination) {
				builder.setPositiveButton("View Rewards", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PerkManager.showPortal(Utils.m_objContext, Utils.m_strAppKey);
					}
				});
			}
			if (Utils.m_bCloseButton) {
				builder.setNegativeButton("Close", null);
			}
			// Any exception from building or showing is printed, and no dialog appears.
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void networkIssueDialog() {
		showMessage(Utils.m_objContext, "No network connection. Please connect and try again.");
	}

	public static void showAlertInfo(Context context) {
		showMessage(context, "Earn reward points as you play. Claim them in the rewards portal.");
	}

	private static void showMessage(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		// With a null listener, OK just dismisses.
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

	public static void showPorgress() {
		// Indeterminate, with an empty title, and shown on the current call's context.
		m_objProgressDialog = ProgressDialog.show(Utils.m_objContext, "", "Loading...", true);
	}

	public static void hidePorgress() {
		// Does nothing when no dialog is held or it was already dismissed; the field is cleared
		// either way.
		if (m_objProgressDialog != null && m_objProgressDialog.isShowing()) {
			m_objProgressDialog.dismiss();
		}
		m_objProgressDialog = null;
	}

	public static void loadDataPoints() {
		openPage(URLConstants.datapointsURL + "?" + idParams());
	}

	public static void launchLoginPage() {
		openPage(URLConstants.loginURL + "?" + idParams());
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the page start from a context that isn't an activity, which
	 * m_objContext may be.
	 */
	private static void openPage(String url) {
		Intent mIntent = new Intent(Utils.m_objContext, PerkSDKActivity.class);
		mIntent.putExtra("url", url);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Utils.m_objContext.startActivity(mIntent);
	}

	public static boolean isUserLoggedIn() {
		// An empty user id is the signed-out state, which logoutALUser restores.
		return !"".equals(Utils.m_strUserID);
	}

	/**
	 * Local only: the four user fields go back to their empty defaults, and no request is made.
	 */
	public static void logoutALUser() {
		Utils.m_strUserID = "";
		Utils.m_strUserName = "";
		Utils.m_strUserAvailablePoints = "";
		Utils.m_strUserPendingPoints = "";
	}

	/*
	 * Standalone ad units: the server names the provider for the ad type, AdsActivity hands on to
	 * it, and the ad's end earns its points.
	 */

	public static void loadNotificationAd() {
		new adStartPOST().execute("notification");
	}

	public static void loadVideoAd(boolean bFromWatch) {
		// Set before the request, so it is in place when the answer starts AdsActivity.
		AdsActivity.m_bFromWatch = bFromWatch;
		new adStartPOST().execute("video");
	}

	public static void loadDisplayAd() {
		new adStartPOST().execute("display");
	}

	/**
	 * The next ad after a survey that isn't there.
	 */
	public static void loadAd() {
		// No server request: PubNative is loaded directly, with no ad-start call and no ad type.
		PubNative.loadPubNative();
	}

	private static class adStartPOST extends AsyncTask<String, Void, WebServiceResponse> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
		 */
		private String m_strAdType;

		@Override
		protected WebServiceResponse doInBackground(String... params) {
			m_strAdType = params[0];
			return WebService.postAPIResponse(URLConstants.standaloneAdStart, idParams() + "&event_id="
					+ Utils.m_strEventID + "&ad_type=" + m_strAdType);
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			try {
				JSONObject jobj_data = getData(result);
				if (jobj_data != null) {
					Intent mIntent = new Intent(Utils.m_objContext, AdsActivity.class);
					mIntent.putExtra("ad_type", m_strAdType);
					// The server's ad_source picks the provider in AdsActivity: "TAP" gives
					// TapSense, and anything else gives PubNative. A failed request starts
					// nothing.
					mIntent.putExtra("ad_source", jobj_data.getString("ad_source"));
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Utils.m_objContext.startActivity(mIntent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The end of a standalone ad: its answer is handled as an event's.
	 */
	static class adEndPOST extends postEvent {

		@Override
		protected WebServiceResponse doInBackground(String... params) {
			// params[0] is the ad type AdsActivity was started with; the answer then goes through
			// postEvent's onPostExecute.
			return WebService.postAPIResponse(URLConstants.standaloneAdEnd, idParams() + "&event_id="
					+ Utils.m_strEventID + "&ad_type=" + params[0]);
		}
	}
}
