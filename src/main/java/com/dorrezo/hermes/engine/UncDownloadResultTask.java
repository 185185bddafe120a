package com.dorrezo.hermes.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.mail.UNCDownloadManagerActivity;
import com.dorrezo.hermes.util.UncManager;

/**
 * Runs a search job, downloads its result through AttachmentSaver when the job succeeds, then
 * broadcasts the outcome and posts a notification.
 */
class UncDownloadResultTask implements Runnable {
	final SearchJob2 helper;

	final long rowId;

	final String accountName;

	final String mailbox;

	final SyncControllerService service;

	final String remoteId;

	UncDownloadResultTask(final SyncControllerService service,
			final SearchJob2 helper, final String accountName,
			final String mailbox, final long id, final String remoteId2) {
		super();
		this.service = service;
		this.helper = helper;
		this.accountName = accountName;
		this.mailbox = mailbox;
		rowId = id;
		remoteId = remoteId2;
	}

	@Override
	public void run() {
		int status = helper.execute();
		boolean isNormal = true;
		// Status 5 (access denied): retry with the given account and mailbox.
		if (status == 5) {
			helper.setScopeAndSource(accountName, mailbox);
			status = helper.execute();
			// The retry ran with an explicit account and mailbox, so the saver below must be given
			// the same scope.
			isNormal = false;
		}

		if (status == 1) {
			AttachmentSaver dh2;
			if (!isNormal)
				dh2 = new AttachmentSaver(service, rowId, remoteId,
						accountName, mailbox);
			else
				dh2 = new AttachmentSaver(service, rowId, remoteId, null, null);

			if (dh2 != null)
				status = dh2.execute();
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
			// A status of 5 here means the scoped retry was also denied, so it gets its own
			// broadcast action.
			intentAction = (status == 5 ? "com.dorrezo.hermes.intent.action.DOWN_UNC_ACCESS_DENIED"
					: "com.dorrezo.hermes.intent.action.DOWN_UNC_FAILED");
			toastMsg = service.getString(R.string.download_failed_toast_message);
			// Only failures are written back against rowId. Success leaves the stored download
			// status as it is.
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
		// Success and failure use separate ids, 1001 and 1002. Cancelling the same id first
		// replaces an earlier notice of that kind instead of stacking another.
		notificationManager.cancel(notiId);

		// create notification
		final Notification notification = new Notification(
				R.drawable.stat_notify_download_complete,
				service.getString(R.string.app_name),
				System.currentTimeMillis());
		final Intent notificationIntent = new Intent(service,
				UNCDownloadManagerActivity.class);
		final PendingIntent contentIntent = PendingIntent.getActivity(service,
				0, notificationIntent, 0);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.setLatestEventInfo(service,
				service.getString(R.string.app_name), toastMsg, contentIntent);
		notificationManager.notify(notiId, notification);
	}
}
