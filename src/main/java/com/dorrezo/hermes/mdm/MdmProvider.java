/*
 * Stores device-management records (accounts, sync and delete flags, license, settings, profile,
 * status and company information) in SQLite and serves them through a ContentProvider. Each public
 * method first turns the incoming URI into a numeric code with the static UriMatcher. That code
 * picks the table and, for item URIs that end in a number, an _id restriction. Reads go through
 * SQLiteQueryBuilder with a per-table projection map, while inserts, updates and deletes call
 * SQLiteDatabase directly. After a write that touches at least one row, the provider notifies
 * content observers and may start MdmIntentService, passing an action that names the table and a
 * boolean extra that names the kind of change.
 */
package com.dorrezo.hermes.mdm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrezo.hermes.engine.AccountProvider;

import java.util.HashMap;

/**
 * Serves URIs under the authority com.dorrezo.hermes.mdm.mdmprovider, with one path per table. All
 * routing depends on the static matcher and projection maps below, which are filled once when the
 * class loads.
 */
public class MdmProvider extends ContentProvider {

	/**
	 * Codes come in pairs per table, one for the whole table and one for a single row. The
	 * exception is valid_value/# (9), which has only the row form. The pairing is not uniformly
	 * odd or even: account, sync, delete and license use the odd code for the row, while settings,
	 * profile, status and company use the even code for the whole table.
	 */
	private static final UriMatcher uriMatcher;
	private static final String TAG = MdmProvider.class.getSimpleName();

	/**
	 * Created in onCreate and shared by every call. Each query, insert, update and delete asks it
	 * for a database handle at the start of the call.
	 */
	private MdmDatabaseHelper dbHelper;

	/**
	 * Each projection map lists the columns a caller may name in a query projection for one table.
	 * Every key maps to the same column name, so columns pass through unchanged. A requested
	 * column missing from the map makes SQLiteQueryBuilder reject the query.
	 */
	private static HashMap accountProjectionMap;
	private static HashMap syncDataProjectionMap;
	private static HashMap deleteDataProjectionMap;
	private static HashMap licenseDataProjectionMap;
	private static HashMap profileDataProjectionMap;
	private static HashMap settingsDataProjectionMap;
	private static HashMap statusInfoProjectionMap;
	private static HashMap companyInfoProjectionMap;

