package com.dorrezo.hermes.ui;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.CategoryInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared static helpers of the screens (SQL selections, formats, messages).
 */
public class ErrorMessages {

    /**
     * Selection on categories_index for a comma list of category ids ("3,7"): items carrying any
     * of them. null for no ids.
     */
    public static String categoryFilter(String categoryIds) {
        if (TextUtils.isEmpty(categoryIds)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : categoryIds.split(",")) {
            id = id.trim();
            if (id.length() == 0) {
                continue;
            }
            sb.append(sb.length() == 0 ? "(" : " OR ");
            sb.append("categories_index LIKE ").append(DatabaseUtils.sqlEscapeString("%<" + id + ">%"));
        }
        return sb.length() == 0 ? null : sb.append(")").toString();
    }

    /** Same as categoryFilter (the mail widget's name for it). */
    public static String categorySelection(String categoryIds) {
        return categoryFilter(categoryIds);
    }

    /**
     * Selection on eas_contacts for the contact search: the text in a name, nickname, company or
     * e-mail column (at the start of it when prefixOnly), limited to one folder when
     * folderRowId > 0.
     */
    public static String buildFolderFilter(long folderRowId, String filterText, boolean prefixOnly) {
        StringBuilder sb = new StringBuilder();
        if (folderRowId > 0) {
            sb.append("folder_rowid=").append(folderRowId);
        }
        if (!TextUtils.isEmpty(filterText)) {
            String like = DatabaseUtils.sqlEscapeString((prefixOnly ? "" : "%") + filterText + "%");
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append("(file_as LIKE ").append(like)
                    .append(" OR first_name LIKE ").append(like)
                    .append(" OR last_name LIKE ").append(like)
                    .append(" OR nick_name LIKE ").append(like)
                    .append(" OR company LIKE ").append(like)
                    .append(" OR email1 LIKE ").append(like)
                    .append(" OR email2 LIKE ").append(like)
                    .append(" OR email3 LIKE ").append(like).append(")");
        }
        return sb.length() == 0 ? "1" : sb.toString();
    }

    /**
     * Selection on messages for the mail search: the keyword in the subject or in a sender or
     * recipient column.
     */
    public static String buildSearchSelection(String keyword) {
        String like = DatabaseUtils.sqlEscapeString("%" + keyword + "%");
        return "(subject LIKE " + like
                + " OR display_from LIKE " + like
                + " OR from_message LIKE " + like
                + " OR display_to LIKE " + like
                + " OR to_message LIKE " + like
                + " OR cc LIKE " + like + ")";
    }

