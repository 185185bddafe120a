/*
 * Content URI for the MDM provider's profile_data rows, plus the inherited BaseColumns names.
 */
package com.dorrezo.hermes.mdm;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ProfileDataColumns implements BaseColumns
{
	public static final Uri PROFILE_CONTENT_URI = Uri.parse("content://com.dorrezo.hermes.mdm.mdmprovider/profile_data");
}
