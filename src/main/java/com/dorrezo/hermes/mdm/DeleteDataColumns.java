/*
 * Content URI for the MDM provider's delete_data rows, plus the inherited BaseColumns names.
 */
package com.dorrezo.hermes.mdm;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DeleteDataColumns implements BaseColumns
{
	public static final Uri DELETE_CONTENT_URI = Uri.parse("content://com.dorrezo.hermes.mdm.mdmprovider/delete_data");
}
