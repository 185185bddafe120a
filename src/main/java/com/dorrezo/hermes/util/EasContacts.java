/*
 * Defines the eas_contacts content URIs, including server and batch variants marked by query
 * parameters, and inserts contact rows with an optional folder row id.
 */
package com.dorrezo.hermes.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

public final class EasContacts implements BaseColumns {
  public static final Uri contentUri;
  public static final Uri batchUri;
  public static final Uri serverUri;
  public static String rawContactId;
  
  static {
    rawContactId="raw_contact_id";
    Uri uri=Uri.parse("content://com.dorrezo.hermes.providers.eas_contacts/eas_contacts");
    contentUri=uri;
    // ProviderUtils.isServerUri and isBatchUri test for these SERVER=1 and BATCH=1 parameters.
    serverUri=Uri.parse("content://com.dorrezo.hermes.providers.eas_contacts/eas_contacts?SERVER=1");
    batchUri=Uri.parse("content://com.dorrezo.hermes.providers.eas_contacts/eas_contacts?BATCH=1");
  }
  
  public static Uri insertWithFolder(ContentResolver resolver,ContentValues values,
      long folderId) {
    // A folderId of -1 means no folder, and folder_rowid is then left out of values; the caller's
    // values object is changed in place.
    if(-1L!=folderId) {
      values.put("folder_rowid",Long.valueOf(folderId));
    }
    return resolver.insert(EasContacts.contentUri,values);
  }
}
