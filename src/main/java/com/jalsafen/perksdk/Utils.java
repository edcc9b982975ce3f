/*
 * Static fields hold the SDK's state for the whole process; the requests in Functions write them,
 * and PerkManager and the ad providers read them. Strings default to "" so that "".equals checks
 * and concatenation into request bodies never meet null.
 */
package com.jalsafen.perksdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The SDK's state, shared by PerkManager, Functions and the ad providers.
 */
public class Utils {

	public static final String TAG = "PerkSDK";

	/** The context of the current call; dialogs and pages are shown on it. */
	public static Context m_objContext;
	/** The application context, which outlives an activity; background work uses it. */
	public static Context m_objMainContext;
	/** The host app's PackageInfo with its requested permissions. */
	public static PackageInfo m_objPInfo;

	public static String m_strAppKey = "";
	public static String m_strAppsaholicID = "";
	public static String m_strAdvertisingId = "";
	public static String m_sDeviceInfo = "";
	public static String m_sUserAgent = "";
	public static String m_strSdkStatus = "";
	public static String[] m_Countries = new String[0];
	public static boolean m_bInitSDK = false;

	public static String m_strUserID = "";
	public static String m_strUserName = "";
	public static String m_strUserAvailablePoints = "";
	public static String m_strUserPendingPoints = "";

	public static String m_strEventID = "";
	/**
	 * These event result fields stay null until the first postEvent answer sets them, unlike the
	 * empty-string fields above.
	 */
	public static String m_strEventPoints;
	public static String m_strNotificationText;
	public static String m_strEventExtra;
	public static PerkInterface m_objPerkInterface;
	public static Functions.postEvent m_objAsyncTaskTrackEvent;
	public static boolean m_bCloseButton = false;
	public static boolean m_bPortalDestination = false;
	public static boolean m_pointEarned = false;
	public static boolean m_suppressNotifications = false;
	public static String m_strAdBlockStatus = "";
	public static String m_strSubId = "";

	/**
	 * "0" goes with false, matching nothing unclaimed; updateNotificationCount sets the two
	 * together.
	 */
	public static String m_unclaimedEvents = "0";
	public static boolean m_bIsUnclaimed = false;

	public static boolean m_dataPointsRequest = false;
	public static boolean m_bStandaloneAd = false;
	public static boolean m_surveyWaterfallRequest = false;
	public static String m_surveyIncomplete = "false";

	public static void setContext(Context context) {
		m_objContext = context;
		// If the package can't be found, the earlier PackageInfo is kept, and the new context is
		// still stored.
		try {
			m_objPInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void setMainContext(Context context) {
		// Storing the application context keeps background work from holding on to an activity.
		m_objMainContext = context.getApplicationContext();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// False both when there is no active network and when one exists but isn't connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
