/*
 * Shows a "lives refilled" style notification when a broadcast arrives while the app is marked
 * inactive. The flag is read from the "MyPref" preferences, which sendAnalytics also uses for a
 * running count of notifications shown. When the flag allows it, the count is logged and
 * incremented first, then one of four messages is picked at random and posted. Tapping the
 * notification brings AppActivity forward.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.nortalor.mazegame.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println("test:: onBroadcast receiver");

        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Defaults to true when the key is absent, so nothing is shown until something stores
        // false.
        Boolean value = pref.getBoolean("isMyAppActive", true);

        if(!value){
            sendAnalytics(context);

            // Yields 1 to 12 inclusive, so the default branch below is never taken.
            int random = new Random().nextInt(12) + 1;

            String notifictnMsg;
            // The twelve cases repeat four messages in order, giving each message three of the
            // twelve values. For example, nextInt returning 6 gives random 7 and the coins
            // message.
            switch(random){
                case 1: notifictnMsg = "Full of Lives. Adventure is calling you!"; break;
                case 2: notifictnMsg = "You are fully rested now. Resume journey!"; break;
                case 3: notifictnMsg = "Time to collect some coins. Play now!"; break;
                case 4: notifictnMsg = "Lives refilled! Tap to start playing!"; break;
                case 5: notifictnMsg = "Full of Lives. Adventure is calling you!"; break;
                case 6: notifictnMsg = "You are fully rested now. Resume journey!"; break;
                case 7: notifictnMsg = "Time to collect some coins. Play now!"; break;
                case 8: notifictnMsg = "Lives refilled! Tap to start playing!"; break;
                case 9: notifictnMsg = "Full of Lives. Adventure is calling you!"; break;
                case 10: notifictnMsg = "You are fully rested now. Resume journey!"; break;
                case 11: notifictnMsg = "Time to collect some coins. Play now!"; break;
                case 12: notifictnMsg = "Lives refilled! Tap to start playing!"; break;
                default: notifictnMsg = "Full of Lives. Adventure is calling you!"; break;
            }

            Intent intent1 = new Intent(context, AppActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 keeps this PendingIntent separate from DailyRewardReceiver's, which
            // uses 1.
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0,
                    intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle("Retro Maze")
                    .setContentText(notifictnMsg)
                    .setSmallIcon(R.drawable.notificationicon);

            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(notifictnMsg));
            mBuilder.setPriority(Notification.PRIORITY_HIGH);

            mBuilder.setContentIntent(pendingNotificationIntent);
            int defaults = 0;
            defaults = defaults | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;

            mBuilder.setDefaults(defaults);
            mBuilder.setAutoCancel(true);

            // Id 0 makes each new life notification replace the previous one.
            mNotificationManager.notify(0, mBuilder.build());

        }

    }


    // google analytic entry
    public void sendAnalytics(Context context){
        // Same preferences file that onReceive reads, so both share one store.
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Counter starts at 1 when absent. The event label carries the current value, and value+1
        // is stored for the next call.
        int value = pref.getInt("lifeNotification", 1);

        MyApp application = (MyApp) context.getApplicationContext();
        Tracker ga_app_tracker = application.getDefaultTracker();
        ga_app_tracker.send(new HitBuilders.EventBuilder().setCategory("Life Notification").setAction("Shown")
                .setLabel(""+value).build());

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("lifeNotification", value+1);
        // commit() writes synchronously, so the new count is saved before onReceive continues.
        editor.commit();

    }
}
