/*
 * Fetches alarm-time, notification and popup settings from a remote HTTP service and keeps related
 * state in one private SharedPreferences file. Each service call sends the app name, a call name,
 * the given version and the stored message id plus one. It reads the whole response into bytes and
 * turns it into a string map through deserialize, which resolves only the HashMap and String
 * classes. A failed request leaves the caller with null, or with the default hour for the time
 * call. The remaining static methods read and write message ids, the icon id, a fixed random
 * minute and the last popup and exit popup dates, all under keys of SHARED_PREFS reached through
 * the MyApp context.
 */
package com.nornelin.notificationsample.notification;

import static com.nornelin.notificationsample.notification.NotificationConstants.EXIT_POPUP_LOG_TAG;
import static com.nornelin.notificationsample.notification.NotificationConstants.NOTIF_LOG_TAG;
import static com.nornelin.notificationsample.notification.NotificationConstants.POPUP_LOG_TAG;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.cocos2dx.cpp.MyApp;
import org.cocos2dx.cpp.MyConstants;

public class ServerInteraction {

	/**
	 * Every getter and setter below opens this one private preferences file, so these keys share a
	 * single store; renaming a key leaves the value already saved under the old name unread.
	 */
	public static final String SHARED_PREFS = "notif_prefs";
	public static final String PREFS_MSG = "msgId";
	public static final String PREFS_ICON_ID = "icon_id";
	public static final String PREFS_MINS = "minute";
	public static final String PREFS_POPUP_ID = "popup_msgId";
	public static final String PREFS_EXIT_POPUP_ID = "exit_popup_msgId";
	public static final String PREFS_POPUP_DATE = "popup_date";
	public static final String PREFS_EXIT_POPUP_DATE = "exit_popup_date";

	/**
	 * Asks the service for the hour to use for the alarm. The result stays DEFAULT_HOUR (17) when
	 * the request throws an IOException, when deserialize returns null, or when the map has no
	 * "time" key; a reply map of {"time":"9"} yields 9.
	 */
	public static int callServiceToGetTime(String version) {

		HttpURLConnection urlConnnection = null;
		int time = SetAlarmTask.DEFAULT_HOUR;
		try {
			// Requests the message after the last one saved: a stored id of 4 sends id=5, and with
			// nothing stored getMsgId returns 0 so id=1 is sent.
			int id = getMsgId() + 1;
			HashMap<String, String> map;
			URL url = new URL(NotificationConstants.NOTIFICATION_SERVICE_URL + "NotificationClientInteraction?appName="
					+ MyConstants.APP_NAME + "&callName=time&version=" + version + "&id=" + id);
			urlConnnection = (HttpURLConnection) url.openConnection();
			urlConnnection.setRequestProperty("User-Agent", "");
			urlConnnection.setRequestMethod("POST");
			urlConnnection.setDoInput(true);
			urlConnnection.connect();
			InputStream jsonStream = urlConnnection.getInputStream();
			byte[] mapArray = convertToByteArray(jsonStream);
			// The cast to a string map is unchecked; deserialize limits resolvable classes to
			// HashMap and String, and a null from a failed decode passes straight through to the
			// check below.
			map = (HashMap<String, String>) ServerInteraction.deserialize(mapArray);
			Log.i("map", "map val==> " + map);
			if (map != null && map.containsKey("time")) {
				time =  Integer.parseInt(map.get("time"));
			}
			

		} catch (IOException e) {

			e.printStackTrace();

		} finally {
			// The connection is still null here if building the URL or opening the connection
			// threw, so disconnect runs only once a connection object exists, on success and on
			// failure alike.
			if (urlConnnection != null) {

				urlConnnection.disconnect();

			}
		}

		return time;

	}

