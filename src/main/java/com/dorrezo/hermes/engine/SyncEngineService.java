/*
 * Background service that runs the sync engine. The static helpers send it START, RESTART and STOP
 * intents, and onStart forwards each accepted intent with its start id as a message to a
 * SyncIntentHandler on a background HandlerThread, taking a wake lock that onDestroy releases.
 * Requests are refused when storage is low, no default account exists or the network is down. The
 * onAction methods use the account's sync method and the current schedule status to decide whether
 * to ping, sync all folders, or set an AlarmManager wakeup that sends TRIGGER_WAKEUP back to this
 * service. Interval settings come from the account, with defaults when it cannot be read.
 */
package com.dorrezo.hermes.engine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;

import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.SyncDays;
import com.dorrezo.hermes.util.SyncTimes;
import com.dorrezo.hermes.engine.authenticator.EasSyncManagerService;
import com.dorrezo.hermes.ui.ErrorMessages;

import java.util.Calendar;

import junit.framework.Assert;

public class SyncEngineService extends Service
{
	static final String logTag = SyncEngineService.class.getSimpleName();
	/**
	 * Wall-clock time of the last full sync; static, so it outlives a service instance, and its
	 * starting value of 0 makes the first polling pass sync at once.
	 */
	static long lastSyncTime = 0;
	/**
	 * Clamp bounds for setPingInterval; setIntervalLimits replaces either one with any positive
	 * value.
	 */
	private static int minPingInterval = 60;
	private static int maxPingInterval = 1800;
	PowerManager.WakeLock wakeLock;
	private volatile SyncIntentHandler engineHandler;
	private volatile Looper looper;
	private final IBinder binder = new SyncEngineBinder(this);

	/**
	 * Like the other helpers this only delivers an intent; the guards in onStart decide whether
	 * anything runs.
	 */
	static void startSyncEngine(Context context)
	{
		Intent intent = new Intent(context, SyncEngineService.class);
		intent.setAction("com.dorrezo.hermes.intent.action.START_SYNC_ENGINE");
		context.startService(intent);
		if (HermesUtils.isSdkAtLeast(true, 5)) {
			context.startService(new Intent(context.getApplicationContext(), EasSyncManagerService.class));
		}
	}

	static void sendServiceAction(Context context, String actionName) {
		Intent intent = new Intent(context, SyncEngineService.class);
		intent.setAction(actionName);
		context.startService(intent);
	}

	static void restartSyncEngine(Context context)
	{
		Intent intent = new Intent(context, SyncEngineService.class);
		intent.setAction("com.dorrezo.hermes.intent.action.RESTART_SYNC_ENGINE");
		context.startService(intent);
	}

	static void stopSyncEngine(Context context)
	{
		Intent intent = new Intent(context, SyncEngineService.class);
		intent.setAction("com.dorrezo.hermes.intent.action.STOP_SYNC_ENGINE");
		context.startService(intent);
	}

	static int getSyncProfileId(Context context) {
		int id = 0;
		try {
			AccountProvider account = AccountProvider.getInstance(context);
			id = account.getIntValue("sync_profile_id");
		} catch (IllegalStateException e) {
			// Profile 2 is used when the account cannot be read, so schedule lookups still have a
			// profile.
			id = 2;
		} catch (AccountNotFoundException e) {
			id = 2;
		}
		return id;
	}

	/**
	 * Finds the sync day for the profile and today's day of week, then the method stored for the
	 * current minute of the day (14:35 is minute 875). An IllegalStateException is logged and
	 * gives 0, for which onActionSchedule waits for the next scheduled start.
	 */
	static int getScheduleStatus(Context context)
	{
		int state = 0;

		Calendar rightNow = Calendar.getInstance();
		rightNow.setTimeInMillis(System.currentTimeMillis());
		int day = rightNow.get(Calendar.DAY_OF_WEEK);
		int hours = rightNow.get(Calendar.HOUR_OF_DAY);
		int minutes = rightNow.get(Calendar.MINUTE);
		int rightNowInMinutes = hours * 60 + minutes;
		try {
			ContentResolver resolver = context.getContentResolver();
			int profileId = getSyncProfileId(context);
			int dayId = SyncDays.getSyncDayId(resolver, profileId, day);

			state = SyncTimes.getSyncMethod(resolver, dayId, rightNowInMinutes);
		}
		catch (IllegalStateException e) {
			EventLog.logError(context, logTag, e.toString());
			state = 0;
		}
		return state;
	}

