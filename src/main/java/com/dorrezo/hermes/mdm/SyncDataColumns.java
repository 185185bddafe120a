/*
 * Content URI for the MDM provider's sync_data rows, which SyncDataTask queries.
 */
package com.dorrezo.hermes.mdm;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SyncDataColumns implements BaseColumns
{
	public static final Uri SYNC_CONTENT_URI = Uri.parse("content://com.dorrezo.hermes.mdm.mdmprovider/sync_data");
}