    /** "_id IN (1,2)"; empty when there are no ids. */
    public static String buildIdSelection(long[] ids) {
        if (ids == null || ids.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder("_id IN (");
        HermesUtils.appendPrimitiveLongs(sb, ids);
        return sb.append(")").toString();
    }

    /** "_id IN (1,2)" from ids given as text; empty when there are none. */
    public static String buildIdSelection(ArrayList<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        long[] values = new long[ids.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Long.parseLong(ids.get(i));
        }
        return buildIdSelection(values);
    }

    public static long[] toLongArray(Collection<Long> ids) {
        long[] result = new long[ids == null ? 0 : ids.size()];
        int i = 0;
        if (ids != null) {
            for (Long id : ids) {
                result[i++] = id.longValue();
            }
        }
        return result;
    }

    public static ArrayList<String> toStringList(Collection<Long> ids) {
        ArrayList<String> result = new ArrayList<String>();
        if (ids != null) {
            for (Long id : ids) {
                result.add(String.valueOf(id));
            }
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////////
    // Sync profile of the active account (accounts.sync_profile_id)
    ////////////////////////////////////////////////////////////////////////

    /**
     * The sync profile of the active account (1 manual, 2 direct push, 3 polling, 4 custom), or
     * defaultValue when there is no active account.
     */
    public static int getSyncProfileId(ContentResolver cr, int defaultValue) {
        ContentValues values = Accounts.getActiveAccountValues(cr, new String[] { "sync_profile_id" });
        if (values == null || values.getAsInteger("sync_profile_id") == null) {
            return defaultValue;
        }
        return values.getAsInteger("sync_profile_id");
    }

    public static int getSyncMode(ContentResolver cr, int defaultValue) {
        return getSyncProfileId(cr, defaultValue);
    }

    public static int getStoredProfileType(ContentResolver cr, int defaultValue) {
        return getSyncProfileId(cr, defaultValue);
    }

    public static int getActiveSyncProfileId(ContentResolver cr, int defaultValue) {
        return getSyncProfileId(cr, defaultValue);
    }

    public static int getProfileValue(ContentResolver cr, int defaultValue) {
        return getSyncProfileId(cr, defaultValue);
    }

    public static int getSyncStatus(ContentResolver cr, int defaultValue) {
        return getSyncProfileId(cr, defaultValue);
    }

    public static int getErrorState(ContentResolver cr, int defaultValue) {
        return getSyncProfileId(cr, defaultValue);
    }

    /** The polling interval in seconds of the active account, or defaultValue. */
    public static int getStoredPollingInterval(ContentResolver cr, int defaultValue) {
        ContentValues values = Accounts.getActiveAccountValues(cr, new String[] { "polling_interval" });
        if (values == null || values.getAsInteger("polling_interval") == null) {
            return defaultValue;
        }
        return values.getAsInteger("polling_interval");
    }

    ////////////////////////////////////////////////////////////////////////
    // Policy limits of the active account (written by the provisioning)
    ////////////////////////////////////////////////////////////////////////

    private static int getAccountInt(Context context, String column, int defaultValue) {
        ContentValues values = Accounts.getActiveAccountValues(context.getContentResolver(),
                new String[] { column });
        if (values == null || values.getAsInteger(column) == null) {
            return defaultValue;
        }
        return values.getAsInteger(column);
    }

    /** The server policy RequireManualSyncWhenRoaming. */
    public static boolean isRoamingRestricted(Context context) {
        return getAccountInt(context, "require_manual_sync_when_roaming", 0) == 1;
    }

    /** The server policy MaxEmailBodyTruncationSize in bytes; -1 for no limit. */
    public static int getMaxBodySize(Context context) {
        return getAccountInt(context, "max_email_body_truncation_size", -1);
    }

    /** The server policy MaxEmailAgeFilter; 0 for no limit. */
    public static int getSyncIntervalLimit(Context context) {
        return getAccountInt(context, "max_email_age_filter", 0);
    }

    ////////////////////////////////////////////////////////////////////////
    // Network
    ////////////////////////////////////////////////////////////////////////

    public static boolean isNetworkAvailable(Context context) {
        return HermesUtils.isNetworkConnected(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** The directory search runs online, so it needs a connection. */
    public static boolean isSearchEnabled(Context context) {
        return isNetworkAvailable(context);
    }

    ////////////////////////////////////////////////////////////////////////
    // Dates
    ////////////////////////////////////////////////////////////////////////

    public static DateFormat getDateFormat(Context context) {
        return android.text.format.DateFormat.getDateFormat(context);
    }

    public static DateFormat getTimeFormat(Context context) {
        return android.text.format.DateFormat.getTimeFormat(context);
    }

    /** The time pattern of the user's 12/24 hour setting. */
    public static String getDatePattern(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
    }

    /**
     * A date parsed from EAS UTC text with a local-time parser holds the UTC wall time; this turns
     * it into the real instant.
     */
    public static Date fromUtc(Date date) {
        return new Date(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
    }

    public static Date utcToLocal(Date date) {
        return fromUtc(date);
    }

    public static Date toLocalTime(Date date) {
        return fromUtc(date);
    }

    public static Date convertDate(Date date) {
        return fromUtc(date);
    }

    /** The reverse of fromUtc: formatted with a local-time formatter it shows the UTC wall time. */
    public static Date toUtc(Date date) {
        return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
    }

    ////////////////////////////////////////////////////////////////////////
    // Error texts
    ////////////////////////////////////////////////////////////////////////

    /**
     * The text for an engine status code. kind names the operation (0 activation, 1 delete,
     * 2 attachment, 6 out of office, 7 search, 8 item fetch); the texts are shared.
     */
    public static String messageFor(Context context, int kind, int code) {
        return HermesUtils.getErrorMessage(context, code);
    }

    public static String getErrorMessage(Context context, int kind, int code) {
        return messageFor(context, kind, code);
    }

    public static String getErrorText(Context context, int kind, int code) {
        return messageFor(context, kind, code);
    }

    ////////////////////////////////////////////////////////////////////////
    // Categories
    ////////////////////////////////////////////////////////////////////////

    /**
     * The names of the categories in a categories_index value ("<3><7>"), in that order, joined
     * by new lines for storing (the item's categories column) or by commas for display.
     */
    public static String formatCategories(Context context, String categoriesIndex, boolean forStorage) {
        if (TextUtils.isEmpty(categoriesIndex)) {
            return "";
        }
        ArrayList<String> ids = new ArrayList<String>();
        Matcher m = Pattern.compile("<(.+?)>").matcher(categoriesIndex);
        while (m.find()) {
            ids.add(m.group(1).trim());
        }
        StringBuilder result = new StringBuilder();
        for (String id : ids) {
            Cursor c = context.getContentResolver().query(CategoryInfo.categoryInfoUri,
                    new String[] { "category_name" }, "_id=?", new String[] { id }, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        if (result.length() > 0) {
                            result.append(forStorage ? "\n" : ", ");
                        }
                        result.append(c.getString(0));
                    }
                } finally {
                    c.close();
                }
            }
        }
        return result.toString();
    }

    public static String getCategoryNames(Context context, String categoriesIndex, boolean forStorage) {
        return formatCategories(context, categoriesIndex, forStorage);
    }

    /** Whether categories are shown for a folder kind (2 mail, 4 calendar, 3 contacts, 5 tasks, 6 notes). */
    public static boolean isCategoryVisible(Context context, int folderKind) {
        String key = CategoryEnableSettingsActivity.keyFor(folderKind);
        return key != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    public static boolean isFeatureSupported(Context context, int folderKind) {
        return isCategoryVisible(context, folderKind);
    }

    ////////////////////////////////////////////////////////////////////////
    // Misc
    ////////////////////////////////////////////////////////////////////////

    /** The text of a mail quoted into a new item (task, event), headed like a forwarded mail. */
    public static String buildQuotedBody(Context context, String body, String from, String to, String cc,
            String bcc, String subject, long date) {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n").append(res.getString(R.string.original_message_break)).append("\n");
        sb.append(res.getString(R.string.original_message_from_label)).append(" ")
                .append(from == null ? "" : from).append("\n");
        sb.append(res.getString(R.string.original_message_to_label)).append(" ")
                .append(to == null ? "" : to).append("\n");
        if (!TextUtils.isEmpty(cc)) {
            sb.append(res.getString(R.string.original_message_cc_label)).append(" ").append(cc).append("\n");
        }
        Date sent = new Date(date);
        sb.append(res.getString(R.string.original_message_sent_label)).append(" ")
                .append(getDateFormat(context).format(sent)).append(" ")
                .append(getTimeFormat(context).format(sent)).append("\n");
        sb.append(res.getString(R.string.original_message_subject_label)).append(" ")
                .append(subject == null ? "" : subject).append("\n\n");
        if (body != null) {
            sb.append(body);
        }
        return sb.toString();
    }

    public static float dpToPx(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** A zoom percentage as the initial scale of a web view (which counts in pixels per dp). */
    public static float toWebViewScale(int percent) {
        return dpToPx(percent);
    }

    /** Clears the new-mail notification once a mail list is looked at. */
    public static void updateNotification(Context context, long folderRowId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1);
    }

    public static void onFolderFocused(Context context, long folderRowId) {
        updateNotification(context, folderRowId);
    }

    /** Opens the item list of a folder kind at the given folder (mail: 2). */
    public static void show(Context context, int folderKind, long folderRowId) {
        if (folderKind == 2) {
            Intent intent = new Intent();
            intent.setClassName(context, "com.dorrezo.hermes.ui.mail.MainView");
            intent.putExtra("FolderRowId", folderRowId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }
}
