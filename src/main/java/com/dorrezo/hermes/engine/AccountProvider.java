/*
 * Gives the sync engine one access point to the active account's settings row in a content
 * provider, along with the account's database and storage paths. getInstance binds one shared
 * instance to whichever account is active at its first call. The constructor reads that row's UUID
 * and derives the database file path and attachment directory from it. Each typed getter and
 * updater runs its own query or update against the same row URI, so every read sees current data.
 * The database helper is created lazily by getDatabase and closed by clearInstance, after which
 * the next getInstance reads the active account again.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.engine.protocol.AuthException;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.provision.PasswordPreferences;

import java.io.File;
import java.util.Properties;

/**
 * Facaded content provider for account settings
 */
public class AccountProvider {

    private static final String TAG = AccountProvider.class.getSimpleName();

    public final Context context;

    private final ContentResolver resolver;

    private final Uri accountUri;

    /**
     * Created on the first getDatabase call and null until then, so closeDatabase, flushDatabase
     * and clearInstance skip it while it is unset.
     */
    private MailDatabaseHelper dbHelper;

    /**
     * Filled once in the constructor: key is the database file path, value is the attachment
     * directory, and label is the same directory as shown to the user.
     */
    private KeyValueHolder accountPaths;

    /**
     * Singleton bound to one account; it is replaced only after clearInstance.
     */
    private static AccountProvider instance;