	/**
	 * Fetches the notification parameters as a string map; returns null when the request or the
	 * decode fails, so callers must null-check before reading keys.
	 */
	public static HashMap<String, String> callServiceToGetNotificationParams(String version) {
		HttpURLConnection urlConnnection = null;
		HashMap<String, String> map = null;
		try {
			int id = getMsgId() + 1;
			Log.i(NOTIF_LOG_TAG, "MessageId :" + id);
			URL url = new URL(NotificationConstants.NOTIFICATION_SERVICE_URL + "NotificationClientInteraction?appName="
					+ MyConstants.APP_NAME + "&callName=notification&version=" + version + "&id=" + id);
			urlConnnection = (HttpURLConnection) url.openConnection();
			urlConnnection.setRequestProperty("User-Agent", "");
			urlConnnection.setRequestMethod("POST");
			urlConnnection.setDoInput(true);
			urlConnnection.connect();
			InputStream jsonStream = urlConnnection.getInputStream();

			byte[] mapArray = convertToByteArray(jsonStream);
			map = (HashMap<String, String>)  ServerInteraction.deserialize(mapArray);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnnection != null) {
				urlConnnection.disconnect();
			}
		}
		return map;
	}

	/**
	 * Same request as the notification call but with callName=popup; the id sent is still derived
	 * from the notification message id under PREFS_MSG, not from the popup id under
	 * PREFS_POPUP_ID.
	 */
	public static HashMap<String, String> callServiceToGetPopupParams(String version) {
		HttpURLConnection urlConnnection = null;
		HashMap<String, String> map = null;
		try {
			int id = getMsgId() + 1;
			Log.i(NOTIF_LOG_TAG, "MessageId :" + id);
			URL url = new URL(NotificationConstants.NOTIFICATION_SERVICE_URL + "NotificationClientInteraction?appName="
					+ MyConstants.APP_NAME + "&callName=popup&version=" + version + "&id=" + id);
			urlConnnection = (HttpURLConnection) url.openConnection();
			urlConnnection.setRequestProperty("User-Agent", "");
			urlConnnection.setRequestMethod("POST");
			urlConnnection.setDoInput(true);
			urlConnnection.connect();
			InputStream jsonStream = urlConnnection.getInputStream();
			byte[] mapArray = convertToByteArray(jsonStream);
			map = (HashMap<String, String>) ServerInteraction.deserialize(mapArray);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnnection != null) {
				urlConnnection.disconnect();
			}
		}
		return map;
	}

	/**
	 * Reads one Java-serialized object from the bytes. The stream subclass overrides resolveClass
	 * so any class descriptor other than HashMap or String throws InvalidClassException; that
	 * exception, an empty or truncated array, or any other failure is swallowed and null is
	 * returned.
	 */
	static Object deserialize(byte[] yourBytes) {
		ByteArrayInputStream bis = new ByteArrayInputStream(yourBytes);
		Object o = null;
		ObjectInput in = null;
		try {
			in = new ObjectInputStream(bis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					// Names are compared exactly, so subclasses of HashMap and other map types are
					// refused as well.
					if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
						throw new InvalidClassException(name, "Unexpected class in notification data");
					}
					return super.resolveClass(desc);
				}
			};
			o = in.readObject();
		} catch (Exception e) {
		} finally {
			// Both streams are closed inside one try, and a failure while closing either one is
			// ignored so the decoded object is still returned.
			try {
				bis.close();
				in.close();
			} catch (Exception ex) {
			}
		}
		return o;
	}

	/**
	 * Copies the stream into memory in chunks of up to 8192 bytes until read returns -1, so the
	 * whole response must fit in memory; an empty stream yields a zero-length array, which
	 * deserialize turns into null.
	 */
	public static byte[] convertToByteArray(InputStream inputStream) throws IOException {
		int nRead;
		byte[] data = new byte[8192];
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, nRead);
		}
		return buffer.toByteArray();
	}

	/**
	 * Stores the id that the next service calls will increment; commit writes to disk
	 * synchronously before returning.
	 */
	public static void saveMsgId(int msg_id) {
		SharedPreferences settings = MyApp.getContext().getSharedPreferences(ServerInteraction.SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(ServerInteraction.PREFS_MSG, msg_id);
		Log.i(NOTIF_LOG_TAG, "***" + msg_id + " msgid saved!");
		editor.commit();
	}

	/**
	 * Returns 0 when no message id has been saved yet, which makes the first request send id=1.
	 */
	public static int getMsgId() {
		int msgId = 0;
		SharedPreferences settings = MyApp.getContext().getSharedPreferences(ServerInteraction.SHARED_PREFS, Context.MODE_PRIVATE);
		if (settings.contains(ServerInteraction.PREFS_MSG)) {
			msgId = settings.getInt(ServerInteraction.PREFS_MSG, 0);
		}
		Log.i(NOTIF_LOG_TAG, "***" + msgId + " msgid returned!");
		return msgId;
	}
	
	
	/**
	 * The minute lies in 0 to 59 and, once written, is returned unchanged on every later call, so
	 * alarms reuse the same minute across runs until the preference file is cleared.
	 */
	public static int getMins() {
		int minValue = 0;
		SharedPreferences settings = MyApp.getContext().getSharedPreferences(ServerInteraction.SHARED_PREFS, Context.MODE_PRIVATE);
		if (settings.contains(ServerInteraction.PREFS_MINS)) {
			minValue = settings.getInt(ServerInteraction.PREFS_MINS, 0);
		}else{
			// Pick a random minute once and keep it for later alarms
			minValue = new Random().nextInt(60);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(ServerInteraction.PREFS_MINS, minValue);
			editor.commit();
		}
		return minValue;
	}
	

	/**
	 * Popup and exit popup ids live under separate keys, so saving one never changes the other or
	 * the notification id.
	 */
	public static void savePopupMsgId(int msg_id) {
		SharedPreferences settings = MyApp.getContext().getSharedPreferences(ServerInteraction.SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(ServerInteraction.PREFS_POPUP_ID, msg_id);
		Log.i(POPUP_LOG_TAG, msg_id + " popid saved!");
		editor.commit();
	}

	public static void saveExitPopupMsgId(int msg_id) {
		SharedPreferences settings = MyApp.getContext().getSharedPreferences(ServerInteraction.SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(ServerInteraction.PREFS_EXIT_POPUP_ID, msg_id);
		Log.i(EXIT_POPUP_LOG_TAG, msg_id + " popid saved!");
		editor.commit();
	}

	/**
	 * Records the id of the icon last shown; getIconId reads it back and gives 0 before the first
	 * save.
	 */
	public static void saveIconId(int msg_id) {
		SharedPreferences settings = MyApp.getContext().getSharedPreferences(ServerInteraction.SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(ServerInteraction.PREFS_ICON_ID, msg_id);
		editor.commit();
	}
	

	/**
	 * Saves today's date as a four-digit year, two-digit month and two-digit day in the device's
	 * default time zone; any code comparing against it must format dates with the same pattern.
	 */
	public static void savePopupDate() {
		
		 SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
	     Date now = new Date();
	     String strDate = sdfDate.format(now);
		
		SharedPreferences settings = MyApp.getContext().getSharedPreferences(ServerInteraction.SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ServerInteraction.PREFS_POPUP_DATE, strDate);
		Log.i(POPUP_LOG_TAG, strDate + " date saved!");
		editor.commit();
	}

	/**
	 * Same as savePopupDate but under the exit popup key, so the two dates are tracked
	 * independently.
	 */
	public static void saveExitPopupDate() {
		
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
	     Date now = new Date();
	     String strDate = sdfDate.format(now);
		
		SharedPreferences settings = MyApp.getContext().getSharedPreferences(ServerInteraction.SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ServerInteraction.PREFS_EXIT_POPUP_DATE, strDate);
		Log.i(EXIT_POPUP_LOG_TAG, strDate + " date saved!");
		editor.commit();
	}

	
	
	
	/**
	 * Returns 0 when no popup id has been saved.
	 */
	public static int getPopupMsgId() {
		int msgId = 0;
		SharedPreferences settings = MyApp.getContext().getSharedPreferences(ServerInteraction.SHARED_PREFS, Context.MODE_PRIVATE);
		if (settings.contains(ServerInteraction.PREFS_POPUP_ID)) {
			msgId = settings.getInt(ServerInteraction.PREFS_POPUP_ID, 0);
		}
		Log.i(POPUP_LOG_TAG, msgId + " popupid returned!");
		return msgId;
	}

	public static int getIconId() {
		int msgId = 0;
		SharedPreferences settings = MyApp.getContext().getSharedPreferences(ServerInteraction.SHARED_PREFS, Context.MODE_PRIVATE);
		if (settings.contains(ServerInteraction.PREFS_ICON_ID)) {
			msgId = settings.getInt(ServerInteraction.PREFS_ICON_ID, 0);
		}
		return msgId;
	}

	
	/**
	 * Returns 0 when no exit popup id has been saved.
	 */
	public static int getExitPopupMsgId() {
		int msgId = 0;
		SharedPreferences settings = MyApp.getContext().getSharedPreferences(ServerInteraction.SHARED_PREFS, Context.MODE_PRIVATE);
		if (settings.contains(ServerInteraction.PREFS_EXIT_POPUP_ID)) {
			msgId = settings.getInt(ServerInteraction.PREFS_EXIT_POPUP_ID, 0);
		}
		Log.i(EXIT_POPUP_LOG_TAG, msgId + " popupid returned!");
		return msgId;
	}

	/**
	 * Returns an empty string, not null, until savePopupDate has run once.
	 */
	public static String getPopupDate() {
		
		String strDate = "";
		SharedPreferences settings = MyApp.getContext().getSharedPreferences(ServerInteraction.SHARED_PREFS, Context.MODE_PRIVATE);
		if (settings.contains(ServerInteraction.PREFS_POPUP_DATE)) {
			strDate = settings.getString(ServerInteraction.PREFS_POPUP_DATE, "");
		}
		Log.i(POPUP_LOG_TAG, strDate+ " date returned!");
		return strDate;
		
	}

	/**
	 * Returns an empty string, not null, until saveExitPopupDate has run once.
	 */
	public static String getExitPopupDate() {
		String strDate = "";
		SharedPreferences  settings = MyApp.getContext().getSharedPreferences(ServerInteraction.SHARED_PREFS, Context.MODE_PRIVATE);
		if (settings.contains(ServerInteraction.PREFS_EXIT_POPUP_DATE)) {
			strDate = settings.getString(ServerInteraction.PREFS_EXIT_POPUP_DATE, "");
		}
		Log.i(EXIT_POPUP_LOG_TAG, strDate + " date returned!");
		return strDate;
	}

	
}
