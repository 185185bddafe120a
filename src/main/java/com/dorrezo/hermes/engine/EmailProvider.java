/*
 * Routes content URIs under one authority to SQLite tables in two databases. Folders, messages,
 * attachments, commands, meeting requests, flags, filters, sync_master and search_gal live in the
 * current mailbox's database, obtained through AccountProvider. Engine settings, accounts, sync
 * profiles, days, times and views, event log, folder kinds, categories, password history and
 * unc_manager live in the database owned by AccountDatabaseHelper. Each CRUD method matches the
 * URI with the shared static UriMatcher, chooses table and database, and for "/#" URIs prepends an
 * _id clause. Message and account writes pass values through encryption helpers first. openFile
 * serves attachment files, cached PNG thumbnails and the notification sound.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.provision.SecureStorage;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.util.ProviderUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Every pattern registered in sUriMatcher uses the authority com.dorrezo.hermes.providers.email.
 * The single instance field is the helper created in onCreate, and every other piece of state is
 * static.
 */
public final class EmailProvider extends ContentProvider {
    static final String TAG = EmailProvider.class.getSimpleName();

    /**
     * These are the match codes returned by sUriMatcher, and each switch in this class branches on
     * them. The codes are all distinct, and none equals -1, the value the matcher returns for an
     * unknown URI. Their numeric values matter only for that distinctness. Each "_ID" code stands
     * for the same path with a numeric "/#" segment appended.
     */
    private static final int ENGINE_SETTINGS = 1001;
    private static final int ENGINE_SETTINGS_ID = 1002;

    private static final int ACCOUNTS = 1101;
    private static final int ACCOUNTS_ID = 1102;

    private static final int SYNC_PROFILES = 1201;
    private static final int SYNC_PROFILES_ID = 1202;

    private static final int SYNC_DAYS = 1203;
    private static final int SYNC_DAYS_ID = 1204;

    private static final int SYNC_TIMES = 1205;
    private static final int SYNC_TIMES_ID = 1206;

    private static final int SYNC_VIEW = 1207;
    private static final int SYNC_VIEW_ID = 1208;

    private static final int FOLDER_KIND = 1501;

    /** 存储邮箱类别信息 */
    private static final int CATEGORY_INFO = 106;
    /**
     * This code matches category_info/<id>. getType, update and delete restrict to that row by
     * prepending _id=<id> to the caller's selection.
     */
    private static final int CATEGORY_INFO_ID = 107;

    /** 存储某邮箱修改密码的历史记录 */
    private static final int PASSWORD_HISTORY = 109;

    /**
     * This code and its "/#" variant map to the unc_manager table in the helper's database, with
     * the same list and single-row handling used for the sync tables.
     */
    private static final int UNC_MANAGER = 110;
    private static final int UNC_MANAGER_ID = 111;

    /**
     * The sync_master rows are read and written through getDatabase, the mailbox database, not
     * through databaseHelper, so they are unavailable while no mailbox is ready.
     */
    private static final int SYNC_MASTER = 50;

    /**
     * The literal segments "root", "favorite", "filter" and "all" are not numeric, so they never
     * match the "folders/#" pattern and cannot be mistaken for a folder id.
     */
    private static final int FOLDERS = 101;
    private static final int FOLDER_ROOT = 102;
    private static final int FOLDERS_CHILDREN = 104;
    private static final int FOLDERS_ID = 105;
    private static final int FOLDER_FAVORITE = 108;
    private static final int FOLDERS_ALL_FOLDERS = 112;

    private static final int COMMANDS = 11;
    private static final int MESSAGES = 201;
    private static final int MESSAGES_WIDGET = 202;
    private static final int MESSAGES_ID = 204;
    private static final int ATTACHMENTS_OF_MESSAGE = 303;
    private static final int ATTACHMENTS = 301;
    private static final int ATTACHMENTS_MESSAGE_ATTACHMENT = 306;
    private static final int ATTACHMENTS_ID = 302;

    /**
     * Raw and thumbnail URIs share a layout: segment 1 is the attachment row id and segment 2 is a
     * file path. That path must equal the row's _data value exactly before getAttachmentFile
     * returns a file.
     */
    private static final int ATTACHMENT_RAW = 304;
    private static final int ATTACHMENT_THUMBNAIL = 305;
    private static final int MEETING_REQUESTS = 401;
    private static final int MEETING_REQUESTS_ID = 404;
    private static final int EVENTLOG = 1401;
    private static final int SEARCH_GAL = 901;
    private static final int FLAGS = 921;
    private static final int NOTIFICTATION_SOUND = 950;
    private static final int FILTER_SETTING = 961;

    // Use the pure-java pattern matching
    private static final UriMatcher sUriMatcher = new UriMatcher(-1);

