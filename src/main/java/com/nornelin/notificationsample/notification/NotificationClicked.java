/*
 * Opened when the notification is tapped, this activity reads the optional "url" and "cn" extras.
 * After _splashTime ms it picks a target in order of priority: a view intent for url, else the
 * class named by cn, else a fixed store URL. It logs a click event labelled with that target,
 * starts it and finishes.
 */
package com.nornelin.notificationsample.notification;

import static com.nornelin.notificationsample.notification.NotificationConstants.NOTIF_LOG_TAG;
import static com.nornelin.notificationsample.notification.NotificationUtils.FLURRY_PROMOTED_URL;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.MyConstants;

public class NotificationClicked extends Activity {
		// Delay in ms before the target is opened
		protected int _splashTime = 0;
		
		String url = "", cn = "";
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
				
			Log.e(NOTIF_LOG_TAG, "In notification clicked");
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
	        	  if (bundle != null){
		        		if(bundle.containsKey("url"))
		        			url = bundle.getString("url");
		        		
		        		if(bundle.containsKey("cn"))
		        			cn = bundle.getString("cn");
		        	} 	
	        	  
			Handler handler = new Handler();

			// Create a runnable that opens the promoted url or class and
			// finishes this activity
			Runnable close = new Runnable() {
				public void run() {
					// This method is automatically called when the
					// number of milliseconds specified in our
					// duration variable have elapsed.
					
					Map<String, String> articleParams = new HashMap<String, String>();

					String galabel = "";
					Intent intent = null;
					
					String defaultUrl = "https://play.google.com/store/apps/developer?id=Sample+Games";
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(defaultUrl));
					
					Log.e(NOTIF_LOG_TAG, "In run: close()");
					articleParams.put(FLURRY_PROMOTED_URL, defaultUrl);
					galabel = defaultUrl;
					
					try{
						if (url.length() > 0) {
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							articleParams.put(FLURRY_PROMOTED_URL, url);
							galabel = url;
						} else if (cn.length() > 0) {
							try {
								// If cn names no loadable class, the target falls back to the
								// default URL.
								intent = new Intent(getApplicationContext(), Class.forName(cn));
								articleParams.put(FLURRY_PROMOTED_URL, cn);
								galabel = cn;
							} catch (Exception e) {
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse(defaultUrl));
								articleParams.put(FLURRY_PROMOTED_URL, defaultUrl);
								galabel = defaultUrl;
							}
						} 
					} catch (Exception e) {}
					
					
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						// The click event is sent before startActivity, so it is counted even when
						// no activity can handle the intent.
						NotificationUtils.sendNotificationEvent(MyConstants.APP_NAME, NotificationUtils.NOTIFICATION_CLICKED, galabel);
						startActivity(intent);
					}catch (ActivityNotFoundException activityNotFound) {
						activityNotFound.printStackTrace();
						Log.e(NOTIF_LOG_TAG, "Exception:" + activityNotFound.getMessage());
						
					}
					
					// The activity finishes whether or not the launch succeeded.
					NotificationClicked.this.finish();
				}
			};

			// Even with a delay of 0, the runnable waits until onCreate has returned and the
			// message queue reaches it.
			handler.postDelayed(close, _splashTime);

		}
}
