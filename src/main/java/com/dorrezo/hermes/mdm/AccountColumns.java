/*
 * Holds the content URI of the MDM provider's account table.
 */
package com.dorrezo.hermes.mdm;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AccountColumns implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.dorrezo.hermes.mdm.mdmprovider/account");
}
