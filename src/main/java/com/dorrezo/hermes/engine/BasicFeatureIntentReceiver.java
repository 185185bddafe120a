/*
 * Brings the sync engine back after boot and after the com.dorrezo.hermes package is replaced. On
 * replacement, a version code not yet stored under replacedVersionCode is recorded, and when it
 * equals 200 an ongoing notification is posted and the automatic engine start is skipped. On boot
 * without a default account, a RestartPackageRunnable is posted one second later. With a default
 * account, a pending provisioning notice is shown, folder state is reset on a new thread and the
 * engine starts.
 */
package com.dorrezo.hermes.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.dorrezo.hermes.R;

public class BasicFeatureIntentReceiver extends BroadcastReceiver 
{
	private static final String logTag = BasicFeatureIntentReceiver.class.getSimpleName();
	/**
	 * Tied to the looper of the thread that constructs the receiver; only the boot path posts to
	 * it.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String intentAction = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(intentAction)) {
			handleBootCompleted(context, intent);
		}
		else if (Intent.ACTION_PACKAGE_REPLACED.equals(intentAction)) {
			// A broadcast without data keeps this empty and is ignored.
			String packageName = "";
			if (intent.getData() != null) {				
				packageName = intent.getData().getSchemeSpecificPart();
			}
			if ("com.dorrezo.hermes".equals(packageName)) {
				handlePackageReplaced(context, intent);
			}
		}
	}
	
	private void handlePackageReplaced(Context context, Intent intent)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final int currentVersionCode = HermesUtils.getAppVersionCode(context);
		boolean performAutoRun = true;
		// The code is stored below, so a repeat broadcast for the same version skips the
		// notification and starts the engine.
		if (prefs.getInt("replacedVersionCode", 0) != currentVersionCode) {
			if (currentVersionCode == 200) {
				String title = context.getString(R.string.noti_title_reboot);
				String body = context.getString(R.string.noti_msg_reboot);
				NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification noti = new Notification(R.drawable.stat_notify_warning, title, System.currentTimeMillis());
				noti.flags |= Notification.FLAG_ONGOING_EVENT;
				noti.setLatestEventInfo(context, title, body, PendingIntent.getBroadcast(context, 0, new Intent(), 0));
				notifManager.notify((int) System.currentTimeMillis(), noti);
				performAutoRun = false;
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("replacedVersionCode", currentVersionCode);
			editor.commit();
		}
    	if (HermesUtils.isProvisionPending(context)) {
        	HermesUtils.showProvisionNotification(context);
        }
        AccountProvider.initDeviceType(context);

		if (performAutoRun) {
			SyncEngineService.startSyncEngine(context);
			// Sync state is reset on its own thread after the start request is sent.
			new Thread(new ResetSyncStateRunnable(this, context)).start();
		}
	}
	
	private void handleBootCompleted(final Context context, final Intent intent) 
	{
		if (!AccountProvider.hasDefaultAccount(context)) {
			handler.postDelayed(new RestartPackageRunnable(this, context), 1000L);
		}
		else {
			if (HermesUtils.isProvisionPending(context)) {
	        	HermesUtils.showProvisionNotification(context);
	        }
			new Thread(new ResetFolderStateRunnable(this, context)).start();
			SyncEngineService.startSyncEngine(context);
		}
	}
}
