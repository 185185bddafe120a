/*
 * Content URIs for the MDM provider's license data and its valid-value entry, plus the inherited
 * BaseColumns names.
 */
package com.dorrezo.hermes.mdm;

import android.net.Uri;
import android.provider.BaseColumns;

public final class LicenseDataColumns implements BaseColumns
{
	
	public static final Uri LICENSE_CONTENT_URI = Uri.parse("content://com.dorrezo.hermes.mdm.mdmprovider/license_data");
	public static final Uri VALID_VALUE_URI = Uri.parse("content://com.dorrezo.hermes.mdm.mdmprovider/valid_value");
}
