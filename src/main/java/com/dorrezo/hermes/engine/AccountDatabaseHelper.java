package com.dorrezo.hermes.engine;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app-wide database behind EmailProvider: accounts and their folder kinds, engine settings,
 * the sync schedules (profiles, days, times), categories, password history, UNC downloads and
 * the event log. Each account's mail lives in its own database (MailDatabaseHelper).
 */
final class AccountDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "hermes.db";

    private static final int DATABASE_VERSION = 1;

    private final Context context;

    AccountDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE engine_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, value TEXT);");
        db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "activated INTEGER NOT NULL DEFAULT 0, account_uuid TEXT NOT NULL, "
                + "email_address TEXT, user_id TEXT, password TEXT, host TEXT, domain TEXT, "
                + "protocol_version TEXT, server_as_version TEXT, "
                + "use_ssl INTEGER NOT NULL DEFAULT 0, use_client_cert INTEGER NOT NULL DEFAULT 0, "
                + "use_sdcard INTEGER NOT NULL DEFAULT 0, user_device_type TEXT, "
                + "policy_key TEXT, temp_policy_key TEXT, "
                + "sync_profile_id INTEGER NOT NULL DEFAULT 2, sync_method INTEGER NOT NULL DEFAULT 1, "
                + "ping_interval INTEGER NOT NULL DEFAULT 600, polling_interval INTEGER NOT NULL DEFAULT 1800, "
                + "require_manual_sync_when_roaming INTEGER NOT NULL DEFAULT 0, "
                + "enable_profile_in_roaming INTEGER NOT NULL DEFAULT 0, "
                + "always_get_email_with_html INTEGER NOT NULL DEFAULT 0, "
                + "allow_html_email INTEGER NOT NULL DEFAULT 1, "
                + "attachments_enabled INTEGER NOT NULL DEFAULT 1, "
                + "max_attachment_size INTEGER NOT NULL DEFAULT -1, "
                + "max_calendar_age_filter INTEGER NOT NULL DEFAULT 0, "
                + "max_email_age_filter INTEGER NOT NULL DEFAULT 0, "
                + "max_email_body_truncation_size INTEGER NOT NULL DEFAULT -1, "
                + "max_email_html_body_truncation_size INTEGER NOT NULL DEFAULT -1, "
                + "save_in_sent INTEGER NOT NULL DEFAULT 1, "
                + "ringtone_uri TEXT DEFAULT "
                + DatabaseUtils.sqlEscapeString("content://settings/system/notification_sound") + ", "
                + "notify_new_mail INTEGER NOT NULL DEFAULT 1, vibrate_new_mail INTEGER NOT NULL DEFAULT 0, "
                + "led_new_mail INTEGER NOT NULL DEFAULT 0, "
                + "provision_lock INTEGER NOT NULL DEFAULT 0, password_type INTEGER NOT NULL DEFAULT 0, "
                + "password_complex_char INTEGER NOT NULL DEFAULT 0, "
                + "policy_pass_minlength INTEGER NOT NULL DEFAULT 0, "
                + "policy_pass_max_failedAttempts INTEGER NOT NULL DEFAULT 0, "
                + "policy_lock_time INTEGER NOT NULL DEFAULT 0, "
                + "policy_pass_expire_time INTEGER NOT NULL DEFAULT 0, "
                + "policy_encryption_device INTEGER NOT NULL DEFAULT 0, "
                + "policy_encryption_storage INTEGER NOT NULL DEFAULT 0, "
                + "policy_password_recovery INTEGER NOT NULL DEFAULT 0, "
                + "policy_password_history INTEGER NOT NULL DEFAULT 0);");
        // One row per folder kind (2 mail, 3 contacts, 4 calendar, 5 tasks, 6 notes) for every
        // account: FolderKinds only updates these rows. Mail asks for HTML bodies (body type 2).
        db.execSQL("CREATE TABLE folder_kinds (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account_id INTEGER NOT NULL, folder_kind INTEGER NOT NULL, "
                + "sync_status INTEGER NOT NULL DEFAULT 1, filter INTEGER NOT NULL DEFAULT 0, "
                + "filter_dirty INTEGER NOT NULL DEFAULT 0, truncation INTEGER NOT NULL DEFAULT -1, "
                + "truncation_size INTEGER NOT NULL DEFAULT -1, body_type INTEGER NOT NULL DEFAULT 1, "
                + "UNIQUE (account_id, folder_kind));");
        db.execSQL("CREATE TRIGGER accountsInsert AFTER INSERT ON accounts BEGIN "
                + "INSERT INTO folder_kinds (account_id, folder_kind, filter, body_type) VALUES (new._id, 2, 2, 2); "
                + "INSERT INTO folder_kinds (account_id, folder_kind, filter) VALUES (new._id, 3, 0); "
                + "INSERT INTO folder_kinds (account_id, folder_kind, filter) VALUES (new._id, 4, 4); "
                + "INSERT INTO folder_kinds (account_id, folder_kind, filter) VALUES (new._id, 5, 0); "
                + "INSERT INTO folder_kinds (account_id, folder_kind, filter) VALUES (new._id, 6, 0); END;");
        db.execSQL("CREATE TRIGGER accountsDelete DELETE ON accounts BEGIN "
                + "DELETE FROM folder_kinds WHERE account_id=old._id; END;");
        db.execSQL("CREATE TABLE category_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "category_name TEXT NOT NULL, category_color INTEGER NOT NULL DEFAULT 0);");
        db.execSQL("CREATE TABLE password_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "set_time INTEGER, old_password TEXT);");
        db.execSQL("CREATE TABLE unc_manager (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "unc_mail_item_id INTEGER, unc_displayname TEXT, unc_origianl_path TEXT, "
                + "unc_download_status INTEGER NOT NULL DEFAULT 0, unc_download_fail_code INTEGER, "
                + "unc_local_path TEXT, unc_local_time INTEGER, unc_file_size INTEGER, "
                + "unc_is_folder INTEGER NOT NULL DEFAULT 0, unc_content_type TEXT, "
                + "unc_server_create_time TEXT, unc_server_modify_time TEXT);");
        db.execSQL("CREATE TABLE eventlog (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "type TEXT, tag TEXT, msg TEXT, date INTEGER);");
        createTables(db);
        SyncProfileImporter.importProfiles(context, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Brings the sync schedules up to the bundled sync_profiles.xml; called before an account is
     * inserted.
     */
    void prepare() {
        SyncProfileImporter.importProfiles(context, getWritableDatabase());
    }

    /**
     * Drops the schedule tables only (SyncProfileImporter rebuilds them on a profile version
     * change); accounts and their settings stay.
     */
    static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS sync_view;");
        db.execSQL("DROP TABLE IF EXISTS sync_times;");
        db.execSQL("DROP TABLE IF EXISTS sync_days;");
        db.execSQL("DROP TABLE IF EXISTS sync_profiles;");
    }

    static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sync_profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "display_name TEXT, description TEXT);");
        db.execSQL("CREATE TABLE sync_days (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sync_profile_id INTEGER NOT NULL, weekday_index INTEGER NOT NULL);");
        db.execSQL("CREATE TABLE sync_times (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sync_day_id INTEGER NOT NULL, begin INTEGER NOT NULL, end INTEGER NOT NULL, "
                + "sync_method INTEGER NOT NULL DEFAULT 0);");
        db.execSQL("CREATE VIEW sync_view AS SELECT sync_times._id AS _id, "
                + "sync_days.sync_profile_id AS sync_profile_id, sync_times.sync_day_id AS sync_day_id, "
                + "sync_days.weekday_index AS weekday_index, sync_times.begin AS begin, "
                + "sync_times.end AS end, sync_times.sync_method AS sync_method "
                + "FROM sync_times JOIN sync_days ON sync_times.sync_day_id = sync_days._id;");
    }
}
