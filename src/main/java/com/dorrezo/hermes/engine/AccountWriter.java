package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrezo.hermes.engine.provision.PasswordPreferences;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.ProviderUtils;

import java.util.UUID;

/**
 * Writes the accounts row: a new account (its folder_kinds rows come with it), changed
 * settings, or the removal of the account and everything stored for it.
 */
final class AccountWriter {

    private static final String TAG = AccountWriter.class.getSimpleName();

    private AccountWriter() {
    }

    private static ContentValues toValues(String email, String userId, String password,
            String host, String domain, boolean useSsl, boolean useSdcard,
            String protocolVersion, String serverAsVersion, boolean clientCert,
            String deviceType) {
        ContentValues values = new ContentValues();
        values.put("email_address", email);
        values.put("user_id", userId);
        values.put("password", password);
        values.put("host", host);
        values.put("domain", domain);
        values.put("use_ssl", useSsl ? 1 : 0);
        values.put("use_sdcard", useSdcard ? 1 : 0);
        values.put("protocol_version", protocolVersion);
        values.put("server_as_version", serverAsVersion);
        values.put("use_client_cert", clientCert ? 1 : 0);
        values.put("user_device_type", deviceType);
        return values;
    }

    /**
     * Inserts the account under a new uuid and makes it the one AccountProvider serves.
     *
     * @return the new account uuid, or null when the insert failed
     */
    static String insertAccount(Context context, String email, String userId, String password,
            String host, String domain, boolean useSsl, boolean useSdcard,
            String protocolVersion, String serverAsVersion, boolean activated,
            boolean clientCert, String deviceType) {
        ContentValues values = toValues(email, userId, password, host, domain, useSsl,
                useSdcard, protocolVersion, serverAsVersion, clientCert, deviceType);
        String uuid = UUID.randomUUID().toString();
        values.put("account_uuid", uuid);
        values.put("activated", activated ? 1 : 0);
        Uri uri = context.getContentResolver().insert(Accounts.accountsUri, values);
        if (!TextUtils.isEmpty(deviceType)) {
            AccountProvider.setDeviceType(context, deviceType);
        }
        AccountProvider.clearInstance();
        EventLog.logInfo(context, TAG, "Account inserted: " + uri);
        return (uri != null) ? uuid : null;
    }

    static boolean updateAccount(Context context, String email, String userId, String password,
            String host, String domain, boolean useSsl, boolean useSdcard,
            String protocolVersion, String serverAsVersion, String accountUuid,
            boolean clientCert, String deviceType) {
        ContentValues values = toValues(email, userId, password, host, domain, useSsl,
                useSdcard, protocolVersion, serverAsVersion, clientCert, deviceType);
        if (password == null) {
            // the provider encrypts the password column; an absent password stays as stored
            values.remove("password");
        }
        int count = context.getContentResolver().update(Accounts.accountsUri, values,
                "account_uuid=?", new String[] { accountUuid });
        if (!TextUtils.isEmpty(deviceType)) {
            AccountProvider.setDeviceType(context, deviceType);
        }
        AccountProvider.clearInstance();
        return count > 0;
    }

    /**
     * Removes the account with this uuid (every account when null): its mail database and
     * attachments, the synced contacts, calendar, tasks and notes, the password settings and the
     * system account; then tells the screens (ACCOUNT_REMOVED).
     */
    static void removeAccount(Context context, String accountUuid) {
        ContentResolver resolver = context.getContentResolver();
        try {
            AccountProvider account = AccountProvider.getInstance(context);
            if (accountUuid == null || accountUuid.equals(account.getStringValue("account_uuid"))) {
                account.closeDatabase(false);
            }
        } catch (AccountNotFoundException e) {
            // no active account: nothing stored for it
        } catch (IllegalStateException e) {
            EventLog.logError(context, TAG, e.toString());
        }
        for (int kind = 3; kind <= 6; kind++) {
            try {
                Uri folders = ProviderUtils.getFolderUri(kind);
                if (folders != null) {
                    resolver.delete(folders, null, null);
                }
            } catch (RuntimeException e) {
                EventLog.logError(context, TAG, "Failed to clear folder kind " + kind + ": " + e);
            }
        }
        if (accountUuid == null) {
            resolver.delete(Accounts.accountsUri, null, null);
        } else {
            resolver.delete(Accounts.accountsUri, "account_uuid=?", new String[] { accountUuid });
        }
        AccountProvider.clearInstance();
        PasswordPreferences.getInstance(context).resetPreferences();
        AccountSetup.removeAccountsQuietly(context);
        HermesUtils.disableReceiver(context);
        context.sendBroadcast(new Intent("com.dorrezo.hermes.intent.action.ACCOUNT_REMOVED"));
    }
}
