/*
 * Content URIs for the email provider's flags table and its filter path; BaseColumns supplies the
 * _ID and _COUNT column names.
 */
package com.dorrezo.hermes.engine;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FlagsContract
  implements BaseColumns
{
  public static final Uri CONTENT_URI = Uri.parse("content://com.dorrezo.hermes.providers.email/flags");
  public static final Uri FILTER_URI = Uri.parse("content://com.dorrezo.hermes.providers.email/flags/filter");
}
