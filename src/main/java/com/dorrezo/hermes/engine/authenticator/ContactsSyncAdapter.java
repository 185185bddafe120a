/*
 * Decides whether a system contacts sync request for this app's account type should become work,
 * and hands that work to the app's own engine rather than syncing inside the adapter. A request is
 * dropped in three cases: the account is of another type, no contact folder rows exist, or it is
 * an upload and no raw contact of the account is marked dirty. A request that survives also needs
 * master auto-sync and background data to be enabled. Uploads are then broadcast as a queued
 * command, and other requests start the sync service; both carry the force flag as RunImmediately.
 */
package com.dorrezo.hermes.engine.authenticator;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.dorrezo.hermes.util.EasContactFolders;

class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

    final EasContactsSyncAdapterService service;
    private Context context;

    public ContactsSyncAdapter(EasContactsSyncAdapterService service, Context context,
                               boolean autoInitialize) {
        super(context, autoInitialize);
        this.service = service;
        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // A null account passes this check; only a non-null account of a different type is
        // rejected.
        if (null != account && !TextUtils.equals(account.type, "com.dorrezo.hermes")) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();

        // Stops when the contact folder query returns no cursor or no rows.
        if (!hasContacts(resolver)) {
            return;
        }
        boolean doSync = true;
        if (extras.getBoolean("upload")) {
            // only upload when there are locally changed contacts
            Uri localContactUri = RawContacts.CONTENT_URI.buildUpon()
                    .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
                    .appendQueryParameter(RawContacts.ACCOUNT_TYPE,
                            "com.dorrezo.hermes").build();
            // Only rows with dirty=1 are matched, so an upload with no locally changed contact
            // sets doSync to false; a null cursor leaves doSync true and the sync proceeds.
            Cursor c = resolver
                    .query(localContactUri, new String[]{RawContacts._ID}, "dirty=1", null,
                            null);
            if (c != null) {
                try {
                    if (c.moveToFirst() == false) {
                        doSync = false;
                    }
                } finally {
                    c.close();
                }
            }
        }
        if (!doSync) return;

        boolean masterSync = ContentResolver.getMasterSyncAutomatically();
        ConnectivityManager connManager = (ConnectivityManager) service
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // If either the global auto-sync switch or the background data setting is off, the request
        // is dropped without any result being recorded.
        if (masterSync && connManager.getBackgroundDataSetting()) {
            // A missing force extra defaults to false, so RunImmediately is sent as false.
            boolean ping = extras.getBoolean("force", false);

            // folder kind 3 is the contacts folder
            if (extras.getBoolean("upload")) {
                final Intent commandIntent = new Intent(
                        "com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
                commandIntent.putExtra("FolderKind", 3);
                commandIntent.putExtra("RunImmediately", ping);
                context.sendBroadcast(commandIntent);
            } else {
                // otherwise start a sync of the contacts folder
                final Intent syncIntent = new Intent(
                        "com.dorrezo.hermes.intent.action.SYNC_ITEMS");
                syncIntent.putExtra("FolderKind", 3);
                syncIntent.putExtra("RunImmediately", ping);
                service.startService(syncIntent);
            }
        }
    }

    /**
     * Returns true only when the contact folders query yields a cursor with at least one row; the
     * finally block closes the cursor on every path, including when moveToFirst throws.
     */
    private boolean hasContacts(ContentResolver resolver) {
        Cursor contactCursor = null;
        try {
            contactCursor = resolver.query(EasContactFolders.contactFoldersUri,
                    new String[]{"_id"}, null, null, null);

            if (contactCursor != null) {
                boolean contactsAvailable = contactCursor.moveToFirst();
                return contactsAvailable;
            } else {
                return false;
            }
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
    }
}
