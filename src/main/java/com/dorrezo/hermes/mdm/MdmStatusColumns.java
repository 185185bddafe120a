/*
 * Holds the content URI of the MDM provider's status table, which MdmDataQuery reads.
 */
package com.dorrezo.hermes.mdm;

import android.net.Uri;
import android.provider.BaseColumns;

public final class MdmStatusColumns implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.dorrezo.hermes.mdm.mdmprovider/mdm_status_infomation");
}
