/*
 * Serves contact rows, their email rows, folders and a commands table from one SQLite database
 * through the content provider API, along with generated vCard and PNG photo files and search
 * suggestions. Each entry point matches the URI against URI_MATCHER and switches on the numeric
 * code to pick a table and an id restriction. Writes separate server URIs, which change rows
 * directly, from local edits, which set sync_dirty and pass changes to CommandQueue or to the
 * commands table. Those local edits broadcast COMMAND_QUEUED, and batch URIs skip part of that
 * queuing. The public write methods notify observers of the URI after changing data.
 */
package com.dorrezo.hermes.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.io.vcard.VCardExporter;
import com.dorrezo.hermes.util.EasContacts;
import com.dorrezo.hermes.util.ProviderUtils;
import com.dorrezo.hermes.util.Commands;
import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.providers.contacts.CommandQueue;
import com.dorrezo.hermes.ui.ErrorMessages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class EasContactsProvider extends ContentProvider {

	static final String TAG = EasContactsProvider.class.getSimpleName();
	
	/**
	 * Index 1 (picture) is read as a blob by the photo branch of openAssetFile, which checks it
	 * for NULL first.
	 */
	private static final String[] PICTURE_PROJECTION = {
        "_id",
        "picture"
	};
	  
    /**
     * Created in onCreate; every entry point gets its database from it, so the file is opened on
     * first use rather than when the provider is created.
     */
    private SQLiteOpenHelper dbHelper;
	
	/**
	 * Maps each supported path under the provider authority to a code that the methods below
	 * switch on; an unregistered path matches as NO_MATCH and falls to each switch's default
	 * handling.
	 */
	private static final UriMatcher URI_MATCHER = 
		new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		
		URI_MATCHER.addURI(
				"com.dorrezo.hermes.providers.eas_contacts", 
				"commands", 
				11);
		
		URI_MATCHER.addURI(
				"com.dorrezo.hermes.providers.eas_contacts", 
				"folders", 
				101);
		// In UriMatcher a # matches only a numeric segment, so for codes 102, 203, 204, 303 and
		// 304 getPathSegments().get(1) holds the digits of a row id.
		URI_MATCHER.addURI(
				"com.dorrezo.hermes.providers.eas_contacts", 
				"folders/#", 
				102);
		URI_MATCHER.addURI("com.dorrezo.hermes.providers.eas_contacts",
				"eas_contacts", 
				201);
		URI_MATCHER.addURI("com.dorrezo.hermes.providers.eas_contacts",
				"eas_contacts/#", 
				203);
		URI_MATCHER.addURI("com.dorrezo.hermes.providers.eas_contacts",
				"eas_contacts/#/vcard", 
				204);
		URI_MATCHER.addURI("com.dorrezo.hermes.providers.eas_contacts",
				"eas_contacts_emails", 
				301);
		URI_MATCHER.addURI("com.dorrezo.hermes.providers.eas_contacts",
				"eas_contacts_emails/#", 
				303);
		// The filter path with a trailing term and the bare email_filter/ path both resolve to
		// 305; query treats a missing or empty term as matching no rows.
		URI_MATCHER.addURI("com.dorrezo.hermes.providers.eas_contacts",
				"eas_contacts_emails/email_filter/*", 
				305);
		URI_MATCHER.addURI("com.dorrezo.hermes.providers.eas_contacts",
				"eas_contacts_emails/email_filter/", 
				305);

		// search suggestion support
		URI_MATCHER.addURI("com.dorrezo.hermes.providers.eas_contacts",
				"search_suggest_query",
				7001);
		// The bare path has one segment and this form has two; applyContactFilter filters only
		// when the second segment exists, and otherwise query returns null.
		URI_MATCHER.addURI("com.dorrezo.hermes.providers.eas_contacts", 
				"search_suggest_query/*",
				7001);
		
		// photo support
		URI_MATCHER.addURI("com.dorrezo.hermes.providers.eas_contacts",
				"eas_contacts/#/photo/data",
				304);

	}
	
	
	/**
	 * Translates search-suggestion column names into SQL expressions over eas_contacts;
	 * applyContactFilter installs it so suggestion columns are computed from file_as, _id and
	 * picture.
	 */
	private static HashMap<String, String> suggestProjectionMap;

	static {
		suggestProjectionMap = new HashMap<String, String>();
		suggestProjectionMap.put(
				SearchManager.SUGGEST_COLUMN_TEXT_1, 
				"file_as AS "+
				SearchManager.SUGGEST_COLUMN_TEXT_1);
		suggestProjectionMap.put(
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, 
				"_id AS "+SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		suggestProjectionMap.put(
				"_id", 
				"_id AS _id");
		// The icon is the row's photo/data URI as text when a picture blob exists, which
		// openAssetFile serves under code 304; otherwise it is the drawable resource id as an
		// integer literal.
		suggestProjectionMap.put(
				SearchManager.SUGGEST_COLUMN_ICON_1,
			    "(CASE WHEN picture IS NOT NULL THEN '"
				+ EasContacts.contentUri + "/' || eas_contacts._id || '/photo/data' ELSE " + R.drawable.btn_dashboard_contacts + " END) AS "
				+ SearchManager.SUGGEST_COLUMN_ICON_1);
	}
	
	@Override
	public boolean onCreate() {
		// Only constructs the helper; SQLiteOpenHelper defers opening or creating eas_contacts.db
		// until the first getReadableDatabase or getWritableDatabase call.
		dbHelper = new ContactsDatabaseHelper(
				this,
			    getContext(), 
			    "eas_contacts.db", 
			    null, 
			    4);
        return true;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();	}

	/**
	 * Writes a file to the cache directory for a contact's vCard (204) or photo (304) and returns
	 * a read-only descriptor spanning the whole file. Only mode "r" is accepted, and unmatched
	 * URIs end in FileNotFoundException.
	 */
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		switch (URI_MATCHER.match(uri)) {
		 case 204: // vcard
			 {
			        if (!"r".equals(mode)) {
			            throw new FileNotFoundException("Mode " + mode + " not supported.");
			        }
			        
			        SQLiteDatabase db = dbHelper.getReadableDatabase();
					
			        // All columns are fetched because VCardExporter builds both the file name and
			        // the card body from this same row.
			        Cursor cursor = db.query(
								"eas_contacts",  
								null, 
								"_id="+uri.getPathSegments().get(1),
								null, // selectionArgs
								null, // groupBy
								null, // having
								null);// orderBy
					if (cursor == null) {
						throw new FileNotFoundException("No file at: " + uri);
					}
					
					try {
						if (cursor.moveToFirst()) {
							String fileName = VCardExporter.buildFileName(cursor);
							File filesDir = getContext().getCacheDir();
							// FileOutputStream truncates an existing file of the same name, so
							// opening the same contact again rewrites the file instead of
							// appending to it.
							File vcard = new File(filesDir, fileName);
							// write a temporary copy of the vcard to the cache directory
							try {
								String string = VCardExporter.buildVCard(cursor);
								FileOutputStream fout = new FileOutputStream(vcard);
								// The card text is encoded with the platform default charset, and
								// a trailing newline is added.
								fout.write(string.getBytes());
								fout.write("\n".getBytes());
								fout.close();
							} 
							catch (Exception e) {
								// A write failure is only printed; the descriptor is still opened
								// on whatever file exists, and ParcelFileDescriptor.open throws
								// FileNotFoundException if there is none.
								e.printStackTrace();
							}
							
							ParcelFileDescriptor vcardFile = 
								ParcelFileDescriptor.open(vcard, ParcelFileDescriptor.MODE_READ_ONLY);
							// The length is read after the stream is closed, so the descriptor
							// covers every byte written.
							return new AssetFileDescriptor(vcardFile, 0L, vcard.length());
						}
					}
					finally {
						cursor.close();
					}
			 }
		 case 304: // photo
			 {
			        if (!"r".equals(mode)) {
			            throw new FileNotFoundException("Mode " + mode + " not supported.");
			        }
			        
			        SQLiteDatabase db = dbHelper.getReadableDatabase();
			        // The numeric id also names the cache file; for example, the photo of row 42
			        // is written to thmb_42 in the cache directory.
			        String pictureId = 
			        	uri.getPathSegments().get(1);
			        Cursor cursor = db.query(
								"eas_contacts",  
								PICTURE_PROJECTION, 
								"_id="+pictureId,
								null, // selectionArgs
								null, // groupBy
								null, // having
								null);// orderBy

					if (cursor != null) {
						try {
							// A missing row or a NULL picture leaves this block without returning,
							// so control reaches the FileNotFoundException at the end of the
							// method.
							if (cursor.moveToFirst() && !cursor.isNull(1)) {
								try {
									String fileName = 
										"thmb_" + pictureId;
									File filesDir = getContext().getCacheDir();
									File vcard = new File(filesDir, fileName);
									
									byte[] pictureData = cursor.getBlob(1);
									// The stored blob is decoded and re-encoded as PNG so the file
									// matches the image/png type that getType reports for this
									// URI; PNG compression ignores the quality argument of 100.
									Bitmap bitmap = BitmapFactory.decodeByteArray(
											pictureData, 
											0, 
											pictureData.length);
									
									FileOutputStream fout = new FileOutputStream(vcard);
									
									bitmap.compress(
											Bitmap.CompressFormat.PNG, 
											100,
											fout);
									
									fout.close();
									
									ParcelFileDescriptor vcardFile = 
										ParcelFileDescriptor.open(
												vcard, 
												ParcelFileDescriptor.MODE_READ_ONLY);
									return new AssetFileDescriptor(vcardFile, 0L, vcard.length());
								}
								catch (Exception e) {
									
								}
								// Any decode or I/O failure is swallowed here, and the caller gets
								// null instead of an exception.
								return null;
							}
						}
						finally {
							cursor.close();
						}
					}
			 }
		}
		
		// Reached for unmatched URIs and for photo requests whose row or picture is missing.
		throw new FileNotFoundException("No file at: " + uri);
	}
	
	/**
	 * The vCard and photo types match the files openAssetFile produces; any code without a case
	 * throws IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		 case 11:
			 return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_contacts.commands";
		
		 case 101:
			 return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_contacts.folders";
		 case 102:
			 return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.eas_contacts.folders";
		
		 case 201:
			 return "vnd.android.cursor.dir/vnd.com.dorrezo.hermes.providers.eas_contacts.eas_contacts";
		 case 203:
			 return "vnd.android.cursor.item/vnd.com.dorrezo.hermes.providers.eas_contacts.eas_contacts";
		 case 204:
			 return "text/x-vcard";
		 case 304:
			 return "image/png";
			
		 case 7001:
			 return SearchManager.SUGGEST_MIME_TYPE;
		
		 default:
			 throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	/**
	 * Most codes only set the builder's table and id restriction and then share the query at the
	 * end; code 204 returns a synthetic cursor instead, and code 7001 may return null early.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();	
        String groupBy = null;
        
		switch (URI_MATCHER.match(uri)) {
		 case 11: // commands
			 qb.setTables("commands");
			 break;

		 case 101: // folders
			 qb.setTables("folders");
			 break;
		 case 102: 
			 {
				 qb.setTables("folders");
				 // appendWhere is ANDed with the caller's selection, so folders/7 with selection
				 // "name=?" returns row 7 only if it also matches the name.
				 qb.appendWhere(
						 "_id=" 
						 + uri.getPathSegments().get(1));
				 break;
			 }
			
		 case 201: // eas_contacts
			 qb.setTables("eas_contacts");
			 break;
		 case 203: 
			 {
				 qb.setTables("eas_contacts");
				 qb.appendWhere(
						 "_id=" 
						 + uri.getPathSegments().get(1));
				 break;
			 }
		 case 204: // vcard
		 {
					 // Answers OpenableColumns queries so clients can show a file name for the
					 // vCard; the bytes themselves come from openAssetFile.
					 Cursor cursor = db.query(
								"eas_contacts",  
								null, 
								"_id="+uri.getPathSegments().get(1),
								null, // selectionArgs
								null, // groupBy
								null, // having
								null);// orderBy
					 
					 String display_name = null;
			    	 if (cursor != null) {
			    		 display_name = VCardExporter.buildFileName(cursor);
			    	 }
			    	 
					MatrixCursor result = 
						new MatrixCursor(
									new String[] { 
											OpenableColumns.DISPLAY_NAME, 
											OpenableColumns.SIZE });

					Object[] row = new Object[2];
					// An empty or missing name falls back to Unknown.vcf.
					row[0] = (TextUtils.isEmpty(display_name) ? "Unknown.vcf" : display_name);
					// SIZE is reported as 0 because the file is generated only when it is opened.
					row[1] = Integer.valueOf(0);
					
					result.addRow(row);
					
					if (result != null) {
						result.setNotificationUri(
								getContext().getContentResolver(), 
								uri);
					}
					return result;
		 }
		
		 case 301: // eas_contacts_emails
			 qb.setTables("eas_contacts_emails");
			 break;
		 case 303: 
			 {
				 qb.setTables("eas_contacts_emails");
				 qb.appendWhere(
						 "_id=" 
						 + uri.getPathSegments().get(1));
				 break;
			 }
		 case 305: // email filter
			 {
				 qb.setTables("eas_contacts_emails");
				 // The term is taken only when a third segment exists; the bare email_filter path
				 // has two, which leaves n null.
				 String n = null;
				 if (uri.getPathSegments().size() > 2) {
					 n = uri.getLastPathSegment();
				 }
				 if (TextUtils.isEmpty(n)) {
					 n = null;
				 }
				 if (!TextUtils.isEmpty(n)) {
					 n = Uri.decode(n);
					 // Names match anywhere (%term%) and addresses only as a prefix (term%), with
					 // sqlEscapeString quoting both patterns. For example, "ann" yields email LIKE
					 // 'ann%' or (_id IN (SELECT _id FROM eas_contacts WHERE file_as LIKE '%ann%'
					 // or nick_name LIKE '%ann%')).
					 String namePattern = DatabaseUtils.sqlEscapeString("%"+n+"%");
					 String emailPattern = DatabaseUtils.sqlEscapeString(n+"%");
					 StringBuilder filterWhere = new StringBuilder();
					 filterWhere.append("(email LIKE "+emailPattern);
					 // only match names when the filter is not an address
					 if (!n.contains("@")) {
						 filterWhere.append(") or (");
						 filterWhere.append("_id IN (");
						 filterWhere.append("SELECT _id FROM eas_contacts WHERE file_as LIKE "+namePattern);
						 filterWhere.append(" or nick_name LIKE "+namePattern+")");
					 }
					 filterWhere.append(")");
					 qb.appendWhere(filterWhere);
				 }
				 else {
					 // An empty term adds the always-false condition 0, so the result is empty
					 // rather than the whole table.
					 qb.appendWhere(" 0 ");
				 }
			 
				 // Grouping by email and _id collapses rows that repeat the same address under the
				 // same id.
				 groupBy = "email,_id";
			 }
			 break;
		 case 7001: // search suggestions
		     // Only the default suggestion order is accepted, and it is then replaced by a
		     // locale-aware collation on file_as.
		     if (sortOrder != null && !"file_as ASC".equals(sortOrder)) {
		            throw new IllegalArgumentException(
		            		"Sort ordering not allowed for this URI");
		     }
		     if (!applyContactFilter(uri, qb)) {
		    	return null;
		     }
			 sortOrder = "file_as COLLATE LOCALIZED ASC";
			 break;
		 default:
			 throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		Cursor result = null;
		if (db != null) {
			try {
				result = qb.query(db, projection, selection, selectionArgs,
						groupBy, null, sortOrder);
				if (result != null) {
					// Registers the URI so that notifyChange calls from insert, update and delete
					// refresh this cursor.
					result.setNotificationUri(getContext()
							.getContentResolver(), uri);
				}
			} catch (Exception e) {
				// Query errors are only printed, which leaves result null for the caller.
				e.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * Sets up a suggestion query on eas_contacts with the projection map. When the URI's last
	 * segment carries a search term, rows are restricted by a folder filter built from that term
	 * and from the folder stored under preference_contacts_current_folder (-1 when unset). Returns
	 * false when there is no term segment.
	 */
	private boolean applyContactFilter(Uri uri, SQLiteQueryBuilder qb) {
        boolean result = true;
        qb.setTables("eas_contacts");
        qb.setProjectionMap(suggestProjectionMap);
        if (uri.getPathSegments().size() > 1) {
       		String lastFilter = uri.getLastPathSegment();
        	SharedPreferences prefs = 
        		PreferenceManager.getDefaultSharedPreferences(getContext());
			long selectedFolder = prefs.getLong(
					"preference_contacts_current_folder", 
					-1L);
			qb.appendWhere(
					ErrorMessages.buildFolderFilter(
							selectedFolder, 
							lastFilter, 
							false));
        }
        else {
        	result = false;
        }
        return result;
	}
	
	/**
	 * Shared by insert and bulkInsert. Inserts into the table for the match code and returns the
	 * new row's URI, or null when db.insert returns -1 or the code is not 11, 101 or 201.
	 */
	private Uri insertRow(Uri uri, ContentValues values) {
		long newId = -1;
		// A null argument becomes an empty set so the local-contact branch can still add
		// sync_dirty.
		if (values == null) {
			values = new ContentValues();
		}
		Uri result = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		switch (URI_MATCHER.match(uri)) {
		 case 11: // commands
			 newId = db.insert(
					 "commands", 
					 null,
					 values);
			 // Command inserts return this fixed URI rather than one with the new id appended.
			 result = Commands.contentUri;
			 break;

		 case 101: // folders
			 newId = db.insert(
					 "folders", 
					 null,
					 values);
			 break;

		 case 201: // eas_contacts
			 {
				 ProviderUtils.saveCategories(
						getContext(),
						values);
				 boolean isServerContact = 
					ProviderUtils.isServerUri(uri);
				 // Server rows are stored as given; any other insert is a local edit that is
				 // marked dirty and propagated.
				 if (isServerContact) {
					 newId = db.insert(
							 "eas_contacts", 
							 null,
							 values);
				 }
				 else {
					 values.put(
							 "sync_dirty", 
							 Integer.valueOf(1));
					 newId = db.insert(
							 "eas_contacts", 
							 null,
							 values);
					 // Propagation happens only once the row has been created.
					 if (newId > 0) {
						if (HermesUtils.isSdkAtLeast(true,5)) {
							// A batch insert that carries a raw contact id only links the new row
							// to that id. A non-batch insert queues its full values for the
							// account and broadcasts COMMAND_QUEUED.
							if (ProviderUtils.isBatchUri(uri)) {
								String contactIdQuery = uri.getQueryParameter(
										EasContacts.rawContactId);
								if (contactIdQuery != null) {
									try {
										CommandQueue.mapRawContact(
												getContext(),
												newId,
												Long.valueOf(contactIdQuery).longValue());
									}
									catch (VerifyError ve) {
										// not available
									}
								}
							}
							else {
								// The new row id is added so the queued change refers to the
								// stored contact.
								values.put(
										"contact_item_id", 
										String.valueOf(newId));
								String email_address = 
									 getAccountEmail(uri.getQueryParameter("account_name"));
								if (email_address != null) {
									try {
										CommandQueue.queueChanges(
												getContext(), 
												email_address, 
												new ContentValues[]{ values });
									}
									catch (VerifyError ve) {
										// not available
									}
								}
								 Intent i = new Intent();
								 i.setAction(
										 "com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
								 i.putExtra(
										 "FolderKind", 
										 3);
								 getContext().sendBroadcast(i);
							}
						}
						else {
							 // When the platform check fails, nothing is queued and only the
							 // broadcast is sent.
							 Intent i = new Intent();
							 i.setAction(
									 "com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
							 i.putExtra(
									 "FolderKind", 
									 3);
							 getContext().sendBroadcast(i);
						}
					 }
				 }
			 }
			 break;
		}
		
		if (newId > 0) {
			if (result == null) {
				// For example, an insert into .../eas_contacts that produces id 12 returns
				// .../eas_contacts/12.
				result = ContentUris.withAppendedId(uri, newId);
			}
		}
		return result;
	}
	
	/**
	 * Inserts every value through insertRow inside one transaction. Afterwards, for code 201 on a
	 * server URI when the platform check passes, it queues the whole array for the account in one
	 * CommandQueue call. Returns values.length even when some rows failed; a failed row only
	 * records 0 in results.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int changes = 0;
		long[] results = null;
		
		if (db != null && values != null) {
			db.beginTransaction();
			
			try { 
				changes = values.length;
				if (changes > 0) {
					results = new long[changes];
				}
				for (int i = 0; i < changes; i++) { 
					Uri result = insertRow(uri, values[i]);
					if (result != null) {
						String index = result.getLastPathSegment();
						// Only a numeric last segment counts as a row id; any other returned URI
						// records 0.
						if (TextUtils.isDigitsOnly(index)) {
							results[i] = Long.valueOf(index);
							if (HermesUtils.isSdkAtLeast(true,5)) {
								// The id is written back into the caller's ContentValues, so the
								// later queueChanges call sees contact_item_id for each row.
								values[i].put(
										"contact_item_id", 
										index);
							}
						}
						else {
							results[i] = 0;
						}
					}
					else {
						results[i] = 0;
					}
				}
				
				// The transaction is marked successful only after every row has been attempted; if
				// insertRow throws, this step is skipped and endTransaction rolls back the whole
				// batch.
				db.setTransactionSuccessful();
			}
			finally {
				db.endTransaction();
			}
		}
		
		if (changes > 0) {
			int uri_match = URI_MATCHER.match(uri);
			 if (HermesUtils.isSdkAtLeast(true,5)
					 && ProviderUtils.isServerUri(uri)) {
				    switch (uri_match) {
					 case 201: 
					 {
						 if (results != null) {
							 String email_address = 
								 getAccountEmail(uri.getQueryParameter("account_name"));
							if (email_address != null) {
								try {
									CommandQueue.queueChanges(
											getContext(), 
											email_address, 
											values);
								}
								 catch (VerifyError ve) {
									// not available
								}
							}
						 }
					 }
					 break;
				 }
			 }
			// One notification covers the whole batch, and none is sent when values was null or
			// empty.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		
		return changes;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Unlike bulkInsert, a failed single insert is an error here: the values are logged and
		// SQLException is thrown.
		Uri result = insertRow(uri, values);
		if (result == null) {
			Log.e(TAG, values.toString());
			throw new SQLException("Failed to insert row into: " + uri);
		}
		
		// The notification targets the returned URI, which for commands is the fixed URI from
		// insertRow.
		getContext().getContentResolver().notifyChange(result, null);
		
		return result;
	}

	/**
	 * Returns the db.update count, and id URIs combine the path id with any caller selection.
	 * Contact updates mark local edits dirty and pass them to queueContactUpdate unless the URI is
	 * a batch URI.
	 */
	@Override
	public int update(Uri uri, 
			ContentValues values, 
			String selection, 
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = -1;
		
		switch (URI_MATCHER.match(uri)) {
		 case 11: // commands
			 result = db.update(
					"commands", values, selection, selectionArgs);
			 break;
		 case 101: // folders
			 {
				 if (HermesUtils.isSdkAtLeast(true,5)) {
					 // Setting sync_key to "0" queues removal of the affected folders' contacts
					 // before the update, while the selection still sees the rows as they were.
					 if (values.containsKey("sync_key")) {
						 Object syncKey = values.getAsString("sync_key");
						 if (String.valueOf(0).equals(syncKey)) {
							    queueFolderDeletes(
							    		db, 
							    		uri.getQueryParameter("account_name"), 
							    		selection,
										selectionArgs);
						 }
					 }
				 }
				 result = db.update(
						 "folders", 
						 values, 
						 selection, 
						 selectionArgs);
			 }
			 break;
		 case 102:
			 {
				// For example, folders/7 with selection "sync_key=?" becomes _id=7 AND
				// (sync_key=?); with no selection it is just _id=7.
				String where = 
					"_id=" 
					+ uri.getPathSegments().get(1) 
						+ (!TextUtils.isEmpty(selection) ? 
								" AND (" + selection + ')' : "");
				 if (HermesUtils.isSdkAtLeast(true,5)) {
					 if (values.containsKey("sync_key")) {
						 Object syncKey = values.getAsString("sync_key");
						 if (String.valueOf(0).equals(syncKey)) {
							    queueFolderDeletes(
							    		db, 
							    		uri.getQueryParameter("account_name"), 
							    		where,
										selectionArgs);
						 }
					 }
				 }
				 result = db.update(
						 "folders", 
						 values, 
						 where, 
						 selectionArgs);
			 }
			 break;
		 case 201: // eas_contacts
			 {
				 ProviderUtils.saveCategories(getContext(), values);
				 boolean isServerContact = 
				 ProviderUtils.isServerUri(uri);
				 if (isServerContact) {
					 result = db.update(
							 "eas_contacts", 
							 values, 
							 selection, 
							 selectionArgs);
					 getContext().getContentResolver();
				 }
				 else {
					 // Every matched row gets sync_dirty = 1.
					 values.put(
							 "sync_dirty", 
							 Integer.valueOf(1));
					 int changes = 
						 db.update(
								 "eas_contacts", 
								 values, 
								 selection, 
								 selectionArgs);
					 if (changes > 0) {
						 if (!ProviderUtils.isBatchUri(uri)) {
							 Intent i = new Intent();
							 i.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
							 i.putExtra("FolderKind", 3);
							 getContext().sendBroadcast(i);
						 }
					 }
					 result = changes;
				 }
				 // Runs for both server and local non-batch updates after the table update, so the
				 // rows queueContactUpdate reads already hold the new values.
				 if (!ProviderUtils.isBatchUri(uri)) {
					 queueContactUpdate(
							 db,
							 values,
							 uri,
							 selection,
							 selectionArgs);
				 }
			 }
			 break;
		 case 203: 
			 {
				 ProviderUtils.saveCategories(
						 getContext(), 
						 values);
				 boolean isServerContact = 
					 ProviderUtils.isServerUri(uri);
				 if (isServerContact) {
					 String where = 
						"_id=" 
							+ uri.getPathSegments().get(1) 
								+ (!TextUtils.isEmpty(selection) ? 
										" AND (" + selection + ')' : "");
					 result = db.update(
							 "eas_contacts", 
							 values, 
							 where, 
							 selectionArgs);
				 }
				 else {
					 values.put(
							 "sync_dirty", 
							 Integer.valueOf(1));
					 String where = 
						"_id=" 
							+ uri.getPathSegments().get(1) 
								+ (!TextUtils.isEmpty(selection) ? 
										" AND (" + selection + ')' : "");
					 int changes = 
						 db.update(
								 "eas_contacts", 
								 values, 
								 where,
								 selectionArgs);
					 if (changes > 0) {
						 if (!ProviderUtils.isBatchUri(uri)) {
							 Intent i = new Intent();
							 i.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
							 i.putExtra("FolderKind", 3);
							 getContext().sendBroadcast(i);
						 }
					 }
					 result = changes;
				 }
				 if (!ProviderUtils.isBatchUri(uri)) {
					 // Rebuilt from the same id and selection as the update so the same rows are
					 // read again.
					 String where = 
							 "_id=" 
								 + uri.getPathSegments().get(1) 
									+ (!TextUtils.isEmpty(selection) ? 
											" AND (" + selection + ')' : "");
					 queueContactUpdate(
							 db,
							 values,
							 uri,
							 where, 
							 selectionArgs);
				 }
			 }
			 break;
		 default:
			 throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		// Sent for every handled code, even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return result;
	}

	/**
	 * Queues one deletion entry per contact row matching where, each carrying the row _id as
	 * contact_item_id and contact_is_deleted=true, in a single CommandQueue call. Callers run it
	 * before removing or flagging rows so the query still finds them; nothing is queued when no
	 * account address resolves.
	 */
	private void queueContactDeletes(
			SQLiteDatabase db,
			Uri uri, 
			String where,
			String[] selectionArgs) {
		Cursor cursor = db.query(
				"eas_contacts", 
				new String[]{ "_id" }, 
				where, 
				selectionArgs, 
				null, 
				null, 
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					ArrayList<ContentValues> queue = new ArrayList<ContentValues>();
					String email_address = 
						 getAccountEmail(uri.getQueryParameter("account_name"));
					if (email_address != null) {
						do {
							ContentValues values = new ContentValues();
							values.put(
									"contact_item_id", 
									Long.valueOf(
											cursor.getLong(0)));
							values.put(
									"contact_is_deleted", 
									true);
							queue.add(values);
						}
						while (cursor.moveToNext());
						try {
							CommandQueue.queueChanges(
									getContext(), 
									email_address, 
									(ContentValues[]) 
								queue.toArray(new ContentValues[0]));
						}
						catch (VerifyError ve) {
							// unavailable
						}
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Reads every column of the rows matching where and hands the cursor, positioned on the first
	 * row, to CommandQueue.queueUpdate together with the changed values for the account.
	 */
	private void queueContactUpdate(
			SQLiteDatabase db,
			ContentValues values,
			Uri uri, 
			String where,
			String[] selectionArgs) {
		// updates that only touch the dirty flag or the folder assignment are not queued
		if ((values.containsKey("sync_dirty")
				&& (values.containsKey("folder_id"))
				&& (values.containsKey("item_id"))
				&& (values.size() == 3))
			|| (values.containsKey("sync_dirty")
					&& (values.size() == 1))) {
			// For example, a local update whose caller values were only folder_id and item_id
			// gains sync_dirty in update, giving exactly three keys, so it returns here; an update
			// that also changes a name has four keys and is queued.
			return;
		}
		Cursor cursor = db.query(
				"eas_contacts", 
				null, 
				where, 
				selectionArgs, 
				null, 
				null, 
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String email_address = 
						 getAccountEmail(
								 uri.getQueryParameter("account_name"));
					if (email_address != null) {
						try {
							CommandQueue.queueUpdate(
									getContext(), 
									email_address, 
									cursor,
									values);
						}
						catch (VerifyError ve) {
							// unavailable
						}
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * Inserts one commands row per contact matching where, with command 401, folder_kind set to
	 * send_status and the contact's _id, folder_id and item_id. Returns the number of contacts
	 * matched, and leaves the contact rows themselves in place.
	 */
	private int queueCommands(
			SQLiteDatabase db, 
			int send_status,
			String where, 
			String[] selectionArgs,
			boolean notifyUser) {
		int count = 0;

		Cursor cursor = db.query(
				"eas_contacts", 
				new String[]{ "_id", "folder_id", "item_id" }, 
				where, 
				selectionArgs, 
				null, 
				null, 
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						ContentValues values = new ContentValues();
						values.put(
								"command", 
								Integer.valueOf(401));
						values.put(
								"folder_kind", 
								Integer.valueOf(send_status));
						values.put("item_rowid", 
								Long.valueOf(cursor.getLong(0)));
						values.put(
								"folder_id", 
								cursor.getString(1));
						values.put(
								"item_id", 
								cursor.getString(2));
						db.insert("commands", null, values);
					} 
					while (cursor.moveToNext());
					
					// The broadcast is sent once, after all rows are queued, and only when at
					// least one contact matched.
					if (notifyUser) {
						Intent i = new Intent();
						i.setAction(
								"com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
						i.putExtra(
								"FolderKind", 
								send_status);
						getContext().sendBroadcast(i);
					}
					count = cursor.getCount();
				}
			}
			finally {
				cursor.close();
			}
		}
		
		return count;
	}

	/**
	 * Tells CommandQueue to drop the contacts of the folders selected by where for the resolved
	 * account. A null where selects every folder, so all of the account's contacts are removed in
	 * one call; nothing happens if no address resolves.
	 */
	private void queueFolderDeletes(
			SQLiteDatabase db,
			String accountName,
			String where,
			String[] selectionArgs) {
		String email_address = getAccountEmail(accountName);
		if (email_address != null) {
			if (where == null) {
				// no selection: applies to the whole account
				Context context = getContext();
				if (context != null) {
					try {
						CommandQueue.removeAccountContacts(
								context.getContentResolver(), 
								email_address);
					}
					catch (VerifyError ve) {
						// not available
					}
				}
			}
			else {
				Cursor cursor = db.query(
						"folders", 
						new String[]{ "folder_id" }, 
						where, 
						selectionArgs, 
						null, 
						null, 
						null);
				try {
					String id;
					ContentResolver cr = getContext().getContentResolver();
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							do {
								id = cursor.getString(0);
								// Folders with an empty folder_id are skipped.
								if (!TextUtils.isEmpty(id)) {
									try {
										CommandQueue.removeFolderContacts(cr, email_address, id);
									}
									catch (VerifyError ve) {
										// not available
									}
								}
							}
							while (cursor.moveToNext());
						}
					}
				}
				finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}

	/**
	 * Returns the given account name unchanged when it is non-empty. Otherwise it falls back to
	 * the default account's email_address, giving null when that value is empty or no account
	 * exists. Each caller skips queuing on null.
	 */
	private String getAccountEmail(String account) {
		String email_address = account;
		if (TextUtils.isEmpty(account)) {
			try {
				email_address = AccountProvider.getInstance(getContext()).getStringValue(
					"email_address");
				if (TextUtils.isEmpty(email_address)) {
					email_address = null;
				}
			}
			catch (AccountNotFoundException anfe) {
				email_address = null;
			}
		}
		return email_address;
	}
	
	/**
	 * Folder and command deletes return the number of rows removed. A local contact delete instead
	 * returns the count of contacts for which queueCommands inserted command rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = -1;
		Uri updateUri = null;
		
		switch (URI_MATCHER.match(uri)) {
		 case 11: // commands
			 result = db.delete(
					"commands", 
					selection, 
					selectionArgs);
			 break;
		 case 101: // folders
			 {
				 if (HermesUtils.isSdkAtLeast(true,5)) {
					queueFolderDeletes(
							db, 
							uri.getQueryParameter("account_name"), 
							selection,
							selectionArgs);
				 }
				result = db.delete(
						"folders", 
						selection, 
						selectionArgs);
				// Folder deletes also notify the contacts URI, so contact lists refresh once their
				// folders are gone.
				updateUri = EasContacts.contentUri;
			 }
			 break;
		 case 102: 
			 {
				String where = 
					"_id=" 
						+ uri.getPathSegments().get(1) 
							+ (!TextUtils.isEmpty(selection) ? 
									" AND (" + selection + ')' : "");
				 if (HermesUtils.isSdkAtLeast(true,5)) {
					queueFolderDeletes(
							db, 
							uri.getQueryParameter("account_name"), 
							where,
							selectionArgs);
				 }
				result = db.delete(
						"folders", 
						where, 
						selectionArgs);
				updateUri = EasContacts.contentUri;
			 }
			 break;
		 case 201: // eas_contacts
			 {
					if (HermesUtils.isSdkAtLeast(true,5)) {
						queueContactDeletes(
								db, 
								uri, 
								selection,
								selectionArgs);
					}
					
					boolean isServerContact = 
						 ProviderUtils.isServerUri(uri);
					
					// server deletes remove the rows, local deletes queue delete commands
					if (isServerContact) {
						result = db.delete(
								"eas_contacts", 
								selection, 
								selectionArgs);
					}
					else {
						if (ProviderUtils.isBatchUri(uri)) {
							// Batch deletes queue commands without the COMMAND_QUEUED broadcast;
							// non-batch deletes send it.
							result = queueCommands(
									db, 
									3,
									selection, 
									selectionArgs,
									false);
						}
						else {
							result = queueCommands(
									db, 
									3,
									selection, 
									selectionArgs,
									true);
						}
					}
			 }
			 break;
		 case 203: 
			 {
				String where = 
					"_id=" 
						+ uri.getPathSegments().get(1) 
							+ (!TextUtils.isEmpty(selection) ? 
									" AND (" + selection + ')' : "");
					queueContactDeletes(
							db, 
							uri, 
							where,
							selectionArgs);
	
					boolean isServerContact = 
						 ProviderUtils.isServerUri(uri);
					
					// server deletes remove the rows, local deletes queue delete commands
					if (isServerContact) {
						String where_server =
							"_id=" 
								+ uri.getPathSegments().get(1) 
									+ (!TextUtils.isEmpty(selection) ? 
											" AND (" + selection + ')' : "");
						
						result = db.delete(
								"eas_contacts", 
								where_server, 
								selectionArgs);
					}
					else {
						if (ProviderUtils.isBatchUri(uri)) {
							result = queueCommands(
									db, 
									3, 
									where,
									selectionArgs, 
									false);
						}
						else {
							result = queueCommands(
									db, 
									3, 
									where,
									selectionArgs, 
									true);
						}
					}
			 }
			 break;
		 default:
			 throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);

		// The second notification is sent only after folder deletes, which are the only cases that
		// set updateUri.
		if (updateUri != null) {
			getContext().getContentResolver().notifyChange(
					updateUri, null);
		}

		return result;
	}

}
