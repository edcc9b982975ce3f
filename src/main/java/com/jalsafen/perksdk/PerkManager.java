/*
 * Static entry point of the SDK. Each public method copies its arguments into static fields of
 * Utils, then hands the work to Functions, an AsyncTask or PerkSDKActivity. Utils therefore holds
 * the state that every call shares, so the most recent app key and context win. Later methods read
 * values other code filled in, such as the advertising id, event id or user data. trackEvent posts
 * only while Utils.m_bInitSDK is set and otherwise reports "SDK Not Initialized" through
 * firePerkListener. Results come back through that listener and through getters that return the
 * Utils fields as they stand.
 */
package com.jalsafen.perksdk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 
 * PublicInterface - Choosing what calls from the internal PerkManager to use in
 * our SDK. These are not real functions but point to real functions.
 */

public class PerkManager {
	/**
	 * Optional callback, shared by every caller because it is static. Only the three-argument
	 * startSession sets it, and firePerkListener skips it while it is null.
	 */
	private static PerkListener mPerkListener = null;

	/**
	 * Same as the listener overload but leaves mPerkListener untouched, so a listener set by an
	 * earlier call stays in place.
	 */
	public static void startSession(Context context,String appKey) {

		Utils.m_strAppKey = appKey;
		Utils.setContext(context);
		Utils.setMainContext(context);
		Functions.getIdThread();
	}

	public static void startSession(Context context,String appKey, PerkListener perkListener) {
		Utils.m_strAppKey = appKey;
		Utils.setMainContext(context);
		Utils.setContext(context);
		// Set before the id thread starts, so that its answer reaches this listener.
		 mPerkListener = perkListener;
		Functions.getIdThread();
	}
	
	
	/**
	 * True only when Utils.m_strSdkStatus is exactly "true"; any other text, including "TRUE",
	 * gives false.
	 */
	public static boolean ALGetUserStatus() {
		return Utils.m_strSdkStatus.equals("true");
	}
	

	/**
	 * The listener is optional; with none set, the reason is still checked below. "Point Earned"
	 * (an event's points) and "Points earned" (an ad's or a survey's) set m_pointEarned, case
	 * ignored. Any other wording leaves it unchanged.
	 */
	public static void firePerkListener(String reason) {
		
		if (mPerkListener != null) {
			mPerkListener.onPerkEvent(reason);
		}
		
		if(reason.equalsIgnoreCase("Point Earned") || reason.equalsIgnoreCase("Points earned")){
			Utils.m_pointEarned = true;
		}
	}


	/**
	 * Writes the context and key straight into the Utils fields rather than going through
	 * setContext. It then runs Functions.toggleStatus without looking at the current status; the
	 * overload below adds that check.
	 */
	public static void ALSetUserStatus(Context context,String appKey) {
		
		Utils.m_objContext = context;
		Utils.m_strAppKey = appKey;
		new Functions.toggleStatus().execute();
		
	}
	
	/**
	 * Example: with m_strSdkStatus "true", passing false gives "false", which differs, so the
	 * toggle runs; passing true does nothing.
	 */
	public static void ALSetUserStatus(Context context, String appkey, boolean sdk_status) {
		// Only toggle when the current status differs from the requested one
		if (!Utils.m_strSdkStatus.equals(String.valueOf(sdk_status))) {
		  ALSetUserStatus(context, appkey);
		}

	}
	
