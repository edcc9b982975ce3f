/*
 * Sends Google Analytics event hits through the notification tracker that MyApp provides. The
 * string fields are the action and label values that callers pass in; each FLURRY_ name except
 * FLURRY_POPUP_CLICK and FLURRY_PROMOTED_URL reuses another constant's value.
 */
package com.nornelin.notificationsample.notification;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.cocos2dx.cpp.MyApp;

public class NotificationUtils {

	public static String NOTIFICATION_SHOWN = "Notification Shown";
	public static String NOTIFICATION_CLICKED = "Notification Clicked";
	public static String POPUP_SHOWN = "Popup Shown";
	public static String POPUP_CLICKED_YES = "Popup Clicked Yes";
	public static String POPUP_CLICKED_NO = "Popup Clicked No";
	public static String ICON_CLICKED = "Icon Clicked";
	
	public static String FLURRY_ICON_CLICK = ICON_CLICKED;
	public static String FLURRY_POPUP_CLICK = "Popup Clicked";
	public static String FLURRY_POPUP_SHOWN = POPUP_SHOWN;
	public static String FLURRY_NOTIFICATION_CLICK = NOTIFICATION_CLICKED;
	public static String FLURRY_NOTIFICATION_SHOWN = NOTIFICATION_SHOWN;
	public static String FLURRY_PROMOTED_URL = "Promoted Url";

	/**
	 * The cast requires MyApp.getContext() to return a MyApp instance; otherwise it throws
	 * ClassCastException.
	 */
	public static void sendNotificationEvent(String category, String action, String label) {
		Tracker t = ((MyApp) MyApp.getContext()).getNotificationTracker();
		t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}

}
