/*
 * Stores note folders, notes and pending sync commands in a SQLite database and exposes them
 * through five matched URI paths. Note writes through URIs that ProviderUtils.isServerUri does not
 * accept count as local edits. Local inserts and updates set sync_dirty, local deletes become
 * command-401 rows in the commands table instead of removing notes, and each is followed by a
 * COMMAND_QUEUED broadcast with folder kind 6. Writes through server URIs change the notes table
 * directly. Changes notify observers of the given URI, and query registers its cursor on that URI
 * so those notifications reach readers.
 */
package com.dorrezo.hermes.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dorrezo.hermes.util.EasNotesCommands;
import com.dorrezo.hermes.util.EasNotes;
import com.dorrezo.hermes.util.ProviderUtils;

public final class EasNotesProvider extends ContentProvider {
    /**
     * Maps the five paths under the eas_notes authority to the codes below; "#" matches only a
     * numeric segment, so the ID paths always carry digits in segment 1.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Created in onCreate and shared by every call; each method gets its database from it.
     */
    private SQLiteOpenHelper dbHelper;

    /**
     * Match codes returned by uriMatcher; the switches depend only on their being distinct.
     */
    private static final int FOLDERS = 101;

    private static final int FOLDER_ID = 102;

    private static final int NOTES = 201;

    private static final int NOTE_ID = 203;