	static int getSyncMethod(Context context)
	{
		// Falls back to 1 when the account cannot be read; onActionStart and onActionRestart act
		// on 1 and assert 0 for anything else.
		int state = 1;
		try {
			AccountProvider account = AccountProvider.getInstance(context);
			state = account.getIntValue("sync_method");
		}
		catch (IllegalStateException e) {
			EventLog.logError(context, logTag, e.toString());
		} catch (AccountNotFoundException e) {
			EventLog.logError(context, logTag, e.toString());
		}
		return state;
	}

	static int getPingInterval(Context context)
	{
		// Defaults of 600 here and 1800 for polling apply only when the account value cannot be
		// read.
		int result = 600;
		try {
			AccountProvider account = AccountProvider.getInstance(context);
			result = account.getIntValue("ping_interval");
		} catch (IllegalStateException e) {
			EventLog.logError(context, logTag, e.toString());
		} catch (AccountNotFoundException e) {
			EventLog.logError(context, logTag, e.toString());
		}
		return result;
	}

	/**
	 * Non-positive intervals return false unchanged. Others are clamped to [minPingInterval,
	 * maxPingInterval] and written only if they differ from the stored value; an equal value also
	 * returns true.
	 */
	static boolean setPingInterval(Context context, int interval)
	{
		boolean result = false;
		if (interval > 0) {
			if (interval > maxPingInterval) interval = maxPingInterval;
			else if (interval < minPingInterval) interval = minPingInterval;
			if (getPingInterval(context) == interval) {
				result = true;
			}
			else {
				try {
					AccountProvider account = AccountProvider.getInstance(context);
					result = account.updateInt("ping_interval", interval);
				} catch (AccountNotFoundException e) {
					EventLog.logError(context, logTag, e.toString());
				}
			}
		}
		return result;
	}

	static boolean increasePingInterval(Context context)
	{
		// Steps of 120 go through the clamp. From 1800 an increase gives 1920, clamped back to
		// 1800 and equal to the stored value, so true with no write. From 120 a decrease gives 0
		// and returns false.
		return setPingInterval(context, getPingInterval(context) + 120);
	}

	static boolean decreasePingInterval(Context context)
	{
		return setPingInterval(context, getPingInterval(context) - 120);
	}

	static void setIntervalLimits(int max, int min) {
		if (max > 0) maxPingInterval = max;
		if (min > 0) minPingInterval = min;
	}

	static int getPollingInterval(Context context)
	{
		int result = 1800;
		try {
			AccountProvider account = AccountProvider.getInstance(context);
			result = account.getIntValue("polling_interval");
		} catch (IllegalStateException e) {
			EventLog.logError(context, logTag, e.toString());
		} catch (AccountNotFoundException e) {
			EventLog.logError(context, logTag, e.toString());
		}
		return result;
	}

	/**
	 * Minutes until the next scheduled start, or -1 when none is found within a week or the lookup
	 * fails.
	 */
	private static int getMinutesToNextSchedule(Context context)
	{
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTimeInMillis(System.currentTimeMillis());
		int day = rightNow.get(Calendar.DAY_OF_WEEK);
		int hours = rightNow.get(Calendar.HOUR_OF_DAY);
		int minutes = rightNow.get(Calendar.MINUTE);
		int rightNowInMinutes = hours * 60 + minutes;
		try {
			ContentResolver resolver = context.getContentResolver();
			int profileId = getSyncProfileId(context);
			int dayId = SyncDays.getSyncDayId(resolver, profileId, day);
			
			// A non-negative offset is taken as minutes from the given minute of the day to a
			// start on that day.
			int minutesToNextSchedule = SyncTimes.getBeginOffset(resolver, dayId, rightNowInMinutes);
			if (minutesToNextSchedule >= 0) {
				return minutesToNextSchedule;
			}

			// The easy way is failed.
			// We will enumerate the time schdule...
			// Lets check it till end of a week!

			int cursorRightNowInMinutes = 0;
			// Search the remaining days of this week
			for (int cursorDay = day + 1; cursorDay <= 7; cursorDay++) {
				dayId = SyncDays.getSyncDayId(resolver, profileId, cursorDay);
				minutesToNextSchedule = SyncTimes.getBeginOffset(resolver, dayId, cursorRightNowInMinutes);
				if (minutesToNextSchedule >= 0) {
					// Later days are searched from minute 0, so the total is the rest of today
					// plus any whole days between plus the offset. For Tuesday (3) at 22:00 (1320)
					// with a Wednesday start at 08:00 (480): 0 + 120 + 480 = 600.
					return (cursorDay - day - 1) * 24 * 60
							+ (24 * 60 - rightNowInMinutes) + minutesToNextSchedule;
				}
			}

			// Search the days of next week up to today
			for (int cursorDay = Calendar.SUNDAY; cursorDay <= day; cursorDay++) {
				dayId = SyncDays.getSyncDayId(resolver, profileId, cursorDay);
				minutesToNextSchedule = SyncTimes.getBeginOffset(resolver, dayId, cursorRightNowInMinutes);
				if (minutesToNextSchedule >= 0) {
					// Wraps into next week: the rest of today, the days up to Saturday, then whole
					// days from Sunday. Friday (6) at 22:00 with a Monday (2) start at 480 gives
					// 1440 + (1440 + 120) + 480 = 3480, or 58 hours. Including today finds an
					// earlier start today, one week ahead.
					return (cursorDay - 1) * 24 * 60
							+ ((Calendar.SATURDAY - day) * 24 * 60
							+ (24 * 60 - rightNowInMinutes)) + minutesToNextSchedule;
				}
			}
		} catch (IllegalStateException e) {
			EventLog.logError(context, logTag, e.toString());
		}
		return -1;
	}

