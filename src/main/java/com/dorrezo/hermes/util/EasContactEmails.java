/*
 * Defines content URIs for contact email rows under the eas_contacts authority: the plain path, an
 * email_filter path and a server-flagged variant.
 */
package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EasContactEmails implements BaseColumns {
    public static final Uri contentUri;
    public static final Uri filterUri;

    public static final Uri serverUri;

    static {
        contentUri = Uri.parse("content://com.dorrezo.hermes.providers.eas_contacts/eas_contacts_emails");
        // SERVER=1 is the exact query value that ProviderUtils.isServerUri checks.
        serverUri = Uri.parse("content://com.dorrezo.hermes.providers.eas_contacts/eas_contacts_emails?SERVER=1");
        filterUri = Uri.parse("content://com.dorrezo.hermes.providers.eas_contacts/eas_contacts_emails/email_filter");
    }
}
