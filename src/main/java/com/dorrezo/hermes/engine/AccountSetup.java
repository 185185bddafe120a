/*
 * Mirrors the app's mail account into the platform AccountManager and the contacts provider. Every
 * method that touches the platform first checks the sdkSupported flag, set once in the static
 * block, and does nothing or returns false below API level 5. addDefaultAccount registers the
 * active account with credentials read from AccountProvider. addAccountFromProperties first
 * removes every account of this type, then registers one built from a Properties object. Both hand
 * the asynchronous result to callback classes. ensureContactsVisible makes the account's ungrouped
 * contacts visible and adds a contact group named after the app.
 */
package com.dorrezo.hermes.engine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.FolderKinds;

import java.util.Properties;

/**
 * this class is used to create contact account
 */
public class AccountSetup {
    static final String TAG = AccountSetup.class.getSimpleName();

    /**
     * Set only by createAccount; setContactsSync passes it to the platform, so createAccount must
     * be called first.
     */
    private Account account;

    /**
     * this function is used to create account
     *
     * @param emailId user email address
     * @return if account creation is successful true else false
     */
    public boolean createAccount(final String emailId) {

        if (sdkSupported) {
            // Builds an Account object locally; it is not registered with AccountManager here.
            account = new Account(emailId, "com.dorrezo.hermes");
            if (account != null)
                return true;
        }
        return false;
    }

    public void setContactsSync(final String authority, final boolean flag) {
        if (sdkSupported) {
            ContentResolver.setSyncAutomatically(account, "com.android.contacts", flag);
        }
    }

    public boolean isMasterSyncEnabled() {
        if (!sdkSupported) {
            return false;
        }
        // Returns the device-wide master sync switch, not a per-account setting.
        return ContentResolver.getMasterSyncAutomatically();
    }

