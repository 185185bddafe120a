/*
 * Keeps the contacts-folder sync flag in line with system sync settings, and reacts when the
 * active account's email has no matching system account. Sync-setting changes reach
 * updateContactsSyncSetting through the status listener. Account-list changes reach
 * checkAccountExists through the accounts listener. Both listeners are registered in onCreate and
 * removed in onDestroy. A missing account posts a message to the retry handler, which binds the
 * controller service and, once it is connected, runs account removal on a worker thread that
 * unbinds afterwards. The bound flag pairs each bindService with at most one unbindService.
 */
package com.dorrezo.hermes.engine.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.FolderKinds;

@SuppressWarnings("deprecation")
public class EasSyncManagerService extends Service {
    private static final String TAG = EasSyncManagerService.class.getSimpleName();

    private Handler handler = new Handler();
    private SyncStatusListener statusObserver;
    private Object statusChangeHandle;
    private AccountsUpdateListener accountsListener;
    /**
     * Handles message 101, keeping its retry count in arg1; onDestroy clears any of its pending
     * messages.
     */
    private final Handler retryHandler = new SyncHandler(this);
    /**
     * Set and cleared by the service connection; it stays null until binding completes, and the
     * retry handler waits for a non-null value before starting removal.
     */
    SyncControllerService controllerService;
    private ServiceConnection connection = new SyncServiceConnection(this);
    private boolean bound = false;

    private final IBinder binder = new SyncBinder(this);

    /**
     * Combines the per-account contacts auto-sync flag with the master switch, and writes the
     * result to folder kind 3 only when it differs from the stored value. Nothing happens when
     * there is no active account or it has no email.
     */
    final void updateContactsSyncSetting() {
        ContentValues account = Accounts.getActiveAccountValues(this.getContentResolver(), new String[]{"email_address"});
        String email = null;
        if (account != null) {
            email = account.getAsString("email_address");
        }
        if (email != null) {
            ContentResolver resolver = this.getContentResolver();
            boolean syncAllowed = ContentResolver.getSyncAutomatically(new Account(email, "com.dorrezo.hermes"),
                                                                       "com.android.contacts");
            boolean globalSyncAllowed = ContentResolver.getMasterSyncAutomatically();
            syncAllowed = syncAllowed && globalSyncAllowed;
            // folder kind 3 is the contacts folder
            if (syncAllowed != FolderKinds.isSyncEnabled(resolver, 3)) {
                FolderKinds.setSyncEnabled(this.getContentResolver(), 3, syncAllowed);
            }
        }
    }

    /**
     * bound is set as soon as bindService is requested, not when the connection arrives, so
     * handler retries do not issue a second bind while the first is pending.
     */
    final void bindController() {
        if (!bound) {
            Intent i = new Intent(this, SyncControllerService.class);
            bindService(i, connection, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    final void unbindController() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
    }

    /**
     * Names are compared case-insensitively, so a system account differing only in letter case
     * counts as present. Nothing is sent when there is no active email or isAccountNeeded returns
     * true.
     */
    final void checkAccountExists() {
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType("com.dorrezo.hermes");
        ContentValues account = Accounts.getActiveAccountValues(this.getContentResolver(), new String[]{"email_address"});
        String email = null;
        if (account != null) {
            email = account.getAsString("email_address");
        }
        if (email != null && !HermesUtils.isAccountNeeded(this)) {
            boolean received = false;
            for (Account account2 : accounts) {
                if (account2.name.equalsIgnoreCase(email)) {
                    received = true;
                    break;
                }
            }
            if (!received) {
                retryHandler.sendEmptyMessage(101);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        statusObserver = new SyncStatusListener(this);
        statusChangeHandle = ContentResolver.addStatusChangeListener(
                ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, statusObserver);
        accountsListener = new AccountsUpdateListener(this);
        // Passing true makes AccountManager call the listener immediately with the current
        // accounts, so checkAccountExists also runs once at startup.
        AccountManager.get(getApplication()).addOnAccountsUpdatedListener(accountsListener, handler, true);
    }

    @Override
    public void onDestroy() {
        ContentResolver.removeStatusChangeListener(statusChangeHandle);
        AccountManager.get(getApplication()).removeOnAccountsUpdatedListener(accountsListener);
        // Pending retry messages are dropped before unbinding, so no delayed message can rebind
        // the controller after destruction.
        retryHandler.removeCallbacksAndMessages(null);
        unbindController();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

}
