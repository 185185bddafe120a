/*
 * Runs the sync engine's command side as an Android Service. onStart holds a partial wake lock and
 * hands each start intent, with its startId, to ServiceHandler on a background HandlerThread; the
 * instance handlers below take such an intent and startId. Ping callbacks react to each server
 * ping outcome by resuming push, queuing folder sync or stopping the sync engine. Static helpers
 * start one background thread per job and return the job object, while account creation,
 * verification and folder sync run inline on the caller's thread. Server status codes drive retry
 * ladders that re-run a task, reprovision, rerun the folder hierarchy sync or reinitialize the
 * folder, and outgoing mail is written as MIME, or signed and encrypted, into cache temp files
 * that are deleted once the send request finishes.
 */
package com.dorrezo.hermes.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.MessagingException;
import com.dorrezo.hermes.R;
import com.dorrezo.hermes.RecipientType;
import com.dorrezo.hermes.StorageInfo;
import com.dorrezo.hermes.UriBody;
import com.dorrezo.hermes.engine.compose.InlineMessageFileBuilder;
import com.dorrezo.hermes.engine.compose.MessageFileBuilder;
import com.dorrezo.hermes.engine.protocol.AuthException;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.model.ping.FolderElementList;
import com.dorrezo.hermes.engine.protocol.elements.settings.BodyType;
import com.dorrezo.hermes.engine.protocol.http.TrustStore;
import com.dorrezo.hermes.engine.protocol.http.request.PingRequest;
import com.dorrezo.hermes.engine.response.PingResponse;
import com.dorrezo.hermes.engine.provision.PasswordPolicy;
import com.dorrezo.hermes.engine.provision.PasswordPreferences;
import com.dorrezo.hermes.engine.provision.SecureStorage;
import com.dorrezo.hermes.mdm.MdmDataQuery;
import com.dorrezo.hermes.mime.MimeBodyPart;
import com.dorrezo.hermes.mime.MimeMessage;
import com.dorrezo.hermes.mime.MimeMultipart;
import com.dorrezo.hermes.mime.TextBody;
import com.dorrezo.hermes.providers.contacts.CommandQueue;
import com.dorrezo.hermes.smime.CertStore;
import com.dorrezo.hermes.ui.mail.HtmlTextConverter;
import com.dorrezo.hermes.ui.mail.MailDetailView;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.FolderKinds;
import com.dorrezo.hermes.engine.FolderHelper;
import com.dorrezo.hermes.util.Messages;
import com.dorrezo.hermes.util.ProviderUtils;
import com.dorrezo.hermes.util.UncManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.regex.Matcher;

import junit.framework.Assert;

public class SyncControllerService extends Service {

    /**
     * Simple class name, used as the log tag, the HandlerThread name and the wake lock tag.
     */
    static final String LOG_TAG = SyncControllerService.class
            .getSimpleName();

    /**
     * Returned from every onBind call, so all bound clients share the one SyncBinder that wraps
     * this service.
     */
    private final IBinder binder = new SyncBinder(this);

    /**
     * Created in onCreate on the background looper; volatile so a thread other than the one that
     * ran onCreate sees the assigned handler.
     */
    private volatile ServiceHandler serviceHandler;

    /**
     * Looper of the HandlerThread started in onCreate; onDestroy quits it and clears the field.
     */
    volatile Looper looper;

    /**
     * Partial wake lock created in onCreate without reference counting, so one release in
     * onDestroy frees it however often it was acquired.
     */
    PowerManager.WakeLock wakeLock;

    int syncState = 0;

    /**
     * Created in onCreate with this service; syncFoldersByKind hands it one folder kind per
     * runSync call.
     */
    private SyncCommandProcessor folderSyncHelper;

    /**
     * Starts this service with only the action set on the intent; no extras are copied, so a
     * handler reached this way must not expect any.
     */
    static void startWithAction(final Context context,
            final String item, final String path) {
        Intent intent = new Intent(context,
                SyncControllerService.class);
        intent.setAction(item);
        context.startService(intent);
    }

    /**
     * Copies the whole intent, extras included, and retargets it at this service, so the handler
     * receives the caller's action and extras unchanged.
     */
    static void startWithIntent(final Context context,
            final Intent intent, final String unused) {
        Intent myIntent = new Intent(intent);
        myIntent.setClass(context,
                SyncControllerService.class);
        context.startService(myIntent);
    }

