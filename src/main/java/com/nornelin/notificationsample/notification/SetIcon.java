/*
 * Fills the promotion ImageView with either a downloaded icon or a bundled image that links to a
 * fixed web address. Because getIconParams always returns false, doInBackground always returns 0,
 * onPostExecute always takes the fallback branch, and no bitmap is downloaded. The click listener
 * reads the url field when clicked, sends an ICON_CLICKED event and opens that address in a
 * viewing activity. The context passed in must be an AppActivity, since it is cast to one both to
 * find the view and to start the activity.
 */
package com.nornelin.notificationsample.notification;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nortalor.mazegame.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.MyApp;
import org.cocos2dx.cpp.MyConstants;

public class SetIcon extends AsyncTask<String, Void, Integer> {

	Bitmap bitmap;
	String img_path = "";
	String isOn = "0";
	Context context;
	AlertDialog.Builder alertBuilder;
	AlertDialog dialog;
	String url = "";
	int icon_id = 0;
	/**
	 * Reads url at click time rather than capturing it, so assigning url after the listener is
	 * attached in onPostExecute still changes where the click goes; a missing handler activity is
	 * ignored after the event has already been sent.
	 */
	View.OnClickListener onIconClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				NotificationUtils.sendNotificationEvent(MyConstants.APP_NAME, NotificationUtils.ICON_CLICKED, url);

				((AppActivity) context).startActivity(intent);
			} catch (ActivityNotFoundException ex) {
			}

		}
	};

	public SetIcon(Context c) {
		context = c;
	}

	@Override
	protected Integer doInBackground(String... strings) {
		Log.i("Notif", "In doInBg");
		int result = 0;
		ConnectivityManager conMgr = (ConnectivityManager) MyApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// The conditions short-circuit from left to right, so getIconParams runs only with a
		// connection and isOn is compared only after it succeeds; with getIconParams returning
		// false, the bitmap is never fetched.
		if (activeNetwork != null && activeNetwork.isConnected() && getIconParams() && isOn.compareTo("1") == 0) {
			result = 1;
			bitmap = getBitmapFromURL(img_path);
		}

		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.i("Notif", "In post execute");
		if (result.intValue() == 1) {
			try {
				ImageView img = (ImageView) ((AppActivity) context).findViewById(R.id.promotion_icon);
				img.setImageBitmap(bitmap);
				img.setOnClickListener(onIconClick);
				ServerInteraction.saveIconId(icon_id);
			} catch (Exception e) {
				ImageView img = (ImageView) ((AppActivity) context).findViewById(R.id.promotion_icon);
				img.setImageResource(R.drawable.moregames);
				img.setOnClickListener(onIconClick);
				// Set after the listener is attached, which works because the listener reads the
				// field on each click.
				this.url = "https://play.google.com/store/apps/developer?id=Example+Publisher";
			}

		} else {
			ImageView img = (ImageView) ((AppActivity) context).findViewById(R.id.promotion_icon);
			img.setImageResource(R.drawable.moregames);
			img.setOnClickListener(onIconClick);
			this.url = "https://play.google.com/store/apps/developer?id=Example+Publisher";
		}

	}

	/**
	 * Returns null on IO failure or when the data cannot be decoded as an image. The stream is
	 * closed once the data is read, and the connection is disconnected whether or not it succeeded.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			input.close();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return myBitmap;
	}

	// Icon promotion is switched off; no icon parameters are ever available
	boolean getIconParams() {
		return false;
	}

	/**
	 * Same lookup as SetAlarmTask.getVersion; returns "1.0" when the package cannot be found.
	 */
	public String getVersion() {
		String versionName = "1.0";
		try {
			PackageInfo pInfo = MyApp.getContext().getPackageManager().getPackageInfo(MyApp.getContext().getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

}
