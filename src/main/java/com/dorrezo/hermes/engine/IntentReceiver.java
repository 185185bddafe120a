/*
 * Turns system broadcasts and the app's COMMAND_QUEUED action into start, stop or restart requests
 * on SyncEngineService, or into a run of pending requests on SyncControllerService. The system
 * broadcasts are connectivity, phone state, clock, timezone, storage, boot, background data and
 * package replacement. Nothing happens unless a default account exists. The last seen connection
 * is kept in static fields, so repeated connectivity or phone-state broadcasts for the same
 * network start the engine only once; SyncEngineService.onDestroy clears it through
 * setNetworkState. SyncEngineService.onStart reads storageLow to refuse every request while
 * storage is low.
 */
package com.dorrezo.hermes.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.FolderKinds;

public class IntentReceiver extends BroadcastReceiver
{
	private static final String logTag = IntentReceiver.class.getSimpleName();

	/**
	 * Set and cleared only by the two storage handlers; static so the service can check it on each
	 * start request.
	 */
	public static volatile boolean storageLow = false;
	/**
	 * Last network reported as connected and its type, or false and -1; shared by every receiver
	 * instance.
	 */
	private static volatile boolean networkConnected = false;
	private static volatile int networkType = -1;
	/**
	 * Keeps the cleanup task from the latest disconnect, so that a later disconnect handled by the
	 * same instance can cancel it if it is unfinished.
	 */
	public CleanupTask networkCheckTask = null;

