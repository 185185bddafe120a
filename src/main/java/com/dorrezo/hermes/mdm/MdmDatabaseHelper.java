/*
 * Creates and upgrades the SQLite database mdm.db, which holds eight tables: MDM status, account,
 * sync, delete, license, settings, profile and company information. Each table is built the same
 * way. A StringBuilder collects CREATE TABLE IF NOT EXISTS text, and execSQL runs it. Every table
 * has an autoincrement _id and a UNIQUE account_type that replaces on conflict. Both onCreate and
 * onUpgrade end in createTables, so a rerun only adds missing tables and leaves existing rows in
 * place.
 */
package com.dorrezo.hermes.mdm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MdmDatabaseHelper extends SQLiteOpenHelper
{
	
	private final static String TAG = MdmDatabaseHelper.class.getSimpleName();

	public MdmDatabaseHelper(Context context)
	{
		// Opens mdm.db at schema version 2 with the default cursor factory. SQLiteOpenHelper calls
		// onCreate for a new file and onUpgrade when the stored version is lower.
		super(context, "mdm.db", null, 2);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		//Table Create
		createTables(db);

	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only version 1 has a case, and it just sets version 2. Any other old version skips the
		// switch, and every path then goes through onCreate.
		switch(oldVersion)
		{
		case 1:
			db.setVersion(2);
			break;
		}
		
		// Each CREATE uses IF NOT EXISTS, so this adds missing tables without touching existing
		// ones. A column added here to an existing table's definition would not reach an upgraded
		// database.
		onCreate(db);
	}
	
	private void createTables(SQLiteDatabase db)
	{
		// No table refers to another, so the order of these calls does not matter.
		createMdmInfoTable(db);
		createAccountTable(db);				//Account Table Create
		createSyncTable(db);				//Sync Table Create
		createDeleteTable(db);				//Delete Table Create
		createLicenseTable(db);				//License Table Create
		createSettingsTable(db);			//Settings Table Create
		createProfileTable(db);				//Profile Table Create
		createCompanyTable(db);
	}
	
	private void createMdmInfoTable(SQLiteDatabase db)
	{
		StringBuilder tableInfo = new StringBuilder();
		// IF NOT EXISTS lets createTables run again from onUpgrade without failing on tables that
		// already exist.
		tableInfo.append("CREATE TABLE IF NOT EXISTS ");
		tableInfo.append("mdm_status_infomation");
		tableInfo.append(" (");
		// AUTOINCREMENT keeps SQLite from reusing the _id of deleted rows.
		tableInfo.append(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " );
		tableInfo.append("account_type TEXT NOT NULL,");
		tableInfo.append("client_package_name TEXT NOT NULL,");
		tableInfo.append("client_package_version TEXT NOT NULL,");
		tableInfo.append("client_encryption_key TEXT NOT NULL,");
		tableInfo.append("client_company_info TEXT NOT NULL,");
		tableInfo.append("mdm_api_version_name TEXT NOT NULL,");
		tableInfo.append("mdm_api_version_code INTEGER NOT NULL,");
		// STATUS_DISABLED is a non-final static, so the column default is its value at the moment
		// this SQL is built. With the shown value of 0, each pushed status starts disabled.
		tableInfo.append("pushed_account_status INTEGER NOT NULL DEFAULT " + MdmStatusCodes.STATUS_DISABLED +", ");
		tableInfo.append("pushed_sync_status INTEGER NOT NULL DEFAULT " + MdmStatusCodes.STATUS_DISABLED +", ");
		tableInfo.append("pushed_delete_status INTEGER NOT NULL DEFAULT " + MdmStatusCodes.STATUS_DISABLED +", ");
		tableInfo.append("pushed_profile_status INTEGER NOT NULL DEFAULT " + MdmStatusCodes.STATUS_DISABLED +", ");
		tableInfo.append("pushed_settings_status INTEGER NOT NULL DEFAULT " + MdmStatusCodes.STATUS_DISABLED +", ");
		tableInfo.append("pushed_license_status INTEGER NOT NULL DEFAULT " + MdmStatusCodes.STATUS_DISABLED +", ");
		// ON CONFLICT REPLACE deletes the old row before inserting one whose account_type already
		// exists. The table therefore holds at most one row per account_type, and a repeat insert
		// replaces the row rather than updating it.
		tableInfo.append(" UNIQUE (account_type ) ON CONFLICT REPLACE );");
		
		db.execSQL(tableInfo.toString());
	}

	private void createAccountTable(SQLiteDatabase db)
	{
		StringBuilder tableInfo = new StringBuilder();
		tableInfo.append("CREATE TABLE IF NOT EXISTS ");
		tableInfo.append("account");
		tableInfo.append(" (");
		tableInfo.append(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " );
		tableInfo.append("email_address TEXT NOT NULL,");
		tableInfo.append("user_id TEXT NOT NULL,");
		tableInfo.append("password TEXT NOT NULL,");
		tableInfo.append("host TEXT NOT NULL,");
		tableInfo.append("domain TEXT DEFAULT NULL,");
		// SQLite has no boolean type, so use_ssl and the notify, vibrate and led flags are INTEGER
		// 0 or 1. The defaults are ssl on, notify on, vibrate on and led off.
		tableInfo.append("use_ssl INTEGER NOT NULL DEFAULT 1, ");
		tableInfo.append("account_type TEXT NOT NULL,");
		tableInfo.append("device_type TEXT NOT NULL,");
		tableInfo.append("notify_new_mail INTEGER NOT NULL DEFAULT 1, ");
		tableInfo.append("vibrate_new_mail INTEGER NOT NULL DEFAULT 1, ");
		tableInfo.append("led_new_mail INTEGER NOT NULL DEFAULT 0, ");
		tableInfo.append("use_client_cert INTEGER DEFAULT 0, ");
		tableInfo.append("certificate_file_name TEXT NOT NULL, ");
		// certificate_data is a nullable BLOB. The certificate file name and password are NOT NULL
		// with no default, so every insert must supply them.
		tableInfo.append("certificate_data BLOB, ");
		tableInfo.append("certificate_password TEXT NOT NULL , ");
		tableInfo.append(" UNIQUE (account_type ) ON CONFLICT REPLACE );");
		
		db.execSQL(tableInfo.toString());
	}

	private void createSyncTable(SQLiteDatabase db)
	{
		StringBuilder tableInfo = new StringBuilder();
		tableInfo.append("CREATE TABLE IF NOT EXISTS ");
		tableInfo.append("sync_data");
		tableInfo.append(" (");
		tableInfo.append(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " );
		tableInfo.append("account_type TEXT NOT NULL,");
		// Default 2 is neither 0 nor 1. SyncDataTask.querySyncStatus reads such a value as a kind
		// not set by MDM and keeps its not-set bit.
		tableInfo.append("email_sync INTEGER NOT NULL DEFAULT 2, ");
		tableInfo.append("calendar_sync INTEGER NOT NULL DEFAULT 2, ");
		tableInfo.append("contacts_sync INTEGER NOT NULL DEFAULT 2, ");
		tableInfo.append("tasks_sync INTEGER NOT NULL DEFAULT 2, ");
		tableInfo.append("notes_sync INTEGER NOT NULL DEFAULT 2, ");
		tableInfo.append(" UNIQUE (account_type ) ON CONFLICT REPLACE );");
		
		db.execSQL(tableInfo.toString());
	}

	private void createDeleteTable(SQLiteDatabase db)
	{
		StringBuilder tableInfo = new StringBuilder();
		tableInfo.append("CREATE TABLE IF NOT EXISTS ");
		tableInfo.append("delete_data");
		tableInfo.append(" (");
		tableInfo.append(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " );
		tableInfo.append("account_type TEXT NOT NULL,");
		// Each per-kind delete flag starts at 0.
		tableInfo.append("email_data_delete INTEGER NOT NULL DEFAULT 0, ");
		tableInfo.append("calendar_data_delete INTEGER NOT NULL DEFAULT 0, ");
		tableInfo.append("contacts_data_delete INTEGER NOT NULL DEFAULT 0, ");
		tableInfo.append("tasks_data_delete INTEGER NOT NULL DEFAULT 0, ");
		tableInfo.append("notes_data_delete INTEGER NOT NULL DEFAULT 0, ");
		tableInfo.append(" UNIQUE (account_type ) ON CONFLICT REPLACE );");
		
		db.execSQL(tableInfo.toString());
	}

	private void createLicenseTable(SQLiteDatabase db)
	{
		StringBuilder tableInfo = new StringBuilder();
		tableInfo.append("CREATE TABLE IF NOT EXISTS ");
		tableInfo.append("license_data");
		tableInfo.append(" (");
		tableInfo.append(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " );
		tableInfo.append("account_type TEXT NOT NULL,");
		tableInfo.append("license_key TEXT NOT NULL,");
		tableInfo.append("license_mail_address TEXT NOT NULL,");
		// license_valid_value starts at 0. The key and mail address have no default and must be
		// given on insert.
		tableInfo.append("license_valid_value INTEGER NOT NULL DEFAULT 0, ");
		tableInfo.append(" UNIQUE (account_type ) ON CONFLICT REPLACE );");
		
		db.execSQL(tableInfo.toString());
	}

	private void createSettingsTable(SQLiteDatabase db)
	{
		StringBuilder tableInfo = new StringBuilder();
		tableInfo.append("CREATE TABLE IF NOT EXISTS ");
		tableInfo.append("settings_data");
		tableInfo.append(" (");
		tableInfo.append(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " );
		tableInfo.append("account_type TEXT NOT NULL,");
		// The whole settings payload is one JSON string per account_type, so a new push replaces
		// it entirely through the UNIQUE conflict rule.
		tableInfo.append("settings_data_json_string TEXT NOT NULL,");
		tableInfo.append(" UNIQUE (account_type ) ON CONFLICT REPLACE );");
		
		db.execSQL(tableInfo.toString());
	}

	private void createProfileTable(SQLiteDatabase db)
	{
		StringBuilder tableInfo = new StringBuilder();
		tableInfo.append("CREATE TABLE IF NOT EXISTS ");
		tableInfo.append("profile_data");
		tableInfo.append(" (");
		tableInfo.append(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " );
		tableInfo.append("account_type TEXT NOT NULL,");
		// Defaults are sync_profile_id 2, polling_interval 1800, and 0 for the roaming and
		// other-mode flags. custom_time_data has no default and must be given on insert.
		tableInfo.append("sync_profile_id INTEGER NOT NULL DEFAULT 2,");
		tableInfo.append("custom_time_data TEXT NOT NULL,");
		tableInfo.append("polling_interval INTEER NOT NULL DEFAULT 1800,");
		tableInfo.append("enable_profile_in_roaming INTEGER NOT NULL DEFAULT 0,");
		tableInfo.append("custom_other_mode INTEGER NOT NULL DEFAULT 0");
		// The last column line has no trailing comma, so the separator before UNIQUE is appended
		// on its own.
		tableInfo.append(",");
		tableInfo.append(" UNIQUE (account_type ) ON CONFLICT REPLACE );");
		
		db.execSQL(tableInfo.toString());
	}
	
	private void createCompanyTable(SQLiteDatabase db)
	{
		StringBuilder tableInfo = new StringBuilder();
		tableInfo.append("CREATE TABLE IF NOT EXISTS ");
		tableInfo.append("mdm_company_infomation");
		tableInfo.append(" (");
		tableInfo.append(BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " );
		tableInfo.append("account_type TEXT NOT NULL, ");
		tableInfo.append("company_name TEXT NOT NULL, ");
		tableInfo.append("company_description TEXT NOT NULL, ");
		tableInfo.append("company_url TEXT NOT NULL, ");
		// Both logos are nullable BLOBs, unlike the NOT NULL text fields above them.
		tableInfo.append("company_small_logo BLOB, ");
		tableInfo.append("company_large_logo BLOB, ");
		tableInfo.append(" UNIQUE (account_type ) ON CONFLICT REPLACE );");
		
		db.execSQL(tableInfo.toString());
	}
	
}
