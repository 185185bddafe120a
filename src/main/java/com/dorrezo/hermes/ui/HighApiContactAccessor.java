/*
 * Supplies contact email cursors from the platform ContactsContract email table, reporting
 * display_name as the name column and data1 as the address column. queryEmails lists email rows
 * sorted by upper-cased name, while filterEmails narrows them by a typed constraint through the
 * filter URI.
 */
package com.dorrezo.hermes.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class HighApiContactAccessor extends ContactAccessor {

	private static final String[] PROJECTION = {
		"_id", "display_name", "data1"
	};
	
	@Override
	public String getNameColumn() {
		return "display_name";
	}
	
	@Override
	public String getAddressColumn() {
		return "data1";
	}
	
	@Override
	public Cursor queryEmails(ContentResolver resolver, boolean onlyEmail) {
		String selection = null;
		if (onlyEmail) {
			// When onlyEmail is false the selection stays null and every email row is returned,
			// including rows with an empty address.
			selection = "LENGTH(data1) > 0";
		}
		
		return resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, selection, 
				null, "UPPER(display_name) ASC");
	}
	
	@Override
	public Cursor filterEmails(ContentResolver resolver, CharSequence constraint) {
		String[] FILTER_PROJECTION = {
				"contact_id", 
				"display_name", "data1"
		};
		
		// A null constraint becomes an empty string so the appended path segment is never null,
		// and Uri.encode escapes spaces and slashes in the typed text.
		String filter = constraint == null ? "" : constraint.toString();
		
		Uri url = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
				Uri.encode(filter));

			// Rows whose account type contains com.dorrezo.hermes are left out, and names are
			// sorted without regard to case.
			return resolver.query(url,
					FILTER_PROJECTION,
					"NOT account_type LIKE '%com.dorrezo.hermes%'",
					null,
					"display_name COLLATE NOCASE ASC");
	}
}