	static {
		// NO_MATCH makes match() return -1 for any URI not added below, and every switch sends
		// that to its default branch, which throws IllegalArgumentException.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		
		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "mdm_company_infomation", 16);
		// The # wildcard matches only a segment of digits, so for every item URI
		// getPathSegments().get(1) is the numeric id that the methods below splice into their _id
		// clauses.
		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "mdm_company_infomation/#", 17);
		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "mdm_status_infomation", 14);
		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "mdm_status_infomation/#", 15);

		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "account", 2);
		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "account/#", 1);
		
		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "sync_data", 4);
		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "sync_data/#", 3);

		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "delete_data", 6);
		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "delete_data/#", 5);
		
		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "license_data", 8);
		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "license_data/#", 7);
		// valid_value/# has no whole-table form and no table of its own. Update writes its values
		// into license_data by _id, getType reports a license_data item, and query, insert and
		// delete reject it as unknown.
		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "valid_value/#", 9);

		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "settings_data", 10);
		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "settings_data/#", 11);
		
		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "profile_data", 12);
		uriMatcher.addURI("com.dorrezo.hermes.mdm.mdmprovider", "profile_data/#", 13);

		// With a null projection, SQLiteQueryBuilder selects every value of the table's map, so
		// these entries also define the default column set that query returns.
		companyInfoProjectionMap = new HashMap();
		companyInfoProjectionMap.put("_id", "_id");
		companyInfoProjectionMap.put("account_type", "account_type");
		companyInfoProjectionMap.put("company_name", "company_name");
		companyInfoProjectionMap.put("company_description", "company_description");
		companyInfoProjectionMap.put("company_url", "company_url");
		companyInfoProjectionMap.put("company_small_logo", "company_small_logo");
		companyInfoProjectionMap.put("company_large_logo", "company_large_logo");
	
		statusInfoProjectionMap = new HashMap();
		statusInfoProjectionMap.put("_id", "_id");
		statusInfoProjectionMap.put("account_type", "account_type");
		statusInfoProjectionMap.put("client_company_info", "client_company_info");
		statusInfoProjectionMap.put("client_encryption_key", "client_encryption_key");
		statusInfoProjectionMap.put("client_package_name", "client_package_name");
		statusInfoProjectionMap.put("client_package_version", "client_package_version");
		statusInfoProjectionMap.put("mdm_api_version_code", "mdm_api_version_code");
		statusInfoProjectionMap.put("mdm_api_version_name", "mdm_api_version_name");
		// Of the pushed_*_status columns, only pushed_account_status is turned into a command by
		// update; the others are stored without producing one.
		statusInfoProjectionMap.put("pushed_account_status", "pushed_account_status");
		statusInfoProjectionMap.put("pushed_delete_status", "pushed_delete_status");
		statusInfoProjectionMap.put("pushed_sync_status", "pushed_sync_status");
		statusInfoProjectionMap.put("pushed_profile_status", "pushed_profile_status");
		statusInfoProjectionMap.put("pushed_settings_status", "pushed_settings_status");
		statusInfoProjectionMap.put("pushed_license_status", "pushed_license_status");

		profileDataProjectionMap = new HashMap();
		profileDataProjectionMap.put("_id", "_id");
		profileDataProjectionMap.put("account_type", "account_type");
		profileDataProjectionMap.put("sync_profile_id", "sync_profile_id");
		profileDataProjectionMap.put("custom_time_data", "custom_time_data");
		profileDataProjectionMap.put("polling_interval", "polling_interval");
		profileDataProjectionMap.put("enable_profile_in_roaming", "enable_profile_in_roaming");
		profileDataProjectionMap.put("custom_other_mode", "custom_other_mode");
		
		settingsDataProjectionMap = new HashMap();
		settingsDataProjectionMap.put("_id", "_id");
		settingsDataProjectionMap.put("account_type", "account_type");
		settingsDataProjectionMap.put("settings_data_json_string", "settings_data_json_string");
		
		licenseDataProjectionMap = new HashMap();
		licenseDataProjectionMap.put("_id", "_id");
		licenseDataProjectionMap.put("account_type", "account_type");
		licenseDataProjectionMap.put("license_key", "license_key");
		licenseDataProjectionMap.put("license_mail_address", "license_mail_address");
		licenseDataProjectionMap.put("license_valid_value", "license_valid_value");
		
		deleteDataProjectionMap = new HashMap();
		deleteDataProjectionMap.put("_id", "_id");
		deleteDataProjectionMap.put("account_type", "account_type");
		deleteDataProjectionMap.put("email_data_delete", "email_data_delete");
		deleteDataProjectionMap.put("calendar_data_delete", "calendar_data_delete");
		deleteDataProjectionMap.put("contacts_data_delete", "contacts_data_delete");
		deleteDataProjectionMap.put("tasks_data_delete", "tasks_data_delete");
		deleteDataProjectionMap.put("notes_data_delete", "notes_data_delete");

		syncDataProjectionMap = new HashMap();
		syncDataProjectionMap.put("_id", "_id");
		syncDataProjectionMap.put("account_type", "account_type");
		syncDataProjectionMap.put("email_sync", "email_sync");
		syncDataProjectionMap.put("calendar_sync", "calendar_sync");
		syncDataProjectionMap.put("contacts_sync", "contacts_sync");
		syncDataProjectionMap.put("tasks_sync", "tasks_sync");
		syncDataProjectionMap.put("notes_sync", "notes_sync");
				
		// With a null projection, an account query returns every column listed here, including
		// password, certificate_data and certificate_password.
		accountProjectionMap = new HashMap();
        accountProjectionMap.put("_id", "_id");
        accountProjectionMap.put("account_type", "account_type");
        accountProjectionMap.put("email_address", "email_address");
        accountProjectionMap.put("password", "password");
        accountProjectionMap.put("host", "host");
        accountProjectionMap.put("domain", "domain");
        accountProjectionMap.put("use_ssl", "use_ssl");
        accountProjectionMap.put("user_id", "user_id");
		accountProjectionMap.put("notify_new_mail", "notify_new_mail");
        accountProjectionMap.put("vibrate_new_mail", "vibrate_new_mail");
        accountProjectionMap.put("led_new_mail", "led_new_mail");
	    accountProjectionMap.put("use_client_cert", "use_client_cert");
        accountProjectionMap.put("certificate_data", "certificate_data");
        accountProjectionMap.put("certificate_password", "certificate_password");
        accountProjectionMap.put("certificate_file_name", "certificate_file_name");
        accountProjectionMap.put("device_type", "device_type");
	}
	
	/**
	 * Returns true to report a successful start. Only the helper object is built here; each
	 * operation requests its database handle when it runs.
	 */
	public boolean onCreate() {
		dbHelper = new MdmDatabaseHelper(getContext());
		return true;
	}
	
	/**
	 * Resolves the URI to a table and projection map, adds an _id restriction for item URIs, and
	 * runs the query with the caller's projection, selection, arguments and sort order. The
	 * builder ANDs the caller's selection with the appended _id condition, so a selection can only
	 * narrow an item query. Returns null when the database handle is null or the query throws.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
		String[] selectionArgs, String sortOrder) {
		
		// Stays null unless the query succeeds, so callers must handle a null cursor.
		Cursor c = null;	
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
			case 1: {
				qb.setTables("account");
				qb.setProjectionMap(accountProjectionMap);
				// For account/12 the path segments are [account, 12], so this adds _id=12 to the
				// WHERE clause of the built query.
				qb.appendWhere("_id=" + (String) uri.getPathSegments().get(1));
				break;
			}
			case 2: {
				qb.setTables("account");
				qb.setProjectionMap(accountProjectionMap);
				break;
			}
			case 3: {
				qb.setTables("sync_data");
				qb.setProjectionMap(syncDataProjectionMap);
				qb.appendWhere("_id=" + (String) uri.getPathSegments().get(1));
				break;
			}
			case 4: {
				qb.setTables("sync_data");
				qb.setProjectionMap(syncDataProjectionMap);
				break;
			}			
			case 5: {
				qb.setTables("delete_data");
				qb.setProjectionMap(deleteDataProjectionMap);
				qb.appendWhere("_id=" + (String) uri.getPathSegments().get(1));
				break;
			}
			case 6: {
				qb.setTables("delete_data");
				qb.setProjectionMap(deleteDataProjectionMap);
				break;
			}
			case 7: {
				qb.setTables("license_data");
				qb.setProjectionMap(licenseDataProjectionMap);
				qb.appendWhere("_id=" + (String) uri.getPathSegments().get(1));
				break;
			}
			case 8: {
				qb.setTables("license_data");
				qb.setProjectionMap(licenseDataProjectionMap);
				break;				
			}

			// Settings, profile, status and company use the even code for the whole table and the
			// odd code for a single row, the reverse of the first four tables.
			case 10: {
				qb.setTables("settings_data");
				qb.setProjectionMap(settingsDataProjectionMap);
				break;					
			}
			case 11: {
				qb.setTables("settings_data");
				qb.setProjectionMap(settingsDataProjectionMap);
				qb.appendWhere("_id=" + (String) uri.getPathSegments().get(1));
				break;					
			}			
			case 12: {
				qb.setTables("profile_data");
				qb.setProjectionMap(profileDataProjectionMap);
				break;					
			}			
			case 13: {
				qb.setTables("profile_data");
				qb.setProjectionMap(profileDataProjectionMap);
				qb.appendWhere("_id=" + (String) uri.getPathSegments().get(1));
				break;					
			}			
			case 14: {
				qb.setTables("mdm_status_infomation");
				qb.setProjectionMap(statusInfoProjectionMap);
				break;					
			}
			case 15: {
				qb.setTables("mdm_status_infomation");
				qb.setProjectionMap(statusInfoProjectionMap);
				qb.appendWhere("_id=" + (String) uri.getPathSegments().get(1));
				break;					
			}			

			case 16: {
				qb.setTables("mdm_company_infomation");
				qb.setProjectionMap(companyInfoProjectionMap);
				break;					
			}			
			case 17: {
				qb.setTables("mdm_company_infomation");
				qb.setProjectionMap(companyInfoProjectionMap);
				qb.appendWhere("_id=" + (String) uri.getPathSegments().get(1));
				break;					
			}						
			default:
				// Any other code ends here, including 9 for valid_value/#. The exception is thrown
				// before a database handle is requested.
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// A read-only handle is enough here, since query never writes.
		SQLiteDatabase db = dbHelper.getReadableDatabase();		
		
		if (db != null) {			
			try {
				// Group-by and having are passed as null, so rows come back ungrouped.
				c = qb.query(db, projection, selection, selectionArgs, null,
					null, sortOrder);
	
				if (c != null) {
					// The cursor is registered with descendants included. A cursor from the
					// account directory is therefore also told of the notifyChange on account/5
					// that a successful insert issues.
					c.setNotificationUri(getContext()
						.getContentResolver(), uri);
				}
			} catch (Exception e) {
				// Any exception is printed and then dropped, leaving c null. Examples include a
				// column missing from the projection map or an SQL error in the caller's
				// selection.
				e.printStackTrace();
				// db error...
			}
		}
		return c;
	}
	
	/**
	 * Accepts only whole-table URIs (the even codes 2 to 16); an item URI such as account/3 falls
	 * to default and throws. On success it returns the URI of the new row, notifies observers of
	 * it and, when the check below allows, starts the service with the table's action and its
	 * *_change key. A failed insert reaches the SQLException at the end instead of returning null.
	 */
	public Uri insert(Uri uri, ContentValues values) {
	
		String intent_action = "";
		String intent_intent_key = "";
		// Read from the values before the insert. getAsString yields null when the caller supplied
		// no account_type, and that null is what reaches the intent extra.
		String account_type = "";
		// Assigned by every accepted case. SQLiteDatabase.insert returns the new rowid, or -1 when
		// the row could not be inserted.
		long rowID;		
		Uri _uri = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		switch (uriMatcher.match(uri)) {
			case 2: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.ACCOUNTINFO";
				intent_intent_key = "account_change";
				// Insert and update send the same *_change key per table, while delete sends keys
				// ending in _delete.
				account_type = values.getAsString("account_type");			
				rowID = db.insert("account", null, values);
				break;
			}				
			case 4: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.SYNCDATA";
				intent_intent_key = "sync_data_change";
				account_type = values.getAsString("account_type");									
				rowID = db.insert("sync_data", null, values);
				break;
			}				
			case 6: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.DELETEDATA";
				intent_intent_key = "delete_data_change";
				account_type = values.getAsString("account_type");			
				rowID = db.insert("delete_data", null, values);
				break;
			}				
			case 8: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.LICENSEDATA";
				intent_intent_key = "license_data_change";
				account_type = values.getAsString("account_type");			
				rowID = db.insert("license_data", null, values);
				break;
			}
			case 10: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.SETTINGSDATA";
				intent_intent_key = "settings_data_change";
				account_type = values.getAsString("account_type");			
				rowID = db.insert("settings_data", null, values);
				break;
			}
			case 12: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.PROFILEDATA";
				intent_intent_key = "profile_data_change";
				account_type = values.getAsString("account_type");			
				rowID = db.insert("profile_data", null, values);
				break;
			}
			case 14: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.MDMSTATUSINFO";
				intent_intent_key = "mdm_status_infomation_change";
				account_type = values.getAsString("account_type");			
				rowID = db.insert("mdm_status_infomation", null, values);
				break;
			}

			case 16: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.MDMCOMPANYINFO";
				intent_intent_key = "mdm_company_infomation_change";
				account_type = values.getAsString("account_type");			
				rowID = db.insert("mdm_company_infomation", null, values);
				break;
			}			
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// Only a positive rowid counts as success, so -1 from a failed insert skips notification
		// and ends in the SQLException.
		if (rowID > 0) {
			// Example: inserting into the account directory URI with new rowid 5 yields
			// .../account/5, which is both returned and passed to notifyChange.
			_uri = ContentUris.withAppendedId(uri, rowID);
			getContext().getContentResolver().notifyChange(_uri, null);
			// notify the service only when an account exists, license data always
			if (AccountProvider.hasDefaultAccount(getContext())||intent_action.equals("com.dorrezo.hermes.intent.action.MDM.LICENSEDATA"))
				sendMdmIntent(intent_action, intent_intent_key, account_type);
			return _uri;
		}
		// SQLException is unchecked, so callers are not forced to catch it.
		throw new SQLException(uri + "error insert");
	}
	
	/**
	 * Deletes by the caller's selection for whole-table URIs, or by _id plus an optional extra
	 * selection for item URIs, and returns the number of rows removed. When rows were removed, it
	 * notifies observers of the request URI itself, not a row URI. When allowed, it also starts
	 * the service with a delete key and an empty account_type.
	 */
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		String intent_action = "";
		String intent_intent_key = "";
	
		// Unlike query, insert and update, delete asks for a writable handle.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int count;
		switch (uriMatcher.match(uri)) {
			case 1: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.ACCOUNTINFO";
				intent_intent_key = "account_delete";
				
				String accountID = (String) uri.getPathSegments().get(1);
				// Builds _id=N and, if a selection was given, appends it in parentheses. For
				// account/7 with selection account_type=? the clause becomes _id=7 AND
				// (account_type=?), and selectionArgs still bind to the placeholders in the
				// caller's part.
				count = db.delete("account", "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}
			case 2: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.ACCOUNTINFO";
				intent_intent_key = "account_delete";
				// A null selection makes SQLiteDatabase.delete remove every row of the table.
				count = db.delete("account", selection, selectionArgs);
				break;
			}			
			case 3: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.SYNCDATA";
				intent_intent_key = "sync_data_delete";
				String accountID = (String) uri.getPathSegments().get(1);
				count = db.delete("sync_data", "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}				
			case 4: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.SYNCDATA";
				intent_intent_key = "sync_data_delete";
				count = db.delete("sync_data", selection, selectionArgs);
				break;
			}
			case 5: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.DELETEDATA";
				intent_intent_key = "sync_data_delete";
				String accountID = (String) uri.getPathSegments().get(1);
				count = db.delete("delete_data", "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}				
			case 6: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.DELETEDATA";
				intent_intent_key = "sync_data_delete";
				count = db.delete("delete_data", selection, selectionArgs);
				break;
			}
			case 7: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.LICENSEDATA";
				intent_intent_key = "license_data_delete";
				
				String accountID = (String) uri.getPathSegments().get(1);
				count = db.delete("license_data", "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}
			case 8: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.LICENSEDATA";
				intent_intent_key = "license_data_delete";
				count = db.delete("license_data", selection, selectionArgs);
				break;
			}			
			case 10: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.SETTINGSDATA";
				intent_intent_key = "settings_data_delete";
				count = db.delete("settings_data", selection, selectionArgs);
				break;
			}
			case 11: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.SETTINGSDATA";
				intent_intent_key = "settings_data_delete";
				
				String accountID = (String) uri.getPathSegments().get(1);
				count = db.delete("settings_data", "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}			
			case 12: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.PROFILEDATA";
				intent_intent_key = "profile_data_delete";
				count = db.delete("profile_data", selection, selectionArgs);
				break;
			}
			case 13: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.PROFILEDATA";
				intent_intent_key = "profile_data_delete";
				
				String accountID = (String) uri.getPathSegments().get(1);
				count = db.delete("profile_data", "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}	
			case 14: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.MDMSTATUSINFO";
				intent_intent_key = "mdm_status_infomation_delete";
				count = db.delete("mdm_status_infomation", selection, selectionArgs);
				break;
			}
			case 15: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.MDMSTATUSINFO";
				intent_intent_key = "mdm_status_infomation_delete";
				
				String accountID = (String) uri.getPathSegments().get(1);
				count = db.delete("mdm_status_infomation", "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}

			case 16: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.MDMCOMPANYINFO";
				intent_intent_key = "mdm_company_infomation_delete";
				count = db.delete("mdm_company_infomation", selection, selectionArgs);
				break;
			}
			case 17: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.MDMCOMPANYINFO";
				intent_intent_key = "mdm_company_infomation_delete";
				
				String accountID = (String) uri.getPathSegments().get(1);
				count = db.delete("mdm_company_infomation", "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}			
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// When zero rows were removed, no observer or service is notified, though the count is
		// still returned.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			// notify the service only when an account exists, license data always
			if (AccountProvider.hasDefaultAccount(getContext())||intent_action.equals("com.dorrezo.hermes.intent.action.MDM.LICENSEDATA"))
				sendMdmIntent(intent_action, intent_intent_key, "");
		}
			
		return count;
	}
	
	/**
	 * Maps each URI code to a MIME type: vnd.android.cursor.dir for whole-table URIs and
	 * vnd.android.cursor.item for single rows, with the table name as the subtype suffix.
	 */
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
			case 1:
				return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.mdm.mdmprovider.account";
			case 2:
				return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.mdm.mdmprovider.account";
			case 3:
				return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.mdm.mdmprovider.sync_data";
			case 4:
				return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.mdm.mdmprovider.sync_data";
				
			case 5:
				return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.mdm.mdmprovider.delete_data";
			case 6:
				return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.mdm.mdmprovider.delete_data";
				
			case 7:
				return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.mdm.mdmprovider.license_data";
			case 8:
				return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.mdm.mdmprovider.license_data";
			// valid_value/# is reported as a single license_data row, matching the table that
			// update writes it to.
			case 9:
				return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.mdm.mdmprovider.license_data";	
				
			case 10:
				return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.mdm.mdmprovider.settings_data";
			case 11:
				return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.mdm.mdmprovider.settings_data";		

			case 12:
				return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.mdm.mdmprovider.profile_data";
			case 13:
				return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.mdm.mdmprovider.profile_data";						
				
			case 14:
				return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.mdm.mdmprovider.mdm_status_infomation";
			case 15:
				return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.mdm.mdmprovider.mdm_status_infomation";
				
			case 16:
				return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.mdm.mdmprovider.mdm_company_infomation";
			case 17:
				return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.mdm.mdmprovider.mdm_company_infomation";
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}
	
	/**
	 * Applies the values to the matched table, restricted to one _id for item URIs, and returns
	 * how many rows changed. Unlike query, insert and delete, it also accepts code 9, which writes
	 * into license_data. For status URIs (14 and 15) it also derives a command from the values,
	 * and a successful status update starts the service through sendMdmStatusIntent instead of
	 * sendMdmIntent.
	 */
	public int update(Uri uri, ContentValues value, String selection, String[] selectionArgs) 
	{
		String intent_action = "";
		String intent_intent_key = "";
		// These stay empty and zero unless a status update carries pushed_account_status, and the
		// status intent then carries these defaults.
		String intent_cmd_key = "";
		int intent_cmd = 0;

		// The status cases never set this, so their intents carry an empty account_type.
		String account_type = "";		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int count;
		
		switch (uriMatcher.match(uri)) {
			case 1: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.ACCOUNTINFO";
				intent_intent_key = "account_change";
				
				account_type = value.getAsString("account_type");
				String accountID = (String) uri.getPathSegments().get(1);
				
				// Same clause shape as in delete: account/4 with no selection gives _id=4, and
				// with selection user_id=? it gives _id=4 AND (user_id=?).
				count = db.update("account", value, "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}
			case 2: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.ACCOUNTINFO";
				intent_intent_key = "account_change";
				
				account_type = value.getAsString("account_type");

				// A null selection updates every row of the table.
				count = db.update("account", value, selection, selectionArgs);
				break;
			}
			case 3: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.SYNCDATA";
				intent_intent_key = "sync_data_change";
				
				account_type = value.getAsString("account_type");
				String accountID = (String) uri.getPathSegments().get(1);
				
				count = db.update("sync_data", value, "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}
			case 4: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.SYNCDATA";
				intent_intent_key = "sync_data_change";

				account_type = value.getAsString("account_type");
				
				count = db.update("sync_data", value, selection, selectionArgs);
				break;
			}
			case 5: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.DELETEDATA";
				intent_intent_key = "delete_data_change";
				
				String accountID = (String) uri.getPathSegments().get(1);
				account_type = value.getAsString("account_type");
				count = db.update("delete_data", value, "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}	
			case 6: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.DELETEDATA";
				intent_intent_key = "delete_data_change";

				account_type = value.getAsString("account_type");
				
				count = db.update("delete_data", value, selection, selectionArgs);
				break;
			}

			case 7: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.LICENSEDATA";
				intent_intent_key = "license_data_change";
				
				account_type = value.getAsString("account_type");
				String accountID = (String) uri.getPathSegments().get(1);
				
				count = db.update("license_data", value, "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}
			case 8: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.LICENSEDATA";
				intent_intent_key = "license_data_change";

				account_type = value.getAsString("account_type");
				
				count = db.update("license_data", value, selection, selectionArgs);
				break;
			}
			// valid_value/N targets the same license_data row as license_data/N. The separate key
			// license_data_valid_value_change lets the service tell a validity change apart from
			// other license edits.
			case 9: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.LICENSEDATA";
				intent_intent_key = "license_data_valid_value_change";
			
				account_type = value.getAsString("account_type");
				String accountID = (String) uri.getPathSegments().get(1);
				
				count = db.update("license_data", value, "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}
			case 10: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.SETTINGSDATA";
				intent_intent_key = "settings_data_change";
				
				account_type = value.getAsString("account_type");
				count = db.update("settings_data", value, selection, selectionArgs);
				break;
			}
			case 11: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.SETTINGSDATA";
				intent_intent_key = "settings_data_change";

				account_type = value.getAsString("account_type");
				String accountID = (String) uri.getPathSegments().get(1);
				
				count = db.update("settings_data", value, "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}	
			case 12: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.PROFILEDATA";
				intent_intent_key = "profile_data_change";
				
				account_type = value.getAsString("account_type");
				count = db.update("profile_data", value, selection, selectionArgs);
				break;
			}
			case 13: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.PROFILEDATA";
				intent_intent_key = "profile_data_change";

				account_type = value.getAsString("account_type");
				String accountID = (String) uri.getPathSegments().get(1);
				
				count = db.update("profile_data", value, "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}			
			case 14: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.MDMSTATUSINFO";
				intent_intent_key = "mdm_status_infomation_change";
				
				// The else-if chain stops at the first key present, so pushed_account_status wins
				// when several are supplied. Only that branch sets a command; for the other keys
				// intent_cmd_key stays empty and intent_cmd stays 0. Example: values
				// {pushed_account_status=2} give key mdm_status_account_change_cmd and command 2.
				if(value.containsKey("pushed_account_status"))
				{
					intent_cmd_key = "mdm_status_account_change_cmd";
					intent_cmd = value.getAsInteger("pushed_account_status");		
				}
				else if(value.containsKey("pushed_license_status"))
				{
				}
				else if(value.containsKey("pushed_profile_status"))
				{
				}
				else if(value.containsKey("pushed_settings_status"))
				{
				}
				else if(value.containsKey("pushed_sync_status"))
				{
				}

				// The table-wide status update uses only the caller's selection, so a null
				// selection updates every status row.
				count = db.update("mdm_status_infomation", value, selection, selectionArgs);
				break;
			}
			case 15: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.MDMSTATUSINFO";
				intent_intent_key = "mdm_status_infomation_change";

				if(value.containsKey("pushed_account_status"))
				{
					intent_cmd_key = "mdm_status_account_change_cmd";
					intent_cmd = value.getAsInteger("pushed_account_status");		
				}
				else if(value.containsKey("pushed_license_status"))
				{
				}
				else if(value.containsKey("pushed_profile_status"))
				{
				}
				else if(value.containsKey("pushed_settings_status"))
				{
				}
				else if(value.containsKey("pushed_sync_status"))
				{
				}
				// The id comes from the # segment, so status/3 updates only row 3, further
				// narrowed by any selection.
				String accountID = (String) uri.getPathSegments().get(1);
				
				count = db.update("mdm_status_infomation", value, "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}

			case 16: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.MDMCOMPANYINFO";
				intent_intent_key = "mdm_company_infomation_change";
				
				account_type = value.getAsString("account_type");
				count = db.update("mdm_company_infomation", value, selection, selectionArgs);
				break;
			}
			case 17: {
				intent_action = "com.dorrezo.hermes.intent.action.MDM.MDMCOMPANYINFO";
				intent_intent_key = "mdm_company_infomation_change";

				account_type = value.getAsString("account_type");
				String accountID = (String) uri.getPathSegments().get(1);
				
				count = db.update("mdm_company_infomation", value, "_id"
					+ "="
					+ accountID
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
						+ ')' : ""), selectionArgs);
				break;
			}						
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
	
		}
		
		// The service is started only after at least one row changed, so an update whose clause
		// matches nothing starts nothing.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			// notify the service only when an account exists, license data always
			if (AccountProvider.hasDefaultAccount(getContext())
					|| intent_action
							.equals("com.dorrezo.hermes.intent.action.MDM.LICENSEDATA"))
			{
				// Status changes need the command fields, so they take the second sender, and
				// every other action uses the plain one.
				if(!intent_action.equals("com.dorrezo.hermes.intent.action.MDM.MDMSTATUSINFO"))
					sendMdmIntent(intent_action, intent_intent_key, account_type);
				else
					sendMdmStatusIntent(intent_action, intent_intent_key, account_type, intent_cmd_key, intent_cmd);					
			}
				
		}
		return count;
	}	
	
	/**
	 * Starts MdmIntentService with an explicit intent. The action names the table, and a boolean
	 * extra set to true under the given key names the kind of change, such as account_change or
	 * account_delete. account_type is passed through as given, possibly empty or null.
	 */
	private void sendMdmIntent(String action, String mdm_action_key,
			String account_type) 
	{
		Intent serviceIntent = new Intent(getContext(), MdmIntentService.class);
		serviceIntent.setAction(action);
		serviceIntent.putExtra(mdm_action_key, true);
		serviceIntent.putExtra("account_type", account_type);
		
		// startService returns at once, and the service handles the intent later, apart from this
		// provider call.
		getContext().startService(serviceIntent);
	}
	
	/**
	 * Builds the same intent as sendMdmIntent and adds two fixed-name extras: the command key
	 * string under mdm_status_change_cmd_key and the integer command under
	 * mdm_status_change_data_key. When no pushed_account_status was supplied, these are an empty
	 * string and 0.
	 */
	private void sendMdmStatusIntent(String action, String mdm_action_key, String account_type, String cmd_key, int cmd)
	{
		
		Intent serviceIntent = new Intent(getContext(), MdmIntentService.class);
		serviceIntent.setAction(action);
		serviceIntent.putExtra(mdm_action_key, true);
		serviceIntent.putExtra("account_type", account_type);

		serviceIntent.putExtra("mdm_status_change_cmd_key", cmd_key);
		serviceIntent.putExtra("mdm_status_change_data_key", cmd);		
		
		getContext().startService(serviceIntent);		
	}
	
}
