/*
 * Coordinates one outstanding ping request for the whole process. Static fields hold the current
 * PingCommand, the cancel and push flags, the failure counters and a retry interval in minutes.
 * startPing clears the stop flag, derives the interval from failureCount and starts a
 * DelayedPingRunnable thread. runPing builds a PingCommand from the auto-sync folders and starts
 * it under lock, and stopPing and cancelPing clear that command under the same lock. doPing turns
 * each failure into an integer status code and keeps the command only when the code is 1 or 2.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.dorrezo.hermes.engine.protocol.AuthException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.command.FailureHandler;
import com.dorrezo.hermes.engine.command.PingCommand;
import com.dorrezo.hermes.engine.command.RequestData;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.model.ping.FolderClass;
import com.dorrezo.hermes.engine.sync.command.FolderId;
import com.dorrezo.hermes.engine.protocol.model.ping.HeartbeatInterval;
import com.dorrezo.hermes.engine.protocol.model.ping.PingFolder;
import com.dorrezo.hermes.engine.protocol.model.ping.PingFolders;
import com.dorrezo.hermes.engine.protocol.model.ping.PingData;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.ProviderUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import junit.framework.Assert;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public final class PingScheduler {

    static final String TAG = PingScheduler.class.getSimpleName();

    /**
     * Non-null while a ping is outstanding; doPing will not start another while it is set, and
     * isPingActive reports whether it is set.
     */
    private static PingCommand currentPing = null;
    private static boolean pingCanceled = false;
    private static boolean pushEnabled = false;
    private static int failureCount = 0;
    private static int failureThreshold = 0;
    private static final Object lock = new Object();
    private static boolean stopRequested = false;
    /**
     * Measured in minutes: requestStop resets it to 1, resetFailures sets it to 600, and
     * computePingInterval sets it to at least 5.
     */
    private static int pingIntervalMinutes = 1;     // shortest initial default
    private static Thread pingThread = null;

    private final Context context;
    private final RequestData connector;
    private final FailureHandler listener;

    public PingScheduler(Context context, RequestData connector, FailureHandler listener) {
        this.context = context;
        this.connector = connector;
        this.listener = listener;
    }

    static boolean isStopRequested() {
        return stopRequested;
    }

    private static void clearStopRequested() {
        stopRequested = false;
    }

    static void resetStopRequested() {
        stopRequested = false;
    }

    static int getPingInterval() {
        return pingIntervalMinutes;
    }

    private static void setPingThread(Thread thread) {
        pingThread = thread;
    }

    /**
     * A running ping thread is interrupted rather than flagged; the stop flag is set only when
     * there is no live thread to interrupt. In both cases the interval is reset.
     */
    static void requestStop() {
        if (pingThread != null && pingThread.isAlive()) {
            pingThread.interrupt();
        } else {
            stopRequested = true;
        }

        pingIntervalMinutes = 1;    // shortest initial default
    }

    /**
     * Maps failureCount to a back-off: 0 to 3 failures give 3, 4 to 6 give 12, 7 to 9 give 60, and
     * 10 or more give 600 minutes. The final clamp raises only the 3-minute case, so for example
     * failureCount 2 yields 5.
     */
    private static void computePingInterval() {
        if (failureCount > 9) {
            pingIntervalMinutes = 600;
        } else if (failureCount > 6) {
            pingIntervalMinutes = 60;
        } else if (failureCount > 3) {
            pingIntervalMinutes = 12;
        } else {
            pingIntervalMinutes = 3;
        }

        // Ensure a minimum interval
        pingIntervalMinutes = pingIntervalMinutes >= 5 ? pingIntervalMinutes : 5;
    }

    static void startPing(Context context) {
        final Context c = context;

        // Clears any stop flag left by requestStop before the new thread is created.
        clearStopRequested();
        computePingInterval();

        // The thread is recorded before it starts, so requestStop can find it and interrupt it.
        Thread t = new Thread(new DelayedPingRunnable(c));
        setPingThread(t);
        t.start();
    }

    static boolean isPingActive() {
        boolean result = false;
        synchronized (lock) {
            if (currentPing != null) {
                result = true;
            }
        }
        return result;
    }

    static boolean isPingCanceled() {
        boolean result = false;
        synchronized (lock) {
            result = pingCanceled;
        }
        return result;
    }

    static void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    static int getFailureCount() {
        return failureCount;
    }

    /**
     * Counts a failure only when fail is true and then compares the total with failureThreshold;
     * called with false, it only reports the current state.
     */
    static boolean recordFailure(boolean fail) {
        if (fail) {
            ++failureCount;
        }
        // While failureThreshold is 0, as resetFailures leaves it, this returns true as soon as
        // any failure has been counted.
        return failureCount > failureThreshold;
    }

    static void resetFailures() {
        failureThreshold = 0;
        failureCount = 0;
        pingIntervalMinutes = 600;  // long default
    }

    /**
     * Only drops the reference: unlike cancelPing, it neither aborts the command nor sets
     * pingCanceled. Failures are reset only when a ping was active and resetFailures is true.
     */
    static boolean stopPing(Context context, boolean resetFailures) {
        synchronized (lock) {
            boolean stopped = false;
            if (currentPing != null) {
                currentPing = null;
                if (resetFailures) {
                    resetFailures();
                }
                stopped = true;
            }
            return stopped;
        }
    }

    /**
     * Aborts the outstanding command, sets the canceled flag and logs a warning; when no ping is
     * active it does nothing and returns false.
     */
    static boolean cancelPing(Context context) {
        synchronized (lock) {
            if (currentPing != null) {
                pingCanceled = true;
                currentPing.abort();
                currentPing = null;
                EventLog.logWarning(context, TAG, "Ping has been canceled");
                return true;
            }
            return false;
        }
    }

    /**
     * Holds lock for the whole of doPing, so stopPing, cancelPing, isPingActive and isPingCanceled
     * wait until doPing returns.
     */
    int runPing() {
        synchronized (lock) {
            return doPing();
        }
    }

    /**
     * Returns 1 both on success and when a ping is already outstanding. -102 and -103 report
     * account and mailbox lookup failures, and each catch block maps one exception type to its own
     * code.
     */
    int doPing() {
        int statusCode = 1;

        if (currentPing != null) {
            return statusCode;
        }

        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContentValues> rowList = null;
        AccountProvider store = null;
        FolderSyncStore folderStore = null;
        try {
            store = AccountProvider.getInstance(context);
            folderStore = store.getDatabase().getSyncHelper();
        } catch (AccountNotFoundException e) {
            EventLog.logError(context, TAG, e.toString());
            return -102;
        } catch (MailboxNotReadyException e) {
            EventLog.logError(context, TAG, e.toString());
            return -103;
        }

        try {
            // Load the folders to ping
            String[] columns = new String[]{"folder_id",
                    "folder_type", "folder_kind"};

            rowList = FolderHelper.getAutoSyncRows(resolver, columns, true);

            // With no auto-sync rows nothing is sent; the error is logged and 1 is still returned.
            if (rowList != null && rowList.size() > 0) {
                PingFolder[] selectedFolders =
                        new PingFolder[rowList.size()];
                String folderId;
                int folderType;
                int folderKind;
                int i = 0;

                for (ContentValues values : rowList) {
                    folderId = values.getAsString("folder_id");
                    folderType = values.getAsInteger("folder_type");
                    folderKind = values.getAsInteger("folder_kind");

                    // record the time of this attempt on the folder
                    ContentValues dateAttemptUpdate = new ContentValues();
                    // Each folder's attempt_date is stamped before the checks that follow, so the
                    // time is recorded even if a later step throws.
                    dateAttemptUpdate.put("attempt_date", System.currentTimeMillis());
                    resolver.update(ProviderUtils.getFolderUri(folderKind),
                            dateAttemptUpdate, "folder_id=?", new String[]{folderId});
                    // A row that is not a syncable type fails this assertion with an error that
                    // none of the catch blocks below handle.
                    Assert.assertTrue(TAG + " should be used for the synchronizable folder only.",
                            FolderHelper.isSyncableFolderType(folderType));
                    if (FolderSync.isSuccess(FolderId.valueOf(
                            folderStore.getFolderSyncKey(folderKind, folderId)))) {
                        FolderSync.initializeFolder(context, folderKind,  folderId);
                    }
                    FolderClass folderTypeString =
                            FolderClass.fromType(folderType);
                    // i advances once per row, so the array sized from rowList is filled exactly.
                    selectedFolders[i++] =
                            new PingFolder(new FolderId(folderId), folderTypeString);
                }

                // The heartbeat sent to the server comes from SyncEngineService, not from
                // pingIntervalMinutes.
                int pingInterval = SyncEngineService.getPingInterval(context);

                PingData pingRequest =
                        new PingData
                                (new HeartbeatInterval(pingInterval), new PingFolders(selectedFolders));

                currentPing = new PingCommand(context, store.buildProperties(pushEnabled), pingRequest);
                // Reset for each new command, so isPingCanceled reflects only cancelPing calls
                // made after this start.
                pingCanceled = false;
                if (currentPing != null) {
                    currentPing.executeAsync(connector, listener);
                }
                EventLog.logInfo(context, TAG, "Ping has started - failure: " + getFailureCount()
                        + ", heartbeat: " + pingInterval);
            } else {
                EventLog.logError(context, TAG, "No Ping folder found!");
            }
        } catch (HttpResponseException e) {
            statusCode = e.getStatusCode();
            EventLog.logError(context, TAG, e.toString());
        } catch (IllegalStateException e) {
            statusCode = 0;
            EventLog.logError(context, TAG, e.toString());
        } catch (SocketException e) {
            statusCode = -1;
            EventLog.logError(context, TAG, e.toString());
        } catch (SocketTimeoutException e) {
            statusCode = -2;
            EventLog.logError(context, TAG, e.toString());
        } catch (InterruptedIOException e) {
            statusCode = -12;
            EventLog.logError(context, TAG, e.toString());
        } catch (UnknownHostException e) {
            statusCode = -3;
            EventLog.logError(context, TAG, e.toString());
        } catch (SSLException e) {
            statusCode = -4;
            EventLog.logError(context, TAG, e.toString());
        } catch (AuthException e) {
            statusCode = -5;
            EventLog.logError(context, TAG, e.toString());
        } catch (ProvisionException e) {
            statusCode = -8;
            EventLog.logError(context, TAG, e.toString());
        } catch (MalformedURLException e) {
            statusCode = -13;
            EventLog.logError(context, TAG, e.toString());
        } catch (ProtocolException e) {
            statusCode = -14;
            EventLog.logError(context, TAG, e.toString());
        } catch (ClientProtocolException e) {
            statusCode = -15;
            EventLog.logError(context, TAG, e.toString());
        } catch (IOException e) {
            statusCode = -16;
            EventLog.logError(context, TAG, e.toString());
        } catch (SyncException e) {
            statusCode = -999;
            EventLog.logError(context, TAG, e.toString());
        } finally {
            // For any other code the command is dropped, so isPingActive turns false and the next
            // doPing may start again. For example, an IllegalStateException returns 0 with
            // currentPing set to null.
            if (statusCode != 1 && statusCode != 2) {
                currentPing = null;
            }
            // pushEnabled is read into the request properties and then cleared here, so
            // setPushEnabled(true) affects only the next call that reaches the try block; the
            // early returns above leave it set.
            pushEnabled = false;
        }

        return statusCode;
    }

}