    private static final int COMMANDS = 11;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_notes", "folders", FOLDERS);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_notes", "folders/#", FOLDER_ID);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_notes", "commands", COMMANDS);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_notes", "notes", NOTES);
        uriMatcher.addURI("com.dorrezo.hermes.providers.eas_notes", "notes/#", NOTE_ID);
    }

    @Override
    public boolean onCreate() {
        // Builds the helper with this provider, the context, the database name notes.db and the
        // number 2.
        dbHelper = new NotesDatabaseHelper(this, getContext(), "notes.db",
                null, 2);

        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Collection paths get directory types and numeric ID paths get item types; an unmatched
        // URI throws instead of returning null.
        String ret;
        switch (uriMatcher.match(uri)) {
            case FOLDERS:
                ret = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_notes.folders";
                break;
            case FOLDER_ID:
                ret = "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.eas_notes.folders";
                break;
            case COMMANDS:
                ret = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_notes.commands";
                break;
            case NOTES:
                ret = "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_notes.notes";
                break;
            case NOTE_ID:
                ret = "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.eas_notes.notes";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // insertRow returns null when nothing was added, either because the database insert failed
        // or because the URI is not FOLDERS, COMMANDS or NOTES. That null is logged with the
        // values and turned into an SQLException.
        Uri rowUri = insertRow(uri, initialValues);
        if (rowUri == null) {
            Log.e("EasNotesProvider", initialValues.toString());
            throw new SQLException("Failed to insert row into: " + uri);
        }

        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // All rows go into one transaction. insertRow fetches the database again from the same
        // helper, which hands back this same open database, so its inserts join the transaction.
        // The count is the number of values given, not the number inserted, because insertRow's
        // results are ignored. One change notification then goes to the collection URI.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        if (db != null && values != null) {
            db.beginTransaction();
            try {
                count = values.length;
                for (int i = 0; i < count; i++) {
                    insertRow(uri, values[i]);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;

    }

    /**
     * Returns the new row's URI, commandsUri for any commands request, or null when no row was
     * added; a null argument is replaced by empty values.
     */
    private Uri insertRow(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            values = initialValues;
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long rowID = -1;
        Uri noteUri = null;
        switch (uriMatcher.match(uri)) {
            case FOLDERS: {
                rowID = db.insert("folders", null, values);
                break;
            }

            case COMMANDS: {
                // Command 400 writes nothing yet still returns commandsUri, so insert reports
                // success. Any other command is stored as a row and also answers with commandsUri
                // rather than a row URI.
                switch (values.getAsInteger("command")) {
                    case 400:
                        noteUri = EasNotesCommands.commandsUri;
                        break;
                    default: {
                        rowID = db.insert("commands", null, values);
                        noteUri = EasNotesCommands.commandsUri;
                        break;
                    }
                }
                break;
            }

            case NOTES: {
                // ProviderUtils.saveCategories gets the values before they are written, on both
                // the server and the local path.
                ProviderUtils.saveCategories(getContext(), values);

                if (ProviderUtils.isServerUri(uri)) {
                    rowID = db.insert("notes", null, values);
                } else {
                    // A local insert is flagged with sync_dirty = 1 and followed by a
                    // COMMAND_QUEUED broadcast with FolderKind 6; noteUri stays null so the row
                    // URI is built below.
                    values.put("sync_dirty", 1);

                    rowID = db.insert("notes", null, values);

                    Intent commandIntent = new Intent();
                    commandIntent.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
                    commandIntent.putExtra("FolderKind", 6);
                    getContext().sendBroadcast(commandIntent);

                    noteUri = null;
                }
                break;
            }

            default:
                // Unsupported URIs insert nothing and yield no row URI
                break;
        }

        // A row URI is built only for a positive row id and only when none was set above:
        // inserting into .../notes with row id 12 gives .../notes/12. db.insert returns -1 on
        // failure, which leaves null.
        if (rowID > 0 && noteUri == null) {
            noteUri = ContentUris.withAppendedId(uri, rowID);
        }

        return noteUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;
        switch (uriMatcher.match(uri)) {
            case FOLDERS: {
                count = db.update("folders", values, selection,
                        selectionArgs);
                break;
            }
            case FOLDER_ID: {
                // Segment 1 is the numeric id, and any caller selection is ANDed in parentheses:
                // id 5 with selection "name=?" gives "_id=5 AND (name=?)", with selectionArgs
                // binding only the caller's placeholders.
                String folderID = uri.getPathSegments().get(1);

                String where = new StringBuilder("_id=").append(folderID).append(
                        TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")").toString();

                count = db.update("folders", values, where,
                        selectionArgs);
                break;
            }
            case COMMANDS: {
                count = db.update("commands", values, selection,
                        selectionArgs);
                break;
            }
            case NOTES: {
                // As in insert, categories are saved first, and the server path updates the
                // matched rows unchanged.
                ProviderUtils.saveCategories(getContext(), values);

                if (ProviderUtils.isServerUri(uri)) {
                    count = db.update("notes", values, selection,
                            selectionArgs);
                } else {
                    // Local edits set sync_dirty = 1 on every matched row, and the broadcast is
                    // sent only when at least one row changed.
                    values.put("sync_dirty", 1);

                    count = db.update("notes", values, selection,
                            selectionArgs);
                    if (count > 0) {
                        Intent commandIntent = new Intent();
                        commandIntent.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
                        commandIntent.putExtra("FolderKind", 6);
                        getContext().sendBroadcast(commandIntent);
                    }
                }
                break;
            }
            case NOTE_ID: {
                ProviderUtils.saveCategories(getContext(), values);

                // The same id-plus-selection clause as for folders; the server branch writes it as
                // given, while the local branch also marks the note dirty and broadcasts when a
                // row changed.
                if (ProviderUtils.isServerUri(uri)) {
                    String noteID = uri.getPathSegments().get(1);

                    String where = new StringBuilder("_id=").append(noteID).append(
                            TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")")
                            .toString();

                    count = db.update("notes", values, where,
                            selectionArgs);
                } else {
                    values.put("sync_dirty", 1);

                    String noteID = uri.getPathSegments().get(1);

                    String where = new StringBuilder("_id=").append(noteID).append(
                            TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")")
                            .toString();

                    count = db.update("notes", values, where,
                            selectionArgs);
                    if (count > 0) {
                        Intent commandIntent = new Intent();
                        commandIntent.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
                        commandIntent.putExtra("FolderKind", 6);
                        getContext().sendBroadcast(commandIntent);
                    }
                    break;
                }
                break;
            }
            default:

                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are told only when a row changed, unlike delete, which notifies whatever the
        // count.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        // Set only for folder deletes, so observers of the notes URI are told as well.
        Uri sendNotfication = null;
        switch (uriMatcher.match(uri)) {
            case FOLDERS: {
                count = db.delete("folders", selection, selectionArgs);
                sendNotfication = EasNotes.notesUri;
                break;
            }
            case FOLDER_ID: {
                String folderID = uri.getPathSegments().get(1);

                String where = new StringBuilder("_id=").append(folderID).append(
                        TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")").toString();

                count = db.delete("folders", where, selectionArgs);
                sendNotfication = EasNotes.notesUri;
                break;
            }
            case NOTES: {
                // Server deletes remove notes. Local deletes leave the notes in place, queue one
                // 401 command per matched note and return how many notes matched.
                if (ProviderUtils.isServerUri(uri)) {
                    count = db.delete("notes", selection,
                            selectionArgs);
                } else {
                    count = enqueueDeleteCommands(db, 6, selection,
                            selectionArgs);
                }
                break;
            }
            case COMMANDS: {
                count = db.delete("commands", selection, selectionArgs);
                break;
            }
            case NOTE_ID: {

                // Builds the same "_id=<n> AND (selection)" clause on both paths; only the local
                // path routes it through the command queue.
                if (ProviderUtils.isServerUri(uri)) {
                    String noteID = uri.getPathSegments().get(1);

                    String where = new StringBuilder("_id=").append(noteID).append(
                            TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")")
                            .toString();
                    count = db.delete("notes", where, selectionArgs);
                } else {
                    String noteID = uri.getPathSegments().get(1);

                    String where = new StringBuilder("_id=").append(noteID).append(
                            TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")")
                            .toString();

                    count = enqueueDeleteCommands(db, 6, where, selectionArgs);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The given URI is notified even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        if (sendNotfication != null) {
            getContext().getContentResolver().notifyChange(sendNotfication, null);
        }
        return count;
    }

    /**
     * Reads the id, folder_id and item_id of every note matching the selection and inserts a
     * commands row for each. Each row holds command 401, the given folder kind, the note's row id
     * as item_rowid, and the note's folder and item ids. One COMMAND_QUEUED broadcast follows when
     * at least one note matched. The result is the number of matched notes, and the notes table
     * itself is not changed.
     */
    private int enqueueDeleteCommands(SQLiteDatabase db, int kind, String selection,
            String[] selectionArgs) {
        int count;
        
        Cursor c = db.query("notes", new String[] {
                "_id", "folder_id", "item_id"
        }, selection, selectionArgs, null, null, null);

        if (c != null) {
            try { 
                if (c.moveToFirst()) {
                    do {
                        ContentValues values = new ContentValues();
                        values.put("command", 401);
                        values.put("folder_kind", kind);
                        // Column indexes 0, 1 and 2 follow the projection order of the query
                        // above.
                        values.put("item_rowid", c.getLong(0));
                        values.put("folder_id", c.getString(1));
                        values.put("item_id", c.getString(2));

                        db.insert("commands", null, values);

                    } while (c.moveToNext());

                    Intent commandIntent = new Intent();
                    commandIntent.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
                    commandIntent.putExtra("FolderKind", kind);
                    getContext().sendBroadcast(commandIntent);
                }
                
                count = c.getCount();
            } finally {
                // Closing in finally keeps the cursor from leaking if an insert throws.
                c.close();
            }
            
        } else {
            count = 0;
        }
        
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case FOLDERS: {
                qBuilder.setTables("folders");
                break;
            }

            case FOLDER_ID: {
                qBuilder.setTables("folders");
                // appendWhere adds the numeric id as a fixed condition, which SQLiteQueryBuilder
                // ANDs with the caller's selection when the query runs.
                qBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }

            case NOTES: {
                qBuilder.setTables("notes");
                break;
            }

            case COMMANDS: {
                qBuilder.setTables("commands");
                break;
            }

            case NOTE_ID: {
                qBuilder.setTables("notes");
                qBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            }

            default:

                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        Cursor ret = null;
        if (db != null) {
            try {
                ret = qBuilder.query(db, projection, selection, selectionArgs, null, null,
                        sortOrder);

                if (ret != null) {
                    // Registering the cursor on the request URI lets notifyChange calls from
                    // insert, update and delete on that URI reach it.
                    ret.setNotificationUri(getContext().getContentResolver(), uri);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

}
