package com.dorrezo.hermes.ui.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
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
import com.dorrezo.hermes.util.EasTasks;

/**
 * Marks a fired task reminder (reminder_state 1) and posts notification 201, which opens
 * TasksAlertActivity. Follows the tasks_preferences_alerts_* settings: type "0" also opens the
 * alert screen at once, "1" only notifies, "2" is off; ringtone and vibrate go with the notification.
 */
public class TasksAlertService extends Service {
	private volatile Looper serviceLooper;
	private volatile AlertServiceHandler serviceHandler;

	@Override
	public void onCreate() {
		HandlerThread thread = new HandlerThread("TasksAlertService", Process.THREAD_PRIORITY_BACKGROUND);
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
		Uri data = intent == null ? null : intent.getData();
		if (data == null) {
			return;
		}
		long taskId = ContentUris.parseId(data);
		ContentValues values = new ContentValues();
		values.put("reminder_state", 1);
		getContentResolver().update(ContentUris.withAppendedId(EasTasks.serverTasksUri, taskId), values, null, null);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String type = prefs.getString("tasks_preferences_alerts_type", "1");
		if ("2".equals(type)) {
			return;
		}
		String subject = null;
		int count = 0;
		Cursor c = getContentResolver().query(EasTasks.tasksUri, new String[] { "_id", "subject" }, "reminder_state=1",
				null, "reminder_time_millis DESC");
		if (c != null) {
			try {
				count = c.getCount();
				if (c.moveToFirst()) {
					subject = c.getString(1);
				}
			} finally {
				c.close();
			}
		}
		if (count == 0) {
			return;
		}
		if (TextUtils.isEmpty(subject)) {
			subject = getString(R.string.no_title_label);
		}
		Intent alert = new Intent(this, TasksAlertActivity.class);
		alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		String title = getString(R.string.tasks_reminder_title);
		Notification notification = new Notification(R.drawable.ic_widget_tasks_selected, title,
				System.currentTimeMillis());
		notification.setLatestEventInfo(this, title,
				count > 1 ? getString(R.string.tasks_reminder_more, subject, count - 1) : subject,
				PendingIntent.getActivity(this, 0, alert, PendingIntent.FLAG_UPDATE_CURRENT));
		String ringtone = prefs.getString("tasks_preferences_alerts_ringtone", null);
		if (!TextUtils.isEmpty(ringtone)) {
			notification.sound = Uri.parse(ringtone);
		}
		if (prefs.getBoolean("tasks_preferences_alerts_vibrate", false)) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(201, notification);
		if ("0".equals(type)) {
			startActivity(alert);
		}
	}
}
