/*
 * Static helpers for the mail engine. They query device state (network, roaming, storage, airplane
 * mode, SDK level), post and cancel status-bar notifications, reset preferences, databases and
 * tables, and build comma-separated SQL fragments. Two check/adjust pairs keep folder settings
 * within limits reported by the server: isWithinSizeLimit with adjustSizeLimit, and
 * isWithinSyncInterval with adjustSyncInterval. In each pair the adjust method walks its option
 * array from the last entry down and stores the first value the check accepts. The class has no
 * instance state; the only fields are the logging tag and the two option arrays, and everything
 * else is read from or written to preferences, the package manager or content providers.
 */
package com.dorrezo.hermes.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.StorageInfo;
import com.dorrezo.hermes.engine.protocol.Endpoint;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.http.TrustStore;
import com.dorrezo.hermes.engine.provision.PasswordPreferences;
import com.dorrezo.hermes.ui.mail.MiscSettings;
import com.dorrezo.hermes.util.Folders;
import com.dorrezo.hermes.util.EasTaskFolders;
import com.dorrezo.hermes.util.FolderKinds;
import com.dorrezo.hermes.util.ProviderUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class HermesUtils {
    private final static String logTag = HermesUtils.class.getSimpleName();
    /**
     * Body size limit option ids in ascending order. adjustSizeLimit scans this array from the
     * end, so the first id it accepts is the largest one that fits. Every id here must also be a
     * case in isWithinSizeLimit; an id without a case is rejected as not fitting.
     */
    public static final String[] sizeLimitValues = { String.valueOf(0), String.valueOf(2), String.valueOf(3), String.valueOf(4),
            String.valueOf(5), String.valueOf(6), String.valueOf(7), String.valueOf(8), String.valueOf(9) };
    /**
     * Sync filter options. 0 sits last, so adjustSyncInterval tries it first, but
     * isWithinSyncInterval rejects a filterSize of 0 whenever filterValue is nonzero, so in
     * practice the scan starts at 5.
     */
    public static final String[] syncLimitValues = { String.valueOf(1), String.valueOf(2), String.valueOf(3), String.valueOf(4),
            String.valueOf(5), String.valueOf(0) };

    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm =
            (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is null; the null check makes this report false
        // instead of throwing.
        NetworkInfo anet = cm.getActiveNetworkInfo();
        return (anet != null) && anet.isConnected();
    }

    public static boolean isRoaming(Context ctx) {
        ConnectivityManager cm =
            (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo anet = cm.getActiveNetworkInfo();
        return (anet != null) && anet.isRoaming();
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only a fully mounted state counts; a read-only mount or a removed card both return
        // false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static int getAppVersionCode(Context context) {
        // Stays 0 when the package lookup fails, so callers see 0 rather than an exception.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException nameNotFound) {
            nameNotFound.printStackTrace();
        }

        return versionCode;
    }

    public static boolean isSdkAtLeast(boolean restrictChecks, int sdk) {
        // When restrictChecks is false this is false whatever the device level, so callers can
        // switch version-gated paths off. Build.VERSION.SDK is a string and is parsed on each
        // call.
        return (restrictChecks && Integer.parseInt(Build.VERSION.SDK) >= sdk);
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting defaults to 0, which reads as airplane mode off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean installCertificates(Context context, X509Certificate[] chain) {
        boolean result = false;
        // The trust store is initialised with the application context before the chain is added,
        // so it does not keep a reference to a short-lived activity. Every chain is stored under
        // the same fixed alias.
        TrustStore.init(context.getApplicationContext());

        try {
            TrustStore.addCertificates("alias", chain);
            result = true;
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void ensureMinimumStorage() throws StorageFullException {
        // The threshold is 5242880 bytes, which is 5 × 1024 × 1024.
        if (StorageInfo.getAvailableSpace() < 5242880L) {
            throw new StorageFullException();
        }
    }

    /**
     * Writes the values as "a,b,c" and then removes the trailing comma. For example, a builder
     * holding "id IN (" with {3, 7} becomes "id IN (3,7,", and trimming gives "id IN (3,7".
     * lastIndexOf searches the whole builder, not just the appended part.
     */
    public static void appendLongs(StringBuilder sb, Long[] vals) {
        for (Long l : vals) {
            sb.append(l.longValue());
            sb.append(',');
        }
        int lastComma = sb.lastIndexOf(",");
        if (lastComma > 0) {
            sb.delete(lastComma, sb.length());
        }
    }

    /**
     * Same joining and trimming as appendLongs, for a primitive array.
     */
    public static void appendPrimitiveLongs(StringBuilder sb, long[] vals) {
        for (long l : vals) {
            sb.append(l);
            sb.append(',');
        }
        int lastComma = sb.lastIndexOf(",");
        if (lastComma > 0) {
            sb.delete(lastComma, sb.length());
        }
    }

    /**
     * Each string is quoted and escaped by DatabaseUtils, so {"a'b", "c"} becomes 'a''b','c' after
     * the trailing comma is removed. A null array leaves the builder unchanged.
     */
    public static void appendSqlEscapedStrings(StringBuilder sb, String[] strings) {
        if (strings == null) {
            return;
        }
        for (String s : strings) {
            DatabaseUtils.appendEscapedSQLString(sb, s);
            sb.append(',');
        }
        int lastComma = sb.lastIndexOf(",");
        if (lastComma > 0) {
            sb.delete(lastComma, sb.length());
        }
    }

    public static void showWarningNotification(
            Context context, String title, String detail) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();

        // Uses notification id 3. A later warning replaces the one already shown, and
        // cancelNotification(context, 3) removes it.
        Notification notif = new Notification(R.drawable.stat_notify_warning, title, when);
        Intent i = new Intent("com.dorrezo.hermes.intent.action.START_MAIL_UI");
        // Request code 0 and no flags mean an equal intent reuses any existing PendingIntent for
        // this action.
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
        notif.setLatestEventInfo(context, title, detail, pi);

        nm.notify(3, notif);
    }

    public static void showProvisionNotification(Context context) {
        String title = context.getString(R.string.provision_notification_title);
        String detail = context.getString(R.string.provision_notification_message);
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();

        Notification notif = new Notification(R.drawable.stat_notify_warning, title, when);
        Intent i = new Intent();
        i.setAction("com.dorrezo.hermes.intent.action.START_PROVISION_LOCK");
        // NEW_TASK is needed because the PendingIntent may be fired from outside an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
        notif.setLatestEventInfo(context, title, detail, pi);
        // FLAG_NO_CLEAR keeps the notification in place when the user clears all notifications, so
        // only cancelNotification(context, 4) removes it.
        notif.flags |= Notification.FLAG_NO_CLEAR;
        nm.notify(4, notif);
    }

    public static void showLackStorageNotification(Context context) {
        String text = context.getString(android.R.string.dialog_alert_title);
        String detail = context.getString(R.string.lack_storage_space);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notif = new Notification(R.drawable.stat_notify_warning,
                text, System.currentTimeMillis());
        // Opens the system screen for managing package storage. The notification uses id 2.
        Intent intent = new Intent(Intent.ACTION_MANAGE_PACKAGE_STORAGE);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

        notif.setLatestEventInfo(context, text, detail, pi);
        nm.notify(2, notif);
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    public static String getErrorMessage(Context context, int lastError){
        // Codes are grouped so that several of them share one message; any code without a case
        // falls through to the generic unknown-error text.
        String errorMessage = "";

        switch(lastError) {
            case -101:
                errorMessage = context.getResources().getString(R.string.lack_storage_space);
                break;
            case 2:
                errorMessage = context.getResources().getString(R.string.partial_success_error);
                break;
            case -1:
            case -2:
            case -3:
            case -6:
            case -8:
            case -9:
            case -12:
                errorMessage = context.getResources().getString(R.string.error_server_connect_failed);
                break;
            case -4:
            case -5:
                errorMessage = context.getResources().getString(R.string.error_auth_failed);
                break;
            case -100:
                errorMessage = context.getResources().getString(R.string.error_sd_not_insert);
                break;
            default:
                errorMessage = context.getResources().getString(R.string.error_unknown);
                break;
        }

        return errorMessage;
    }

    public static void clearPreferences(Context context, String name, boolean saveLicenseAcceptance) {
        SharedPreferences prefs;
        if (name == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            prefs = context.getSharedPreferences(name, 0);
        }
        if (prefs != null) {
            // The license flag is read before the edit, because clear() wipes it from the same
            // file.
            boolean hasAccepted = prefs.getBoolean("preference_license_agreement", false);
            SharedPreferences.Editor edit = prefs.edit();
            // An editor applies clear() before any put in the same commit, whatever order they
            // were called in, so the restored flag survives the clear.
            edit.clear();
            if (saveLicenseAcceptance) {
                edit.putBoolean("preference_license_agreement", hasAccepted);
            }
            // commit() writes synchronously on the calling thread.
            edit.commit();
        }
    }

    /**
     * Deletes only the main database file that getDatabasePath resolves; any failure, including a
     * thrown exception, returns false.
     */
    public static boolean deleteDatabase(Context context, String dbName) {
        boolean deleted = false;
        try {
            File dir = context.getDatabasePath(dbName);
            deleted = dir.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * Selects every table and view except Android's metadata table and SQLite internal tables,
     * then drops each one.
     */
    public static void dropTablesExcept(SQLiteDatabase db, String[] exception) {
        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append("SELECT type, name ");
        sbSQL.append("FROM sqlite_master ");
        sbSQL.append("WHERE (type='table' OR type='view') ");
        sbSQL.append("AND name != 'android_metadata' ");
        sbSQL.append("AND name NOT LIKE 'sqlite%'");
        if (exception != null) {
            for (String exceptionName : exception) {
                // The names are matched with LIKE, so % and _ in an exception name act as
                // wildcards; for example, "cache%" keeps every table whose name starts with cache.
                sbSQL.append(" AND name NOT LIKE "
                        + DatabaseUtils.sqlEscapeString(exceptionName));
            }
        }

        Cursor cursor = db.rawQuery(sbSQL.toString(), null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 0 holds "table" or "view", so the statement becomes DROP TABLE IF
                        // EXISTS x or DROP VIEW IF EXISTS x to match the object type.
                        String retValue = "DROP " + cursor.getString(0) + " IF EXISTS "
                                + cursor.getString(1);
                        db.execSQL(retValue);

                    } while (cursor.moveToNext());
                }
            } finally {
                // The cursor is closed in finally so that a failing DROP does not leak it.
                cursor.close();
            }
        }
    }

    public static void broadcastItemChanges(Context context,
            int folderKind, 
            long folderRowId,
            int nAddedItems,
            int nUpdatedItems,
            int nDeletedItems)
    {
        // The extras carry the folder kind, the folder's row id and the added, updated and deleted
        // counts, all under fixed key names.
        Intent broadcastIntent = new Intent("com.dorrezo.hermes.intent.action.ITEM_CHANGES_OCCURRED");
        broadcastIntent.putExtra("FolderKind", folderKind);
        broadcastIntent.putExtra("FolderRowId", folderRowId);
        broadcastIntent.putExtra("nAddedItems", nAddedItems);
        broadcastIntent.putExtra("nUpdatedItems", nUpdatedItems);
        broadcastIntent.putExtra("nDeletedItems", nDeletedItems);
        context.sendBroadcast(broadcastIntent);
    }
    
    public static void sendFolderChangeBroadcasts(Context context) {
        long taskFolderId = ProviderUtils.findFolderId(context.getContentResolver(), 2, 6);
        long noteFolderId = ProviderUtils.findFolderId(context.getContentResolver(), 2, 3);
        // Both broadcasts report one added item and no updates or deletes; the notes folder is
        // announced before the tasks folder.
        broadcastItemChanges(context, 2, noteFolderId, 1, 0, 0);
        broadcastItemChanges(context, 2, taskFolderId, 1, 0, 0);
    }

    /**
     * Synchronised on the class, so concurrent callers create their helpers one at a time. The new
     * helper is not kept or returned by this method.
     */
    public static synchronized void startBackgroundTask(Context context, String
            type, ChangeListener listener, Object args) {
        new MediaScanHelper(context, type, listener, args);
    }

    public static boolean syncExcludeAttachments(Context context)
    {
        // first check shared preferences to see if the setting is changed.
        SharedPreferences settings =
            PreferenceManager.getDefaultSharedPreferences(context);
        boolean exclude =
            settings.getBoolean("exclude_attachments", false);

        // The result from the media-file check takes precedence. The stored preference is
        // rewritten only when it disagrees with that result, so after this call the two always
        // match.
        boolean allow = MiscSettings.hasNoMediaFile();

        // compare with shared preferences
        if (allow != exclude) {
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean("exclude_attachments", allow);
            edit.commit();
        } else {
            allow = exclude;
        }

        // return the opposite
        return !allow;
    }

    public static void enableReceiver(Context context) {
        PackageManager pm = context.getPackageManager();
        // The current state is checked first, so the component setting is written only when it
        // actually changes. DONT_KILL_APP keeps the running process alive when the setting is
        // written.
        if (!isReceiverEnabled(pm, context)) {
            pm.setComponentEnabledSetting(new ComponentName(context,
                    IntentReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static void disableReceiver(Context context) {
        PackageManager pm = context.getPackageManager();
        if (isReceiverEnabled(pm, context)) {
            pm.setComponentEnabledSetting(new ComponentName(context,
                    IntentReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    private static boolean isReceiverEnabled(PackageManager pm, Context context) {
        // Only an explicit ENABLED state counts. The manifest default state is reported as not
        // enabled, so enableReceiver will still write ENABLED in that case.
        return pm.getComponentEnabledSetting(
                new ComponentName(context, IntentReceiver.class)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public static boolean isProvisionPending(Context context) {
        return PasswordPreferences.getInstance(context).isPasswordLock();
    }

    public static boolean isAccountNeeded(Context context)
    {
        SharedPreferences settings =
            PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, which means setup is still needed until markAccountSetupDone
        // stores 1.
        return settings.getInt("account_needed_v1", 0) < 1;
    }

    public static void markAccountSetupDone(Context context) 
    {
        SharedPreferences settings =
            PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("account_needed_v1", 1);
        editor.commit();
    }

    public static void adjustSizeLimit(Context context, int truncationId, int truncationLimit) {
        // When the current id already fits, nothing is written.
        boolean fits = isWithinSizeLimit(truncationId, truncationLimit);

        if (!fits) {
            // pick the largest size option that still fits; keep the setting if none does
            int j = sizeLimitValues.length - 1;
            // Worked example with server size 2048: ids 9 down to 4 are rejected, and id 3 (2048)
            // is accepted because 2048 is not below 2048, so 3 is stored. A server size such as -5
            // fits no id, so the setting stays as it is.
            for (; j >= 0; j--) {
                int size = Integer.valueOf(sizeLimitValues[j]);
                if (isWithinSizeLimit(size, truncationLimit)) {
                    FolderKinds.setTruncation(context, 2, size);
                    return;
                }
            }
        }
    }

    /**
     * Maps limitId to a size in bytes, where id 0 means 0 and id 9 means -1, then compares it with
     * serverSize. A serverSize of -1 fits any known id. Otherwise the id fits when serverSize is
     * at least its size; for example, id 4 (5120) with serverSize 2048 does not fit. An unknown id
     * never fits.
     */
    public static boolean isWithinSizeLimit(int limitId, int serverSize) {
        boolean fits = true;
        int limit = 0;

        switch(limitId) {
        case 0:
            limit = 0;
            break;
        case 2:
            limit = 1024;
            break;
        case 3:
            limit = 2048;
            break;
        case 4:
            limit = 5120;
            break;
        case 5:
            limit = 10240;
            break;
        case 6:
            limit = 20480;
            break;
        case 7:
            limit = 51200;
            break;
        case 8:
            limit = 102400;
            break;
        case 9:
            limit = -1;
            break;
        default:
            fits = false;
            break;
        }
        if (fits) {
            if (serverSize == -1) {
                fits = true;
            }
            else if (serverSize != -1 && limitId == 9) {
                // no local limit never fits a limited server size
                fits = false;
            }
            else {
                if (serverSize < limit) {
                    fits = false;
                }
            }
        }
        return fits;
    }

    public static final String[] getSizeLimitValues() {
        return sizeLimitValues;
    }

    /**
     * Matches when filterValue is 0, or when filterSize is between 1 and filterValue inclusive.
     * For example, (4, 3) fails and (2, 3) passes.
     */
    public static boolean isWithinSyncInterval(int filterSize, int filterValue) {
        boolean matches = true;
        if (filterValue != 0) {
            if (filterValue != 0 && filterSize == 0) {
                matches = false;
            }
            else if (filterValue < filterSize) {
                matches = false;
            }
        }
        return matches;
    }

    public static void adjustSyncInterval(Context context, int filterSize, int filterValue) {
        if (!isWithinSyncInterval(filterSize, filterValue)) {
            // With filterValue 3 and filterSize 5 the scan rejects 0, 5 and 4 and accepts 3. If no
            // option matches, for instance when filterValue is negative, the original filterSize
            // is still written.
            int j = syncLimitValues.length - 1;
            for (; j >= 0; j--) {
                int size = Integer.valueOf(syncLimitValues[j]);
                if (isWithinSyncInterval(size, filterValue)) {
                    filterSize = Integer.valueOf(syncLimitValues[j]);
                    break;
                }
            }
            FolderKinds.setFilter(context, 2, filterSize);
        }
    }

    public static String extractRedirectLocation(HttpResponse response) {
        StatusLine statusline = response.getStatusLine();
        if (statusline != null) {
            // Only status 451 is examined; any other response, or one without a status line,
            // returns null.
            if (statusline.getStatusCode() == 451) {
                try {
                    Header[] headers = response.getAllHeaders();
                    if (headers != null && headers.length > 0) {
                        for (int i = 0; i < headers.length; i++) {
                            String hdnm = headers[i].getName();
                            if (hdnm != null && hdnm.length() > 0) {
                                // The header name is lower-cased before comparing, so
                                // X-MS-Location matches as well.
                                if (hdnm.toLowerCase().equals("x-ms-location")) {
                                    String hdvl = headers[i].getValue();
                                    if (!TextUtils.isEmpty(hdvl)) {
                                        return hdvl.replaceAll("https://|http://", "").replace(Endpoint.path, "");
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) { }
            }
        }
        return null;
    }

    public static boolean isServerVersionAtLeast(Context context) throws AccountNotFoundException
    {
        AccountProvider account = AccountProvider.getInstance(context);

        // A compareTo result of 0 or more means the account's protocol version equals or exceeds
        // the supported version. AccountNotFoundException from the account lookup is declared and
        // reaches the caller.
        int ret = account.getProtocolVersion().compareTo(ProtocolVersion.VERSION_SUPPORTED);

        return ret >= 0;
    }

    public static void createNotesFolder(Context context)
    {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // A random UUID gives the new local folder a unique id. Its parent is "0" and
            // auto-sync is off.
            String folder_id = UUID.randomUUID().toString();
            ContentValues values = new ContentValues();
            values.put("auto_sync", 0);
            values.put("folder_id", folder_id);
            values.put("parent_id", "0");
            values.put("display_name", context.getString(R.string.notes_label));
            values.put("folder_type", 10);
            values.put("folder_kind", 6);
            // Any failure, including the insert, is printed and swallowed, so the caller cannot
            // tell whether the folder was created.
            contentResolver.insert(Folders.contentUri, values);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void createTasksFolder(Context context)
    {
        try {
            // Same row layout as the notes folder, but with task type and kind values, and
            // inserted through the task folders provider URI.
            ContentResolver contentResolver = context.getContentResolver();
            String folder_id = UUID.randomUUID().toString();
            ContentValues values = new ContentValues();
            values.put("auto_sync", 0);
            values.put("folder_id", folder_id);
            values.put("parent_id", "0");
            values.put("display_name", context.getString(R.string.tasks_label));
            values.put("folder_type", 7);
            values.put("folder_kind", 5);
            contentResolver.insert(EasTaskFolders.foldersUri, values);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isFailedMessage(int kind, int flags) {
        boolean failed = false;
        if (kind == 16 || kind == 3 || kind == 2) {
            // The mask 0xa tests two bits, and both must be set to equal 10. A flags value of
            // exactly 0 is also reported as true. Kinds other than 16, 3 and 2 always return
            // false.
            if ((flags & 0xa) == 10) {
                failed = true;
                Log.w("MessageView", "This email already has failed. Try again!!");
            } else
            if (flags == 0) {
                failed = true;
                Log.w("MessageView", "This email will work.");
            }
        }
        return failed;
    }

    /**
     * Formats each UTF-16 char as uppercase hex, for example "Az" becomes "417A". A char above
     * 0xFF yields more than two digits. A null argument throws inside the try block and returns
     * "".
     */
    public static String toHex(String arg) {
        String outputString = "";
        try {
            for (int i=0;i<arg.length();i++) {
                outputString += String.format("%02X", (int)arg.charAt(i));
            }
        } catch (Exception e){
        }
        return outputString;
    }

    public static String md5Hex (String arg) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            byte[] hash = digest.digest(arg.getBytes());
            // Signum 1 keeps the number non-negative. toString(16) does not pad leading zero
            // nibbles, so the text can be shorter than 32 digits.
            BigInteger bi = new BigInteger(1, hash);
            result = bi.toString(16);
            result = result.toUpperCase();
        } catch (Exception e) {
        }
        return result;
    }
}
