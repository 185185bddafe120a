/*
 * Creates and migrates the SQLite schema for synced contacts. onCreate creates the eas_contacts
 * table, then a view that turns its three email columns into one row per address, then runs the
 * shared ProviderUtils setup for the table. onUpgrade applies column and trigger changes according
 * to oldVersion and records version 4.
 */
package com.dorrezo.hermes.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrezo.hermes.util.ProviderUtils;

/**
 * Supports creation and upgrade of Contacts-related databases.
 */
class ContactsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The provider this helper serves; stored here but not read anywhere in this class.
     */
    final EasContactsProvider provider;
    public ContactsDatabaseHelper(EasContactsProvider provider, Context context,
            String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.provider = provider;
    }

    private void createContactsTables(SQLiteDatabase db) {
        // Contacts are unique per (folder_id, item_id). SQLite treats NULLs in a UNIQUE constraint
        // as distinct, so several rows in one folder can have a null item_id.
        db.execSQL("CREATE TABLE eas_contacts ( _id INTEGER PRIMARY KEY AUTOINCREMENT, folder_rowid INTEGER NOT NULL DEFAULT -1, folder_id TEXT NULL, item_id TEXT NULL, categories TEXT DEFAULT NULL, categories_index TEXT DEFAULT NULL, sync_dirty INTEGER NOT NULL DEFAULT 0, first_name TEXT, middle_name TEXT, last_name TEXT, file_as TEXT, company TEXT, department TEXT, job_title TEXT, picture BLOB, birthday TEXT, anniversary TEXT, assistant_name TEXT, assistant_phone TEXT, spouse TEXT, suffix TEXT, title TEXT, web_page TEXT, yomi_company TEXT, yomi_first_name TEXT, yomi_last_name TEXT, work_phone TEXT, work2_phone TEXT, work_fax TEXT, home_phone TEXT, home2_phone TEXT, home_fax TEXT, mobile_phone TEXT, car_phone TEXT, radio_phone TEXT, pager TEXT, email1 TEXT, email2 TEXT, email3 TEXT, office_location TEXT, work_street TEXT, work_city TEXT, work_state TEXT, work_postal_code TEXT, work_country TEXT, home_street TEXT, home_city TEXT, home_state TEXT, home_postal_code TEXT, home_country TEXT, other_street TEXT, other_city TEXT, other_state TEXT, other_postal_code TEXT, other_country TEXT, body_type INTEGER DEFAULT 1, estimated_size INTEGER DEFAULT -1, body_truncated INTEGER DEFAULT 1, body TEXT, native_body_type INTEGER DEFAULT 1, account_name TEXT, company_main_phone TEXT, customer_id TEXT, government_id TEXT, im_address TEXT, im_address2 TEXT, im_address3 TEXT, manager_name TEXT, mms TEXT, nick_name TEXT, FOREIGN KEY (folder_id) REFERENCES folders (folder_id) , UNIQUE (folder_id,item_id));");
        // Rows with a NULL address are filtered out of each branch. UNION, not UNION ALL, merges
        // identical rows, so a contact with the same address in email1 and email2 appears once.
        // Example: email1 "a@x", email2 null and email3 "b@x" give two rows.
        db.execSQL("CREATE VIEW eas_contacts_emails AS select _id, file_as, email1 as email from eas_contacts where email1 is not NULL union select _id, file_as, email2 as email from eas_contacts where email2 is not NULL union select _id, file_as, email3 as email from eas_contacts where email3 is not NULL");
        // Shared ProviderUtils setup for the contacts table, passing the constant 3.
        ProviderUtils.createTables(db, 3,
                "eas_contacts");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createContactsTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only oldVersion is read. Version 1 adds the attempt-date and categories columns. Version
        // 2 rebuilds the delete-item trigger and falls into case 3, which adds the categories
        // column. Version 3 only adds categories. Any other value leaves the schema unchanged.
        switch (oldVersion) {
            case 1:
                ProviderUtils.addAttemptDateColumn(db);
                ProviderUtils.addCategoriesColumn(db, "eas_contacts");
                db.setVersion(4);
                break;
            case 2:
                ProviderUtils.recreateDeleteItemTrigger(db, "eas_contacts");
                db.setVersion(4);
            case 3:
                ProviderUtils.addCategoriesColumn(db, "eas_contacts");
                db.setVersion(4);
                break;
            default:
                break;
        }
    }
}
