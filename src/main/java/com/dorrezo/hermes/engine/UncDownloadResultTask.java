/*
 * Runs a UNC download search job and, when it succeeds, runs an AttachmentSaver for the row and
 * remote id, then reports the outcome by broadcast and notification. The job runs once; a status
 * of 5 triggers a second run with the supplied user name and password, and those credentials are
 * then also given to the saver. Status 1 ends with DOWN_UNC_DONE and notification 1001. Any other
 * status records a failed state through UncManager and ends with DOWN_UNC_ACCESS_DENIED for 5, or
 * DOWN_UNC_FAILED otherwise, and notification 1002.
 */
package com.dorrezo.hermes.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.mail.UNCDownloadManagerActivity;
import com.dorrezo.hermes.util.UncManager;

class UncDownloadResultTask implements Runnable {
	final SearchJob2 searchJob;

	final long rowId;

	final String userName;

	final String password;

	final SyncControllerService service;

	final String remoteId;

	UncDownloadResultTask(final SyncControllerService service,
			final SearchJob2 searchJob, final String userName,
			final String password, final long id, final String remoteId) {
		super();
		this.service = service;
		this.searchJob = searchJob;
		this.userName = userName;
		this.password = password;
		rowId = id;
		this.remoteId = remoteId;
	}

	@Override
	public void run() {
		int status = searchJob.execute();
		boolean isNormal = true;
		// Status 5 (access denied): retry with the given user name and password.
		if (status == 5) {
			searchJob.setCredentials(userName, password);
			status = searchJob.execute();
			// The retry ran with explicit credentials, so the saver below must be given
			// the same credentials.
			isNormal = false;
		}

		// The saver's status replaces the search status, so a failed save is reported through the
		// same failure path as a failed search.
		if (status == 1) {
			AttachmentSaver saver;
			if (!isNormal)
				saver = new AttachmentSaver(service, rowId, remoteId,
						userName, password);
			else
				saver = new AttachmentSaver(service, rowId, remoteId, null, null);

			if (saver != null)
				status = saver.execute();
		}

		String intentAction = null;
		String toastMsg = null;
		int notiId = 0;

		if (status == 1) {
			intentAction = "com.dorrezo.hermes.intent.action.DOWN_UNC_DONE";
			toastMsg = service
					.getString(R.string.download_done_toast_message);
			notiId = 1001;
		} else {
			// A status of 5 here means the credentialed retry was also denied, so it gets its own
			// broadcast action.
			intentAction = (status == 5 ? "com.dorrezo.hermes.intent.action.DOWN_UNC_ACCESS_DENIED"
					: "com.dorrezo.hermes.intent.action.DOWN_UNC_FAILED");
			toastMsg = service.getString(R.string.download_failed_toast_message);
			UncManager.updateDownloadStatus(service, rowId, null, null, -1L,
					3, status);
			notiId = 1002;
		}

		// notify to UX
		final Intent intent = new Intent();
		intent.putExtra("StatusCode", status);
		service.sendBroadcast(intent.setAction(intentAction));

		// clear old notification
		final NotificationManager notificationManager = (NotificationManager) service
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling notiId first replaces an earlier notification with the same id; done and
		// failed use 1001 and 1002, so a failure does not clear an earlier success notification.
		notificationManager.cancel(notiId);

		// create notification
		final Notification notification = new Notification(
				R.drawable.stat_notify_download_complete,
				service.getString(R.string.app_name),
				System.currentTimeMillis());
		final Intent notificationIntent = new Intent(service,
				UNCDownloadManagerActivity.class);
		// Tapping the notification opens UNCDownloadManagerActivity, and FLAG_AUTO_CANCEL removes
		// the notification after the tap.
		final PendingIntent contentIntent = PendingIntent.getActivity(service,
				0, notificationIntent, 0);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.setLatestEventInfo(service,
				service.getString(R.string.app_name), toastMsg, contentIntent);
		notificationManager.notify(notiId, notification);
	}
}