    private static boolean sdkSupported = false;
    static {
        // AccountManager and the sync calls used here need API level 5 or later. The flag is set
        // once, when the class is initialized.
        if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
            sdkSupported = true;
        } else {
            sdkSupported = false;
        }
    }

    public static void addDefaultAccount(Context context) {
        if (sdkSupported) {
            // With no active app account there is nothing to mirror, so setup is marked done and
            // nothing is added.
            if (!Accounts.hasActiveAccount(context.getContentResolver())) {
                HermesUtils.markAccountSetupDone(context);
                return;
            }

            android.accounts.AccountManager accountManager = AccountManager.get(context);
            android.accounts.Account[] accounts = accountManager
                    .getAccountsByType("com.dorrezo.hermes");
            // An existing platform account of this type also counts as done, which keeps repeated
            // calls from adding a second account.
            if (accounts.length > 0) {
                HermesUtils.markAccountSetupDone(context);
                return;
            }

            try {
                AccountProvider provider = AccountProvider.getInstance(context);
                String name = provider.getStringValue("email_address");
                // getStringValue decrypts the stored password, so the bundle carries it decrypted.
                String password = provider.getStringValue("password");

                Bundle accountInfo = new Bundle();
                accountInfo.putString("username", name);
                accountInfo.putString("password", password);

                // The contacts flag copies the app's current sync setting for that folder kind.
                accountInfo.putBoolean("contacts",
                        FolderKinds.isSyncEnabled(context.getContentResolver(), 3));

                // addAccount runs asynchronously; AddAccountCallback receives the result along
                // with the context and account name.
                accountManager.addAccount("com.dorrezo.hermes", null, null, accountInfo, null,
                        new AddAccountCallback(context, name), null);
            } catch (AccountNotFoundException e) {
                // A missing account is treated like the early exits above: setup is marked done.
                HermesUtils.markAccountSetupDone(context);
            }
        }
    }

    public static void addAccountFromProperties(final Context context,
            final Properties properties, final Handler handler) {
        if (sdkSupported) {
            // A null Properties object is ignored and no callback is made.
            if (properties == null)
                return;
            final String name = properties.getProperty("email_address");
            final String password = properties.getProperty("password");

            final Bundle accountInfo = new Bundle();
            accountInfo.putString("username", name);
            accountInfo.putString("password", password);
            // contacts starts off here, unlike addDefaultAccount, which reads the current sync
            // setting.
            accountInfo.putBoolean("contacts", false);
            // Existing accounts of this type are removed first, so the new account replaces them.
            removeAllAccounts(context);
            AccountManager.get(context).addAccount("com.dorrezo.hermes", null, null, accountInfo,
                    null,
                    new AddAccountWithPropsCallback(context, properties, handler),
                    null);
        }
    }

    static void removeAllAccounts(final Context context) {
        if (sdkSupported) {
            for (final Account account : AccountManager.get(context).getAccountsByType(
                    "com.dorrezo.hermes")) {
                // Exceptions from listing or removal propagate from here; removeAccountsQuietly is
                // the variant that swallows them.
                AccountManager.get(context).removeAccount(account, null, null);
            }
        }
    }

    public static void removeAccountsQuietly(final Context context) {
        if (sdkSupported) {
            final AccountManager accountManager = AccountManager.get(context);
            if (accountManager != null) {
                // Any exception while listing or removing is swallowed, so a failure leaves the
                // remaining accounts in place without notice.
                try {
                    for (final Account account : accountManager
                            .getAccountsByType("com.dorrezo.hermes")) {
                        AccountManager.get(context).removeAccount(account, null, null);
                    }
                } catch (final Exception e) {
                }
            }
        }
    }

    /**
     * Creates a contacts group.
     *
     * @param resolver used for accessing the contentprovider
     * @param groupName Group name to be created
     * @param accountName Corresponding account name
     * @param accountType Corresponding account type
     * @return the group ID created, or -1 in case of failure
     */
    @SuppressWarnings("deprecation")
    private static long createContactGroup(final ContentResolver resolver, final String groupName,
            final String accountName, final String accountType) {

        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, groupName);
        values.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, accountType);
        values.put(ContactsContract.Groups.GROUP_VISIBLE, 1);

        Uri uri = resolver.insert(ContactsContract.Groups.CONTENT_URI, values);
        // parseId reads the trailing id of the returned row URI; a null URI from the insert gives
        // -1.
        return (uri == null) ? -1 : ContentUris.parseId(uri);
    }

    public static void ensureContactsVisible(final Context context, final String accountName) {
        if (sdkSupported) {
            final ContentResolver resolver = context.getContentResolver();
            // The query only checks whether any Settings row already exists for this account type.
            final Cursor cursor = resolver
                    .query(ContactsContract.Settings.CONTENT_URI,
                            new String[] {
                                ContactsContract.Settings.ACCOUNT_TYPE
                            },
                    "account_type='com.dorrezo.hermes'", null, null);

            try {
                // An existing row means visibility was already set up, so nothing is inserted and
                // no group is created.
                if (cursor.moveToFirst()) {
                    return;
                }

                final ContentProviderClient client = resolver
                        .acquireContentProviderClient(
                                ContactsContract.AUTHORITY_URI);
                try {
                    final ContentValues values = new ContentValues();

                    values.put(ContactsContract.Settings.ACCOUNT_NAME, accountName);
                    values.put(ContactsContract.Settings.ACCOUNT_TYPE, "com.dorrezo.hermes");
                    values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, true);

                    // The caller-is-sync-adapter parameter marks the insert as coming from the
                    // sync adapter; the row makes this account's ungrouped contacts visible.
                    client.insert(
                            ContactsContract.Settings.CONTENT_URI.buildUpon()
                                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
                                            "true")
                                    .build(),
                            values);

                    // The group is created through the plain resolver, not the acquired client,
                    // and the returned id is not used.
                    createContactGroup(resolver, context.getString(R.string.app_name),
                            accountName, "com.dorrezo.hermes");
                } catch (final RemoteException e) {
                    // Only RemoteException from the client insert is caught; the client is
                    // released in either case.
                    Log.d(TAG, "Cannot make the Group Visible");
                } finally {
                    if (client != null) {
                        client.release();
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