    static {
        // In each pattern, '#' accepts only a segment made of digits and '*' accepts any single
        // segment. That is why "messages/widget", "attachments/filter/#" and
        // "attachments/message/#" stay apart from the plain "/#" entries. It is also why ids taken
        // from '#' positions are plain digit strings when they are concatenated into SQL below.
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "engine_settings", ENGINE_SETTINGS);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "engine_settings/#", ENGINE_SETTINGS_ID);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "accounts", ACCOUNTS);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "accounts/#", ACCOUNTS_ID);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "sync_profiles", SYNC_PROFILES);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "sync_days", SYNC_DAYS);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "sync_times", SYNC_TIMES);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "sync_view", SYNC_VIEW);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "sync_profiles/#", SYNC_PROFILES_ID);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "sync_days/#", SYNC_DAYS_ID);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "sync_times/#", SYNC_TIMES_ID);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "sync_view/#", SYNC_VIEW_ID);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "folder_kinds", FOLDER_KIND);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "category_info", CATEGORY_INFO);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "category_info/#", CATEGORY_INFO_ID);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "password_history", PASSWORD_HISTORY);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "unc_manager", UNC_MANAGER);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "unc_manager/#", UNC_MANAGER_ID);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "sync_master", SYNC_MASTER);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "folders", FOLDERS);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "folders/root", FOLDER_ROOT);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "folders/filter/#", FOLDERS_CHILDREN);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "folders/#", FOLDERS_ID);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "folders/favorite", FOLDER_FAVORITE);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "folders/all", FOLDERS_ALL_FOLDERS);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "commands", COMMANDS);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "messages", MESSAGES);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "messages/widget", MESSAGES_WIDGET);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "messages/#", MESSAGES_ID);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "attachments/filter/#", ATTACHMENTS_OF_MESSAGE);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "attachments", ATTACHMENTS);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "attachments/message/#", ATTACHMENTS_MESSAGE_ATTACHMENT);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "attachments/#", ATTACHMENTS_ID);
        // The RAW pattern has four segments, for example attachments/12/<path>/RAW. The THUMBNAIL
        // pattern has six, for example attachments/12/<path>/THUMBNAIL/96/64, and openFile reads
        // width and height from segments 4 and 5.
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "attachments/#/*/RAW", ATTACHMENT_RAW);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "attachments/#/*/THUMBNAIL/#/#", ATTACHMENT_THUMBNAIL);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "meeting_requests", MEETING_REQUESTS);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "meeting_requests/#", MEETING_REQUESTS_ID);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "eventlog", EVENTLOG);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "search_gal", SEARCH_GAL);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "flags", FLAGS);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "notification_sound", NOTIFICTATION_SOUND);
        sUriMatcher.addURI("com.dorrezo.hermes.providers.email", "filter_settings", FILTER_SETTING);
    }

    /**
     * This helper is set once in onCreate. It supplies the database for settings, accounts and
     * sync tables, which does not depend on a mailbox being ready, unlike getDatabase.
     */
    private AccountDatabaseHelper databaseHelper;

    /**
     * Android calls onCreate when the process hosting the provider starts. The sync engine is
     * therefore started here, before the helper is constructed. Returning true reports a
     * successful load, so the provider serves requests even when no mailbox database exists yet.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        SyncEngineService.startSyncEngine(context);
        databaseHelper = new AccountDatabaseHelper(context);
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case FOLDERS_ID:
                return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.email.folders";

            case FOLDERS_CHILDREN:
            case FOLDERS:
            case FOLDER_ROOT:
            case FOLDER_FAVORITE:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.folders";

            case MESSAGES_WIDGET:
            case MESSAGES:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.messages";
            case MESSAGES_ID:
                return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.email.messages";

            case ATTACHMENTS:
            case ATTACHMENTS_OF_MESSAGE:
            case ATTACHMENTS_MESSAGE_ATTACHMENT:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.attachments";
            case ATTACHMENTS_ID:
                return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.email.attachments";

            case MEETING_REQUESTS:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.meeting_requests";
            case MEETING_REQUESTS_ID:
                return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.email.meeting_requests";

            case COMMANDS:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.commands";

            case ENGINE_SETTINGS:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.engine_settings";
            case ENGINE_SETTINGS_ID:
                return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.email.engine_settings";

            case ACCOUNTS:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.accounts";
            case ACCOUNTS_ID:
                return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.email.accounts";

            case SYNC_PROFILES:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.sync_profiles";
            case SYNC_PROFILES_ID:
                return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.email.sync_profiles";

            case SYNC_DAYS:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.sync_days";
            case SYNC_DAYS_ID:
                return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.email.sync_days";

            case SYNC_TIMES:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.sync_times";
            case SYNC_TIMES_ID:
                return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.email.sync_times";

            case SYNC_VIEW:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.sync_view";
            case SYNC_VIEW_ID:
                return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.email.sync_view";

            case EVENTLOG:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.eventlog";

            case FOLDER_KIND:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.folder_kinds";

            case CATEGORY_INFO_ID:
                return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.email.category_info";
            case CATEGORY_INFO:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.category_info";

            case PASSWORD_HISTORY:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.password_history";

            case UNC_MANAGER_ID:
                return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.email.unc_manager";
            case UNC_MANAGER:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.unc_manager";

            case SYNC_MASTER:
                return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.email.sync_master";

            // The MIME type of a raw attachment is read from its row. It stays null when the
            // mailbox database is unavailable, when no row has that id, or when the column itself
            // is null. The cursor is closed in finally even if reading the column throws.
            case ATTACHMENT_RAW: {
                String id = uri.getPathSegments().get(1);
                String type = null;
                SQLiteDatabase db = getDatabase(getContext());
                if (db != null) {
                    Cursor c = db.query("attachments", new String[] { "mime_type" },
                        "_id=" + id, null, null, null, null);
                    if (c != null) {
                        try {
                            if (c.moveToFirst()) {
                                type = c.getString(0);
                            }
                        } finally {
                            c.close();
                        }
                    }
                }
                return type;
            }
            // This matches openFile, which encodes every thumbnail it generates as PNG.
            case ATTACHMENT_THUMBNAIL:
                return "image/png";

            // Match codes without a case here also reach this branch, for example SEARCH_GAL,
            // FLAGS, FILTER_SETTING, FOLDERS_ALL_FOLDERS and NOTIFICTATION_SOUND. So do
            // unregistered URIs.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * This resolves the current mailbox's database through the AccountProvider singleton. It
     * returns null instead of throwing when no account exists or the mailbox is not ready, which
     * is why every mailbox branch in this class checks for null before use. It is static, so it
     * needs only a Context, and getType uses it the same way.
     */
    static SQLiteDatabase getDatabase(Context context) {
        AccountProvider accountContext = null;
        SQLiteDatabase database = null;
        try {
            accountContext = AccountProvider.getInstance(context);
            database = accountContext.getDatabase().getDatabase();
        } catch (AccountNotFoundException | MailboxNotReadyException e) {}

        return database;
    }

    /**
     * This appends the widget's preference-driven filters to a selection that already holds the
     * base message filter. The stored index picks between the "all" and "unread" labels, and only
     * the unread label adds the read and folder_type conditions. For example, index 1 turns "X"
     * into "X and read = 0 and  folder_type <> 5". The stored index must be 0 or 1, because any
     * other value throws ArrayIndexOutOfBoundsException on the options array.
     */
    private String buildWidgetSelection(SharedPreferences prefs, Resources resources,
                                        String selection) {
        String[] options = new String[] {
            resources.getString(R.string.all_item),
            resources.getString(R.string.unread),
        };

        String output = selection;
        // When the preference was never written, the default index 0 selects the "all" label, so
        // nothing is appended.
        int filterIndex = prefs.getInt("widget_mail_filter_option", 0);
        if (options[filterIndex].equals(resources.getString(R.string.unread))) {
            output += " and read = 0 and  folder_type <> 5";
        }

        // categorySelection turns the stored category option into a SQL fragment. An empty result
        // adds nothing, and a non-empty result is ANDed on. For example, "X" with fragment "C"
        // becomes "X AND C".
        String categorySelection = ErrorMessages.categorySelection(prefs.getString("widget_mail_category_option", null));
        if (!TextUtils.isEmpty(categorySelection)) {
            if (TextUtils.isEmpty(output)) {
                output = categorySelection;
            } else {
                output += " AND " + categorySelection;
            }
        }
        return output;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase database = null;
        String finalSelection = selection;
        String limit = null;

        switch (sUriMatcher.match(uri)) {
            case FOLDERS:
                queryBuilder.setTables("folders");
                database = getDatabase(getContext());
                break;

            case FOLDER_ROOT:
                queryBuilder.setTables("folders");
                // Root folders are those whose parent_id is the text '0'. If the caller gives no
                // order, the list falls back to display_name ascending.
                queryBuilder.appendWhere("parent_id='0'");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "display_name ASC";
                }
                database = getDatabase(getContext());
                break;

            case FOLDERS_CHILDREN:
                queryBuilder.setTables("folders");
                // For folders/filter/<rowId>, segment 2 is a folder's local _id. The children are
                // the rows whose parent_id equals that folder's folder_id column, not its _id. For
                // example, folders/filter/7 keeps the rows with parent_id IN (SELECT folder_id
                // FROM folders WHERE _id=7).
                queryBuilder.appendWhere("parent_id IN " +
                    "(SELECT folder_id FROM folders WHERE _id=" + uri.getPathSegments().get(2) + ")");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "display_name ASC";
                }
                database = getDatabase(getContext());
                break;

            case FOLDERS_ID:
                queryBuilder.setTables("folders");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                database = getDatabase(getContext());
                break;

            case FOLDER_FAVORITE:
                queryBuilder.setTables("folders");
                queryBuilder.appendWhere("star_mark='1'");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "display_name ASC";
                }
                database = getDatabase(getContext());
                break;

            case MESSAGES_WIDGET:
                // Widget rows come from the same messages_view as the message list and use the
                // same base filter that removes rows with delete_sync_on_server = 1 or non-zero
                // flags. The widget preferences are then layered on top, and the result is capped
                // at three rows.
                queryBuilder.setTables("messages_view");
                if (TextUtils.isEmpty(selection)) {
                    finalSelection = "delete_sync_on_server <> 1 AND flags = 0";
                } else {
                    finalSelection = selection + " AND delete_sync_on_server <> 1 AND flags = 0";
                }
                // limit result to 3 messages
                limit = "3";

                Context context = getContext();
                // Without a context the preference filters are skipped, but the base filter and
                // the three-row limit still apply.
                if (context != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    Resources resources = context.getResources();
                    finalSelection = buildWidgetSelection(prefs, resources, finalSelection);
                }
                database = getDatabase(getContext());
                break;
            case MESSAGES:
                // List reads go to messages_view, while insert, update and delete write the
                // messages table. So whatever that view adds or hides shapes what callers read
                // back.
                queryBuilder.setTables("messages_view");
                if (TextUtils.isEmpty(selection)) {
                    finalSelection = "delete_sync_on_server <> 1 AND flags = 0";
                } else {
                    finalSelection = selection + " AND delete_sync_on_server <> 1 AND flags = 0";
                }
                database = getDatabase(getContext());
                break;

            case MESSAGES_ID:
                // A lookup by id does not apply the base filter, so a row excluded from list
                // queries by delete_sync_on_server or flags can still be read through
                // messages/<id>.
                queryBuilder.setTables("messages_view");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                database = getDatabase(getContext());
                break;

            case ATTACHMENTS:
                queryBuilder.setTables("attachments");
                database = getDatabase(getContext());
                break;

            case ATTACHMENTS_ID:
            // A RAW URI queries the same row as attachments/<id>, because segment 1 holds the
            // attachment id in both layouts.
            case ATTACHMENT_RAW:
                queryBuilder.setTables("attachments");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                database = getDatabase(getContext());
                break;

            case ATTACHMENTS_OF_MESSAGE:
                queryBuilder.setTables("attachments");
                // For attachments/filter/<messageId>, segment 2 is the owning message's id, and
                // the result holds every attachment row of that message.
                queryBuilder.appendWhere("message_id=" + uri.getPathSegments().get(2));
                database = getDatabase(getContext());
                break;

            case MEETING_REQUESTS:
                queryBuilder.setTables("meeting_requests");
                database = getDatabase(getContext());
                break;

            case MEETING_REQUESTS_ID:
                queryBuilder.setTables("meeting_requests");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                database = getDatabase(getContext());
                break;

            case COMMANDS:
                queryBuilder.setTables("commands");
                database = getDatabase(getContext());
                break;

            case ENGINE_SETTINGS:
                // The engine settings, accounts, sync and category tables come from
                // databaseHelper. So these queries do not depend on getDatabase and still return a
                // cursor when no mailbox is ready.
                queryBuilder.setTables("engine_settings");
                database = databaseHelper.getReadableDatabase();
                break;

            case ENGINE_SETTINGS_ID:
                queryBuilder.setTables("engine_settings");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                database = databaseHelper.getReadableDatabase();
                break;

            case ACCOUNTS:
                queryBuilder.setTables("accounts");
                database = databaseHelper.getReadableDatabase();
                break;

            case ACCOUNTS_ID:
                queryBuilder.setTables("accounts");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                database = databaseHelper.getReadableDatabase();
                break;

            case SYNC_PROFILES:
                queryBuilder.setTables("sync_profiles");
                database = databaseHelper.getReadableDatabase();
                break;

            case SYNC_PROFILES_ID:
                queryBuilder.setTables("sync_profiles");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                database = databaseHelper.getReadableDatabase();
                break;

            case SYNC_DAYS:
                queryBuilder.setTables("sync_days");
                database = databaseHelper.getReadableDatabase();
                break;

            case SYNC_DAYS_ID:
                queryBuilder.setTables("sync_days");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                database = databaseHelper.getReadableDatabase();
                break;

            case SYNC_TIMES:
                queryBuilder.setTables("sync_times");
                database = databaseHelper.getReadableDatabase();
                break;

            case SYNC_TIMES_ID:
                queryBuilder.setTables("sync_times");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                database = databaseHelper.getReadableDatabase();
                break;

            case SYNC_VIEW:
                queryBuilder.setTables("sync_view");
                database = databaseHelper.getReadableDatabase();
                break;

            case SYNC_VIEW_ID:
                queryBuilder.setTables("sync_view");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                database = databaseHelper.getReadableDatabase();
                break;

            case EVENTLOG:
                queryBuilder.setTables("eventlog");
                database = databaseHelper.getReadableDatabase();
                break;

            case FOLDER_KIND:
                queryBuilder.setTables("folder_kinds");
                database = databaseHelper.getReadableDatabase();
                break;

            case CATEGORY_INFO:
                queryBuilder.setTables("category_info");
                database = databaseHelper.getReadableDatabase();
                break;

            case PASSWORD_HISTORY:
                queryBuilder.setTables("password_history");
                // the selection is also passed as the limit clause
                limit = selection;
                database = databaseHelper.getReadableDatabase();
                break;

            case UNC_MANAGER:
                queryBuilder.setTables("unc_manager");
                database = databaseHelper.getReadableDatabase();
                break;

            case SYNC_MASTER:
                queryBuilder.setTables("sync_master");
                database = getDatabase(getContext());
                break;

            case SEARCH_GAL:
                queryBuilder.setTables("search_gal");
                database = getDatabase(getContext());
                break;

            case FLAGS:
                queryBuilder.setTables("flags");
                database = getDatabase(getContext());
                break;

            case FILTER_SETTING:
                queryBuilder.setTables("messages_filter");
                database = getDatabase(getContext());
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The cursor stays null when the database is null. Callers of mailbox URIs must therefore
        // handle a null cursor, not just an empty one.
        Cursor cursor = null;
        if (null != database) {
            try {
                cursor = queryBuilder.query(database, projection, finalSelection, selectionArgs, null, null, sortOrder, limit);
                // Cursor.setNotificationUri also listens for descendant URIs. A cursor on
                // .../messages is therefore refreshed when insert notifies .../messages/5 or when
                // update or delete notify .../messages.
                if (cursor != null) cursor.setNotificationUri(getContext().getContentResolver(), uri);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * insert and bulkInsert share this method, which performs the write without sending any
     * notification. Null values are replaced with an empty ContentValues. The result is the
     * request URI with the new row id appended. An unavailable database, a failed insert (id -1)
     * or an unhandled code gives null. The command-400 branch returns MailContract.CONTENT_URI,
     * with the deleted-row count appended when that count is positive.
     */
    private Uri insertRow(final Uri uri, ContentValues values) {
        if (values == null) {
            values = new ContentValues();
        }
        Uri base = null;
        long id = -1;
        switch (sUriMatcher.match(uri)) {

            case FOLDERS:
                SQLiteDatabase database = getDatabase(getContext());
                if (null != database) {
                    id = database.insert("folders", null, values);
                }
                break;

            case MESSAGES:
                database = getDatabase(getContext());
                // saveCategories runs before the null check, so it runs even when no mailbox
                // database is available. encryptValues is applied to the values right before the
                // messages row is written.
                ProviderUtils.saveCategories(getContext(), values);
                if (null != database) {
                    SecureStorage.encryptValues(values);
                    id = database.insert("messages", null, values);
                }
                break;

            case ATTACHMENTS:
                database = getDatabase(getContext());
                if (null != database) {
                    id = database.insert("attachments", null, values);
                }
                break;

            case ATTACHMENTS_OF_MESSAGE:
                database = getDatabase(getContext());
                if (null != database) {
                    // For attachments/filter/<messageId>, message_id is filled from segment 2 only
                    // when the caller left it out, so an explicit value wins. For example,
                    // attachments/filter/12 with no message_id inserts a row with message_id 12.
                    if (!values.containsKey("message_id")) {
                        values.put("message_id", Long.valueOf(uri.getPathSegments().get(2)));
                    }
                }
                if (null != database) {
                    id = database.insert("attachments", null, values);
                }
                break;

            case MEETING_REQUESTS:
                database = getDatabase(getContext());
                if (null != database) {
                    id = database.insert("meeting_requests", null, values);
                }
                break;

            case COMMANDS:
                database = getDatabase(getContext());
                // Command code 400 is not stored. Instead, messages in the given folder_id whose
                // date_received is below arg1 are deleted. For example, arg1 1000 gives
                // "date_received < 1000 AND  folder_id=?". arg1 must be present, because a missing
                // key makes getAsLong return null and the unboxing throw NullPointerException. A
                // missing command key yields null, which fails the equals test, so those rows are
                // inserted into commands.
                if (null != database && Integer.valueOf(400).equals(values.getAsInteger("command"))) {
                    int delete = database.delete("messages", "date_received < " + values.getAsLong("arg1").longValue() + " AND  folder_id=?",
                        new String[] { values.getAsString("folder_id") });
                    // For code 400 the result URI is based on MailContract.CONTENT_URI, not the
                    // commands URI, so insert() notifies observers of mail content rather than of
                    // commands.
                    base = MailContract.CONTENT_URI;
                    id = delete;
                } else if (null != database) {
                    id = database.insert("commands", null, values);
                }
                break;
            case ENGINE_SETTINGS:
                database = databaseHelper.getWritableDatabase();
                id = database.insert("engine_settings", null, values);
                break;

            case ACCOUNTS:
                // prepare() is called on the helper before the writable database is fetched. A
                // supplied password is replaced by CipherUtil.encrypt's result before the row is
                // written, and both account update branches do the same.
                databaseHelper.prepare();
                database = databaseHelper.getWritableDatabase();
                if (values.containsKey("password")) {
                    String value = values.getAsString("password");
                    values.put("password", CipherUtil.encrypt(value));
                }
                id = database.insert("accounts", null, values);
                break;

            case PASSWORD_HISTORY:
                database = databaseHelper.getWritableDatabase();
                if (null != database) {
                    id = database.insert("password_history", null, values);
                }
                break;

            case SYNC_PROFILES:
                database = databaseHelper.getWritableDatabase();
                id = database.insert("sync_profiles", null, values);
                break;

            case SYNC_DAYS:
                database = databaseHelper.getWritableDatabase();
                id = database.insert("sync_days", null, values);
                break;

            case SYNC_TIMES:
                database = databaseHelper.getWritableDatabase();
                id = database.insert("sync_times", null, values);
                break;

            case FOLDER_KIND:
                database = databaseHelper.getWritableDatabase();
                if (null != database) {
                    id = database.insert("folder_kinds", null, values);
                }
                break;

            case CATEGORY_INFO:
                database = databaseHelper.getWritableDatabase();
                if (null != database) {
                    id = database.insert("category_info", null, values);
                }
                break;

            case UNC_MANAGER:
                database = databaseHelper.getWritableDatabase();
                if (null != database) {
                    id = database.insert("unc_manager", null, values);
                }
                break;

            case EVENTLOG:
                database = databaseHelper.getWritableDatabase();
                if (null != database) {
                    id = database.insert("eventlog", null, values);
                }
                break;

            case FLAGS:
                database = getDatabase(getContext());
                if (null != database) {
                    id = database.insert("flags", null, values);
                }
                break;

            case SEARCH_GAL:
                database = getDatabase(getContext());
                if (null != database) {
                    id = database.insert("search_gal", null, values);
                }
                break;

            case FILTER_SETTING:
                database = getDatabase(getContext());
                if (null != database) {
                    id = database.insert("messages_filter", null, values);
                }
                break;

            case SYNC_MASTER:
                database = getDatabase(getContext());
                if (null != database) {
                    id = database.insert("sync_master", null, values);
                }
                break;

            // Codes without a case insert nothing and return null instead of throwing. This
            // differs from query, update and delete.
            default:
                break;
        }
        // SQLiteDatabase.insert reports failure with -1, so only positive ids produce a URI. For
        // example, attachments/filter/12 with new row 40 returns attachments/filter/12/40.
        if (id > 0) {
            if (base != null) {
                base = ContentUris.withAppendedId(base, id);
            } else {
                base = ContentUris.withAppendedId(uri, id);
            }
        }
        return base;
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        int count = 0;
        SQLiteDatabase database = null;
        switch (sUriMatcher.match(uri)) {
            case PASSWORD_HISTORY:
            case ENGINE_SETTINGS:
            case ACCOUNTS:
            case CATEGORY_INFO:
            case SYNC_PROFILES:
            case SYNC_DAYS:
            case SYNC_TIMES:
            case UNC_MANAGER:
            case FOLDER_KIND:
                database = databaseHelper.getWritableDatabase();
                break;
            default:
                database = getDatabase(getContext());
                break;
        }
        // A null array or an unavailable database returns 0 without opening a transaction, and no
        // notification is sent.
        if (null != database && null != values) {
            database.beginTransaction();
            try {
                final int length = values.length;
                for (int i = 0; i < length; i++) {
                    insertRow(uri, values[i]);
                }
                // If an insert throws, setTransactionSuccessful is skipped and endTransaction
                // rolls back. The exception propagates with count still 0, so no notification is
                // sent.
                database.setTransactionSuccessful();
                count = length;
            } finally {
                database.endTransaction();
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Observers are notified on the new row's URI, for example messages/5. Cursor notification
        // URIs that are ancestors, such as messages, are refreshed too. A failed insert sends
        // nothing.
        Uri result = insertRow(uri, values);
        if (result != null) {
            getContext().getContentResolver().notifyChange(result, null);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = null;
        String finalSelection = selection;
        int count = 0;
        int match = sUriMatcher.match(uri);
        switch (match) {
            case FOLDERS_ID:
                database = getDatabase(getContext());
                if (null != database) {
                    finalSelection = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                    count = database.update("folders", values, finalSelection, selectionArgs);
                }
                break;
            case FOLDER_KIND: {
                database = databaseHelper.getWritableDatabase();
                if (null != database) {
                    count = database.update("folder_kinds", values, finalSelection, selectionArgs);
                }
                break;
            }
            case CATEGORY_INFO_ID: {
                database = databaseHelper.getWritableDatabase();
                if (null != database) {
                    finalSelection = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                    count = database.update("category_info", values, finalSelection, selectionArgs);
                }
                break;
            }
            case CATEGORY_INFO: {
                database = databaseHelper.getWritableDatabase();
                if (null != database) {
                    count = database.update("category_info", values, finalSelection, selectionArgs);
                }
                break;
            }
            case PASSWORD_HISTORY: {
                database = databaseHelper.getWritableDatabase();
                count = database.update("password_history", values, finalSelection, selectionArgs);
                break;
            }
            case FOLDERS:
                database = getDatabase(getContext());
                if (null != database) {
                    count = database.update("folders", values, finalSelection, selectionArgs);
                }
                break;

            case MESSAGES_ID:
                database = getDatabase(getContext());
                // Message updates follow the same order as message inserts. Categories are saved
                // first, even without a database, and values are encrypted just before the write.
                ProviderUtils.saveCategories(getContext(), values);
                if (null != database) {
                    SecureStorage.encryptValues(values);

                    finalSelection = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                    count = database.update("messages", values, finalSelection, selectionArgs);
                }
                if (count > 0 && Integer.valueOf(1).equals(values.getAsInteger("sync_dirty"))) {
                }
                break;

            case MESSAGES: {
                database = getDatabase(getContext());
                ProviderUtils.saveCategories(getContext(), values);
                if (null != database) {
                    SecureStorage.encryptValues(values);

                    count = database.update("messages", values, finalSelection, selectionArgs);
                }
                if (count > 0 && Integer.valueOf(1).equals(values.getAsInteger("sync_dirty"))) {
                }
                break;
            }

            case MEETING_REQUESTS:
                database = getDatabase(getContext());
                if (null != database) {
                    count = database.update("meeting_requests", values, finalSelection, selectionArgs);
                }
                break;
            case MEETING_REQUESTS_ID:
                database = getDatabase(getContext());

                if (null != database) {
                    finalSelection = "_id="
                        + uri.getPathSegments().get(1)
                        + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                    count = database.update("meeting_requests", values, finalSelection, selectionArgs);
                }
                break;
            case COMMANDS:
                database = getDatabase(getContext());
                if (null != database) {
                    count = database.update("commands", values, finalSelection, selectionArgs);
                }
                break;
            case ATTACHMENTS:
                database = getDatabase(getContext());
                if (null != database) {
                    count = database.update("attachments", values, finalSelection, selectionArgs);
                }
                break;

            case ATTACHMENTS_ID: {
                database = getDatabase(getContext());
                if (null != database) {
                    finalSelection = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                    count = database.update("attachments", values, finalSelection, selectionArgs);
                }
                break;
            }

            case SYNC_DAYS: {
                database = databaseHelper.getWritableDatabase();
                count = database.update("sync_days", values, finalSelection, selectionArgs);
                break;
            }

            case SYNC_DAYS_ID: {
                database = databaseHelper.getWritableDatabase();
                finalSelection = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                count = database.update("sync_days", values, finalSelection, selectionArgs);
                break;
            }

            case SYNC_TIMES: {
                database = databaseHelper.getWritableDatabase();
                count = database.update("sync_times", values, finalSelection, selectionArgs);
                break;
            }

            case SYNC_TIMES_ID: {
                database = databaseHelper.getWritableDatabase();
                finalSelection = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                count = database.update("sync_times", values, finalSelection, selectionArgs);
                break;
            }

            case SYNC_PROFILES: {
                database = databaseHelper.getWritableDatabase();
                count = database.update("sync_profiles", values, finalSelection, selectionArgs);
                break;
            }

            case SYNC_PROFILES_ID: {
                database = databaseHelper.getWritableDatabase();
                finalSelection = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                count = database.update("sync_profiles", values, finalSelection, selectionArgs);
                break;
            }

            case UNC_MANAGER: {
                database = databaseHelper.getWritableDatabase();
                count = database.update("unc_manager", values, finalSelection, selectionArgs);
                break;
            }

            case UNC_MANAGER_ID: {
                database = databaseHelper.getWritableDatabase();
                finalSelection = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                count = database.update("unc_manager", values, finalSelection, selectionArgs);
                break;
            }

            case ENGINE_SETTINGS: {
                database = databaseHelper.getWritableDatabase();
                count = database.update("engine_settings", values, finalSelection, selectionArgs);
                break;
            }

            case ENGINE_SETTINGS_ID: {
                database = databaseHelper.getWritableDatabase();
                finalSelection = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                count = database.update("engine_settings", values, finalSelection, selectionArgs);
                break;
            }

            case ACCOUNTS: {
                database = databaseHelper.getWritableDatabase();
                if (values.containsKey("password")) {
                    String value = values.getAsString("password");
                    values.put("password", CipherUtil.encrypt(value));
                }
                count = database.update("accounts", values, finalSelection, selectionArgs);
                break;
            }

            case ACCOUNTS_ID: {
                database = databaseHelper.getWritableDatabase();
                // Encrypt password.
                if (values.containsKey("password")) {
                    String value = values.getAsString("password");
                    values.put("password", CipherUtil.encrypt(value));
                }
                finalSelection = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                count = database.update("accounts", values, finalSelection, selectionArgs);
                break;
            }

            case FLAGS: {
                database = getDatabase(getContext());
                if (null != database) {
                    count = database.update("flags", values, finalSelection, selectionArgs);
                }
                break;
            }

            case FILTER_SETTING:
                database = getDatabase(getContext());
                if (null != database) {
                    count = database.update("messages_filter", values, finalSelection, selectionArgs);
                }
                break;
            case SYNC_MASTER:
                database = getDatabase(getContext());
                if (null != database) {
                    count = database.update("sync_master", values, finalSelection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Queues command 401 in the commands table for every message matching the selection and
     * broadcasts COMMAND_QUEUED if at least one message matched.
     * @param db - the mailbox's database
     * @param folderKind - the folderKind stored with each queued command
     * @param selection - selection on the messages table
     * @param selectionArgs - arguments of the selection
     * @return # of matching messages
     */
    private int queueCommands(
        SQLiteDatabase db, int folderKind, String selection, String[] selectionArgs) {
        // The message rows matched by the selection are copied into commands rows, and the
        // messages table itself is left unchanged. The column order in the projection fixes the
        // getLong(0), getString(1) and getString(2) indices used below.
        int result;
        Cursor c = db.query("messages",
            new String[] { "_id", "folder_id", "item_id" },
            selection, selectionArgs, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        ContentValues cv = new ContentValues();
                        cv.put("command", 401);
                        cv.put("folder_kind", folderKind);
                        // item_rowid takes the message's local _id, and folder_id and item_id are
                        // copied from the same row, so each command row can be traced back to one
                        // message.
                        cv.put("item_rowid", c.getLong(0));
                        cv.put("folder_id", c.getString(1));
                        cv.put("item_id", c.getString(2));
                        db.insert("commands", null, cv);
                    } while (c.moveToNext());

                    // The broadcast is sent once, after all command rows are written, and only
                    // when at least one message matched. The extra carries the folder kind given
                    // by the caller.
                    Intent intent = new Intent();
                    intent.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
                    intent.putExtra("FolderKind", folderKind);
                    getContext().sendBroadcast(intent);
                }
                // This is the number of matched messages, not the number of command rows written.
                // db.insert reports a failure with -1 instead of throwing, so a failed insert does
                // not reduce the count.
                result = c.getCount();
            } finally {
                c.close();
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Helper method to delete attachment files associated with attachments given a message id
     * @param db - Database
     * @param id - message id
     */
    private void deleteAttachmentFiles (SQLiteDatabase db, long id) {
        // A negative id skips the lookup entirely. Only files on disk are removed, and the
        // attachment rows stay, so callers that also want the rows gone must delete them
        // separately.
        if (id >= 0) {
            String where = "message_id=" + id;
            Cursor findCursor = db.query("attachments",
                new String[] { "_data" }, where, null, null, null, null);
            try {
                if (findCursor != null && findCursor.moveToFirst()) {
                    do {
                        // _data holds the path of the stored file. Null or empty paths and missing
                        // files are skipped. The boolean from File.delete is not checked, so a
                        // file that cannot be deleted is silently left in place.
                        String filename = findCursor.getString(0);
                        if (!TextUtils.isEmpty(filename)) {
                            File file = new File(filename);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } while (findCursor.moveToNext());
                }
            } finally {
                if (findCursor != null) findCursor.close();
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database;
        String finalSelection = selection;
        int count = 0;
        Uri notify = null;

        switch (sUriMatcher.match(uri)) {
            case FOLDERS:
                database = getDatabase(getContext());
                if (null != database) {
                    count = database.delete("folders", finalSelection, selectionArgs);
                    if (count > 0) {
                        // The extra notification reaches observers of MailContract.CONTENT_URI,
                        // which a notification on the folders URI alone would not reach.
                        notify = MailContract.CONTENT_URI;
                    }
                }
                break;

            case FOLDERS_ID:
                database = getDatabase(getContext());
                if (null != database) {
                    finalSelection = "_id=" + uri.getPathSegments().get(1) + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                    count = database.delete("folders", finalSelection, selectionArgs);
                }
                break;

            case FOLDERS_ALL_FOLDERS:
                database = getDatabase(getContext());
                if (null != database) {
                    // Only delete handles folders/all. It removes rows from the all_folders table,
                    // which this provider never queries or inserts into.
                    count = database.delete("all_folders", finalSelection, selectionArgs);
                    if (count > 0) {
                        notify = MailContract.CONTENT_URI;
                    }
                }
                break;

            case MESSAGES:
                database = getDatabase(getContext());
                if (null != database) {
                    // The ids are collected before the rows are deleted or commands are queued,
                    // because the attachment clean-up below needs every matched message id even
                    // after the rows are gone.
                    List<Long> ids = new ArrayList<>();
                    Cursor findCursor = database.query("messages",
                        new String[] { "_id" }, finalSelection,
                        selectionArgs, null, null, null);
                    try {
                        if (findCursor != null && findCursor.moveToFirst()) {
                            do {
                                ids.add(findCursor.getLong(0));
                            } while (findCursor.moveToNext());
                        }
                    } finally {
                        if (findCursor != null) findCursor.close();
                    }

                    boolean isSent = ProviderUtils.isServerUri(uri);
                    // ProviderUtils.isServerUri decides the path. When it is true, the rows are
                    // deleted. Otherwise each match is queued as command 401 with folder kind 2
                    // and the rows stay. In both cases count is the number of matched messages.
                    if (isSent) {
                        count = database.delete("messages", finalSelection,
                            selectionArgs);
                    } else {
                        count = queueCommands(database, 2 /* folderKind */, finalSelection,
                            selectionArgs);
                    }

                    // Clean up attachment files
                    for (long id : ids) {
                        // Attachment files are removed for every matched message on either path,
                        // but the attachment rows are kept.
                        deleteAttachmentFiles(database, id);
                    }
                }
                break;

            case MESSAGES_ID:
                database = getDatabase(getContext());
                if (null != database) {
                    // Segment 1 passed the '#' pattern, so it is a digit string. A value too large
                    // for a long still throws NumberFormatException.
                    long id = Long.parseLong(uri.getPathSegments().get(1));
                    boolean isSentKind = ProviderUtils.isServerUri(uri);
                    if (isSentKind) {
                        finalSelection = "_id=" + uri.getPathSegments().get(1) +
                            (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                        count = database.delete("messages", finalSelection,
                            selectionArgs);
                    } else {
                        // On the queued path, the combined "_id=<id> AND (...)" clause is rebuilt
                        // into selection, and that string is what queueCommands receives.
                        selection = "_id=" + uri.getPathSegments().get(1) +
                            (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                        count = queueCommands(database, 2 /* folderKind */, selection, selectionArgs);
                    }

                    // Clean up attachment files
                    if (id >= 0) deleteAttachmentFiles(database, id);
                }
                break;
            case MEETING_REQUESTS:
                database = getDatabase(getContext());
                if (null != database) {
                    count = database.delete("meeting_requests", finalSelection, selectionArgs);
                }
                break;
            case MEETING_REQUESTS_ID:
                database = getDatabase(getContext());
                if (null != database) {
                    finalSelection = "_id="
                        + uri.getPathSegments().get(1)
                        + (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                    count = database.delete("meeting_requests", finalSelection,
                        selectionArgs);
                }
                break;
            case ATTACHMENTS_MESSAGE_ATTACHMENT:
                database = getDatabase(getContext());
                if (null != database) {
                    // For attachments/message/<messageId>, files are deleted before the rows
                    // because deleteAttachmentFiles reads the paths from those rows. The caller's
                    // selection is replaced by message_id=<id>, not combined with it.
                    String id = uri.getPathSegments().get(2);
                    if (id != null) {
                        deleteAttachmentFiles(database, Long.valueOf(id));
                        finalSelection = "message_id=" + id;
                        count = database.delete("attachments", finalSelection,
                            selectionArgs);
                    }
                }
                break;
            case COMMANDS:
                database = getDatabase(getContext());
                if (null != database) {
                    count = database.delete("commands", finalSelection, selectionArgs);
                }
                break;
            case SYNC_MASTER:
                database = getDatabase(getContext());
                if (null != database) {
                    count = database.delete("sync_master", finalSelection, selectionArgs);
                }
                break;
            case ENGINE_SETTINGS:
                database = databaseHelper.getWritableDatabase();
                count = database.delete("engine_settings", finalSelection, selectionArgs);
                break;
            case ENGINE_SETTINGS_ID:
                database = databaseHelper.getWritableDatabase();
                finalSelection = "_id=" +
                    uri.getPathSegments().get(1) +
                    (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                count = database.delete("engine_settings", finalSelection, selectionArgs);
                break;

            case ACCOUNTS:
                database = databaseHelper.getWritableDatabase();
                count = database.delete("accounts", finalSelection, selectionArgs);
                break;
            case ACCOUNTS_ID:
                database = databaseHelper.getWritableDatabase();
                finalSelection = "_id=" +
                    uri.getPathSegments().get(1) +
                    (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                count = database.delete("accounts", finalSelection, selectionArgs);
                break;


            case SYNC_TIMES:
                database = databaseHelper.getWritableDatabase();
                count = database.delete("sync_times", finalSelection, selectionArgs);
                break;


            case EVENTLOG:
                database = databaseHelper.getWritableDatabase();
                count = database.delete("eventlog", finalSelection, selectionArgs);
                break;

            case FOLDER_KIND:
                database = databaseHelper.getWritableDatabase();
                count = database.delete("folder_kinds", finalSelection, selectionArgs);
                break;

            case SEARCH_GAL:
                database = getDatabase(getContext());
                if (null != database) {
                    count = database.delete("search_gal", finalSelection, selectionArgs);
                }
                break;

            case FLAGS:
                database = getDatabase(getContext());
                if (null != database) {
                    count = database.delete("flags", finalSelection, selectionArgs);
                }
                break;

            case FILTER_SETTING:
                database = getDatabase(getContext());
                if (null != database) {
                    count = database.delete("messages_filter", finalSelection, selectionArgs);
                }
                break;

            case CATEGORY_INFO: {
                database = databaseHelper.getWritableDatabase();
                if (null != database) {
                    count = database.delete("category_info", finalSelection, selectionArgs);
                }
                break;
            }

            case CATEGORY_INFO_ID: {
                database = databaseHelper.getWritableDatabase();
                if (null != database) {
                    finalSelection = "_id=" +
                        uri.getPathSegments().get(1) +
                        (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                    count = database.delete("category_info", finalSelection, selectionArgs);
                }
                break;
            }

            case PASSWORD_HISTORY:
                database = databaseHelper.getWritableDatabase();
                if (null != database) {
                    count = database.delete("password_history", finalSelection, selectionArgs);
                }
                break;


            case UNC_MANAGER:
                database = databaseHelper.getWritableDatabase();
                if (null != database) {
                    count = database.delete("unc_manager", finalSelection, selectionArgs);
                }
                break;


            case UNC_MANAGER_ID:
                database = databaseHelper.getWritableDatabase();
                if (null != database) {
                    finalSelection = "_id=" +
                        uri.getPathSegments().get(1) +
                        (!TextUtils.isEmpty(selection) ? (" AND (" + selection + ')') : "");
                    count = database.delete("unc_manager", finalSelection, selectionArgs);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The request URI is notified after every handled delete, even when nothing was removed or
        // the database was unavailable.
        getContext().getContentResolver().notifyChange(uri, null);
        if (null != notify) {
            getContext().getContentResolver().notifyChange(notify, null);
        }
        return count;
    }

    /**
     * This returns the AccountProvider for this context, or null when AccountNotFoundException is
     * thrown. openFile treats that null as "no notification sound to serve".
     */
    AccountProvider getEngineContext() {
        AccountProvider engineContext = null;
        try {
            engineContext = AccountProvider.getInstance(getContext());
        } catch (AccountNotFoundException e) {}
        return engineContext;
    }

    /**
     * Returns the file of the attachment with the given id if the given path is the one
     * stored for that attachment, otherwise null.
     */
    private File getAttachmentFile(String id, String filename) {
        if (id == null || filename == null) {
            return null;
        }
        SQLiteDatabase db = getDatabase(getContext());
        if (db == null) {
            return null;
        }
        // The id is bound as a selection argument, and the requested path must equal the row's
        // _data string exactly. For example, with _data "/d/p.jpg", the path "/d/p.jpg" yields a
        // File, while "p.jpg" or an unknown id yields null.
        Cursor c = db.query("attachments", new String[] { "_data" },
            "_id=?", new String[] { id }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst() && filename.equals(c.getString(0))) {
                    return new File(filename);
                }
            } finally {
                c.close();
            }
        }
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        switch (sUriMatcher.match(uri)) {
            case NOTIFICTATION_SOUND:
                AccountProvider engineContext = getEngineContext();
                if (null == engineContext)
                    return null;
                // The sound comes from the stored ringtone_uri setting. When that yields no Uri,
                // RingtoneManager supplies a valid default ringtone.
                Uri toneUri = Uri.parse(engineContext.getStringValue("ringtone_uri"));
                if (toneUri == null) {
                    toneUri = RingtoneManager.getValidRingtoneUri(getContext());
                }
                if (toneUri != null) {
                    return getContext().getContentResolver().openFileDescriptor(toneUri, mode);
                }
                // falls through to the attachment handling
            case ATTACHMENT_THUMBNAIL: {
                // For example, attachments/12/<path>/THUMBNAIL/96/64 gives id "12", the decoded
                // path in segment 2, width 96 and height 64. Non-numeric width or height segments
                // throw NumberFormatException from parseInt.
                final List<String> segments = uri.getPathSegments();
                final String id = segments.get(1);
                final String filename = segments.get(2);
                final String type = "THUMBNAIL";
                if (type.equals(segments.get(3))) {
                    final int width = Integer.parseInt(segments.get(4));
                    final int height = Integer.parseInt(segments.get(5));
                    // The source is checked against the attachments row before any cache work, so
                    // no thumbnail is built for a path that row does not record.
                    final File source = getAttachmentFile(id, filename);
                    if (source == null) {
                        return null;
                    }
                    final Context context = getContext();
                    File dir = context.getCacheDir();
                    // The cache name combines id, size and the path's base name. For example, id
                    // 12, 96x64 and "/d/p.jpg" give thmb_12_96x64_p.jpg in the cache directory.
                    // When that file already exists it is served as is, and no decoding is done.
                    file = new File(dir, "thmb_" + id + "_" + width + "x" + height + "_" + FilenameUtils.getName(filename));
                    if (!file.exists()) {

                        // The MIME type is looked up through getType so that decodeIfImage can
                        // decide from it whether the source should be decoded as an image.
                        String mType = getType(AttachmentContract.buildRawUri(Long.valueOf(id), filename));
                        FileInputStream fi = null;
                        FileOutputStream out = null;
                        try {
                            fi = new FileInputStream(source);
                            // The cache doesn't exist, so try to create a thumbnail and store
                            // it in the cache
                            Bitmap bitmap = AttachmentContract.decodeIfImage(mType, fi);
                            // A source that is not an image or cannot be decoded returns null
                            // before the output stream is opened, so no cache file is created.
                            if (bitmap == null) {
                                return null;
                            }
                            // The bitmap is scaled to exactly width by height with filtering, so
                            // the aspect ratio is not kept. For example, a 400x300 image requested
                            // at 96x96 is stretched to a square.
                            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

                            out = new FileOutputStream(file);
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output. The streams are closed here, and closeQuietly in finally
                            // covers the paths that fail or return early.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                            fi.close();
                        } catch (IOException e) {
                            return null;
                        } finally {
                            IOUtils.closeQuietly(out);
                            IOUtils.closeQuietly(fi);
                        }
                    }
                } else {
                    file = getAttachmentFile(id, filename);
                }
                break;
            }

            // A RAW request serves the stored file itself, unscaled, once the path in segment 2
            // matches the row's _data.
            case ATTACHMENT_RAW: {
                final List<String> segments = uri.getPathSegments();
                final String filename = segments.get(2);
                file = getAttachmentFile(segments.get(1), filename);
                break;
            }

            default:
                throw new UnsupportedOperationException(uri.toString());
        }

        // Every branch that reaches this line gives a local file, which is opened read-only. When
        // getAttachmentFile returned null or the file is gone, the result is null instead of a
        // FileNotFoundException.
        return file != null && file.exists()? ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY): null;
    }
}