	/**
	 * Opens PerkSDKActivity only when the network is up and INTERNET is declared.
	 * FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an Activity.
	 */
	public static void showPortal(Context context,String appKey) {
		try {
			Utils.setContext(context);
			Utils.m_strAppKey = appKey;
			if (Utils.isNetworkAvailable(Utils.m_objContext)) {

				boolean mFlag = false;

				// The match is exact and case-sensitive, and the loop keeps scanning after a hit.
				// Any exception in this method is caught below and only printed, so the caller
				// gets no signal of failure.
				String perms[] = Utils.m_objPInfo.requestedPermissions;
				for (int i = 0; i < perms.length; i++) {

					if (perms[i].equals("android.permission.INTERNET")) {
						mFlag = true;
					}

				}

				if (!mFlag) {
					Toast.makeText(context, "Mandatory permissions not declared", Toast.LENGTH_SHORT).show();
				} else{
				Intent perkIntent = new Intent(context, PerkSDKActivity.class);
				perkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utils.m_strAppKey = appKey;
				context.startActivity(perkIntent);
				}

			} else {

				// Without a connection the portal is not opened; the user is told through
				// Functions.networkIssueDialog instead.
				Functions.networkIssueDialog();
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}
	
	/**
	 * Returns the cached unclaimed-events text as last stored in Utils; no request is made.
	 */
	public static String fetchNotifications(){
		return Utils.m_unclaimedEvents;
	}
	
	public static void claimNotificationPage(Context context)
	{
		
		Intent mIntent = new Intent(context, PerkSDKActivity.class);
        // Unlike showPortal, there is no network or permission check here. The URL carries the
        // stored key and advertising id, for example
        // claimNotificationURL?api_key=K&advertising_id=A.
        mIntent.putExtra("url", URLConstants.claimNotificationURL + "?api_key="
                + Utils.m_strAppKey + "&advertising_id="
                + Utils.m_strAdvertisingId);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
	
	}
	
	/**
	 * Runs the same INTERNET permission check as showPortal but skips the network check. The key
	 * is stored only when the permission is found, just before Functions.onClaimButtonEvent runs.
	 */
	public static void claimPoints(Context context,String appKey)
	{
		try {
			Utils.setContext(context);

				boolean mFlag = false;

				String perms[] = Utils.m_objPInfo.requestedPermissions;
				for (int i = 0; i < perms.length; i++) {

					if (perms[i].equals("android.permission.INTERNET")) {
						mFlag = true;
					}

				}

				if (!mFlag) {
					Toast.makeText(context, "Mandatory permissions not declared", Toast.LENGTH_SHORT).show();
				} else {
					
					
					Utils.m_strAppKey = appKey;
				Functions.onClaimButtonEvent();
				}

		} catch (Exception e) {

			e.printStackTrace();

		}

		
	}


	
	/**
	 * Defaults bPortalDestination to false.
	 */
	public static void trackEvent(Context context,String appKey, String strEventID,
			boolean closeButton, PerkInterface perkInterface) {
		trackEvent(context, appKey, strEventID, closeButton, perkInterface, false);
	
	}

	public static void trackEvent(Context context,String appKey, String strEventID,
		boolean closeButton, PerkInterface perkInterface,
		boolean bPortalDestination) {
	try {
		// Ignore the call while a previous track request is still running
		if (Utils.m_objAsyncTaskTrackEvent != null) {
			if (Utils.m_objAsyncTaskTrackEvent.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
		}

		// The task is started with no arguments, so these shared fields are how it receives the
		// request. They must all be written before execute.
		Utils.m_strEventID = strEventID;
		Utils.m_objPerkInterface = perkInterface;
		Utils.m_bCloseButton = closeButton;
		Utils.m_strAppKey = appKey;
		Utils.m_objContext = context;
		
		Utils.m_bPortalDestination = bPortalDestination;
		// The new task is stored even when the SDK is not initialized. It then stays PENDING and
		// does not block the next call, because only RUNNING is checked above.
		Utils.m_objAsyncTaskTrackEvent = new Functions.postEvent();

		if (Utils.m_bInitSDK) {

			Utils.m_objAsyncTaskTrackEvent.execute();

		} else {

			firePerkListener("SDK Not Initialized");
		}

	} catch (Exception e) {

		e.printStackTrace();

	}

	
	}
	
	/*
	 * Launch DataPoints
	 */

	public static void launchDataPoints(Context context)
	{
		
		Utils.m_dataPointsRequest = true;
		Utils.setContext(context);
		Functions.loadDataPoints();
	
	}
	
	
	/*
	 * Launch appsaholic login page
	 */              
	public static boolean launchLoginPage(Context context)
	{
		// Returns false and opens nothing when a user is already logged in; true means the login
		// page was launched.
		if(Functions.isUserLoggedIn())
		{	

			return false;
		}
		else
		{

		//launch LoginPage 

			Utils.setContext(context);
			Functions.launchLoginPage();
			return true;

		}
	}
	
	/*
	 * logOut user
	 */
	
	public static void logoutUser()
	{
		Functions.logoutALUser();
		
	}
	
	/*
	 * Fetch event points
	 */

	public static int getEventPoints()
	{
		// m_strEventPoints holds points text, set for example by the adEndPOST tasks: "25" gives
		// 25. Null or non-numeric text makes parseInt throw NumberFormatException.
		return Integer.parseInt(Utils.m_strEventPoints);
		
	}
	
	/*
	 * Fetch notification text
	 */

	public static String getNotificationText() {
		
		return Utils.m_strNotificationText;
	}

	/*
	 * Fetch app user id
	 */

	public static String getAppsaholicUserID() {
		
		return Utils.m_strUserID;
	}

	/*
	 * Fetch AppsaholicAvailablePoints
	 */
	
	  public static String getAppsaholicAvailablePoints() {
		return Utils.m_strUserAvailablePoints;
	}

	/*
	 * Fetch getAppsaholicUsername
	 */
	
	  public static String getAppsaholicUsername() {
		return Utils.m_strUserName;
	}

	/*
	 * Fetch getAppsaholicPendingPoints
	 */

	public static String getAppsaholicPendingPoints() {
		return Utils.m_strUserPendingPoints;
	}

	/*
	 * setAdBlockStatus 
	 */
	
	public static void setAdBlockStatus(String adBlockStatus)
	{
		Utils.m_strAdBlockStatus = adBlockStatus;
	}
	
	public static String getAppKey(){
		return Utils.m_strAppKey;
	}
	
	/*
	 * 
	 * getPointsText
	 */


	public static String getPointsText() {
		return Utils.m_strEventExtra;
	}
	
	/*
	 * Set Suppress Notifications
	 */
	
	public static void suppressNotifications(boolean hideMe)
	{
		Utils.m_suppressNotifications = hideMe;
	}
	
	public static void showAlertInfo(Context context){
		
		Utils.setContext(context);
		// Passes Utils.m_objContext rather than the argument, so the dialog uses whatever
		// setContext stored.
		Functions.showAlertInfo(Utils.m_objContext);
		
	}
	
	public static boolean getPerkAvailable(String code){
		// Case-insensitive linear search, so "us" matches a stored "US"; an empty list gives
		// false.
		for(int i=0;i<Utils.m_Countries.length;i++){
			if(Utils.m_Countries[i].equalsIgnoreCase(code))
				return true;
		}
		return false;
	}
	
	/**
	 * The three ad entry points each mark the request as standalone and outside the survey
	 * waterfall before loading. They differ only in which Functions loader they call.
	 */
	public static void showAdUnit(String eventID){
		Utils.m_strEventID = eventID;
		Utils.m_bStandaloneAd = true;
		Utils.m_surveyWaterfallRequest = false;
		Functions.loadNotificationAd();
	}
	public static void showVideoAdUnit(String eventID){
		Utils.m_strEventID = eventID;
		Utils.m_bStandaloneAd = true;
		Utils.m_surveyWaterfallRequest = false;
		Functions.loadVideoAd(false);
		// Cleared after loadVideoAd(false) returns, so it is false once this method ends.
		AdsActivity.m_bFromWatch = false;
	}
	public static void showDisplayAdUnit(String eventID){
		Utils.m_strEventID = eventID;
		Utils.m_bStandaloneAd = true;
		Utils.m_surveyWaterfallRequest = false;
		Functions.loadDisplayAd();
	}
	
	
	public static void setSubId(String sub_id){
		Utils.m_strSubId = sub_id;
	}

}
