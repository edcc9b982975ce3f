/*
 * When the alarm broadcast arrives, onReceive starts SetNotification, which runs on a background
 * thread. The task first checks for an active network. It then fills the instance fields from
 * ServerInteraction through getNotificationParams, and may post a notification that opens
 * NotificationClicked. Whatever the outcome, the task ends by calling SetAlarm to schedule the
 * next alarm, using the server's hour or DEFAULT_HOUR. CancelAlarm builds a PendingIntent
 * identical to SetAlarm's (same component, request code 0, flags 0), so it matches and cancels the
 * scheduled alarm.
 */
package com.nornelin.notificationsample.notification;

import static com.nornelin.notificationsample.notification.NotificationConstants.NOTIF_LOG_TAG;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.nortalor.mazegame.R;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.cpp.MyApp;
import org.cocos2dx.cpp.MyConstants;

public class MyAlarm extends BroadcastReceiver {

	public static final int DEFAULT_HOUR = 17;
	/**
	 * getNotificationParams writes these fields and SetNotification reads them; if the fetch
	 * fails, the defaults apply: isOn "no" keeps the notification hidden and hour "17" reschedules
	 * at DEFAULT_HOUR.
	 */
	String from="", message="", isOn="no", hour="17", cn = "", url = "", pckg = "";
	int message_id = 0;

	@Override
	public void onReceive(Context c, Intent intent) {
		
		Log.e(NOTIF_LOG_TAG, "On alarm ring tring tring");
        // onReceive runs on the main thread, so the server call and the rescheduling are moved to
        // the task's background thread.
        new SetNotification().execute();
	}