    public static boolean hasDefaultAccount(Context context) {
        // -1 is the id Accounts returns when no account is active; getInstance uses the same test.
        return Accounts.getActiveAccountId(context.getContentResolver()) != -1;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /* package */
    static void clearInstance() {
        // Closes the database helper before dropping the singleton, so the next getInstance builds
        // a fresh provider and helper for whatever account is active then.
        if (instance != null) {
            if (instance.dbHelper != null) {
                instance.dbHelper.close();
            }
            instance = null;
        }
    }

    public synchronized static AccountProvider getInstance(Context context)
            throws AccountNotFoundException {
        // Created once; later calls return the same instance even if the active account changes,
        // until clearInstance runs.
        if (instance == null) {
            long accountId = Accounts.getActiveAccountId(context.getContentResolver());
            if (accountId == -1) {
                EventLog.logWarning(context, TAG, "No default account found.");
                throw new AccountNotFoundException();
            }
            instance = new AccountProvider(context, accountId);
        }
        return instance;
    }

    private AccountProvider(Context context, long accountId) {
        this.context = context;
        resolver = context.getContentResolver();
        // resolver and accountUri must be set before the getStringValue call below, which queries
        // through them.
        accountUri = ContentUris.withAppendedId(Accounts.accountsUri, accountId);
        dbHelper = null;

        Cursor c = resolver.query(accountUri, null, null, null, null);
        if (c != null) {
            try {
                // Only the row's existence is checked here; getStringValue runs its own query to
                // read the UUID.
                if (c.moveToFirst()) {
                    accountPaths = new KeyValueHolder();
                    String uuid = getStringValue("account_uuid");
                    // Example: UUID u gives the database file u.db in the app's database
                    // directory, and an attachment folder named u under a fixed folder on external
                    // storage.
                    accountPaths.key = this.context.getDatabasePath(uuid).getAbsolutePath() + ".db";
                    accountPaths.value = Environment.getExternalStorageDirectory().getPath()
                            + "/Moxier_Mail/" + uuid;
                    accountPaths.label = "SD Card" + "/Moxier_Mail/" + uuid;
                    File extFile = new File(accountPaths.value);
                    if (!extFile.exists()) {
                        // A failed mkdirs is only logged; construction still succeeds and the path
                        // is kept.
                        if (!extFile.mkdirs()) {
                            try {
                                EventLog.logWarning(this.context, TAG,
                                        "Failed to create attachment directory on your SDCard:"
                                                + accountPaths.value);
                            } catch (SQLiteFullException e) {
                                // Writing the warning can itself fail with a full-storage SQLite
                                // error, which is caught so that a log entry cannot make the
                                // constructor fail.
                                Log.e(TAG, "err : memory full");
                            }
                        }
                    }
                    // Success leaves through this return; a null cursor or an empty result closes
                    // the cursor and falls through to the exception.
                    return;
                }
            } finally {
                c.close();
            }
        }
        throw new IllegalStateException("Account not ready");
    }

    public static String getMailboxDir() {
        // Not per account: every account shares this one mailbox folder on external storage.
        return Environment.getExternalStorageDirectory().getPath() + "/Moxier_Mail/mailbox";
    }

    /**
     * Get database helper object for current account
     *
     * @return the database helper, whose database is open
     */
    public synchronized MailDatabaseHelper getDatabase() throws MailboxNotReadyException {
        if (dbHelper == null) {
            // The helper is kept even if its database turns out closed, so a later call tries
            // getDatabase again on the same helper.
            dbHelper = new MailDatabaseHelper(this);
        }
        SQLiteDatabase db = dbHelper.getDatabase();
        if (db == null || !db.isOpen()) {
            throw new MailboxNotReadyException();
        }
        return dbHelper;
    }

    /**
     * Clears the database and, if the restart flag is set, reopens it.
     *
     * @param restart to restart database
     */
    public synchronized void closeDatabase(boolean restart) {
        if (dbHelper != null) {
            try {
                // Any failure in deleting or reopening is logged and swallowed, so callers cannot
                // tell whether the database was cleared.
                dbHelper.deleteAll();

                if (restart) {
                    dbHelper.open();
                }
            } catch (Exception e) {
                EventLog.logError(context, TAG, e.toString());
            }
        }
    }

    public synchronized void flushDatabase(boolean restart) {
        if (dbHelper != null) {
            try {
                // Follows the same flow as closeDatabase but calls resetData instead of deleteAll;
                // errors are likewise only logged.
                dbHelper.resetData();
                if (restart) {
                    dbHelper.open();
                }
            } catch (Exception e) {
                EventLog.logError(context, TAG, e.toString());
            }
        }

    }

    public String getStringValue(String colName) {
        // Each call issues a fresh query, so values written by the update methods are seen at
        // once. An unknown column makes getColumnIndexOrThrow throw IllegalArgumentException, and
        // a missing row ends in IllegalStateException.
        Cursor c = resolver.query(accountUri, null, null, null, null);
        String result = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // Only the password column goes through CipherUtil.decrypt; every other column
                    // is returned as stored, which may be null.
                    if ("password".equals(colName)) {
                        // The password column is stored encrypted
                        result = CipherUtil.decrypt(c.getString(c.getColumnIndexOrThrow(colName)));
                    } else {
                        result = c.getString(c.getColumnIndexOrThrow(colName));
                    }
                    return result;
                }
            } finally {
                // The finally block closes the cursor even on the early return above.
                c.close();
            }
        }

        throw new IllegalStateException("record not found:" + colName);
    }

    public int getIntValue(String colName) {
        Cursor c = resolver.query(accountUri, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getInt(c.getColumnIndexOrThrow(colName));
                }
            } finally {
                c.close();
            }
        }

        throw new IllegalStateException("record not found:" + colName);
    }

    public boolean getBooleanValue(String colName) {
        Cursor c = resolver.query(accountUri, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // Booleans are stored as integers, and only exactly 1 reads as true: 0, 2 or
                    // -1 all give false. updateBoolean writes 1 or 0 to match.
                    return 1 == c.getInt(c.getColumnIndexOrThrow(colName));
                }
            } finally {
                c.close();
            }
        }

        throw new IllegalStateException("record not found:" + colName);
    }

    /**
     * Returns the open cursor, which the caller then owns and must close. A null column array or a
     * null cursor throws IllegalStateException.
     */
    public Cursor queryColumns(String[] colNames) {
        if (colNames != null) {
            Cursor c = resolver.query(accountUri, colNames, null, null, null);
            if (c != null) {
                return c;
            }
        }
        throw new IllegalStateException("no datas");
    }

    public boolean updateString(String colName, String value) {
        ContentValues cv = new ContentValues();
        cv.put(colName, value);
        // True when at least one row changed; a missing account row gives false rather than an
        // exception.
        return (0 < resolver.update(accountUri, cv, null, null));
    }

    public boolean updateInt(String colName, int value) {
        ContentValues cv = new ContentValues();
        cv.put(colName, value);
        return (0 < resolver.update(accountUri, cv, null, null));
    }

    public boolean updateBoolean(String colName, boolean value) {
        ContentValues cv = new ContentValues();
        cv.put(colName, (value ? 1 : 0));
        return (0 < resolver.update(accountUri, cv, null, null));
    }

    public String getDisplayAttachmentDir() {
        return accountPaths.label;
    }

    public String getAttachmentDir() {
        return accountPaths.value;
    }

    /* package */
    String getDatabasePath() {
        return accountPaths.key;
    }

    public ProtocolVersion getProtocolVersion() {

        ProtocolVersion msProtocolVersion = null;
        try {
            // A parse failure reported as AuthException is printed and null is returned, so
            // callers must handle a null version.
            msProtocolVersion = ProtocolVersion
                    .parse(getStringValue("protocol_version"));
        } catch (AuthException e) {
            e.printStackTrace();
        }

        return msProtocolVersion;
    }

    /* package */
    Properties buildProperties(final boolean emailMode) {
        // Every value comes from a separate query on the account row, nine in all. Password holds
        // the decrypted value returned by getStringValue.
        final Properties properties = new Properties();
        properties.setProperty("Host", getStringValue("host"));
        properties.setProperty("EmailAddress",
                getStringValue("email_address"));
        properties.setProperty("User", getStringValue("user_id"));
        properties.setProperty("Password", getStringValue("password"));
        properties.setProperty("MS-ASProtocolVersion",
                getStringValue("protocol_version"));
        boolean useSsl = getBooleanValue("use_ssl");
        // Flags are written as T or F. UseProxy reflects the emailMode argument, not a stored
        // column.
        properties.setProperty("UseSSL", (useSsl) ? "T" : "F");
        boolean useCertificate = getBooleanValue("use_client_cert");
        properties.setProperty("UseClientCertificate", (useCertificate) ? "T" : "F");
        properties.setProperty("UseProxy", (emailMode) ? "T" : "F");
        final String domain = getStringValue("domain");
        // Domain, policy key and device type are added only when non-empty, so their keys are
        // absent rather than blank.
        if (!TextUtils.isEmpty(domain)) {
            properties.setProperty("Domain", domain);
        }
        final String policyKey = getStringValue("policy_key");
        if (!TextUtils.isEmpty(policyKey)) {
            properties.setProperty("X-MS-PolicyKey", policyKey);
        }
        final String deviceType = AccountProvider.getDeviceType(context);
        if (!TextUtils.isEmpty(deviceType)) {
            properties.setProperty("DeviceType", deviceType);
        }
        return properties;
    }

    public void setTempPolicyKey(final Context context, final String tempPolicyKey) {
        // Sets the password lock first, then stores the temporary key. It uses the Context passed
        // in rather than the instance's field.
        PasswordPreferences.getInstance(context).setPasswordLock(true);
        updateString("temp_policy_key", tempPolicyKey);
    }

    public static String getDeviceType(final Context context) {
        final SharedPreferences sharedPref = context.getSharedPreferences(
                "com.dorrezo.hermes",
                Context.MODE_PRIVATE);
        // Falls back to Android when nothing is stored; once initDeviceType has run, its stored
        // default is returned instead.
        return sharedPref.getString("user_device_type", "Android");
    }

    public static void setDeviceType(final Context context, final String deviceType) {
        final SharedPreferences sharedPref = context.getSharedPreferences(
                "com.dorrezo.hermes",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("user_device_type", deviceType);
        // commit writes synchronously and blocks the calling thread until the preferences file is
        // saved.
        editor.commit();
    }

    public static void initDeviceType(final Context context) {
        final SharedPreferences sharedPref = context.getSharedPreferences(
                "com.dorrezo.hermes",
                Context.MODE_PRIVATE);
        final String deviceType = sharedPref.getString("user_device_type", "");
        // Writes the default device type only when the key is missing or empty, so a value set
        // through setDeviceType is kept.
        if (TextUtils.isEmpty(deviceType)) {
            final SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("user_device_type", "MoxierAndroid");
            editor.commit();
        }
    }

}
