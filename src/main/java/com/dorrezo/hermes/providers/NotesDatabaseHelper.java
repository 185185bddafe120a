/*
 * Creates and migrates the SQLite schema for synced notes. onCreate creates the notes table and
 * then runs the shared ProviderUtils setup for it. onUpgrade adds the categories column to version
 * 1 files and records version 2.
 */
package com.dorrezo.hermes.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrezo.hermes.util.ProviderUtils;

/**
 * Supports creation and upgrade of Notes-related databases.
 */
public class NotesDatabaseHelper extends SQLiteOpenHelper {

    final EasNotesProvider provider;

    public NotesDatabaseHelper(EasNotesProvider provider, Context context,
            String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.provider = provider;
    }

    private void createNotesTable(SQLiteDatabase db) {
        // Notes are unique per (folder_id, item_id), but item_id may be null and SQLite treats
        // NULLs in a UNIQUE constraint as distinct. Unlike the other item tables, sync_dirty here
        // is not NOT NULL.
        db.execSQL("CREATE TABLE notes ( _id INTEGER PRIMARY KEY AUTOINCREMENT, folder_rowid INTEGER NOT NULL DEFAULT -1, folder_id TEXT NULL, item_id TEXT, categories TEXT DEFAULT NULL, categories_index TEXT DEFAULT NULL, sync_dirty INTEGER DEFAULT 0, body TEXT, body_truncated INTEGER DEFAULT 1, body_type INTEGER DEFAULT 1, estimated_size INTEGER, native_body_type INTEGER DEFAULT 1, subject TEXT, last_modified_date INTEGER DEFAULT 0, message_class TEXT, FOREIGN KEY (folder_id) REFERENCES folders (folder_id) , UNIQUE (folder_id,item_id));");
        // Shared ProviderUtils setup for the notes table, passing the constant 6.
        ProviderUtils.createTables(db, 6,
                "notes");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createNotesTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 is migrated; any other oldVersion returns without touching the schema.
        switch (oldVersion) {
            case 1:
                ProviderUtils.addCategoriesColumn(db, "notes");
                db.setVersion(2);
                break;
            default:
                break;
        }
    }
}
