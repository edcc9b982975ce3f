package com.nornelin.notificationsample.notification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

public class PopupClicked extends Activity {
		// Delay in ms before the target is opened
		protected int _splashTime = 0;
		
		String url = "", cn = "";
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
				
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
					
					Intent intent = null;
					
					String defaultUrl = "https://play.google.com/store/apps/developer?id=Sample+Games";
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(defaultUrl));
					
					try{
						if (url.length() > 0) {
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						} else if (cn.length() > 0) {
							try {
								intent = new Intent(getApplicationContext(), Class.forName(cn));
							} catch (Exception e) {
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse(defaultUrl));
							}
						} 
					} catch (Exception e) {
						
					}
					
					
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivity(intent);
					}catch (ActivityNotFoundException activityNotFound) {
						
					}
					
					PopupClicked.this.finish();
				}
			};

			handler.postDelayed(close, _splashTime);

		}
}