	private void scheduleWakeup(int durationInSeconds)
	{
		// A non-positive duration means: wake up at the next scheduled time
		if (durationInSeconds <= 0) {
			// If no schedule is found, -1 becomes -60, so the alarm is only cancelled and none is
			// set.
			durationInSeconds = getMinutesToNextSchedule(this) * 60;
		}

		Intent intent = new Intent(this, SyncEngineService.class);
		intent.setAction("com.dorrezo.hermes.intent.action.TRIGGER_WAKEUP");

		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The same action and request code 0 make this PendingIntent match the earlier one, so any
		// pending wakeup is replaced. The elapsed-realtime alarm wakes the device and is
		// unaffected by clock changes.
		mgr.cancel(PendingIntent.getService(this, 0, intent, 0));
		if (durationInSeconds > 0) {
			mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + durationInSeconds * 1000,
				PendingIntent.getService(this, 0, intent, 0));
		}
	}

	private void cancelWakeupAlarm()
	{
		Intent intent = new Intent(this, SyncEngineService.class);
		intent.setAction("com.dorrezo.hermes.intent.action.TRIGGER_WAKEUP");

		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.cancel(PendingIntent.getService(this, 0, intent, 0));
	}

	private void startPingFolders() {
		try {
			AccountProvider account = AccountProvider.getInstance(this);
			boolean requireManualSyncWhenRoaming = account.getBooleanValue("require_manual_sync_when_roaming");
			boolean enableProfileInRoaming = account.getIntValue("enable_profile_in_roaming") != 0;
			// Pinging is skipped while roaming if the account requires manual sync in roaming or
			// roaming is not enabled for the profile; account errors are logged and nothing
			// starts.
			if (requireManualSyncWhenRoaming || !enableProfileInRoaming) {
				if (HermesUtils.isRoaming(this)) {
					return;
				}
			}
			SyncControllerService.startWithAction(this, "com.dorrezo.hermes.intent.action.START_PING", "SyncEngineService.startPingFolders");
		} catch (AccountNotFoundException e) {
			EventLog.logError(this, logTag, e.toString());
		} catch (IllegalStateException e) {
			EventLog.logError(this, logTag, e.toString());
		}
	}

	private void clearWakeup() {
		cancelWakeupAlarm();
	}

	private void syncAllFolders() {
		try {
			AccountProvider account = AccountProvider.getInstance(this);
			boolean requireManualSyncWhenRoaming = account.getBooleanValue("require_manual_sync_when_roaming");
			boolean enableProfileInRoaming = account.getIntValue("enable_profile_in_roaming") != 0;
			// Same roaming rule as startPingFolders; the item sync is requested with
			// RunImmediately set.
			if (requireManualSyncWhenRoaming || !enableProfileInRoaming) {
				if (HermesUtils.isRoaming(this))
				{
					return;
				}
			}

			Intent i = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");
			i.putExtra("RunImmediately", true);
			SyncControllerService.startWithIntent(this, i, "SyncEngineService.syncAllSyncFolders");
		} catch (AccountNotFoundException e) {
			EventLog.logError(this, logTag, e.toString());
		} catch (IllegalStateException e) {
			EventLog.logError(this, logTag, e.toString());
		}
	}

	void onActionLegacyImport(Intent intent, int startId)
	{
		startLegacyImportThread();
	}

	@Override
	public void onCreate()
	{
		// Every accepted intent is handled in turn on this background thread; onDestroy quits its
		// looper.
		HandlerThread thread = new HandlerThread(logTag, Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		looper = thread.getLooper();
		engineHandler = new SyncIntentHandler(this, looper);

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
		// Not reference counted, so the guarded acquire in onStart and the single release in
		// onDestroy stay balanced.
		wakeLock.setReferenceCounted(false);

		setForeground(true);

		FolderSyncStore.resetDownloadingStatus(this);
		FolderSyncStore.resetSyncMarks(this);

		if (AccountProvider.hasDefaultAccount(this)) {
			HermesUtils.enableReceiver(this);
		}

		if (HermesUtils.isSdkAtLeast(true, 5)) {
			if (HermesUtils.isAccountNeeded(this))
			{
				Message message = engineHandler.obtainMessage();
				// No start request produced this message, so it carries start id 0; it is
				// delivered one second after creation.
				message.arg1 = 0;
				message.obj = new Intent("com.dorrezo.hermes.intent.action.UPGRADE_ACCOUNT");
				engineHandler.sendMessageDelayed(message, 1000L);
			}
		}

		engineHandler.post(new ServiceCreatedLogger(this));
	}

	private void startLegacyImportThread()
	{
		new ServiceStarterThread(this, "LegacyAccountImport").start();
	}

	@Override
	public void onDestroy()
	{
		// Nulling the handler first makes later onStart calls skip posting while the looper shuts
		// down.
		engineHandler = null;
		looper.quit();

		// Before going away, a service with an account, a network and sync method 1 sets its next
		// wakeup: the next scheduled start for status 0, otherwise 600 seconds. Without an account
		// the receiver is disabled instead.
		if (AccountProvider.hasDefaultAccount(this)) {
			if (HermesUtils.isNetworkConnected(this)) {
				if (SyncEngineService.getSyncMethod(this) == 1) {
					if (SyncEngineService.getScheduleStatus(this) == 0) {
						this.scheduleWakeup(-1);
					}
					else {
						this.scheduleWakeup(600);
					}
				}
			}
		}
		else {
			HermesUtils.disableReceiver(this);
		}

		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		// Clearing the receiver's network state lets the next connected broadcast start the engine
		// again.
		IntentReceiver.setNetworkState(false, -1);

	    EventLog.logInfo(this, logTag, "Service destroyed - " + logTag);
	}

	final void onActionStart(Intent intent, int startId)
	{
		try {
			AccountProvider account = AccountProvider.getInstance(this);
			FolderSyncStore db = account.getDatabase().getSyncHelper();

			FolderSyncStore.resetDownloadingStatus(this);
			FolderSyncStore.resetSyncMarks(this);

			// With zero folders a full sync is requested before anything else.
			if (db.countFolders() <= 0) {
				EventLog.logWarning(this, logTag, "Oops! 0 folders exists. FullSync...");
				SyncControllerService.fullSyncByReason(this, "SyncEngineStarter");
			}
		} catch (AccountNotFoundException e) {
			EventLog.logError(this, logTag, e.toString());
		} catch (MailboxNotReadyException e) {
			EventLog.logError(this, logTag, e.toString());
		}
		int syncMethod = SyncEngineService.getSyncMethod(this);
		// Pending requests run unless the method is 1 and the status is 2; there the polling
		// branch of onActionSchedule decides when to sync.
		if (!(syncMethod == 1 &&
				SyncEngineService.getScheduleStatus(this) == 2)) {
			SyncControllerService.startWithAction(this, "com.dorrezo.hermes.intent.action.RUN_PENDING_REQUESTS",
				"SyncEngineService.onActionStartSyncEngine");
		}
		if (syncMethod == 1) {
			if (SyncEngineService.getScheduleStatus(this) != 0) {
				onActionSchedule(intent, startId);
			}
		}
		else {
			Assert.assertEquals(syncMethod, 0);
		}
	}

	final void onActionRestart(Intent intent, int startId)
	{
		clearWakeup();
		SyncControllerService.startWithAction(this,
			"com.dorrezo.hermes.intent.action.RUN_PENDING_REQUESTS", "SyncEngineService.onActionRestartSyncEngine");

		int syncMethod = SyncEngineService.getSyncMethod(this);
		if (syncMethod == 1) {
			// Unlike onActionStart, this reschedules even when the status is 0.
			onActionSchedule(intent, startId);
		}
		else {
			Assert.assertEquals(syncMethod, 0);
		}
	}

	final void onActionSyncNow(Intent intent, int startId)
	{
		this.syncAllFolders();
		// Recording the time before scheduling makes the polling branch measure its interval from
		// this sync instead of syncing again.
		lastSyncTime = System.currentTimeMillis();
		this.onActionSchedule(intent, startId);
	}

	final void onActionCancelWakeup(Intent intent, int startId)
	{
		clearWakeup();
	}

	final void onActionScheduleWakeup(Intent intent, int startId)
	{
		int state = ErrorMessages.getSyncStatus(getContentResolver(), 2);
		// Wake up no later than 2160 seconds from now
		if (state == 4) {
			// With status 4, a scheduled start 10 minutes away gives 600 s. One 60 minutes away
			// gives 3600 s, capped to 2160, and no schedule (-60) also gives 2160.
			int waitingSeconds = getMinutesToNextSchedule(this) * 60;
			if (waitingSeconds > 2160 || waitingSeconds <= 0) {
				waitingSeconds = 2160;
			}
			scheduleWakeup(waitingSeconds);
		}
		else {
			scheduleWakeup(2160);
		}
	}

	final void onActionPing(Intent intent, int startId)
	{
		cancelWakeupAlarm();

		// Status 1 pings; any other status goes to onActionSchedule, which sets a new wakeup or
		// polls.
		switch (SyncEngineService.getScheduleStatus(this)) {
			case 1:
				startPingFolders();
				break;
			default:
				onActionSchedule(intent, startId);
				break;
		}
	}

	final void onActionSchedule(Intent intent, int startId)
	{
		// Status 0 waits for the next scheduled start, 1 pings without an alarm, and 2 polls; any
		// other value does nothing.
		switch (SyncEngineService.getScheduleStatus(this)) {
		case 0:
			scheduleWakeup(0);
			break;
		case 1:
			cancelWakeupAlarm();

			startPingFolders();
			break;
		case 2:
			long now = System.currentTimeMillis();
			int pollingInterval = SyncEngineService.getPollingInterval(this);
			if ((now  - lastSyncTime) >= pollingInterval * 1000L) {
				this.syncAllFolders();
				lastSyncTime = System.currentTimeMillis();
			} else {
				// Otherwise only the remainder is waited: with polling 1800 and the last sync 600
				// s ago, 1200 remains.
				pollingInterval -= ((now  - lastSyncTime) / 1000);
			}
			int duration = getMinutesToNextSchedule(this) * 60;
			if (duration < 0) {
				this.scheduleWakeup(pollingInterval);
			} else {
				// The wakeup is the sooner of the polling remainder and the next start: a start 10
				// minutes away turns the 1200 above into 600. With no schedule (-60), the polling
				// value alone is used.
				this.scheduleWakeup(Math.min(pollingInterval, duration));
			}
			break;
		}
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		// A null intent is ignored. Refused requests cancel the alarm and call stopSelf(startId),
		// which stops the service only if no newer start request arrived. Accepted requests take
		// the wake lock and reach the handler with the start id in arg1.
		if (intent != null) {
			String action = intent.getAction();
			if (engineHandler != null) {
				engineHandler.post(new ServiceStartedLogger(this, action));
			}
			boolean shouldStop = false;
			if (IntentReceiver.storageLow) {
				shouldStop = true;
				EventLog.logWarning(this, logTag, "Cannot start service - Available storage is too low.");
			}
			else if (!AccountProvider.hasDefaultAccount(this)) {
				shouldStop = true;
				EventLog.logWarning(this, logTag, "Cannot start service - No activated account found.");
			}
			else if (!HermesUtils.isNetworkConnected(this)) {
				shouldStop = true;
				EventLog.logWarning(this, logTag, "Cannot start service - Network is not alive.");
			}

			if (shouldStop) {
				cancelWakeupAlarm();
				stopSelf(startId);
			}
			else {
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}
				if (engineHandler != null) {
					Message message = engineHandler.obtainMessage();
					message.arg1 = startId;
					message.obj = intent;
					engineHandler.sendMessage(message);
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Every bind returns the one SyncEngineBinder created with this instance.
		return binder;
	}
}