	@Override
	public void onReceive(final Context context, final Intent intent)
	{		
		// Without a default account every broadcast, boot and package replacement included, is
		// dropped.
		if (!AccountProvider.hasDefaultAccount(context)) return;
		
		final String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			handleConnectivityChange(context, intent);
		}
		else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
			handlePhoneState(context, intent);
		}
		else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
			handleTimeSet(context, intent);
		}
		else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			handleTimezoneChanged(context, intent);
		}
		else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
			handleStorageLow(context, intent);
		}
		else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
			handleStorageOk(context, intent);
		}
		else if ("com.dorrezo.hermes.intent.action.COMMAND_QUEUED".equals(action)) {
			handleCommandQueued(context, intent);
		}
		else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			handleBootCompleted(context, intent);
		}
		else if (ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED.equals(action)) {
			handleBackgroundDataChanged(context, intent);
		}
		else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			String packageName = "";
			if (intent.getData() != null) {				
				packageName = intent.getData().getSchemeSpecificPart();
			}
			if ("com.dorrezo.hermes".equals(packageName)) {
				handlePackageReplaced(context, intent);
			}
		}
	}

	private void handleBackgroundDataChanged(Context context, Intent intent) {
		if (!AccountProvider.hasDefaultAccount(context)) return;

		ContentResolver resolver = context.getContentResolver();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Contacts sync (folder kind 3) is switched off while background data is off
		// and its former state is restored once background data is back.
		try {
			// The current flag is saved before contacts sync is turned off, so the restore below
			// brings back the user's setting rather than false.
			if (!connectivity.getBackgroundDataSetting()) {
				{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(
							"preference_before_contacts_sync_status",
							FolderKinds.isSyncEnabled(resolver, 3));
					editor.commit();
				}
				FolderKinds.setSyncEnabled(resolver, 3, false);
			} else {
				// With nothing saved yet the restore uses false and leaves contacts sync off; the
				// setter runs only when the value actually differs.
				boolean desiredValue = prefs.getBoolean("preference_before_contacts_sync_status", false);
				if (FolderKinds.isSyncEnabled(resolver, 3) != desiredValue) {
					FolderKinds.setSyncEnabled(resolver, 3, desiredValue);
				}
			}
		} catch (Exception e) {
		}
	}

	private void handleBootCompleted(Context context, Intent intent) {
		SyncEngineService.startSyncEngine(context);
	}

	private void handlePackageReplaced(Context context, Intent intent)
	{
		boolean performAutoRun = true;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		final int currentVersionCode = HermesUtils.getAppVersionCode(context);

		// The code is stored below, so only the first broadcast for version code 200 posts the
		// notification and skips the start.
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

		if (performAutoRun) {
			SyncEngineService.startSyncEngine(context);
		}
	}

	/**
	 * Called with (false, -1) on disconnect here and from SyncEngineService.onDestroy, so the next
	 * connected broadcast counts as a change.
	 */
	public static void setNetworkState(boolean connected, int type) {
		networkConnected = connected;
		networkType = type;
	}

	/**
	 * For example, a recorded (true, 0) followed by a connected type 1 gives true and starts the
	 * engine, while a second type 1 broadcast gives false and only logs a warning.
	 */
	private boolean isNetworkChanged(int type) {
		return networkConnected == false || networkType != type;
	}

	private void handleConnectivityChange(Context context, Intent intent) {
		if (!AccountProvider.hasDefaultAccount(context)) return;

		// A missing extra is treated as a disconnect with type -1.
		NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		
		String networkTypeName = "Unknown";
		final int type;
		if (info != null) {
			networkTypeName = info.getTypeName();
			type = info.getType();
		} else {
			type = -1;
		}
		
		if (info != null && info.isConnected())
		{
			if (isNetworkChanged(type)) {
				setNetworkState(true, type);

				EventLog.logInfo(context,
					logTag, "[NC] Network connected..." + networkTypeName + ":" + type);

				SyncEngineService.startSyncEngine(context);
			}
			else {
				EventLog.logWarning(
					context, logTag, "[NC] Already connected..." + networkTypeName + ":" + type);
			}
		}
		else {
			// Disconnect path: the state is cleared, the engine is asked to stop, PingScheduler
			// failures are reset, and a new CleanupTask starts after any unfinished earlier one is
			// cancelled.
			setNetworkState(false, -1);

			EventLog.logInfo(context, logTag, "[NC] Network not connected..." + networkTypeName + ":" + type);

			SyncEngineService.stopSyncEngine(context);
			PingScheduler.resetFailures();

			if (networkCheckTask != null && networkCheckTask.getStatus() != AsyncTask.Status.FINISHED) {
				networkCheckTask.cancel(true);
			}
			networkCheckTask = new CleanupTask(this, context);
			networkCheckTask.execute();
		}
	}

	private void handlePhoneState(Context context, Intent intent)
	{
		if (!AccountProvider.hasDefaultAccount(context) || intent == null) return;

        // Reads the active network from ConnectivityManager instead of an intent extra; otherwise
        // it mirrors handleConnectivityChange with [PS] log tags.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

		String networkTypeName = "Unknown";
		final int type;
		if (info != null) {
			networkTypeName = info.getTypeName();
			type = info.getType();
		} else {
			type = -1;
		}

		if (info != null && info.isConnected())     
		{
			if (isNetworkChanged(type)) {
				setNetworkState(true, type);

				EventLog.logInfo(context,
					logTag, "[PS] Network connected..." + networkTypeName + ":" + type);

				SyncEngineService.startSyncEngine(context);
			}
			else {
				EventLog.logWarning(
					context, logTag, "[PS] Already connected..." + networkTypeName + ":" + type);
			}
		}
		else {
			setNetworkState(false, -1);

			EventLog.logInfo(context, logTag, "[PS] Network not connected..." + networkTypeName + ":" + type);

			SyncEngineService.stopSyncEngine(context);
			PingScheduler.resetFailures();

			if (networkCheckTask != null && networkCheckTask.getStatus() != AsyncTask.Status.FINISHED) {
				networkCheckTask.cancel(true);
			}
			networkCheckTask = new CleanupTask(this, context);
			networkCheckTask.execute();
		}
	}

	/**
	 * Clock and timezone changes both send the restart action, since the schedule lookups in
	 * SyncEngineService use the local day of week and minute of day.
	 */
	private void handleTimeSet(Context context, Intent intent)
	{
		SyncEngineService.restartSyncEngine(context);
	}

	private void handleTimezoneChanged(Context context, Intent intent)
	{
		SyncEngineService.restartSyncEngine(context);
	}

	private void handleStorageLow(Context context, Intent intent)
	{
		// Set before the stop request, so SyncEngineService.onStart turns that request and later
		// ones into an alarm cancel and stopSelf until storage is OK again.
		storageLow = true;
		HermesUtils.showLackStorageNotification(context);
		SyncEngineService.stopSyncEngine(context);
	}

	private void handleStorageOk(Context context, Intent intent)
	{
		// Cleared before the start request so that onStart no longer refuses it; notification 2 is
		// cancelled.
		storageLow = false;
		HermesUtils.cancelNotification(context, 2);
		SyncEngineService.startSyncEngine(context);
	}

	private void handleCommandQueued(Context context, Intent intent)
	{
		// RunImmediately runs pending requests at once. Otherwise they run only while the schedule
		// status is 1, the status in which SyncEngineService pings, and nothing starts in any
		// other status. FolderKind defaults to -1 and is passed on unchanged.
		boolean runImmediately = intent.getBooleanExtra("RunImmediately", false);
		int folderKind = intent.getIntExtra("FolderKind", -1);
		if (runImmediately) {
			SyncControllerService.startWithIntent(context,
				new Intent("com.dorrezo.hermes.intent.action.RUN_PENDING_REQUESTS").
					putExtra("FolderKind", folderKind),
				"IntentReceiver.onActionCommandQueued");
		}
		else {
			switch (SyncEngineService.getScheduleStatus(context)) {
				case 1:
					SyncControllerService.startWithIntent(context,
						new Intent("com.dorrezo.hermes.intent.action.RUN_PENDING_REQUESTS").
							putExtra("FolderKind", folderKind),
						"IntentReceiver.onActionCommandQueued");
					break;
				default:
					break;
			}
		}
	}
}