    /**
     * Returns true when storage is low: either IntentReceiver.storageLow is already set, or
     * HermesUtils.ensureMinimumStorage throws StorageFullException. syncFolders treats true as a
     * reason to show the low-storage notification and skip the request.
     */
    public static boolean isStorageAvailable(final Context context) {
        if (IntentReceiver.storageLow) {
            return true;
        }
        try {
            HermesUtils.ensureMinimumStorage();
        } catch (StorageFullException e) {
            try {
                // The SQLiteFullException catch keeps a failing log write from masking the
                // low-storage result, which is still returned as true.
                EventLog.logWarning(context, LOG_TAG,
                        "storage is low");
            } catch (SQLiteFullException e1) {
                // nothing to do here (we can just avoid storing any messages)
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        // Reset on each creation, because onCreate runs again whenever the system recreates the
        // service.
        syncState = 0;

        // Background-priority thread so queued sync work runs off the main thread; its looper
        // backs serviceHandler.
        HandlerThread mThread = new HandlerThread(LOG_TAG,
                Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();

        looper = mThread.getLooper();
        serviceHandler = new ServiceHandler(this, looper);

        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);
        // Without reference counting, the single acquire in onStart and the single release in
        // onDestroy pair up no matter how many start requests arrived.
        wakeLock.setReferenceCounted(false);

        folderSyncHelper = new SyncCommandProcessor(this);
    }

    @Override
    public void onDestroy() {
        // Looper.quit ends the handler thread without handling messages still queued, so start
        // requests not yet handled are dropped.
        looper.quit();
        looper = null;
        // The lock is held only if some start request acquired it, so it is released only in that
        // case.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onStart(final Intent intent, final int startId) {

        // Without a default account the request is ended with stopSelf(startId) before the wake
        // lock is taken or anything is queued.
        if (!AccountProvider.hasDefaultAccount(this)) {
            stopSelf(startId);
            return;
        }
        // The partial wake lock keeps the CPU running for queued work; it is taken only when not
        // already held and stays held until onDestroy.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
            setForeground(true);
        }
        // launch a message to our thread, to do the actual work
        if (serviceHandler != null) {
            // obtainMessage leaves what at 0, the value handleRemoveAccount clears; arg1 carries
            // the startId and obj the intent for the handler thread.
            Message message = serviceHandler.obtainMessage();
            message.arg1 = startId;
            message.obj = intent;
            serviceHandler.sendMessage(message);
        } else {
            // Without a handler the request is only logged; the wake lock taken above stays held.
            EventLog
                    .logError(this, LOG_TAG,
                            "mServiceHandler is null");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Tears the account down in order: pending start requests are dropped first, then the sync
     * engine and ping are stopped, trust-all certificates is switched off, the account row is
     * removed and the last sync time cleared, so no queued request runs against the removed
     * account.
     */
    public void handleRemoveAccount() {
        EventLog.logInfo(this, LOG_TAG,
                "removeAccount invoked");

        // Drop all unprocessed messages of the internal handler
        serviceHandler.removeMessages(0);
        SyncEngineService.stopSyncEngine(this);
        isPingActive("removeAccount");
        TrustStore.setTrustAllCertificates(this, false);
        // Passes null as the account id; createAccount instead passes the stored account_uuid when
        // it removes an account.
        AccountWriter.removeAccount(this, null);
        SyncEngineService.lastSyncTime = 0;
    }

    /**
     * Rebuilds the send request under this app's own extra keys, saves it as a mail row through
     * MailContract.saveMail and then sends that row on a new thread.
     */
    void sendMailFromIntent(Intent intent, int startId) {
        // The new intent's action comes from the MailActionType extra of the incoming intent.
        Intent newIntent = new Intent(intent
                .getStringExtra("MailActionType"));
        newIntent.putExtra("To",
                intent.getStringExtra(Intent.EXTRA_EMAIL));
        newIntent.putExtra("Cc",
                intent.getStringExtra(Intent.EXTRA_CC));
        newIntent.putExtra("Bcc",
                intent.getStringExtra(Intent.EXTRA_BCC));
        newIntent.putExtra("Subject",
                intent.getStringExtra(Intent.EXTRA_SUBJECT));
        newIntent.putExtra("Body",
                intent.getStringExtra(Intent.EXTRA_TEXT));
        // Defaults when the caller supplied nothing: SendingType -1 and Importance 1.
        // buildMimeMessage adds priority headers only for importance 2 and 0, so the default 1
        // sends none.
        newIntent.putExtra("SendingType", intent
                .getIntExtra("SendingType", -1));
        newIntent.putExtra("Importance", intent
                .getIntExtra("Importance", 1));
        String inlineAttachments = intent
                .getStringExtra("InlineMetaData");
        String mimeType = intent
                .getStringExtra("MimeType");
        newIntent.putExtra("InlineMetaData",
                inlineAttachments);
        newIntent.putExtra("MimeType", mimeType);
        // saveMail receives -1L as its third argument and returns the new message row id, which
        // SendMailTask then sends on its own thread.
        startBackgroundTask(this, MailContract.saveMail(
                this, newIntent, -1L));
    }

    /**
     * Runs folder-kind sync through folderSyncHelper. Kind 6 is synced only when the server
     * version check passes; a null intent or a missing FolderKind extra syncs kinds 2, 4, 3 and 5
     * in that order, then 6 if allowed.
     */
    void syncFoldersByKind(Intent intent, int startId) {
        int folderKind = -1;
        if (intent != null) {
            folderKind = intent.getIntExtra(
                    "FolderKind",
                    -1);
        }
        boolean ok;
        // Both an AccountNotFoundException and any RuntimeException from the version check end the
        // request without syncing anything.
        try {
            ok = HermesUtils.isServerVersionAtLeast(this);
        } catch (AccountNotFoundException e) {
            Log.e(LOG_TAG, "An account is not ready!!");
            return;
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "An account is not ready!!");
            return;
        }
        if (folderKind != -1) {
            if (folderKind == 6) {
                if (ok) {
                    folderSyncHelper.runSync(folderKind);
                }
            } else {
                folderSyncHelper.runSync(folderKind);
            }
        } else {
            folderSyncHelper.runSync(2);
            folderSyncHelper.runSync(4);
            folderSyncHelper.runSync(3);
            folderSyncHelper.runSync(5);
            if (ok) {
                folderSyncHelper.runSync(6);
            }
        }
    }

    /**
     * Clears the sync status of the enabled folders and shows a notification
     * that the item sync failed.
     *
     * @param c Context
     * @param statusCode
     */
    void notifySyncFailed(Context c, int statusCode) {
        // Only kinds whose sync is enabled have their sync status cleared; disabled kinds are left
        // as they are.
        ContentResolver cr = c.getContentResolver();
        for (int folderKind : new int[] {
                4,
                3,
                2,
                5,
                6 }) {
            if (FolderKinds.isSyncEnabled(cr, folderKind)) {
                FolderKinds.clearSyncStatus(cr, folderKind);
            }
        }

        // Tapping the notification opens the sync UI with the status code as the HttpStatusCode
        // extra; NEW_TASK lets a non-activity context start it and CLEAR_TOP closes activities
        // stacked above an existing instance.
        final Intent i = new Intent();
        i.setAction("com.dorrezo.hermes.intent.action.START_SYNC_UI");
        i.putExtra(
                "HttpStatusCode",
                statusCode);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final NotificationManager nm = (NotificationManager) c
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification n = new Notification(
                R.drawable.stat_notify_warning,
                c.getString(R.string.noti_sync_items_failed_title),
                System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        PendingIntent pi = PendingIntent.getActivity(c, 0, i, 0);
        // The body text comes from HermesUtils.getErrorMessage for the status code, so it names
        // the specific failure.
        n
                .setLatestEventInfo(
                        c,
                        c
                                .getString(R.string.noti_sync_items_failed_title),
                        HermesUtils.getErrorMessage(
                                c, statusCode),
                        pi);
        // Notification id 3 is fixed, so a newer failure replaces an older one; performFullSync
        // cancels the same id.
        nm
                .notify(
                        3,
                        n);
    }

    /**
     * Performs ping
     */
    final void runPing() {
        // A ping already in flight is stopped before a new PingScheduler is built.
        if (PingScheduler.isPingActive()) {
            isPingActive("onActionStartPing");
        }
        PingScheduler scheduled = new PingScheduler(
                this, new PingResponseHandler(this,
                        this), new PingFailureHandler(this,
                        this));

        if (scheduled != null) {
            // The PING_STARTED broadcast is sent after runPing returns and carries both its status
            // and PingScheduler's failure count.
            int statusCode = scheduled.runPing();
            Intent intent = new Intent(
                    "com.dorrezo.hermes.intent.action.PING_STARTED");
            intent.putExtra("TryCount", PingScheduler
                    .getFailureCount());
            intent.putExtra("StatusCode", statusCode);
            sendBroadcast(intent);

            // 1 needs no action and 2 is logged as skipped; any other status is recorded through
            // recordFailure(true). When that returns true only an error is logged, otherwise a
            // warning is logged and resumePingIfAllowed asks for push to resume.
            switch (statusCode) {
                case 1:
                    break;
                case 2:
                    EventLog.logWarning(this, LOG_TAG,
                            "Ping skipped...");
                    break;
                default:
                    if (PingScheduler.recordFailure(true)) {
                        EventLog.logError(this,
                                PingScheduler.TAG,
                                "Ping failed... status: " + statusCode);
                    } else {
                        EventLog.logWarning(this,
                                PingScheduler.TAG,
                                "Ping failed... status: " + statusCode);
                        resumePingIfAllowed("pingFolders");
                    }
                    break;
            }
        }
        // Runs after every status, the failure branch included; when recordFailure(false) returns
        // false a SCHEDULE_DIRECT_PUSH action goes to SyncEngineService.
        if (!PingScheduler.recordFailure(false)) {
            SyncEngineService.sendServiceAction(this,
                    "com.dorrezo.hermes.intent.action.SCHEDULE_DIRECT_PUSH");
        }
    }

    /**
     * Any action routed here stops the running ping, with the action string as the reason.
     */
    void handleAction(Intent intent, int startId) {
        String action = intent.getAction();
        isPingActive(action);
    }

    /**
     * Queues item sync for the requested folders. Low storage shows a notification and ends the
     * request; otherwise the FolderKind, FolderRowIds and RunImmediately extras choose between all
     * enabled kinds and one kind or set of folders.
     */
    void syncFolders(Intent intent, int startId) {
        if (isStorageAvailable(this)) {
            HermesUtils
                    .showLackStorageNotification(this);
            return;
        }
        int folderKindType = intent
                .getIntExtra(
                        "FolderKind",
                        -1);
        long[] folderRowIds = intent
                .getLongArrayExtra("FolderRowIds");
        boolean runImmediately = intent
                .getBooleanExtra(
                        "RunImmediately", false);
        ContentResolver cr = getContentResolver();

        boolean hasManagementApi;
        // As in syncFoldersByKind, a failing server version check ends the request before any
        // folder is queued.
        try {
            hasManagementApi = HermesUtils
                    .isServerVersionAtLeast(this);
        } catch (AccountNotFoundException e) {
            Log.e(LOG_TAG, "An account is not ready!!");
            return;
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "An account is not ready!!");
            return;
        }

        // No FolderKind extra: each enabled kind in the list is queued for all its folders; only
        // the FolderKind path reads FolderRowIds.
        if (folderKindType == -1) {
            int[] syncableFolders = { 2,
                    4,
                    3,
                    5,
                    6 };

            // When isSdkAtLeast(true, 5) holds, kind 3 needs account setup and kind 6 needs the
            // management API; the other branch queues every enabled kind with neither check.
            if (HermesUtils
                    .isSdkAtLeast(true, 5)) {
                AccountSetup accountSetup = new AccountSetup();

                for (int id : syncableFolders) {
                    if (FolderKinds
                            .isSyncEnabled(cr, id)) {
                        // ignored stays true for every kind but 3, and the kind is queued only
                        // while it is true.
                        boolean ignored = true;

                        // Kind 3 goes ahead only when AccountSetup.createAccount returns true for
                        // the account's email address, which then also registers that address with
                        // CommandQueue; a missing account sets ignored to false.
                        if (id == 3) {
                            try {
                                String accountEmail = AccountProvider
                                        .getInstance(
                                                this)
                                        .getStringValue(
                                                "email_address");
                                ignored = accountSetup
                                        .createAccount(accountEmail);
                                if (ignored) {
                                    CommandQueue.registerAccount(
                                            this,
                                            accountEmail);
                                }
                            } catch (AccountNotFoundException e) {
                                ignored = false;
                            }
                        }
                        if (ignored) {
                            // Kind 6 is queued only when the server version check passed.
                            if (id == 6) {
                                if (hasManagementApi) {
                                    syncItems(
                                            id, null,
                                            runImmediately);
                                }
                            } else {
                                syncItems(
                                        id, null,
                                        runImmediately);
                            }
                        }
                    }
                }
            } else {
                for (int id : syncableFolders) {
                    if (FolderKinds
                            .isSyncEnabled(cr, id)) {
                        syncItems(id,
                                null,
                                runImmediately);
                    }
                }
            }
        } else {

            // A request for kind 6 alone is dropped when the management API check failed.
            if (folderKindType == 6
                    && !hasManagementApi) {
                return;
            }

            // Falls back to a single FolderRowId extra; -1L there means none was given, so
            // folderRowIds stays null and syncItems looks up every folder of the kind.
            if (folderRowIds == null) {
                long rowId = intent
                        .getLongExtra(
                                "FolderRowId",
                                -1L);
                if (rowId != -1L) {
                    folderRowIds = new long[] { rowId };
                }
            }

            // Either way the kind must have sync enabled; a disabled kind is skipped without a log
            // entry.
            if (folderRowIds == null) {
                if (FolderKinds
                        .isSyncEnabled(cr, folderKindType)) {
                    syncItems(folderKindType,
                            null, runImmediately);
                }
            } else {
                Assert.assertTrue(folderKindType != -1);
                if (FolderKinds
                        .isSyncEnabled(cr, folderKindType)) {
                    syncItems(folderKindType,
                            folderRowIds, runImmediately);
                }
            }
        }
    }

    /**
     * Runs the folder hierarchy sync inline on the calling thread.
     */
    void syncAllFolders(Intent intent, int startId) {
        syncFolderByCommand(this);
    }

    /**
     * Each value passed to MdmDataQuery.hasFlag selects one kind: 1, 2, 4, 8 and 16 lead to kinds
     * 2, 4, 3, 5 and 6, and each selected kind has its folder sync keys reset.
     */
    void deleteMdmDataFolders(Context context, Intent intent, int startId) {
        int flags = intent.getIntExtra("MdmDeleteStatus", 0);
        if (MdmDataQuery.hasFlag(flags, 1)) {
            deleteFolderSyncData(context, 2);
        }
        if (MdmDataQuery.hasFlag(flags, 2)) {
            deleteFolderSyncData(context, 4);
        }
        if (MdmDataQuery.hasFlag(flags, 4)) {
            deleteFolderSyncData(context, 3);
        }
        if (MdmDataQuery.hasFlag(flags, 8)) {
            deleteFolderSyncData(context, 5);
        }
        if (MdmDataQuery.hasFlag(flags, 16)) {
            deleteFolderSyncData(context, 6);
        }
    }

    /**
     * Resets the stored sync key of every folder of the given kind to "0"; the folder rows
     * themselves are kept.
     */
    private void deleteFolderSyncData(Context context, int folderKind) {
        EventLog.logInfo(this, LOG_TAG, "delete sync data folderkind : " + String.valueOf(folderKind));
        Uri folderUri = ProviderUtils.getFolderUri(folderKind);
        ContentResolver cr = context.getContentResolver();

        // The selection is built by appending the integer kind, so no selection arguments are
        // needed.
        Cursor cursor = cr.query(folderUri, new String[] { "_id",
                "folder_id" }, "folder_kind=" + folderKind,
                null, null);
        try {
            // A null cursor or an empty result leaves all sync keys untouched; the finally block
            // closes the cursor either way.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int index = cursor.getColumnIndexOrThrow("folder_id");
                    String folderId = cursor.getString(index);
                    Log.e("folderid", "folderId : " + folderId + " folderkind : " + String.valueOf(folderKind));
                    FolderSyncStore.setFolderSyncKey(cr, folderKind,
                            folderId, "0");
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Broadcasts SEND_RECOVERY_FAIL with status 0 unless the stored policy enables password
     * recovery and DeviceSettingsTask returns 1 for a fresh random code; then the code is saved
     * and SEND_RECOVERY_DONE is sent with status 1.
     */
    void sendRecoveryStatus(Intent intent, int startId) {
        PasswordPreferences prefs = PasswordPreferences
                .getInstance(this);
        PasswordPolicy policy = prefs.loadPolicy();
        Intent newIntent = new Intent();
        newIntent.setAction("com.dorrezo.hermes.intent.action.SEND_RECOVERY_FAIL");
        int statusCode = 0;
        if (policy.passwordRecovery) {
            String randomString = generateRandomId();
            // An empty code ends the request without sending any broadcast.
            if (TextUtils.isEmpty(randomString)) {
                return;
            }
            DeviceSettingsTask task = new DeviceSettingsTask(this,
                    randomString);
            if (task != null) {
                statusCode = task.execute();
                // The new code is saved only after DeviceSettingsTask returned 1, so a failed
                // request leaves the stored password unchanged.
                if (statusCode == 1) {
                    if (!TextUtils.isEmpty(randomString)) {
                        prefs.savePassword(randomString);
                    }
                    newIntent.setAction("com.dorrezo.hermes.intent.action.SEND_RECOVERY_DONE");
                }
            }
        }
        newIntent.putExtra("StatusCode", statusCode);
        sendBroadcast(newIntent);
    }

    /**
     * Builds a six-character code by rejection sampling: SecureRandom draws values below 0x7A and
     * only those inside the digit, upper-case or lower-case letter code ranges are appended.
     */
    private String generateRandomId() {
        final int min1 = 0x30;
        final int max1 = 0x39;
        final int min2 = 0x41;
        final int max2 = 0x5A;
        final int min3 = 0x61;
        final int max3 = 0x7A;
        int length = 6;
        StringBuilder output = new StringBuilder();
        SecureRandom rand = new SecureRandom();

        for (int i = 0; i < length;) {
            // The loop counter advances only on a kept value; for example a draw of 0x40 is thrown
            // away and drawn again, while 0x41 appends 'A'.
            int rnd = rand.nextInt(max3);

            if ((min1 <= rnd && rnd <= max1) || (min2 <= rnd && rnd <= max2)
                    || (min3 <= rnd && rnd <= max3)) {
                output.append((char) rnd);
                i++;
            }
        }
        return output.toString();
    }

    /**
     * Starts a background UNC download for a mail. Nothing happens without a non-empty
     * DownloadUncPath and a DownloadUncMailID of 0 or more.
     */
    void downloadUnc(Intent intent) {
        long downloadItemID = -1;
        if (intent != null) {
            long mailID = intent.getLongExtra(
                    "DownloadUncMailID", -1);
            long itemID = intent.getLongExtra(
                    "DownloadUncItemID", -1);
            String uncPath = intent
                            .getStringExtra("DownloadUncPath");
            String userName = intent
                            .getStringExtra("DownloadUncUserName");
            String password = intent
                            .getStringExtra("DownloadUncPassword");
            if (!TextUtils.isEmpty(uncPath) && mailID >= 0) {
                Uri uri = Uri.parse(uncPath);
                String displayName = uri.getLastPathSegment();
                // A negative item id creates a new download row named after the path's last
                // segment; an existing id is reused and its status updated, so a retry keeps its
                // row.
                if (itemID < 0) {
                    downloadItemID = UncManager.insertDownload(this,
                            mailID, uncPath, displayName);
                } else {
                    downloadItemID = itemID;
                    UncManager.updateDownloadStatus(this,
                            itemID, null, null, -1L, 1, -1);
                }
                // A negative row id from insertDownload means no row was created, so neither the
                // broadcast nor the download happens.
                if (downloadItemID >= 0) {
                    sendBroadcast(new Intent().setAction(
                            "com.dorrezo.hermes.intent.action.DOWN_UNC_STARTED"));
                    // The download thread runs at minimum priority and gets the user name and
                    // password from the intent through UncDownloadResultTask.
                    SearchJob2 downloader = new SearchJob2(
                            this, downloadItemID, uncPath, 99);
                    Thread t = new Thread(
                            new UncDownloadResultTask(this,
                                    downloader, userName, password,
                                    downloadItemID, uncPath));
                    t.setPriority(Thread.MIN_PRIORITY);
                    t.start();
                }
            }
        }
    }

    /**
     * Starts a background thread that sends the given message.
     *
     * @param context
     */
    public static void startBackgroundTask(final Context context,
            final long messageItemRowId) {
        // No handle to the thread or task is returned, so the caller cannot wait for the send
        // result.
        new Thread(new SendMailTask(context, messageItemRowId)).start();
    }

    /**
     * Updates the read flag of a set of messages and marks them for sync
     */
    public static void markItemsRead(final Context context,
            final long[] mailItemRowIds, final boolean isRead) {
        // A null or empty array changes nothing and sends no broadcast; otherwise every id goes
        // into one _id IN (...) selection, so all rows are changed by one update call.
        if (mailItemRowIds != null && mailItemRowIds.length > 0) {
            StringBuilder where = new StringBuilder();
            where.append("_id IN (");
            HermesUtils.appendPrimitiveLongs(where, mailItemRowIds);
            where.append(")");

            ContentValues cv = new ContentValues();
            // sync_dirty 1 marks the rows for sync; read becomes 2 for true and 0 for false.
            cv.put("sync_dirty", Integer.valueOf(1));
            cv
                    .put(
                            "read",
                            Integer.valueOf(isRead ? 2 : 0));
            context.getContentResolver().update(
                    Messages.messagesUri,
                    cv, where.toString(), null);

            final Intent i = new Intent();
            // The APPWIDGET_UPDATE broadcast follows the update so widgets can show the new state.
            i.setAction("com.dorrezo.hermes.intent.action.APPWIDGET_UPDATE");
            context.sendBroadcast(i);
        }
    }

    /**
     * Writes the same read values as markItemsRead but with sync_dirty 0, so this call does not
     * mark the rows for sync.
     */
    public static void markItemsUnread(final Context context,
            final long[] mailItemRowIds, final boolean isUnread) {
        if (mailItemRowIds != null && mailItemRowIds.length > 0) {
            StringBuilder where = new StringBuilder();
            where.append("_id IN (");
            HermesUtils.appendPrimitiveLongs(where, mailItemRowIds);
            where.append(")");

            ContentValues cv = new ContentValues();
            cv.put("sync_dirty", Integer.valueOf(0));
            cv
                    .put(
                            "read",
                            Integer.valueOf(isUnread ? 2 : 0));
            context.getContentResolver().update(
                    Messages.messagesUri,
                    cv, where.toString(), null);

            final Intent i = new Intent();
            i.setAction("com.dorrezo.hermes.intent.action.APPWIDGET_UPDATE");
            context.sendBroadcast(i);
        }
    }

    /**
     * Replaces the body column of each listed row with the given text and marks the rows dirty; a
     * null or empty array does nothing.
     */
    public static void updateItemBody(final Context context,
            final long[] mailItemRowIds, final String body) {
        if (mailItemRowIds != null && mailItemRowIds.length > 0) {
            StringBuilder where = new StringBuilder();
            where.append("_id IN (");
            HermesUtils.appendPrimitiveLongs(where, mailItemRowIds);
            where.append(")");

            ContentValues cv = new ContentValues();
            cv.put("sync_dirty", Integer.valueOf(1));
            cv.put("body", body);
            context.getContentResolver().update(
                    Messages.messagesUri,
                    cv, where.toString(), null);

            final Intent i = new Intent();
            i.setAction("com.dorrezo.hermes.intent.action.APPWIDGET_UPDATE");
            context.sendBroadcast(i);
        }
    }

    /**
     * Same as markItemsRead except that read is written as 1 for true instead of 2.
     */
    public static void setItemsReadState(final Context context,
            final long[] mailItemRowIds, final boolean readState) {
        if (mailItemRowIds != null && mailItemRowIds.length > 0) {
            StringBuilder where = new StringBuilder();
            where.append("_id IN (");
            HermesUtils.appendPrimitiveLongs(where, mailItemRowIds);
            where.append(")");

            ContentValues cv = new ContentValues();
            cv.put("sync_dirty", Integer.valueOf(1));
            cv
                    .put(
                            "read",
                            Integer.valueOf(readState ? 1 : 0));
            context.getContentResolver().update(
                    Messages.messagesUri,
                    cv, where.toString(), null);

            final Intent i = new Intent();
            i.setAction("com.dorrezo.hermes.intent.action.APPWIDGET_UPDATE");
            context.sendBroadcast(i);
        }
    }

    /**
     * Writes read as 1 or 0 like setItemsReadState, but with sync_dirty 0, so the rows are not
     * marked for sync by this call.
     */
    public static void setItemsUnreadState(final Context context,
            final long[] mailItemRowIds, final boolean unreadState) {
        if (mailItemRowIds != null && mailItemRowIds.length > 0) {
            StringBuilder where = new StringBuilder();
            where.append("_id IN (");
            HermesUtils.appendPrimitiveLongs(where, mailItemRowIds);
            where.append(")");

            ContentValues cv = new ContentValues();
            cv.put("sync_dirty", Integer.valueOf(0));
            cv
                    .put(
                            "read",
                            Integer.valueOf(unreadState ? 1 : 0));
            context.getContentResolver().update(
                    Messages.messagesUri,
                    cv, where.toString(), null);

            final Intent i = new Intent();
            i.setAction("com.dorrezo.hermes.intent.action.APPWIDGET_UPDATE");
            context.sendBroadcast(i);
        }
    }

    /**
     * Queues a move of the given items to the destination folder under kind 2; a null or empty
     * array queues nothing.
     */
    public static void syncItemsToFolder(Context context,
            long[] mailItemRowIds, long destinationFolderRowId) {
        if (mailItemRowIds == null || mailItemRowIds.length <= 0) {
            return;
        }
        SyncCommandProcessor.enqueueMoveItems(context,
                2, mailItemRowIds,
                destinationFolderRowId);
    }

    /**
     * Chooses how to fetch the full content of one mail from its stored state and the account's
     * protocol version, then queues the matching fetch command. Nothing is queued if the row is
     * missing, and a missing account is only logged.
     */
    public static void syncMailItem(Context context, long messageItemRowId,
            boolean sendRcpt, boolean sendSmime) {
        try {
            AccountProvider provider = AccountProvider
                    .getInstance(context);
            ContentValues item = MailContract.queryMessageValues(context
                    .getContentResolver(), new String[] {
                    "body_truncated", "body_type",
                    "native_body_type", "message_type",
                    "smime_flags" },
                    messageItemRowId);

            if (item != null) {
                ProtocolVersion protoVer = provider
                        .getProtocolVersion();
                boolean truncated = (item.getAsInteger(
                        "body_truncated").intValue() != 0);
                int bodyType = item.getAsInteger("body_type")
                        .intValue();
                boolean isSmime = HermesUtils.isFailedMessage(
                        item.getAsInteger("message_type")
                            .intValue(),
                        item.getAsInteger("smime_flags")
                            .intValue());

                // Before ITEM_OPERATIONS, when isSmime is false, the full MIME is fetched if
                // sendRcpt or always_get_email_with_html is set, enqueueFetchItems runs if the
                // body is truncated, and otherwise nothing is queued.
                if (protoVer
                        .compareTo(ProtocolVersion.ITEM_OPERATIONS) < 0) {
                    if (!isSmime) {
                        boolean attachFull = provider
                                .getBooleanValue("always_get_email_with_html");
                        if (sendRcpt || attachFull) {
                            SyncCommandProcessor.enqueueFetchMime(
                                    context,
                                    2,
                                    new long[] { messageItemRowId },
                                    sendSmime);
                        } else if (truncated) {
                            SyncCommandProcessor.enqueueFetchItems(
                                    context,
                                    2,
                                    new long[] { messageItemRowId },
                                    sendSmime);
                        }
                    } else {
                        SyncCommandProcessor
                                .enqueueFetchSmime(
                                        context,
                                        2,
                                        new long[] { messageItemRowId },
                                        sendSmime);
                    }
                } else {
                    // Perform ItemOperations
                    if (!isSmime) {
                        // In this branch the protocol version is at least ITEM_OPERATIONS, so
                        // inline fetch is chosen only for an untruncated body whose body_type is
                        // not 1: body_type 2 untruncated goes inline, body_type 1 or any truncated
                        // body goes to enqueueFetchItems.
                        if (!truncated
                                && (bodyType != 1 || protoVer
                                        .compareTo(ProtocolVersion.ITEM_OPERATIONS) < 0)) {
                            SyncCommandProcessor.enqueueFetchInline(
                                            context,
                                            2,
                                            new long[] { messageItemRowId },
                                            sendSmime);
                        } else {
                            SyncCommandProcessor
                                    .enqueueFetchItems(
                                            context,
                                            2,
                                            new long[] { messageItemRowId },
                                            sendSmime);
                        }
                    } else {
                        SyncCommandProcessor
                                .enqueueFetchSmime(
                                        context,
                                        2,
                                        new long[] { messageItemRowId },
                                        sendSmime);
                    }
                }
            }
        } catch (AccountNotFoundException e) {
            EventLog.logError(context, LOG_TAG, e
                    .toString());
        }
    }

    /**
     * Removes queued commands 100, 701, 900 and 800 for this item that still have sync_mark 0;
     * returns true when at least one row was deleted.
     */
    public static boolean deleteSyncCommands(Context context,
            long messageItemRowId) {
        ContentResolver contentResolver = context
                .getContentResolver();
        Uri itemUri = ProviderUtils
                .getItemUri(2);
        String where = "command IN (100, 701, 900, 800) AND item_rowid="
                + messageItemRowId + " AND sync_mark=0";
        return (contentResolver.delete(itemUri, where, null) > 0);
    }

    /**
     * Boxed variant that only sets sync_dirty; it uses appendLongs for Long[] and sends no widget
     * broadcast.
     */
    public static void markItemsDirty(final Context context, Long[] mailItemRowIds) {
        if (mailItemRowIds != null && mailItemRowIds.length > 0) {
            StringBuilder where = new StringBuilder();
            where.append("_id IN (");
            HermesUtils.appendLongs(where, mailItemRowIds);
            where.append(")");

            ContentValues cv = new ContentValues();
            cv.put("sync_dirty", Integer.valueOf(1));
            context.getContentResolver().update(
                    Messages.messagesUri,
                    cv, where.toString(), null);
        }
    }

    /**
     * @param context
     * @return -100 : external storage is not mounted. -104 : storage size is
     *         not sufficient.
     */
    static int downloadAttachments(Context context, long messageItemRowId) {
        // Starts at -104 so that a lack of space returns it unchanged.
        int statusCode = -104;
        ContentResolver cr = context.getContentResolver();
        if (HermesUtils.isExternalStorageMounted()) {
            long attsize = AttachmentContract.getPendingInlineSize(cr,
                    messageItemRowId);
            // A 1 MiB margin is added to the pending inline size: with 3,000,000 bytes pending,
            // 4,048,576 must be below the available bytes before any download starts.
            attsize += 1048576L;
            if (attsize < StorageInfo
                    .getAvailableBytes()) {
                statusCode = 1;
                long[] attachmentRowIds = AttachmentContract
                        .getPendingInlineIds(cr, messageItemRowId);
                // No pending inline attachments counts as success, 1.
                if (attachmentRowIds == null || attachmentRowIds.length <= 0) {
                    return statusCode;
                }
                // Downloads run one by one on the caller's thread; the first status other than 1
                // is returned and later attachments are not tried.
                for (long rowId : attachmentRowIds) {
                    MimeTypes downloader =
                            new MimeTypes(
                                    context, rowId);
                    statusCode = downloader.execute();
                    if (statusCode != 1) {
                        return statusCode;
                    }
                }
            }
        } else {
            statusCode = -100;
        }
        return statusCode;
    }

    public static MimeTypes startAttachmentDownload(Context context,
            long attachmentRowId) {
        // The download runs on a minimum-priority thread, and the returned task is the same object
        // that thread runs.
        MimeTypes downloadTask = new MimeTypes(
                context, attachmentRowId);
        Thread t = new Thread(new AttachmentFetchTask(
                attachmentRowId, context, downloadTask));
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
        return downloadTask;
    }

    /**
     * @param context
     * @param prefix
     * @return
     */
    public static ContactSearchTask startSearch(Context context,
            String prefix, int maxGal) {
        // Runs a ContactSearchTask for the prefix on a new thread and returns it at once; maxGal
        // goes to GalSearchTask, not to the search task.
        ContactSearchTask searchTask =
                new ContactSearchTask(context, prefix,
                        false, 10240,
                        1);
        Thread t = new Thread(new GalSearchTask(
                maxGal, context, searchTask));
        t.start();
        return searchTask;
    }

    /**
     * @param context
     * @param startDate
     */
    public static void startFolderFetch(Context context, String startDate, Handler uiHandler) {
        // Runs a ProvisionJob for startDate on a new thread; ResultNotifier gets the job and
        // uiHandler, and nothing is returned to the caller.
        final ProvisionJob getter = new ProvisionJob(
                context, startDate, false);
        Thread t = new Thread(new ResultNotifier(getter, uiHandler));
        t.start();
    }

    /**
     * Searches folders in a mail account
     *
     * @param context
     * @param intent Holds the search parameters
     * @return Holds the results of the search and status
     */
    public static SearchJob startSearchWithIntent(Context context, Intent intent) {
        ContentResolver cr = context.getContentResolver();

        // Extras default to no date limits (-1), start index 0, end index 99 and SearchNewText
        // true; the folder row ids become server folder ids through FolderHelper before the job is
        // built.
        long[] folderRowIds = intent.getLongArrayExtra("FolderRowIds");
        SearchJob getter = new SearchJob(context,
                FolderHelper.getFolderIdsForMessages(cr,
                        folderRowIds),
                intent.getStringExtra("SearchQuery"),
                intent.getLongExtra("SearchStartDate", -1),
                intent.getLongExtra("SearchEndDate", -1),
                intent.getBooleanExtra("SearchSubfolders", false),
                intent.getIntExtra("SearchStartIndex", 0),
                intent.getIntExtra("SearchEndIndex", 99),
                intent.getBooleanExtra("SearchNewText", true));

        // The search runs on its own thread; the returned SearchJob is the same object that thread
        // executes.
        Thread threadSearch = new Thread(new MailboxSearchTask(context, getter));
        threadSearch.start();
        return getter;
    }

    /**
     * @param context
     * @param folders
     * @return
     */
    public static ResolveRecipientJob startFolderUpdate(Context context,
            ArrayList folders) {
        // Delegates with null start and end dates.
        ResolveRecipientJob ResolveRecipientJob = startFolderUpdateWith(
                context, folders, null, null);
        return ResolveRecipientJob;
    }

    /**
     * @param context
     * @param folders
     * @param startDate
     * @param endDate
     * @return
     */
    private static ResolveRecipientJob startFolderUpdateWith(Context context,
            ArrayList folders, final String startDate, final String endDate) {
        // The job runs on a new thread wrapped by ResolveRecipientsBroadcaster, and the same job
        // object is returned at once.
        final ResolveRecipientJob jobGetter = new ResolveRecipientJob(
                context, folders, startDate, endDate);
        new Thread(new ResolveRecipientsBroadcaster(context, jobGetter))
                .start();
        return jobGetter;
    }

    /**
     * @param context
     * @param folders
     * @param itemRowId
     * @return
     */
    public static SettingsFetchTask startContactsLookup(Context context,
            String[] folders, String[] itemRowId) {
        // SettingsFetchTask gets the folders, the item row id strings and 0, and runs on a thread
        // wrapped by ValidateCertBroadcaster.
        final SettingsFetchTask jobGetter =
                new SettingsFetchTask(context, folders,
                        itemRowId,
                        0);
        // Run in the background
        new Thread(
                new ValidateCertBroadcaster(context, jobGetter)).start();
        return jobGetter;
    }

    /**
     * Gets the Out of Office settings
     *
     * @param context
     * @return
     */
    public static OofSettingsJob startDeviceSettings(Context context) {
        // Requests the settings with a plain-text body type; the job runs on a new thread under
        // GetOofBroadcaster and is returned at once.
        final OofSettingsJob jobGetter =
                new OofSettingsJob(context,
                        BodyType.TEXT);

        // Run in the background
        new Thread(new GetOofBroadcaster(context, jobGetter)).start();
        return jobGetter;
    }

    /**
     * Sets the Out of Office settings
     *
     * @param context
     * @return
     */
    public static SettingsOofRequest startOutOfOffice(Context context,
            Intent intent) {
        // Defaults: OofState 0, every Enabled flag false and every text null. The last key is
        // spelled ExternalUnKnownBodyType, with a capital K, so senders must use that exact
        // spelling.
        final SettingsOofRequest job = new SettingsOofRequest(
                context,
                intent.getIntExtra("OofState", 0),
                intent.getStringExtra("StartTime"),
                intent.getStringExtra("EndTime"),
                intent.getBooleanExtra("InternalEnabled", false),
                intent.getStringExtra("InternalReplyMessage"),
                intent.getStringExtra("InternalBodyType"),
                intent.getBooleanExtra("ExternalKnownEnabled", false),
                intent.getStringExtra("ExternalKnownReplyMessage"),
                intent.getStringExtra("ExternalKnownBodyType"),
                intent.getBooleanExtra("ExternalUnknownEnabled", false),
                intent.getStringExtra("ExternalUnknownReplyMessage"),
				intent.getStringExtra("ExternalUnKnownBodyType"));

        // Run in the background
        new Thread(new SetOofBroadcaster(context, job))
                .start();
        return job;
    }

    /**
     * Sends one meeting response and reports it through broadcasts: STARTED with status 1 first,
     * then DONE or FAILED with the real status on the same intent.
     */
    void sendMeetingResponses(Intent intent, int startId) {
        long mailRowId = intent.getLongExtra(
                "ItemRowId",
                -1L);
        boolean accept = intent.getBooleanExtra(
                "MeetingResponseAccept", false);
        boolean tentatively = intent
                .getBooleanExtra(
                        "MeetingResponseTentatively",
                        false);
        // When true, the default, a successful response also sends a mail, provided
        // MailContract.canSendMeetingResponseMail allows it for this row.
        boolean defaultToSendMail = intent.getBooleanExtra(
                "MeetingResponseNoMail", true);
        Intent statusIntent = new Intent(
                "com.dorrezo.hermes.intent.action.MEETING_RESPONSES_STARTED");
        statusIntent.putExtra("ItemRowId",
                mailRowId);
        sendBroadcast(statusIntent.putExtra(
                "StatusCode",
                1));

        int statusCode = sendMeetingResponse(this,
                mailRowId, accept, tentatively);
        // The same statusIntent is reused, so this putExtra overwrites the StatusCode 1 sent with
        // STARTED.
        statusIntent.putExtra("StatusCode",
                statusCode);
        if (statusCode == 1
                && defaultToSendMail) {
            // Send Mail
            if (MailContract.canSendMeetingResponseMail(this, mailRowId)) {
                // SendingType 3 is the value sendMessageWithAttachments routes to sendMessage; the
                // caller's intent itself is changed and reused as the mail source.
                intent.putExtra(
                        "SendingType",
                        3);
                sendMailFromIntent(intent, startId);
            }
        }
        if (statusCode == 1) {
            sendBroadcast(statusIntent
                    .setAction("com.dorrezo.hermes.intent.action.MEETING_RESPONSES_DONE"));
        } else {
            sendBroadcast(statusIntent
                    .setAction("com.dorrezo.hermes.intent.action.MEETING_RESPONSES_FAILED"));
        }
    }

    /**
     * Wipes and rebuilds local data: ping stops, the database is flushed, the notifications are
     * cancelled and the last sync time is cleared, then syncFolders queues every enabled kind.
     * Returns false only when the account is missing.
     */
    public boolean performFullSync(Context context, String askedBy) {
        final String message =
                "FullSync - started by ";
        EventLog.logInfo(context, LOG_TAG,
                message + askedBy);
        try {
            isPingActive("wipeData");
            AccountProvider provider = AccountProvider
                    .getInstance(context);
            provider.flushDatabase(true);
            NotificationManager mNotificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            // Id 3 is the one notifySyncFailed posts.
            mNotificationManager.cancel(1);
            mNotificationManager.cancel(3);
            mNotificationManager.cancel(101);
            mNotificationManager.cancel(201);

            // Clear what we know about when Sync was last run
            SyncEngineService.lastSyncTime = 0;

            // The intent carries no FolderKind, so syncFolders takes its all-kinds path, and
            // RunImmediately true is passed on to every queued kind.
            final Intent i = new Intent(
                    "com.dorrezo.hermes.intent.action.SYNC_ITEMS");
            i.putExtra("RunImmediately",
                    true);
            syncFolders(i, 0);
        } catch (AccountNotFoundException exception) {
            EventLog.logError(context, LOG_TAG,
                    exception.toString());
            return false;
        }
        EventLog.logInfo(context, LOG_TAG,
                "FullSync completed");
        return true;
    }

    /**
     * Broadcasts RESYNC_STARTED with status 1, then RESYNC_DONE or RESYNC_FAILED on the same
     * intent; the intent's text, or "null intent", is logged as the requester.
     */
    void resync(Intent intent, int startId) {
        Intent statusIntent = new Intent(
                "com.dorrezo.hermes.intent.action.RESYNC_STARTED");
        sendBroadcast(statusIntent.putExtra(
                "StatusCode",
                1));
        if (performFullSync(this, (intent != null ?
                intent.toString() : "null intent"))) {
            sendBroadcast(statusIntent
                    .setAction("com.dorrezo.hermes.intent.action.RESYNC_DONE"));
        } else {
            sendBroadcast(statusIntent
                    .setAction("com.dorrezo.hermes.intent.action.RESYNC_FAILED"));
        }
    }

    /**
     * Static full resync on the caller's thread: the database is closed and
     * FolderSyncRunner.resetAndSync(true, false) runs. Returns its status, or -1 when the account
     * is missing.
     */
    public static int fullSyncByReason(Context context, String reason) {
        int status = -1;
        EventLog.logInfo(context, LOG_TAG,
                "FullSync - started by " + reason);
        try {
            AccountProvider provider = AccountProvider
                    .getInstance(context);
            provider.closeDatabase(true);
            status = FolderSyncRunner.resetAndSync(context,
                    true, false);
        } catch (AccountNotFoundException exception) {
            EventLog.logError(context, LOG_TAG, exception.toString());
        }

        EventLog.logInfo(context, LOG_TAG, "FullSync completed - statusCode:" + status);
        return status;
    }

    void onPingIntervalExpired(PingRequest pingRequest,
            PingResponse response) {
        // The ping interval is increased before push resumes, so the next ping uses the larger
        // interval.
        SyncEngineService.increasePingInterval(this);
        resumePingIfAllowed("onPingIntervalExpired");
    }

    void onPingFolders(PingRequest pingRequest,
            PingResponse response) {
        // Collects the folder ids named in the ping response; the set drops duplicates. Found
        // folders get a folder sync queued, while none found stops the sync engine.
        HashSet<String> serverIds = new HashSet<String>();
        FolderElementList folderList = response.getDeviceInfo();
        // The getCount check skips the element loop for an empty list.
        if (folderList != null && folderList.getCount() > 0) {
            while (folderList.hasMoreElements()) {
                serverIds.add(folderList.nextElement()
                        .getText());
            }
        }
        if (serverIds.size() > 0) {
            SyncCommandProcessor.enqueueFolderSync(this, serverIds
                    .toArray(new String[0]));
        } else {
            EventLog.logError(this, LOG_TAG,
                    "No Ping folder found!");
            SyncEngineService.stopSyncEngine(this);
        }
    }

    void onPingEmpty(PingRequest pingRequest,
            PingResponse response) {
        // Intentionally left blank
    }

    void onPingSyntaxError(PingRequest pingRequest,
            PingResponse response) {
        // Assert.fail throws junit's AssertionFailedError, an Error, out of this callback.
        Assert.fail("Syntax error in Ping command request found...");
    }

    void onPingIntervalChanged(PingRequest pingRequest,
            PingResponse response) {
        // The policy text must be an integer; anything else throws NumberFormatException.
        int interval = Integer.parseInt(response
                .getPolicyInfo().getText());

        // If the current interval is larger, the new value goes in the first slot of
        // setIntervalLimits, else in the second, with -1 in the other: current 900 and server 480
        // gives setIntervalLimits(480, -1).
        if (SyncEngineService.getPingInterval(this) > interval) {
            SyncEngineService.setIntervalLimits(interval, -1);
        } else {
            SyncEngineService.setIntervalLimits(-1, interval);
        }
        // The interval is stored after the limits, and push then resumes with it.
        SyncEngineService.setPingInterval(this, interval);

        resumePingIfAllowed("onPingIntervalOutOfRange");
    }

    void onPingTooManyFolders(PingRequest pingRequest,
            PingResponse response) {
        EventLog.logError(this, LOG_TAG,
                "Too many Ping folders are requested.");
        SyncEngineService.stopSyncEngine(this);
    }

    /**
     * Reruns the folder hierarchy sync inline when the ping asks for it, with STARTED, DONE or
     * FAILED broadcasts; push resumes only on status 1, and any other status stops the sync
     * engine.
     */
    void onPingFolderSync(PingRequest pingRequest,
            PingResponse response) {
        Intent intent = new Intent(
                "com.dorrezo.hermes.intent.action.SYNC_FOLDERS_STARTED");

        sendBroadcast(intent.putExtra(
                "StatusCode",
                1));

        int statusCode = syncFolderByCommand(
                this);
        intent.putExtra("StatusCode",
                statusCode);
        if (statusCode == 1) {
            sendBroadcast(intent
                    .setAction("com.dorrezo.hermes.intent.action.SYNC_FOLDERS_DONE"));
            resumePingIfAllowed("onPingFolderSyncRequired");
        } else {
            sendBroadcast(intent
                    .setAction("com.dorrezo.hermes.intent.action.SYNC_FOLDERS_FAILED"));
            EventLog.logError(this, LOG_TAG,
                    "FolderSync failed... status: " + statusCode);
            SyncEngineService.stopSyncEngine(this);
        }
    }

    void onPingError(PingRequest pingRequest,
            PingResponse response) {
        // An error outcome does not stop push; the next ping is requested through
        // resumePingIfAllowed.
        resumePingIfAllowed("onPingErrorOccurred");
    }

    final void onPingStopped(PingRequest pingRequest,
            PingResponse response) {
        SyncEngineService.stopSyncEngine(this);
    }

    /**
     * Check the device license key.
     *
     * @param context
     * @return the executed request
     */
    public static LicenseKeyRequest checkDeviceActivation(Context context) {
        // Runs synchronously on the caller's thread; any exception is logged and the request
        // object is still returned so the caller can inspect it.
        LicenseKeyRequest job = new LicenseKeyRequest(context);
        try {
            int statusCode = job.execute();
            EventLog.logInfo(context, LOG_TAG, "statusCode:"
                    + statusCode);
        } catch (Exception e) {
            EventLog.logError(context, LOG_TAG,
                    "DeviceActivationError:" + e.toString());
        }
        return job;
    }

    /**
     * Verifies the Account
     *
     * @param context
     * @param accountAttr
     * @return Status of the operation
     */
    static int verifyAccount(Context context, Properties accountAttr) {
        // Runs AccountVerifier.setup synchronously between a STARTED broadcast with status 1 and a
        // DONE or FAILED one; the status is also returned.
        EventLog.logInfo(context, LOG_TAG,
                "verifyAccount invoked...");
        Intent intent = new Intent(
                "com.dorrezo.hermes.intent.action.VERIFY_ACCOUNT_STARTED");
        context.sendBroadcast(intent.putExtra(
                "StatusCode",
                1));
        AccountVerifier task = new AccountVerifier(
                context, accountAttr);
        int statusCode = task.setup();
        intent.putExtra("StatusCode", statusCode);
        if (statusCode == 1) {
            context.sendBroadcast(intent
                    .setAction("com.dorrezo.hermes.intent.action.VERIFY_ACCOUNT_DONE"));
        } else {
            context.sendBroadcast(intent
                    .setAction("com.dorrezo.hermes.intent.action.VERIFY_ACCOUNT_FAILED"));
        }
        return statusCode;
    }

    /**
     * static synchronized shares the class lock with syncFolderByCommand, so the two never run at
     * once on different threads. Stores the account, provisions and runs a reset folder sync; any
     * failure removes the stored account again and only full success restarts the engine. A null
     * argument returns 0 with nothing done.
     */
    static synchronized int createAccount(Context context, Properties accountAttr) {
        EventLog.logInfo(context, LOG_TAG,
                "createAccount invoked...");
        int statusCode = 0;
        if (context != null && accountAttr != null) {
            SyncEngineService.stopSyncEngine(context);
            PasswordPreferences prefs = PasswordPreferences
                    .getInstance(context);
            // Clears the temporary policy before provisioning; a -17 status later copies it to the
            // provider through syncTempPolicy.
            prefs.resetTempPolicy();
            try {
                String accountEmail = accountAttr
                        .getProperty("email_address");
                String accountUserName = accountAttr
                        .getProperty("user_id");
                String accountPassword = accountAttr
                        .getProperty("password");
                String serverUrl = accountAttr
                        .getProperty("host");
                String domain = accountAttr
                        .getProperty("domain");
                String protocolVersion = accountAttr
                        .getProperty("protocol_version");
                String serverAsVersion = accountAttr
                        .getProperty("server_as_version");
                String userDeviceType = accountAttr
                        .getProperty("user_device_type");
                // Each flag is true when its key is present at all, whatever its value; the
                // settings key is spelled server_use_setings.
                boolean trusted = accountAttr
                        .getProperty("use_ssl") != null;
                boolean clientCert = accountAttr
                        .getProperty("use_client_cert") != null;
                boolean syncSdcard = accountAttr
                        .getProperty("use_sdcard") != null;
                boolean bPolicy = accountAttr
                        .getProperty("server_use_provision") != null;
                boolean bSettings = accountAttr
                        .getProperty("server_use_setings") != null;
                AccountWriter.insertAccount(context,
                        accountEmail, accountUserName,
                        accountPassword,
                        serverUrl, domain, trusted, syncSdcard,
                        protocolVersion, serverAsVersion, true, clientCert,
                        userDeviceType);
                AccountProvider provider = AccountProvider
                        .getInstance(context);
                // The account database is closed after the insert, before provisioning runs.
                provider.closeDatabase(true);
                statusCode = provisionDevice(context, protocolVersion, bPolicy,
                        bSettings);
                if (statusCode == 1) {
                    Intent intent = new Intent(
                            "com.dorrezo.hermes.intent.action.SYNC_FOLDERS_STARTED");
                    context.sendBroadcast(intent.putExtra(
                            "StatusCode",
                            1));
                    // resetAndSync(context, false, true) resets and reruns the folder sync with
                    // the opposite flags from fullSyncByReason, which passes true, false.
                    statusCode = FolderSyncRunner
                            .resetAndSync(context, false, true);
                    intent.putExtra("StatusCode",
                            statusCode);
                    if (statusCode == 1) {
                        context
                                .sendBroadcast(intent
                                        .setAction("com.dorrezo.hermes.intent.action.SYNC_FOLDERS_DONE"));
                    } else {
                        context
                                .sendBroadcast(intent
                                        .setAction("com.dorrezo.hermes.intent.action.SYNC_FOLDERS_FAILED"));
                        // -17 copies the temporary policy to the provider before the account is
                        // removed.
                        if (statusCode == -17) {
                            prefs.syncTempPolicy(provider);
                        }
                        try {
                            // The account is removed by its stored account_uuid; an
                            // IllegalStateException here is caught so the failing status is still
                            // returned.
                            AccountWriter.removeAccount(context,
                                    provider
                                            .getStringValue("account_uuid"));
                        } catch (IllegalStateException e) {
                            // Nothing to do
                        }
                    }
                } else {

                    if (statusCode == -17) {
                        prefs.syncTempPolicy(provider);
                    }
                    try {
                        AccountWriter.removeAccount(context, provider
                                .getStringValue("account_uuid"));
                    } catch (IllegalStateException e) {
                        // Nothing to do
                    }
                }
            } catch (AccountNotFoundException exception) {
                EventLog.logError(context, LOG_TAG, exception
                        .toString());
                // A missing account maps to -102, which also skips the engine restart below.
                statusCode = -102;
            }
            // Only success enables the receiver and restarts the sync engine; any failure leaves
            // the engine stopped from the start of this method.
            if (statusCode == 1) {
                HermesUtils
                        .enableReceiver(context);
                // Start up Sync Engine...
                SyncEngineService
                        .startSyncEngine(context);
            }
        }
        return statusCode;
    }

    /**
     * Contacts the server to provision the device
     *
     * @param context
     * @param bPolicy
     * @param bSettings
     */
    private static int provisionDevice(Context context, String protocolVersion, final boolean bPolicy,
            final boolean bSettings) {
        final String TAG = LOG_TAG;
        EventLog.logInfo(context, TAG,
                "provision invoked... ( " + bPolicy + " )");
        // Starts at 1 so skipping provisioning counts as success.
        int statusCode = 1;
        if (bPolicy) {
            Provisioner task = new Provisioner(context);
            task.setForceRefresh();
            statusCode = task.provision();
            // 451 gets one retry with a fresh forced-refresh Provisioner; 500 runs upgradeIfNeeded
            // and returns 1 at once, without the bSettings step.
            if (statusCode == 1) {
                // Do nothing
            } else if (statusCode == 451) {
                task = new Provisioner(context);
                task.setForceRefresh();
                statusCode = task.provision();
            } else if (statusCode == 500) {
                upgradeIfNeeded(context, protocolVersion);
                return 1;
            }
            // Any status other than 1, including a retry that failed again, is logged and
            // returned.
            if (statusCode != 1) {
                EventLog.logInfo(context, TAG,
                        "provision failed...[statusCode="
                                + statusCode + "]");
                return statusCode;
            }
        }

        if (bSettings) {
            upgradeIfNeeded(context, protocolVersion);
        }
        return statusCode;
    }

    private static void upgradeIfNeeded(Context context, String protocolVersion) {
        final String TAG = LOG_TAG;
        try {
            // Runs SettingsProvisioner only when the given protocol version is at least
            // ITEM_OPERATIONS; an AuthException is logged and not passed on.
            ProtocolVersion serverVersion = ProtocolVersion
                    .parse(protocolVersion);
            if (serverVersion.compareTo(ProtocolVersion.ITEM_OPERATIONS) >= 0) {
                new SettingsProvisioner(context).provision();
            }
        } catch (AuthException exception) {
            EventLog.logError(context, TAG, exception.toString());
        }
    }

    /**
     * Updates the stored account and restarts the sync engine
     *
     * @param context
     * @param accountAttr
     * @return Status of the operation
     */
    static int modifyAccount(Context context, Properties accountAttr) {
        // Unlike createAccount there is no provisioning or folder sync: the engine is stopped, the
        // account row updated from the properties and the engine restarted, and 1 is returned
        // whenever this completes.
        EventLog.logInfo(context, LOG_TAG,
                "modifyAccount invoked...");
        SyncEngineService.stopSyncEngine(context);

        String accountUUID = accountAttr
                .getProperty("account_uuid");
        String accountEmail = accountAttr
                .getProperty("email_address");
        String accountUserName = accountAttr
                .getProperty("user_id");
        String accountPassword = accountAttr
                .getProperty("password");
        String serverUrl = accountAttr
                .getProperty("host");
        String domain = accountAttr
                .getProperty("domain");
        String protocolVersion = accountAttr
                .getProperty("protocol_version");
        String serverAsVersion = accountAttr
                .getProperty("server_as_version");
        String userDeviceType = accountAttr
                .getProperty("user_device_type");
        // As in createAccount, each flag is true when its key is present at all.
        boolean trusted = accountAttr
                .getProperty("use_ssl") != null;
        boolean clientCert = accountAttr
                .getProperty("use_client_cert") != null;
        boolean syncSdcard = accountAttr
                .getProperty("use_sdcard") != null;

        AccountWriter.updateAccount(context,
                accountEmail, accountUserName,
                accountPassword,
                serverUrl, domain, trusted, syncSdcard,
                protocolVersion, serverAsVersion, accountUUID, clientCert,
                userDeviceType);

        SyncEngineService.startSyncEngine(context);
        return 1;
    }

    boolean isPingActive(String reason) {
        // Flags the ping to stop, then returns what cancelPing reports for this service.
        PingScheduler.requestStop();
        return PingScheduler.cancelPing(SyncControllerService.this);
    }

    void resumePingIfAllowed(String reason) {
        // Flags the running ping to stop, then asks SyncEngineService to resume push only when the
        // schedule status is 1 and no ping is still active.
        PingScheduler.requestStop();
        if (SyncEngineService.getScheduleStatus(this) == 1
                && !PingScheduler.isPingActive()) {
            SyncEngineService.sendServiceAction(this,
                    "com.dorrezo.hermes.intent.action.RESUME_DIRECT_PUSH");
        }
    }

    /**
     * Synchronizes the folders, commonly known as Mailboxes
     */
    private static synchronized int syncFolderByCommand(final Context context) {
        // Folder hierarchy sync with one round of recovery: 6 and 11 retry once and fall back to
        // resetAndSync(true, false) if the retry does not return 1, 8 retries once, 9 goes
        // straight to the reset, and 10 fails an assertion. For example 6 followed by another 6
        // ends with the reset's status.
        FolderSyncRunner task = new FolderSyncRunner(context);
        int statusCode = task.sync();
        switch (statusCode) {
            case 6:
                statusCode = task.sync();
                if (statusCode != 1) {
                    statusCode = FolderSyncRunner
                            .resetAndSync(context, true, false);
                }
                break;

            case 11:
                statusCode = task.sync();
                if (statusCode != 1) {
                    statusCode = FolderSyncRunner
                            .resetAndSync(context, true, false);
                }
                break;

            case 8:
                statusCode = task.sync();
                break;

            case 9:
                statusCode = FolderSyncRunner.resetAndSync(context,
                        true, false);
                break;
            case 10:
                // Assert.fail throws AssertionFailedError, so no status is returned on this path.
                Assert.fail("FolderSync command request that contains a semantic or syntactic error was sent...");
                break;

            default:
                break;
        }
        return statusCode;
    }

    /**
     * Synchronizes a single folder
     *
     * @param folderKind kind of folder
     * @param serverId folder id
     * @return Status of the operation
     */
    int handleFolderSync(int folderKind, String serverId) {
        // Syncs one folder only when it exists locally with a syncable folder_type, returning 0
        // otherwise. -101 stops the engine; -11, 3 and 4 reinitialize the folder; 5 retries, then
        // reinitializes; 11 reprovisions and 12 reruns the hierarchy sync before one retry, giving
        // -7 or -9 if that step fails; 13, 14 and 16 retry once.
        FolderSync task = new FolderSync(this, folderKind,
                serverId);
        try {
            ContentValues indexFolder = FolderSyncStore
                    .queryValues(getContentResolver(),
                            folderKind, new String[] {
                                    "folder_type",
                                    "display_name" },
                            "folder_id=?",
                            new String[] { serverId });
            // Do not update folders that do not exist within the local
            // database
            if (indexFolder == null) {
                return 0;
            }

            int folderType = indexFolder.getAsInteger(
                    "folder_type")
                    .intValue();
            if (!FolderHelper.isSyncableFolderType(folderType)) {
                return 0;
            }
            int statusCode = task.sync();
            switch (statusCode) {
                case -101:
                    SyncEngineService.stopSyncEngine(this);
                    return statusCode;
                case -11:
                    return resyncFolder(folderKind,
                            serverId);
                case 3:
                    return resyncFolder(folderKind,
                            serverId);
                case 4:
                    return resyncFolder(folderKind,
                            serverId);
                case 5:
                    statusCode = task.sync();
                    if (statusCode != 1) {
                        statusCode = resyncFolder(folderKind,
                                serverId);
                    }
                    return statusCode;
                case 11:
                    if (new Provisioner(this).provision() == 1) {
                        return task.sync();
                    }
                    return -7;
                case 12:
                    if (syncFolderByCommand(this) == 1) {
                        return task.sync();
                    }
                    return -9;
                case 13:
                    return task.sync();
                case 14:
                    return task.sync();
                case 16:
                    return task.sync();
                default:
                    return statusCode;
            }
        } catch (IllegalStateException exception) {
            // An IllegalStateException from the lookup or the sync is logged and reported as 0.
            EventLog.logError(this, LOG_TAG,
                    exception.toString());
        }
        return 0;
    }

    /**
     * Initializes the folder and, if that succeeds, synchronizes it again
     *
     * @param folderKind kind of folder
     * @param serverId folder id
     * @return Status of the operation
     */
    private int resyncFolder(int folderKind, String serverId) {
        // initializeFolder resets the folder; only when it returns 1 does a fresh FolderSync run,
        // whose status then replaces it.
        int statusCode = FolderSync.initializeFolder(this,
                folderKind, serverId);
        if (statusCode == 1) {
            FolderSync task = new FolderSync(this,
                    folderKind, serverId);
            statusCode = task.sync();
        }
        return statusCode;
    }

    /**
     * Queues item synchronization for the folders of the given kind
     */
    private boolean syncItems(int folderKind, long[] folderRowIds, boolean runImmediately) {
        // With no row ids given, every folder row of the kind is looked up; the queue call runs
        // either way and the result is always true.
        if (folderRowIds == null) {
            ContentResolver cr = getContentResolver();
            folderRowIds = FolderHelper.getFolderRowIds(cr, folderKind, false);
        }
        SyncCommandProcessor.enqueueItems(this, folderKind,
                folderRowIds, runImmediately);
        return true;
    }

    /**
     * Synchronizes the items of the given folders
     *
     * @param folderKind kind of folder
     * @param folderRowIds row ids of the folders
     * @param folderId folder id
     * @return Status of the operation
     */
    int syncFolderItems(int folderKind, long[] folderRowIds, String folderId) {
        // Same recovery ladder as handleFolderSync, except that 3 and 4 re-run the same task after
        // a successful reinitialize and -11 is returned as it came. 5 retries first and
        // reinitializes only if the retry does not return 1, followed by a third run when that
        // reinitialize returns 1.
        ContactSyncTask task = new ContactSyncTask(
                this, folderKind, folderRowIds, folderId);
        int statusCode = task.execute();
        switch (statusCode) {
            case 3:
                statusCode = resyncFolder(folderKind, folderId);
                if (statusCode == 1) {
                    statusCode = task.execute();
                }
                break;
            case 4:
                statusCode = resyncFolder(folderKind, folderId);
                if (statusCode == 1) {
                    statusCode = task.execute();
                }
                break;
            case 5:
                statusCode = task.execute();
                if (statusCode != 1) {
                    statusCode = resyncFolder(folderKind, folderId);
                    if (statusCode == 1) {
                        statusCode = task.execute();
                    }
                }
                break;
            case 11:
                if (new Provisioner(this).provision() == 1) {
                    statusCode = task.execute();
                    break;
                }
                statusCode = -7;
                break;
            case 12:
                if (syncFolderByCommand(this) == 1) {
                    statusCode = task.execute();
                    break;
                }
                statusCode = -9;
                break;
            case 13:
                statusCode = task.execute();
                break;
            case 14:
                statusCode = task.execute();
                break;
            case 16:
                statusCode = task.execute();
                break;
            default:
                break;
        }
        return statusCode;
    }

    /**
     * Synchronizes the given items of a folder
     *
     * @param folderKind kind of folder
     * @param serverId folder id
     * @return Status of the operation
     */
    int syncFolderWithItems(int folderKind, String serverId, String[] messageItemIds) {
        // Same ladder as syncFolderItems, applied to a FolderItemLoader for the listed item ids.
        FolderItemLoader task = new FolderItemLoader(this,
                folderKind, serverId, messageItemIds);
        int statusCode = task.execute();
        switch (statusCode) {
            case 3:
                statusCode = resyncFolder(folderKind, serverId);
                if (statusCode == 1) {
                    statusCode = task.execute();
                }
                break;
            case 4:
                statusCode = resyncFolder(folderKind, serverId);
                if (statusCode == 1) {
                    statusCode = task.execute();
                }
                break;
            case 5:
                statusCode = task.execute();
                if (statusCode != 1) {
                    statusCode = resyncFolder(folderKind, serverId);
                    if (statusCode == 1) {
                        statusCode = task.execute();
                    }
                }
                break;
            case 11:
                if (new Provisioner(this).provision() == 1) {
                    statusCode = task.execute();
                    break;
                }
                statusCode = -7;
                break;
            case 12:
                if (syncFolderByCommand(this) == 1) {
                    statusCode = task.execute();
                    break;
                }
                statusCode = -9;
                break;
            case 13:
                statusCode = task.execute();
                break;
            case 14:
                statusCode = task.execute();
                break;
            case 16:
                statusCode = task.execute();
                break;
            default:
                break;
        }
        return statusCode;
    }

    /**
     * Handles search requests
     *
     * @param task Holds all the parameters for the search
     * @return Status of the search
     */
    static int handleSearchStatus(Context context, ContactSearchTask task) {
        // Retries once on 3 and 10, reruns the folder hierarchy sync before one retry on 11 (-9 if
        // that sync fails), and only logs 2, 8, 9 and 12, returning them as they came.
        int statusCode = task.execute();
        switch (statusCode) {
            case 2:
                EventLog.logError(context, LOG_TAG,
                        "Protocol violation/XML validation error.");
                break;

            case 3:
                EventLog.logError(context, LOG_TAG,
                        "Server error.");
                statusCode = task.execute();
                break;

            case 8:
                EventLog.logError(context, LOG_TAG,
                        "The search query is too complex.");
                break;

            case 9:
                EventLog.logError(context, LOG_TAG,
                        "Unable to execute context query because Content Indexing is not loaded.");
                break;

            case 10:
                EventLog.logError(context, LOG_TAG,
                        "Search timed out.");
                statusCode = task.execute();
                break;

            case 11:
                EventLog.logError(context, LOG_TAG,
                        "Bad CollectionId (must do a FolderSync Command).");
                if (syncFolderByCommand(context) == 1) {
                    statusCode = task.execute();
                } else {
                    statusCode = -9;
                }
                break;

            case 12:
                EventLog.logError(context, LOG_TAG,
                        "Server reached the end of the range that is retrievable by synchronization.");
                break;

            default:
                break;
        }

        return statusCode;
    }

    /**
     * Handles search requests
     *
     * @param task Holds all the parameters for the search
     * @return Status of the search
     */
    static int handleSearchResultStatus(final Context context,
            SearchJob task) {
        // Same handling as handleSearchStatus, applied to a SearchJob.
        int errorCode = task.execute();
        switch (errorCode) {
            case 2:
                EventLog.logError(context, LOG_TAG,
                        "Protocol violation/XML validation error.");
                break;

            case 3:
                EventLog.logError(context, LOG_TAG,
                        "Server error.");
                errorCode = task.execute();
                break;

            case 8:
                EventLog.logError(context, LOG_TAG,
                        "The search query is too complex.");
                break;

            case 9:
                EventLog.logError(context, LOG_TAG,
                        "Unable to execute context query because Content Indexing is not loaded.");
                break;

            case 10:
                EventLog.logError(context, LOG_TAG,
                        "Search timed out.");
                errorCode = task.execute();
                break;

            case 11:
                EventLog.logError(context, LOG_TAG,
                        "Bad CollectionId (must do a FolderSync Command).");
                if (syncFolderByCommand(context) == 1) {
                    errorCode = task.execute();
                } else {
                    errorCode = -9;
                }
                break;

            case 12:
                EventLog.logError(context, LOG_TAG,
                        "Server reached the end of the range that is retrievable by synchronization.");
                break;

            default:
                break;
        }

        return errorCode;
    }

    private static int sendMeetingResponse(Context context, long messageItemRowId,
            boolean accept, boolean tentatively) {
        // 0 is returned when the message row is missing; status 3 is retried once with the same
        // operation and every other status is returned as is.
        int ret = 0;

        ContentResolver cr = context.getContentResolver();
        ContentValues values = MailContract.queryMessageValues(cr, new String[] {
                "folder_id", "item_id" },
                        messageItemRowId);
        if (values != null) {
            String folderId = values.getAsString("folder_id");
            String serverId = values.getAsString("item_id");
            // The operation addresses the meeting mail by its folder_id and server item_id.
            MeetingResponseOperation op = new MeetingResponseOperation(
                    context, folderId, serverId, accept, tentatively);
            ret = op.execute();
            switch (ret) {
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    ret = op.execute();
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * @param c
     * @return email address adopted on this account
     */
    private static String getAccountEmail(Context c) {
        // Returns null when no account exists; each builder below then skips building and returns
        // null.
        try {
            AccountProvider accProvider =
                    AccountProvider.getInstance(c);
            return accProvider
                    .getStringValue("email_address");
        } catch (AccountNotFoundException e) {
            EventLog.logError(c, LOG_TAG, e.toString());
        }
        return null;
    }

    /**
     * Builds the MIME file and sends the message
     */
    static int sendMessage(Context context, long messageItemRowId) {
        // Sends a message whose content is built by InlineMessageFileBuilder from the inline
        // metadata and MIME type. Returns 0 when the inline values or row are missing or on
        // IOException, -10 when no file could be built, else the send task's status.
        int statusCode = 0;
        File file = null;
        File file2 = null;
        ContentValues cv = MailContract.getInlineValues(context,
                messageItemRowId);
        if (cv == null) {
            return statusCode;
        }
        MailSendPingTask task = null;
        String inlineAttachments = cv
                .getAsString("inline_meta_data");
        String mimeType = cv
                .getAsString("mimeType");
        // Columns are read by position, so this projection order must match getString(0) to
        // getInt(5) below.
        Cursor cursor = context
                .getContentResolver()
                .query(ContentUris.withAppendedId(
                        Messages.messagesUri,
                        messageItemRowId),
                        new String[] {
                                "to_message",
                                "cc",
                                "bcc",
                                "subject",
                                "body",
                                "importance" }, null,
                        null, null);
        try {
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // The builder gets the row id and inline data here; buildSmimeMessage then
                        // adds the sender, headers and fields before building the file.
                        InlineMessageFileBuilder task2 =
                                new InlineMessageFileBuilder(
                                        context,
                                        messageItemRowId,
                                        inlineAttachments,
                                        mimeType);
                        boolean sendRcpt =
                                MailContract
                                        .isReadReceiptRequested(context,
                                                messageItemRowId);
                        file = buildSmimeMessage(context,
                                cursor
                                        .getString(0),
                                cursor
                                        .getString(1),
                                cursor
                                        .getString(2),
                                cursor
                                        .getString(3),
                                cursor
                                        .getString(4),
                                cursor
                                        .getInt(5), task2,
                                sendRcpt);
                        // A second temp file is handed to MailSendPingTask with the built message;
                        // it is made before the null check, and the finally block deletes both
                        // files whatever the outcome.
                        file2 = File
                                .createTempFile(
                                        "wbxmlFile",
                                        null,
                                        context
                                                .getCacheDir());
                        if (file == null) {
                            statusCode = -10;
                        } else {
                            task = new MailSendPingTask(
                                    context, null, file, null,
                                    file2);
                            statusCode = task.execute();
                        }
                    }
                } catch (IOException e) {
                    statusCode = 0;
                    e.printStackTrace();
                } finally {
                    if (file != null) {
                        file.delete();
                    }
                    if (file2 != null) {
                        file2.delete();
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return statusCode;
    }

    /**
     * Builds the MIME file and sends the message with attachments
     */
    static int sendMessageWithAttachments(Context context,
            long messageItemRowId) {
        int statusCode = 0;
        // Sending type 3 goes to sendMessage; every other type is built here and sent as a new
        // mail (0), with SyncRequest (1), with SmartForwardRequest (2), or yields 0 for any other
        // value.
        int sendType = MailContract
                .getSendingType(context, messageItemRowId);
        if (sendType == 3) {
            statusCode = sendMessage(context,
                    messageItemRowId);
        } else {
            // Load Message
            long folderRowId = MailContract
                    .getOriginalRid(context, messageItemRowId);
            Cursor cursor = context
                    .getContentResolver()
                    .query(ContentUris.withAppendedId(
                            Messages.messagesUri,
                            messageItemRowId),
                            new String[] {
                                    "to_message",
                                    "cc",
                                    "bcc",
                                    "subject",
                                    "body",
                                    "importance" }, null,
                            null, null);
            if (cursor != null) {
                File file = null;
                File file2 = null;
                try {
                    if (cursor.moveToFirst()) {
                        ContentValues[] inlinedAttachments =
                                MailContract
                                        .getAttachments(context,
                                                messageItemRowId);
                        boolean sendRcpt = MailContract
                                .isReadReceiptRequested(context, messageItemRowId);
                        int messageType = MailContract
                                .getSecurityMode(context, messageItemRowId);
                        file2 =
                                File.createTempFile(
                                        "wbxmlFile",
                                        null, context
                                                .getCacheDir());
                        // Security mode 0 builds plain MIME. When sendType is not 0 and the
                        // original row has message_type 2, the original's plain text is appended
                        // and the message goes out as new; sendType 1 with any other original
                        // keeps the body as is and uses SyncRequest.
                        if (messageType == 0) {
                            if (sendType == 0
                                    || !isForwardMessage(context,
                                            folderRowId)) {
                                file = buildMimeMessage(
                                        context,
                                        cursor
                                                .getString(cursor
                                                        .getColumnIndex("to_message")),
                                        cursor
                                                .getString(cursor
                                                        .getColumnIndex("cc")),
                                        cursor
                                                .getString(cursor
                                                        .getColumnIndex("bcc")),
                                        cursor
                                                .getString(cursor
                                                        .getColumnIndex("subject")),
                                        cursor
                                                .getString(cursor
                                                        .getColumnIndex("body")),
                                        inlinedAttachments, sendRcpt,
                                        cursor
                                                .getInt(cursor
                                                        .getColumnIndex("importance")));
                            } else {
                                StringBuffer sb = new StringBuffer();
                                sb.append(
                                        cursor.getString(
                                                cursor
                                                        .getColumnIndex("body")))
                                        .append(loadOriginalMessage(
                                                context, folderRowId));

                                file = buildMimeMessage(
                                        context,
                                        cursor
                                                .getString(cursor
                                                        .getColumnIndex("to_message")),
                                        cursor
                                                .getString(cursor
                                                        .getColumnIndex("cc")),
                                        cursor
                                                .getString(cursor
                                                        .getColumnIndex("bcc")),
                                        cursor
                                                .getString(cursor
                                                        .getColumnIndex("subject")),
                                        sb.toString(),
                                        inlinedAttachments, sendRcpt,
                                        cursor
                                                .getInt(cursor
                                                        .getColumnIndex("importance")));
                                // The original message is already included, so send it as a new mail
                                sendType = 0;
                            }
                        } else {
                            // Any other security mode is signed and encrypted by buildMessageFile,
                            // which already appends the original when sendType is not 0, so the
                            // result goes out as a new mail.
                            file = buildMessageFile(context, cursor,
                                    inlinedAttachments, sendRcpt,
                                    messageType,
                                    MailContract.getSmimeFlags(
                                            context,
                                            messageItemRowId),
                                    sendType,
                                    folderRowId);
                            sendType = 0;
                        }

                        if (file == null) {
                            statusCode = -10;
                        } else {
                            switch (sendType) {
                                case 0:
                                    statusCode = new MailSendPingTask(context,
                                                    null, file,
                                                    null, file2).execute();
                                    break;
                                case 1:
                                    statusCode = new SyncRequest(
                                                    context,
                                                    folderRowId,
                                                    null,
                                                    file,
                                                    false, null,
                                                    null, file2).execute();
                                    break;
                                case 2:
                                    statusCode = new SmartForwardRequest(
                                                    context,
                                                    folderRowId,
                                                    null,
                                                    file,
                                                    false, null,
                                                    null, file2).execute();
                                    break;
                                default:
                                    statusCode = 0;
                                    break;
                            }
                        }
                    }
                } catch (IOException e) {
                    // An IOException, for example from creating the temp file, yields 0; the
                    // finally block removes both files and closes the cursor in every case.
                    statusCode = 0;
                    Log.e(LOG_TAG, "occurs exception : " + e.getMessage());
                } finally {
                    if (file != null) {
                        file.delete();
                    }
                    if (file2 != null) {
                        file2.delete();
                    }
                    cursor.close();
                }
            }
        }
        return statusCode;
    }

    /**
     * Builds a complete RFC 822 message from the account address, recipients, headers and
     * plain-text body into a cache temp file. Returns null when there is no account or building
     * fails, out of memory included.
     */
    public static File buildMimeMessage(Context context, String to, String cc, String bcc, String subject,
            String text, ContentValues[] attachedFiles, boolean sendRcpt, int importance) {
        File file = null;
        // Retrieve Account Email
        String accountEmail = getAccountEmail(context);
        if (accountEmail != null) {
            try {
                MimeMessage mimeMessage = new MimeMessage();
                // Set the sender email
                Address from = new Address(accountEmail);
                mimeMessage.setFrom(from);
                // Set the recipients
                Address[] toAddresses = Address.parse(to);
                mimeMessage.setRecipients(RecipientType.TO, toAddresses);
                Address[] ccAddresses = Address.parse(cc);
                mimeMessage.setRecipients(RecipientType.CC, ccAddresses);
                Address[] bccAddresses = Address.parse(bcc);
                mimeMessage.setRecipients(RecipientType.BCC, bccAddresses);
                // Set optional fields
                if (sendRcpt) {
                    mimeMessage.addHeader(
                            "Disposition-Notification-To",
                            from.getAddress());
                }
                // Importance 2 adds high-priority headers and 0 low-priority ones; any other
                // value, such as the default 1, adds none.
                if (importance == 2) {
                    mimeMessage
                            .addHeader("X-Priority",
                                    "1");
                    mimeMessage
                            .addHeader(
                                    "X-MSMail-Priority",
                                    "High");
                } else if (importance == 0) {
                    mimeMessage
                            .addHeader("X-Priority",
                                    "5");
                    mimeMessage
                            .addHeader(
                                    "X-MSMail-Priority",
                                    "Low");
                }
                mimeMessage.setSubject(subject);
                mimeMessage.addHeader("MIME-Version",
                        "1.0");
                mimeMessage.setSentDate(new Date());
                // Multipart
                TextBody textMP = new TextBody(text);
                // A null array gives a single text body; a non-null array, even an empty one,
                // gives a multipart whose first part is the text.
                if (attachedFiles != null) {
                    MimeMultipart mp = new MimeMultipart();
                    mp.addPart(new MimeBodyPart(textMP, "text/plain"));
                    for (ContentValues attachment : attachedFiles) {
                        String fileName = attachment
                                .getAsString("_display_name");
                        String mimeType = attachment
                                .getAsString("mime_type");
                        attachment.getAsLong(
                                "_size").longValue();
                        String uri = attachment
                                .getAsString("_data");
                        // Attachments without a _data uri are skipped; the rest stream from that
                        // uri and go out base64-encoded, with the file name encoded for the header
                        // parameters.
                        if (!TextUtils.isEmpty(uri)) {
                            Uri attUri = Uri.parse(uri);
                            MimeBodyPart attachmentPart = new MimeBodyPart(
                                    new UriBody(attUri,
                                            context));
                            attachmentPart.setHeader("Content-Type",
                                    String.format("%s; name=\"%s\"",
                                            mimeType,
                                            MimeMessage.encodeParameter(fileName)));
                            attachmentPart
                                    .setHeader(
                                            "Content-Transfer-Encoding",
                                            "base64");
                            attachmentPart.setHeader("Content-Disposition",
                                    String.format(
                                            "attachment; filename=\"%s\"",
                                            MimeMessage.encodeParameter(fileName)));
                            mp.addPart(attachmentPart);
                        }
                    }
                    mimeMessage.setBody(mp);
                } else {
                    mimeMessage.setBody(textMP);
                }
                // Write the MimeMessage to the temporary file
                file = writeCacheFile(context, mimeMessage, "rfc822Text");
            } catch (MessagingException e) {
                EventLog.logError(context, LOG_TAG, e.toString());
            } catch (IOException e) {
                EventLog.logError(context, LOG_TAG, e.toString());
            } catch (OutOfMemoryError e) {
                EventLog.logError(context, LOG_TAG, e.toString());
            }
        }
        return file;
    }

    /**
     * Writes the message to a new temporary file in the cache directory. The file is removed when
     * writing fails.
     */
    private static File writeCacheFile(Context context, MimeMessage message, String prefix)
            throws IOException, MessagingException {
        // On success the stream is closed inside the try; on any failure the finally block deletes
        // the partial file and closes the stream, and the exception still reaches the caller.
        File tempFile = File.createTempFile(prefix, null, context.getCacheDir());
        FileOutputStream out = new FileOutputStream(tempFile);
        boolean written = false;
        try {
            message.writeTo(out);
            out.flush();
            out.close();
            written = true;
        } finally {
            if (!written) {
                tempFile.delete();
                out.close();
            }
        }
        return tempFile;
    }

    /**
     * Writes only the envelope headers, with no body or MIME-Version, to a cache file;
     * buildMessageFile pairs it with buildSmimeBody for signing.
     */
    public static File buildMimeHeader(Context context, String to, String cc, String bcc, String subject,
            boolean sendRcpt, int importance) {
        File file = null;
        // Retrieve Account Email
        String accountEmail = getAccountEmail(context);
        if (accountEmail != null) {
            try {
                MimeMessage mimeMessage = new MimeMessage();
                // Set the sender email
                Address from = new Address(accountEmail);
                mimeMessage.setFrom(from);
                // Set the recipients
                Address[] toAddresses = Address.parse(to);
                mimeMessage.setRecipients(RecipientType.TO, toAddresses);
                Address[] ccAddresses = Address.parse(cc);
                mimeMessage.setRecipients(RecipientType.CC, ccAddresses);
                Address[] bccAddresses = Address.parse(bcc);
                mimeMessage.setRecipients(RecipientType.BCC, bccAddresses);
                // Set optional fields
                if (sendRcpt) {
                    mimeMessage.addHeader(
                            "Disposition-Notification-To",
                            from.getAddress());
                }
                if (importance == 2) {
                    mimeMessage
                            .addHeader("X-Priority",
                                    "1");
                    mimeMessage
                            .addHeader(
                                    "X-MSMail-Priority",
                                    "High");
                } else if (importance == 0) {
                    mimeMessage
                            .addHeader("X-Priority",
                                    "5");
                    mimeMessage
                            .addHeader(
                                    "X-MSMail-Priority",
                                    "Low");
                }
                mimeMessage.setSubject(subject);
                mimeMessage.setSentDate(new Date());
                // Write the MimeHeader to the temporary file
                file = writeCacheFile(context, mimeMessage, "rfc822HeadText");
            } catch (MessagingException e) {
                EventLog.logError(context, LOG_TAG, e.toString());
            } catch (IOException e) {
                EventLog.logError(context, LOG_TAG, e.toString());
            } catch (OutOfMemoryError e) {
                EventLog.logError(context, LOG_TAG, e.toString());
            }
        }
        return file;
    }

    /**
     * Writes only the body, text plus any attachments laid out as in buildMimeMessage, to a cache
     * file for buildMessageFile.
     */
    public static File buildSmimeBody(Context context, String text, ContentValues[] attachedFiles) {
        File file = null;
        // Retrieve Account Email
        String accountEmail = getAccountEmail(context);
        if (accountEmail != null) {
            try {
                MimeMessage mimeBody = new MimeMessage(true);
                // Multipart
                TextBody textMP = new TextBody(text);
                if (attachedFiles != null) {
                    MimeMultipart mp = new MimeMultipart();
                    mp.addPart(new MimeBodyPart(textMP, "text/plain"));
                    for (ContentValues attachment : attachedFiles) {
                        String fileName = attachment
                                .getAsString("_display_name");
                        String mimeType = attachment
                                .getAsString("mime_type");
                        attachment.getAsLong(
                                "_size").longValue();
                        String uri = attachment
                                .getAsString("_data");
                        if (!TextUtils.isEmpty(uri)) {
                            Uri attUri = Uri.parse(uri);
                            MimeBodyPart attachmentPart = new MimeBodyPart(
                                    new UriBody(attUri,
                                            context));
                            Log.e(LOG_TAG,
                                    "makeupSMimeBodyMessageFile - contentType:"
                                            + mimeType);
                            attachmentPart.setHeader("Content-Type",
                                    String.format("%s; name=\"%s\"",
                                            mimeType,
                                            MimeMessage.encodeParameter(fileName)));
                            attachmentPart
                                    .setHeader(
                                            "Content-Transfer-Encoding",
                                            "base64");
                            attachmentPart.setHeader("Content-Disposition",
                                    String.format(
                                            "attachment; filename=\"%s\"",
                                            MimeMessage.encodeParameter(fileName)));
                            mp.addPart(attachmentPart);
                        }
                    }
                    mimeBody.setBody(mp);
                } else {
                    mimeBody.setBody(textMP);
                }
                // Write the Mime BODY to the temporary file
                file = writeCacheFile(context, mimeBody, "rfc822BodyText");
            } catch (MessagingException e) {
                EventLog.logError(context, LOG_TAG, e.toString());
            } catch (IOException e) {
                EventLog.logError(context, LOG_TAG, e.toString());
            } catch (OutOfMemoryError e) {
                EventLog.logError(context, LOG_TAG, e.toString());
            }
        }
        return file;
    }

    /**
     * Feeds the fields into the given MessageFileBuilder and returns the file it builds. null
     * recipients and body are skipped, a null subject becomes an empty one, and a missing account
     * or a building error returns null.
     */
    private static File buildSmimeMessage(Context context, String to, String cc, String bcc, String subject,
            String text, int importance, MessageFileBuilder helper, boolean sendRcpt) {
        File file = null;

        // Retrieve Account Email
        String accountEmail = getAccountEmail(context);
        if (accountEmail != null) {
            try {
                // Set the sender email
                helper.setFrom(accountEmail);
                if (sendRcpt) {
                    helper.requestReadReceipt();
                }
                if (importance == 2) {
                    helper.addHeader("X-Priority",
                            "1");
                    helper.addHeader("X-MSMail-Priority",
                            "High");
                } else if (importance == 0) {
                    helper.addHeader("X-Priority",
                            "5");
                    helper.addHeader("X-MSMail-Priority",
                            "Low");
                }
                if (to != null) {
                    // Set the recipients
                    Address[] toAddresses = Address.parse(to);
                    helper.setRecipients(RecipientType.TO, toAddresses);
                }
                if (cc != null) {
                    Address[] ccAddresses = Address.parse(cc);
                    helper.setRecipients(RecipientType.CC, ccAddresses);
                }
                if (bcc != null) {
                    Address[] bccAddresses = Address.parse(bcc);
                    helper.setRecipients(RecipientType.BCC, bccAddresses);
                }
                if (text != null) {
                    helper.setBody(text);
                }
                if (subject != null) {
                    helper.setSubject(subject);
                } else {
                    helper.setSubject("");
                }
                // Write the message to the temporary file
                file = helper.build();
            } catch (MessagingException e) {
                EventLog.logError(context, LOG_TAG, e.toString());
            } catch (IOException e) {
                EventLog.logError(context, LOG_TAG, e.toString());
            } catch (OutOfMemoryError e) {
                EventLog.logError(context, LOG_TAG, e.toString());
            }
        }
        return file;
    }

    /**
     * Creates the output file, builds separate header and body files, and lets CertStore sign and
     * encrypt them into it. The two inputs are deleted in every case; when signing fails the
     * output is deleted too and null is returned.
     */
    private static File buildMessageFile(Context context,
            Cursor cursor,
            ContentValues[] inlinedAttachments,
            boolean sendRcpt, int messageType, int smimeType,
            int sendType, long messageRowId) {
        File signedFile = null;
        try {
            signedFile =
                    File.createTempFile("rfc822Text", null, context
                            .getCacheDir());
        } catch (IOException e) {
            EventLog.logError(context, LOG_TAG, e.toString());
            e.printStackTrace();
        }
        StringBuffer bodyText = new StringBuffer();
        bodyText.append(cursor.getString(cursor
                .getColumnIndex("body")));
        // The original message's plain text is appended for any sendType other than 0, before the
        // body file is built.
        if (sendType != 0) {
            bodyText.append(loadOriginalMessage(context,
                    messageRowId));
        }
        File mimeHeader = buildMimeHeader(context, cursor
                .getString(cursor
                        .getColumnIndex("to_message")), cursor
                .getString(cursor
                        .getColumnIndex("cc")), cursor
                .getString(cursor
                        .getColumnIndex("bcc")), cursor
                .getString(cursor
                        .getColumnIndex("subject")),
                        sendRcpt, cursor.getInt(cursor
                                .getColumnIndex("importance")));
        File mimeBody = buildSmimeBody(context, bodyText.toString(),
                inlinedAttachments);
        CertStore secureProcess = CertStore.getInstance();
        boolean signed = false;
        try {
            signed = secureProcess.signAndEncryptMail(context, messageType,
                    mimeBody,
                    mimeHeader, signedFile, smimeType);
        } finally {
            if (mimeHeader != null) {
                mimeHeader.delete();
            }
            if (mimeBody != null) {
                mimeBody.delete();
            }
        }
        if (!signed) {
            if (signedFile != null) {
                signedFile.delete();
            }
            return null;
        }
        return signedFile;
    }

    /**
     * @param context
     * @param folderRowId
     * @return whether the specified message is a forward
     */
    private static boolean isForwardMessage(final Context context,
            final long folderRowId) {
        // True only when the row exists and its message_type is 2; a missing row or a null cursor
        // gives false.
        Cursor cursor = context.getContentResolver().query(
                Messages.messagesUri,
                new String[] { "message_type" },
                "_id=" + folderRowId, null,
                null);
        if (cursor != null) {
            try {
                if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
                    int messageType = cursor.getInt(0);
                    return (messageType == 2);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * @param context
     * @param folderRowId
     * @return the original message as plain text
     */
    private static String loadOriginalMessage(Context context, long folderRowId) {
        // Loads the original message's body, decrypts it when storage encryption is on, wraps a
        // body_type 1 body as linked HTML and converts the result to plain text. Returns an empty
        // string when the row or body is missing or conversion fails.
        String orignalBody = null;
        String orignalHtmlBody = null;
        int bodyType = -1;
        Cursor cursor = context.getContentResolver().query(
                Messages.messagesUri,
                new String[] { "_id",
                        "body_type", "body",
                        "from_message", "to_message",
                        "cc", "bcc",
                        "date_received", "subject",
                        "message_type" },
                "_id=" + folderRowId, null, null);
        try {
            if ((cursor != null) && cursor.moveToFirst()) {
                bodyType = cursor
                        .getInt(cursor.getColumnIndexOrThrow("body_type"));

                orignalHtmlBody =
                        cursor.getString(cursor
                                .getColumnIndexOrThrow("body"));
                // decryptIfEnabled works on the raw column value, while orignalHtmlBody keeps the
                // stored form.
                orignalBody = SecureStorage.decryptIfEnabled(orignalHtmlBody);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (1 == (bodyType)) {
            orignalBody = linkifyText(orignalBody);
        }
        // originalBody, not orignalBody, holds the plain-text result; the log below reports the
        // length before conversion.
        String originalBody = "";
        if (null != orignalBody) {
            try {
                originalBody = HtmlTextConverter.toPlainText(context, orignalBody);
            } catch (RuntimeException e) {
                // A conversion failure shows a short toast and leaves the result empty instead of
                // throwing.
                Toast
                        .makeText(context,
                                context.getString(R.string.error_body_loading), Toast.LENGTH_SHORT)
                        .show();
            }
        }
        Log.e(LOG_TAG, "OriginalMessage length:"
                + (orignalBody != null ? orignalBody.length() : 0));
        return originalBody;
    }

    /**
     * Converts text to linkified text.
     *
     * @param text text to be linkified
     * @return linkified text
     */
    private static String linkifyText(String text) {
        // null and empty text are returned unchanged; any other text is wrapped in an html body
        // with each URL match turned into a link.
        if ((text != null) && (text.length() > 0)) {
            String textContent;
            StringBuffer sb = new StringBuffer();
            sb.append("<html><body>");
            if (text != null) {
                textContent = MailDetailView.toDisplayText(text);

                Matcher matcher = MailDetailView.WEB_URL_PATTERN.matcher(textContent);
                while (matcher.find()) {
                    int start = matcher.start();
                    if (start != 0) {
                        // A match right after '@' is copied back unchanged through $0, so the text
                        // following an @ gets no link.
                        if (textContent.charAt(start - 1) == '@') {
                            matcher.appendReplacement(sb, "$0");
                            continue;
                        }
                    }

                    String url = matcher.group();
                    Matcher httpMatcher =
                            MailDetailView.SCHEME_PATTERN.matcher(url);
                    String href = null;
                    if (httpMatcher.find()) {
                        href = httpMatcher.group().toLowerCase();
                        href = href + url.substring(httpMatcher.end());
                    } else {
                        href = "http://" + url;
                    }
                    String linkTag =
                            String.format("<a href=\"%s\">%s</a>", href, url);
                    // quoteReplacement keeps $ and backslash characters in the url from being read
                    // as group references.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(linkTag));
                }
                matcher.appendTail(sb);
            }
            sb.append("</body></html>");
            text = sb.toString();
        }
        return text;
    }

}
