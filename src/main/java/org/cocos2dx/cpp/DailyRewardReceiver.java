/*
 * Posts the daily reward notification and keeps it recurring. Each broadcast first schedules the
 * next alarm through setUpNotificationReward, then logs an analytics event, then shows the
 * notification. Because each run books the next one, the chain continues only while broadcasts
 * keep arriving. Tapping the notification opens AppActivity.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.nortalor.mazegame.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

public class DailyRewardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Rescheduling comes first, so the next day's alarm is booked even if a later step throws.
        setUpNotificationReward(context);

        sendAnalytics(context);
        String notifictnMsg = "Claim Your Daily Reward";
        Intent intent1 = new Intent(context, AppActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated runs
        // update it instead of adding new ones.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 1,
                intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setContentTitle("Retro Maze")
                .setContentText(notifictnMsg)
                .setSmallIcon(R.drawable.notificationicon);

        mNotifyBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(notifictnMsg));
        mNotifyBuilder.setPriority(Notification.PRIORITY_HIGH);
        mNotifyBuilder.setContentIntent(pendingNotificationIntent);
        int defaults = 0;
        defaults = defaults | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
        mNotifyBuilder.setDefaults(defaults);
        mNotifyBuilder.setAutoCancel(true);
        // Notification id 1 differs from MyReceiver's id 0, so the two notifications never replace
        // each other.
        mNotificationManager.notify(1, mNotifyBuilder.build());
    }

    /**
     * Targets noon on the following day. For example, a run at 15:30 on the 10th adds one day and
     * then sets 12:00:00 on the 11th.
     */
    public void setUpNotificationReward(Context context){


        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        //the time you want to send the notification at
        calendar.set( Calendar.HOUR_OF_DAY, 12 );
        calendar.set( Calendar.MINUTE, 0 );
        calendar.set( Calendar.SECOND, 0 );
        System.out.println("setting alarm time is "+calendar.get(Calendar.YEAR)+"  2  "+calendar.get(Calendar.DAY_OF_MONTH));

        Intent myIntent1 = new Intent(context, DailyRewardReceiver.class);
        // Matches an existing PendingIntent for this receiver, so set() replaces any pending alarm
        // rather than stacking a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, myIntent1, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager1 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
        alarmManager1.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    }


    // google analytic entry
    public void sendAnalytics(Context context){
        // The cast requires the application class to be MyApp; otherwise it throws
        // ClassCastException.
        MyApp application = (MyApp) context.getApplicationContext();
        Tracker ga_app_tracker = application.getDefaultTracker();
        ga_app_tracker.send(new HitBuilders.EventBuilder().setCategory("Daily Reward Notification").setAction("Shown")
                .setLabel("").build());
    }
}
