/*
 * Static helpers shared by content providers and their sync code. Integer protocol values 1 to 6
 * select the folder, command and item URIs. The query helpers go through that lookup before asking
 * a ContentResolver for folder columns, folder ids, pending commands or auto-synced folders.
 * createTables and the add and recreate methods build or extend a SQLite schema whose triggers
 * keep the folders table, the commands table and a caller-named items table consistent, queue sync
 * commands and count retries. saveCategories turns newline-separated category names into an index
 * of category ids.
 */
package com.dorrezo.hermes.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.providers.helper.FolderColorCache;
import com.dorrezo.hermes.ui.Welcome;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ProviderUtils {
    private final static String tag = ProviderUtils.class.getSimpleName();

    public static void startWizardUi(Context context) {
        Intent intent = new Intent(context, Welcome.class);
        intent.setAction("com.dorrezo.hermes.intent.action.START_WIZARD_UI");
        intent.setFlags(0x30000000);
        context.startActivity(intent);
    }

    /**
     * True only when the SERVER query parameter is exactly "1"; a missing parameter or another
     * value such as "true" gives false.
     */
    public static boolean isServerUri(Uri uri) {
        return "1".equals(uri.getQueryParameter("SERVER"));
    }

    /**
     * Uses the same exact-"1" rule for the REMOVE parameter.
     */
    public static boolean isRemoveUri(Uri uri) {
        return "1".equals(uri.getQueryParameter("REMOVE"));
    }

    /**
     * Tests the groups in a fixed order and returns the first match, so an overlapping kind takes
     * the earlier group. Kind 1 gives 2 because mail is tested before primary, kind 9 gives 3 and
     * kind 11 gives 7. An unlisted kind such as 0 stays -1. Contact membership is never checked.
     */
    public static int kindToType(int kind) {
        int type = -1;
        if (FolderTypes.isMailKind(kind)) {
            type = 2;
        } else if (FolderTypes.isCalendarKind(kind)) {
            type = 3;
        } else if (FolderTypes.isNotesKind(kind)) {
            type = 4;
        } else if (FolderTypes.isTaskKind(kind)) {
            type = 5;
        } else if (FolderTypes.isJournalKind(kind)) {
            type = 6;
        } else if (FolderTypes.isReminderKind(kind)) {
            type = 7;
        } else if (FolderTypes.isPrimaryKind(kind)) {
            type = 1;
        }
        return type;
    }

    /**
     * Maps a protocol value to the URI of its folders table; 1 and 2 share a URI, and any value
     * outside 1 to 6 gives null. The query helpers below pass their kind argument straight in
     * here, so only those six values reach a provider.
     */
    public static Uri getFolderUri(int protocol) {
        Uri uri = null;
        switch (protocol) {
            case 1:
            case 2:
                uri = FolderUris.folders;
                break;
            case 3:
                uri = EasContactFolders.contactFoldersUri;
                break;
            case 4:
                uri = EasCalendarFolders.foldersUri;
                break;
            case 5:
                uri = EasTaskFolders.foldersUri;
                break;
            case 6:
                uri = Folders.contentUri;
                break;
            default:
                uri = null;
                break;
        }
        return uri;
    }

    /**
     * Uses the same mapping to return the command URI; hasPendingCommands queries it.
     */
    public static Uri getItemUri(int protocol) {
        Uri uri = null;
        switch (protocol) {
            case 1:
            case 2:
                uri = EmailCommands.commandsUri;
                break;
            case 3:
                uri = Commands.contentUri;
                break;
            case 4:
                uri = EasCalendarCommands.commandsUri;
                break;
            case 5:
                uri = EasTaskCommands.commandsUri;
                break;
            case 6:
                uri = EasNotesCommands.commandsUri;
                break;
            default:
                uri = null;
                break;
        }
        return uri;
    }

    /**
     * Uses the same mapping for the item rows themselves; for example, 3 gives
     * EasContacts.contentUri.
     */
    public static Uri getSourceUri(int protocol) {
        Uri uri = null;
        switch (protocol) {
            case 1:
            case 2:
                uri = Messages.messagesUri;
                break;
            case 3:
                uri = EasContacts.contentUri;
                break;
            case 4:
                uri = EasCalendars.calendarsUri;
                break;
            case 5:
                uri = EasTasks.tasksUri;
                break;
            case 6:
                uri = EasNotes.notesUri;
                break;
            default:
                uri = null;
                break;
        }
        return uri;
    }

    /**
     * Copies each requested column of the first matching folder row into new ContentValues as a
     * string. Returns null when kind maps to no URI, the cursor is null or no row matches. Every
     * name in columns must be present in the returned cursor.
     */
    public static ContentValues queryValues(ContentResolver resolver, int kind, String[] columns,
            String selection, String[] selectionArgs) {
        ContentValues resultValues = null;
        Uri uri = getFolderUri(kind);
        if (uri != null) {
            Cursor cursor = resolver.query(uri, columns, selection, selectionArgs, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    resultValues = new ContentValues();
                    for (String column : columns) {
                        resultValues.put(column,
                                cursor.getString(cursor.getColumnIndex(column)));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return resultValues;
    }

    /**
     * Returns the _id of the first folder whose folder_type equals type. Returns -1 when no folder
     * matches or kind maps to no URI. No sort order is passed, so with several matches the
     * provider's row order decides which one is returned.
     */
    public static long findFolderId(ContentResolver resolver, int kind, int type) {
        Uri uri = getFolderUri(kind);
        if (uri != null) {
            Cursor cursor = resolver.query(uri, new String[] {
                "_id"
            }, "folder_type=" + type, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return -1L;
    }

    /**
     * True when at least one command row has code 0 or 200, sync_mark 1 and folder_kind equal to
     * kind. The same kind value also chooses the command URI. A null cursor counts as no pending
     * commands.
     */
    public static boolean hasPendingCommands(ContentResolver resolver, int kind) {
        boolean has = false;
        Uri uri = getItemUri(kind);
        if (uri != null) {
            Cursor cursor = resolver
                    .query(uri,
                            new String[] {
                                "_id"
                            },
                            "command IN (0, 200) AND sync_mark=1 AND folder_kind=" + kind, null, null);
            try {
                if (cursor != null) {
                    has =  cursor.getCount() > 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return has;
    }

    /**
     * True when any folder row under the kind's folder URI has auto_sync 2; a null cursor or
     * unmapped kind gives false.
     */
    public static boolean hasAutoSync(ContentResolver resolver, int kind) {
        boolean has = false;
        Uri uri = getFolderUri(kind);
        if (uri != null) {
            Cursor cursor = resolver.query(uri,
                    new String[] {
                        "_id"
                    }, "auto_sync=" + 2, null, null);
            try {
                if (cursor != null) {
                    has = cursor.getCount() > 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return has;
    }

    /**
     * SQLite rejects ALTER TABLE ADD COLUMN for a column that already exists, so call this only on
     * an items table that lacks categories_index.
     */
    public static void addCategoriesColumn(SQLiteDatabase database, String itemsTable) {
        database.execSQL("ALTER TABLE " + itemsTable + " ADD COLUMN categories_index TEXT DEFAULT NULL ");
    }

    /**
     * Drops and recreates commandsDeleteItem with the same body that createTables uses, aiming its
     * DELETE at itemsTable. IF EXISTS lets this run whether or not the trigger is there.
     */
    public static void recreateDeleteItemTrigger(SQLiteDatabase database, String itemsTable) {
        database.execSQL("DROP TRIGGER IF EXISTS commandsDeleteItem");
        database.execSQL("CREATE TRIGGER commandsDeleteItem BEFORE INSERT ON commands WHEN new.command=401 AND new.arg1=\"0\" BEGIN DELETE FROM "
                + itemsTable + " WHERE _id=new.item_rowid;END");
    }

    /**
     * createTables already declares attempt_date, ringtone_uri and star_mark, so this method and
     * the next two fit only folders tables created without those columns.
     */
    public static void addAttemptDateColumn(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE folders ADD COLUMN attempt_date INTEGER DEFAULT 0");
    }

    /**
     * SQLite only accepts a new NOT NULL column if it has a non-null default, and the escaped,
     * single-quoted URI provides one.
     */
    public static void addRingtoneUriColumn(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE folders ADD COLUMN ringtone_uri TEXT NOT NULL DEFAULT "
                + DatabaseUtils.sqlEscapeString("content://settings/system/notification_sound"));
    }

    public static void addStarMarkColumn(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE folders ADD COLUMN star_mark INTEGER NOT NULL DEFAULT 0");
        // star_mark follows auto_sync on insert and update
        database.execSQL("DROP TRIGGER IF EXISTS folderOnStarMarkWhenOnAutoSyncInsert");
        // On insert, only a row that arrives with auto_sync 1 is starred; other rows keep the
        // default 0.
        database.execSQL("CREATE TRIGGER folderOnStarMarkWhenOnAutoSyncInsert AFTER INSERT ON folders WHEN new.auto_sync = 1 BEGIN UPDATE folders SET star_mark = 1 WHERE folder_id=new.folder_id AND new.auto_sync = 1; END;");
        database.execSQL("DROP TRIGGER IF EXISTS folderOnStarMarkWhenOnAutoSyncUpdate");
        // Fires only when auto_sync really changes. A change to 1 sets star_mark to 1 and a change
        // to any other value clears it, so updates that leave auto_sync alone never touch
        // star_mark.
        database.execSQL("CREATE TRIGGER folderOnStarMarkWhenOnAutoSyncUpdate UPDATE OF auto_sync ON folders WHEN old.auto_sync <> new.auto_sync BEGIN UPDATE folders SET star_mark = 1 WHERE folder_id=new.folder_id AND new.auto_sync = 1; UPDATE folders SET star_mark = 0 WHERE folder_id=new.folder_id AND new.auto_sync <> 1; END;");
    }

    /**
     * Builds one provider database: the folders and commands tables, their indexes and every
     * trigger. The items table must already exist, because each trigger on it needs that table and
     * uses its _id, folder_id, folder_rowid, item_id and sync_dirty columns. The protocol value is
     * stored as folder_kind in queued commands.
     */
    public static void createTables(SQLiteDatabase database, int protocol, String itemsTable) {
        // Because folder_id is UNIQUE, a second row with the same folder_id violates the
        // constraint. sync_key starts at '0', the same value that folderSyncKeyUpdate treats as a
        // reset.
        database.execSQL("CREATE TABLE folders ( _id INTEGER PRIMARY KEY AUTOINCREMENT, folder_id TEXT NOT NULL, parent_id TEXT, display_name TEXT, folder_kind INTEGER NOT NULL, folder_type INTEGER NOT NULL, unread_count INTEGER NOT NULL DEFAULT 0, auto_sync INTEGER NOT NULL DEFAULT 0, filter_dirty INTEGER NOT NULL DEFAULT 0, sync_dirty INTEGER NOT NULL DEFAULT 0, sync_mark INTEGER NOT NULL DEFAULT 0, sync_key TEXT NOT NULL DEFAULT '0', sync_date INTEGER DEFAULT 0, attempt_date INTEGER DEFAULT 0, ringtone_uri TEXT NOT NULL DEFAULT "
                + DatabaseUtils.sqlEscapeString("content://settings/system/notification_sound") + ",star_mark INTEGER NOT NULL DEFAULT 0 , UNIQUE (folder_id) );");
        database.execSQL("CREATE INDEX folderIndex1 ON folders (folder_id);");
        database.execSQL("CREATE INDEX folderIndex2 ON folders (parent_id);");
        database.execSQL("CREATE INDEX folderIndex3 ON folders (folder_type);");
        database.execSQL("CREATE INDEX folderIndex4 ON folders (display_name);");
        // max_try_count defaults to 3 and arg1 to '0', the arg1 value that commandsDeleteItem
        // checks.
        database.execSQL("CREATE TABLE commands ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,command INTEGER NOT NULL,folder_kind INTEGER NULL,folder_id TEXT NULL,item_rowid INTEGER NULL,item_id TEXT NULL,arg1 TEXT NOT NULL DEFAULT '0', try_count INTEGER NOT NULL DEFAULT 0,max_try_count INTEGER NOT NULL DEFAULT 3,sync_mark INTEGER NOT NULL DEFAULT 0);");

        // These star_mark triggers match the ones in addStarMarkColumn, so new and upgraded
        // databases behave alike.
        database.execSQL("DROP TRIGGER IF EXISTS folderOnStarMarkWhenOnAutoSyncInsert");
        database.execSQL("CREATE TRIGGER folderOnStarMarkWhenOnAutoSyncInsert AFTER INSERT ON folders WHEN new.auto_sync = 1 BEGIN UPDATE folders SET star_mark = 1 WHERE folder_id=new.folder_id AND new.auto_sync = 1; END;");
        database.execSQL("DROP TRIGGER IF EXISTS folderOnStarMarkWhenOnAutoSyncUpdate");
        database.execSQL("CREATE TRIGGER folderOnStarMarkWhenOnAutoSyncUpdate UPDATE OF auto_sync ON folders WHEN old.auto_sync <> new.auto_sync BEGIN UPDATE folders SET star_mark = 1 WHERE folder_id=new.folder_id AND new.auto_sync = 1; UPDATE folders SET star_mark = 0 WHERE folder_id=new.folder_id AND new.auto_sync <> 1; END;");

        // Writing sync_key back to '0' deletes the folder's items that have a non-null item_id;
        // rows with a null item_id are kept.
        database.execSQL("CREATE TRIGGER folderSyncKeyUpdate UPDATE OF sync_key ON folders WHEN new.sync_key='0' BEGIN DELETE FROM "
                        + itemsTable + " WHERE folder_id=new.folder_id AND item_id IS NOT NULL;END;");
        // Deleting a folder deletes its items and every command naming its folder_id. It also
        // deletes command 402 or 0 rows whose arg1 holds the folder's _id.
        database.execSQL("CREATE TRIGGER foldersFkDelete DELETE ON folders BEGIN DELETE FROM "
                        + itemsTable
                        + " WHERE folder_id = old.folder_id;DELETE FROM commands WHERE (folder_id=old.folder_id) OR (arg1=old._id AND (command=402 OR command=0));END;");
        // Deleting an item that has no item_id also deletes the commands that point at its _id
        // through item_rowid.
        database.execSQL("CREATE TRIGGER itemsDelete DELETE ON "
                + itemsTable + " WHEN old.item_id IS NULL BEGIN DELETE FROM commands WHERE item_rowid=old._id;END;");
        // Whenever sync_mark is written as 0, try_count is incremented for that command.
        database.execSQL("CREATE TRIGGER commandsSyncMarkUpdate UPDATE OF sync_mark ON commands WHEN new.sync_mark="
                + 0
                + " BEGIN UPDATE commands SET try_count=try_count+1 WHERE _id=old._id;END");
        // With the default max_try_count of 3, a command is deleted by the update that brings
        // try_count to 3.
        database.execSQL("CREATE TRIGGER commandsTryCountUpdate AFTER UPDATE OF try_count ON commands WHEN new.try_count >= new.max_try_count BEGIN DELETE FROM commands WHERE _id=old._id;END");
        // Inserting command 401 with arg1 "0" first deletes the item row named by item_rowid.
        database.execSQL("CREATE TRIGGER commandsDeleteItem BEFORE INSERT ON commands WHEN new.command=401 AND new.arg1=\"0\" BEGIN DELETE FROM "
                        + itemsTable + " WHERE _id=new.item_rowid;END");
        // Command 402 deletes its item row at insert time, whatever arg1 holds.
        database.execSQL("CREATE TRIGGER commandsMoveItem BEFORE INSERT ON commands WHEN new.command=402 BEGIN DELETE FROM "
                        + itemsTable + " WHERE _id=new.item_rowid;END");
        // While a command 0 exists for a folder, further command 0 inserts for that folder are
        // skipped by RAISE(IGNORE). A NULL folder_id never compares equal, so such rows are not
        // deduplicated.
        database.execSQL("CREATE TRIGGER commandsBeforeInsert BEFORE INSERT ON commands BEGIN SELECT RAISE(IGNORE) WHERE EXISTS (SELECT * FROM commands  WHERE command=0 AND new.command=0 AND folder_id=new.folder_id);END");
        // Inserting an item with sync_dirty 1 queues command 0 for that item's folder, with
        // protocol as folder_kind.
        database.execSQL("CREATE TRIGGER addRequest AFTER INSERT ON " + itemsTable
                + " WHEN new.sync_dirty = 1 BEGIN INSERT INTO commands (command, folder_kind, folder_id) SELECT 0, " + protocol
                + ", folder_id FROM " + itemsTable
                + " WHERE _id=new._id;END;");
        // With protocol 2 this trigger is not created, so updating a dirty item queues nothing in
        // that database.
        if (protocol != 2) {
            // Each qualifying update inserts a new command 200 carrying the item's _id. Only
            // command 0 is deduplicated, so command 200 rows are not.
            database.execSQL("CREATE TRIGGER updateRequest AFTER UPDATE ON "
                    + itemsTable + " WHEN new.sync_dirty = 1 AND new.item_id IS NOT NULL BEGIN INSERT INTO commands (command, folder_kind, folder_id, item_rowid) VALUES (200, "
                    + protocol
                    + ", new.folder_id, new._id);END;");
        }
        // Moving an item to another folder_id reloads folder_rowid from folders; a folder_id with
        // no folders row sets it to NULL.
        database.execSQL("CREATE TRIGGER updateFolderId AFTER UPDATE OF folder_id ON "
                + itemsTable + " WHEN old.folder_id <> new.folder_id  BEGIN UPDATE "
                + itemsTable
                + " SET folder_rowid=(SELECT _id FROM folders WHERE folder_id =new.folder_id) WHERE _id=new._id;END");
        // An item inserted with folder_rowid -1 and a folder_id has its row id looked up. The next
        // trigger covers the reverse case: a positive folder_rowid with no folder_id.
        database.execSQL("CREATE TRIGGER insertFolderId AFTER INSERT ON " + itemsTable
                + " WHEN new.folder_rowid=-1 AND new.folder_id IS NOT NULL BEGIN UPDATE "
                + itemsTable
                + " SET folder_rowid=(SELECT _id FROM folders WHERE folder_id=new.folder_id) WHERE _id=new._id;END");
        database.execSQL("CREATE TRIGGER insertFolderRowId AFTER INSERT ON " + itemsTable
                + " WHEN new.folder_rowid > 0 AND new.folder_id IS NULL BEGIN UPDATE "
                + itemsTable
                + " SET folder_id=(SELECT folder_id FROM folders WHERE _id=new.folder_rowid) WHERE _id=new._id;END");

    }

    /**
     * Returns null for null and leaves a value that already starts and ends with a double quote
     * unchanged. Anything else is wrapped, so Doe, Jane becomes "Doe, Jane".
     */
    public static String quoteIfNeeded(String value) {
        String result = null;
        if (value != null) {
            if (!value.matches("^\".*\"$")) {
                result = "\"" + value + "\"";
            } else {
                result = value;
            }
        }
        return result;
    }

    /**
     * Uses the same exact-"1" test for BATCH, which EasContacts.batchUri sets.
     */
    public static boolean isBatchUri(Uri uri) {
        return "1".equals(uri.getQueryParameter("BATCH"));
    }

    /**
     * Any exception while getting the provider or comparing its version makes the result false.
     */
    public static boolean isSupportedVersion(Context context) {
        boolean supported = false;
        try {
            AccountProvider accountProvider = AccountProvider.getInstance(context);
            supported = accountProvider.getProtocolVersion().compareTo(ProtocolVersion.MINIMUM_SUPPORTED) >= 0;
        } catch(Exception e) {
            //ignore
        }
        return supported;
    }

    // Maps the newline separated category names to "<id>" entries, creating missing categories
    public static boolean saveCategories(Context context, ContentValues itemValues) {
        // Returns false without touching itemValues when context or itemValues is null or the
        // categories key is absent. An empty value, or one made only of newlines (split drops
        // trailing empty strings and leaves zero names), stores a null categories_index and
        // returns false. Otherwise each name adds one <id> entry in input order, duplicates
        // included.
        boolean saved = false;
        if (context != null && itemValues != null) {
            if (itemValues.containsKey("categories")) {
                String[] projections = new String[] { "_id", "category_name" };
                StringBuilder categoriesIndex = new StringBuilder();
                String[] categories = null;
                String categoriesString = itemValues.getAsString("categories");

                if (!TextUtils.isEmpty(categoriesString)) {
                    categories = categoriesString.split("\n");
                }
                if (categories != null && categories.length > 0) {
                    String category;
                    String accountCategoryId;
                    boolean alreadyExist;
                    Uri newCategoryUri;
                    ContentValues values;
                    Random rnd;
                    ContentResolver contentResolver = context.getContentResolver();
                    Map<String, String> createdCategories = new HashMap<String, String>();
                    // All existing categories are read once, before the loop. Rows inserted during
                    // the loop are not in this cursor, which is why createdCategories keeps track
                    // of them.
                    Cursor cursor = contentResolver.query(CategoryInfo.categoryInfoUri, projections,
                            null, null, null);
                    try {
                        for (int i = 0; i < categories.length; i++) {
                            alreadyExist = false;
                            category = categories[i];
                            String categoryName;
                            if (cursor != null) {
                                // For every name the scan restarts from the first row and stops at
                                // the first exact, case-sensitive match.
                                if (cursor.moveToFirst()) {
                                    do {
                                        accountCategoryId = cursor.getString(cursor
                                                .getColumnIndexOrThrow("_id"));
                                        categoryName = cursor.getString(cursor
                                                .getColumnIndexOrThrow("category_name"));
                                        if (category.equals(categoryName)) {
                                            alreadyExist = true;
                                            appendCategory(categoriesIndex, accountCategoryId);
                                            break;
                                        }
                                    } while (cursor.moveToNext());
                                }
                            }
                            // A name repeated in the input, such as Work\nWork with no stored
                            // Work, is inserted only once, and both entries share its id.
                            if (!alreadyExist && createdCategories.containsKey(category)) {
                                alreadyExist = true;
                                appendCategory(categoriesIndex, createdCategories.get(category));
                            }
                            if (!alreadyExist) {
                                values = new ContentValues();
                                rnd = new Random();
                                values.put("category_name", category);
                                values.put("category_color",
                                        FolderColorCache.defaultColor(null, Math.abs(rnd.nextInt(99))));
                                newCategoryUri = contentResolver.insert(
                                        CategoryInfo.categoryInfoUri, values);
                                // The new id is path segment 1 of the returned URI, so a path of
                                // the form x/7 gives 7.
                                accountCategoryId = newCategoryUri.getPathSegments().get(1);
                                createdCategories.put(category, accountCategoryId);
                                appendCategory(categoriesIndex, accountCategoryId);

                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    itemValues.putNull("categories_index");
                    return false;
                }
                // Trace: for Work\nHome\nWork, with Work stored as id 3 and Home created as 7, the
                // index is <3><7><3>.
                if (categoriesIndex != null && categoriesIndex.length() != 0) {
                    itemValues.put("categories_index", categoriesIndex.toString());
                    saved = true;
                }

                return saved;
            }
        }
        return false;
    }

    private static void appendCategory(StringBuilder categoriesIndex, String categoryId) {
        if (categoriesIndex != null && categoryId != null) {
            categoriesIndex.append("<").append(categoryId).append(">");
        }
    }


}
