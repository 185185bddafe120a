/*
 * Content URIs for the email provider's meeting_requests table and its filter path, with the _ID
 * and _COUNT column names from BaseColumns.
 */
package com.dorrezo.hermes.engine;

import android.net.Uri;
import android.provider.BaseColumns;

public final class MeetingRequestsContract
  implements BaseColumns
{
  public static final Uri CONTENT_URI = Uri.parse("content://com.dorrezo.hermes.providers.email/meeting_requests");
  public static final Uri FILTER_URI = Uri.parse("content://com.dorrezo.hermes.providers.email/meeting_requests/filter");
}