	/**
	 * Scans every installed application and stops at the first exact package-name match; returns
	 * false when nothing matches.
	 */
	public boolean isPackageExists(String targetPackage) 
	{
		boolean found=false;

		PackageManager pm=MyApp.getContext().getPackageManager();
		List<ApplicationInfo> packages=pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) 
		{
			if (packageInfo.packageName.equals(targetPackage)) 
			{
				found=true;
				break;
			}
		}
		return found;
	}

	/**
	 * Falls back to "1.0" when the package lookup throws NameNotFoundException; the result is
	 * passed to the server call in getNotificationParams.
	 */
	public String getVersion() {


		String version = "1.0";
		// Get Version
		try {
			PackageInfo pInfo = MyApp.getContext().getPackageManager().getPackageInfo(MyApp.getContext().getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}
	
	boolean getNotificationParams()
	{
		boolean result = false;
		
		Log.i(NOTIF_LOG_TAG, "Getting notification params");
		
		//get the notification title and message from server
		HashMap<String, String> map = ServerInteraction.callServiceToGetNotificationParams(getVersion());
		
		//Log result
		if(map!=null)
			Log.i(NOTIF_LOG_TAG, "Got map from server of size "+map.size());
		else
			Log.i(NOTIF_LOG_TAG, "Got null map");
		
		String message_id_str = "0";
		// The check counts entries only, so any map with eight or more entries is accepted
		// whatever its keys.
		if (map != null && map.size() >= 8) {
			try {
				from = map.get("title");
				message = map.get("message");
				isOn = map.get("is_on");
				hour = map.get("time");
				url = map.get("url");
				pckg = map.get("package_check");
				cn = map.get("activity_name");

				message_id_str = map.get("id");
				result = true;
			} catch(Exception e) {
				
			}
			// The id is parsed apart from the other fields, so a missing or non-numeric id, say
			// "abc", gives message_id 0 without discarding them.
			try {
				message_id = Integer.parseInt(message_id_str);
			} catch (Exception e ){
				message_id = 0;
			}
			Log.i(NOTIF_LOG_TAG, "Parameters rcvd  ");
		}
		
		return result;
	}
	
	/**
	 * Schedules one RTC_WAKEUP alarm at hour:min today, where min comes from ServerInteraction.
	 * For example, at 18:30 with hour 17 and min 5, 17:05 has passed, so the alarm moves to 17:05
	 * tomorrow. With isReboot the past time is kept, and AlarmManager fires a past trigger
	 * immediately.
	 */
	public void SetAlarm(int hour, boolean isReboot){

		Log.i(NOTIF_LOG_TAG, "Set alarm at "+hour);
		
		Context context = MyApp.getContext();
		
		int min = ServerInteraction.getMins();
		
		//getting the alarm manager 
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 

		//creating a new intent specifying the broadcast receiver 
		Intent i1 = new Intent(context, MyAlarm.class); 

		//creating a pending intent using the intent 
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i1, 0); 

		final Date date = new Date();
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		// Day to set the alarm at.
		final Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date);
		cal2.set(Calendar.HOUR_OF_DAY, hour);
		cal2.set(Calendar.MINUTE, min);
		cal2.set(Calendar.SECOND, 0);
		cal2.set(Calendar.MILLISECOND, 0);
		
		if(!isReboot){
			if(cal2.before(cal)) {
				int day_of_the_year = cal2.get(Calendar.DAY_OF_YEAR);
				// Calendar is lenient by default, so incrementing day 365 of a non-leap year rolls
				// over to January 1 of the next year.
				cal2.set(Calendar.DAY_OF_YEAR, day_of_the_year+1);
				Log.i(NOTIF_LOG_TAG, "Alarm time before current time");
			} 
		}
		
		am.set(AlarmManager.RTC_WAKEUP, cal2.getTimeInMillis(), pi);
		
		Log.i(NOTIF_LOG_TAG, "Alarm Set at "+cal2.get(Calendar.HOUR_OF_DAY)+":"+cal2.get(Calendar.MINUTE));
	}

	public void CancelAlarm(Context context) {

		Intent intent = new Intent(context, MyAlarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);

	}


	public class SetNotification extends AsyncTask<URL, Integer, Long> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Log.i(NOTIF_LOG_TAG, "0.0000");
		}

		@Override
		protected Long doInBackground(URL... urls)
		{

			//check internet connection
			Context context = MyApp.getContext(); 
			ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected())
			{
				if (getNotificationParams()) {

					Log.i(NOTIF_LOG_TAG, "3");

					// Only the exact string "1" enables the notification.
					if(isOn.compareTo("1")==0) {

						boolean pckg_chk_result = false;

						if(pckg.length() > 0) {
							pckg_chk_result = isPackageExists(pckg);
						}

						// An installed pckg suppresses the notification; an empty pckg skips the
						// check, so the notification is shown.
						boolean showNotification = !pckg_chk_result;

						// The notification is posted with id 0, so each new one replaces the
						// previous one.
						if(showNotification) {
							//prepare explicit intent which opens when user clicks the notification
							Intent notificationIntent = new Intent(context, NotificationClicked.class);
							// Starting an activity from a non-activity context needs
							// FLAG_ACTIVITY_NEW_TASK.
							notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							if (url.length() > 0) {
								Log.i(NOTIF_LOG_TAG, "Url is : " + url);
								notificationIntent.putExtra("url", url);
							}
							if (cn.length() > 0) {
								Log.i(NOTIF_LOG_TAG, "classname is : " + cn);
								notificationIntent.putExtra("cn", cn);
							}
				
							//create pending intent
							PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
												PendingIntent.FLAG_UPDATE_CURRENT);
				
							//change icon as you want
							NotificationCompat.Builder mBuilder =
												new NotificationCompat.Builder(context)
												.setSmallIcon(R.drawable.ic_launcher)
												.setContentTitle(from)
												.setContentText(message)
												.setAutoCancel(true);
				
							//attach pending intent to notification
												mBuilder.setContentIntent(contentIntent);
				
							//get system service
							NotificationManager mNotificationManager = (NotificationManager)
																	context.getSystemService(Context.NOTIFICATION_SERVICE);
				
							//show the notification
												mNotificationManager.notify(0, mBuilder.build());
							Log.i(NOTIF_LOG_TAG, "Notification shown!!!");
				
							// The message id is recorded only after a notification is actually
							// posted.
							ServerInteraction.saveMsgId(message_id);
				
							// If both url and cn are set, two shown events are sent, one labelled
							// with each.
							if(url.length()>0)
								NotificationUtils.sendNotificationEvent(MyConstants.APP_NAME, NotificationUtils.NOTIFICATION_SHOWN, url);
				
							if(cn.length()>0)
								NotificationUtils.sendNotificationEvent(MyConstants.APP_NAME, NotificationUtils.NOTIFICATION_SHOWN, cn);
						}
					}
				}
			}

			//schedule the next alarm
			int hr = DEFAULT_HOUR;
			// This runs whether or not the network, fetch or enable checks passed, so the alarm
			// chain continues. For example, hour "9" gives 9, while an unparseable value leaves
			// 17.
			try {
				hr = Integer.parseInt(hour);
			}
			catch (Exception e){
				
			}
			SetAlarm(hr, false);

			return null;
		}
	}

}
