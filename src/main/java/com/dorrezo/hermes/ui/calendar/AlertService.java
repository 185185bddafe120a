package com.dorrezo.hermes.ui.calendar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.providers.alerts.CalendarAlerts;

/**
 * Marks a reminder alert as fired (state 1) and posts notification 101, which opens
 * AlertActivity. Follows preferences_alerts_type: "0" also opens the alert screen at once, "1"
 * only notifies, "2" is off; ringtone and vibrate go with the notification.
 */
public class AlertService extends Service {
	private volatile Looper serviceLooper;
	private volatile AlertServiceHandler serviceHandler;

	@Override
	public void onCreate() {
		HandlerThread thread = new HandlerThread("AlertService", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		serviceLooper = thread.getLooper();
		serviceHandler = new AlertServiceHandler(this, serviceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Message msg = serviceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		serviceHandler.sendMessage(msg);
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		serviceLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void processMessage(Message msg) {
		Intent intent = (Intent) msg.obj;
		Uri alert = intent == null ? null : intent.getData();
		if (alert == null) {
			return;
		}
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("state", 1);
		values.put("receivedTime", now);
		getContentResolver().update(alert, values, "state=0", null);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String type = prefs.getString("preferences_alerts_type", "0");
		if ("2".equals(type)) {
			return;
		}
		String title = null;
		String location = null;
		int count = 0;
		Cursor c = getContentResolver().query(CalendarAlerts.alertsUri,
				new String[] { "cal_alerts._id", "title", "eventLocation" }, "state=1", null, "begin DESC");
		if (c != null) {
			try {
				count = c.getCount();
				if (c.moveToFirst()) {
					title = c.getString(1);
					location = c.getString(2);
				}
			} finally {
				c.close();
			}
		}
		if (count == 0) {
			return;
		}
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.no_title_label);
		}
		String text = count > 1 ? getString(R.string.alert_more_events, count - 1)
				: (location == null ? "" : location);
		Intent show = new Intent(this, AlertActivity.class);
		show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		Notification notification = new Notification(R.drawable.ic_widget_calendar_selected, title, now);
		notification.setLatestEventInfo(this, title, text,
				PendingIntent.getActivity(this, 0, show, PendingIntent.FLAG_UPDATE_CURRENT));
		String ringtone = prefs.getString("preferences_alerts_ringtone", null);
		if (!TextUtils.isEmpty(ringtone)) {
			notification.sound = Uri.parse(ringtone);
		}
		if (prefs.getBoolean("preferences_alerts_vibrate", false)) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(101, notification);
		if ("0".equals(type)) {
			startActivity(show);
		}
	}
}
