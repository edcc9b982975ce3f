package com.nornelin.notificationsample.notification;

public class NotificationConstants {

	public static final String EXIT_POPUP_LOG_TAG = "BsWExitPopup" ;
	public static final String NOTIF_LOG_TAG = "BsWNotification" ;
	public static final String POPUP_LOG_TAG = "BsWPopup" ;
	
	// The system property "notification.service.url" points the client at another service.
	public static  final String NOTIFICATION_SERVICE_URL = System.getProperty("notification.service.url",
			"http://203.0.113.5:8080/NotificationService/");
}
