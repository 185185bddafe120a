package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses messages in the email provider.
 */
public class Messages implements BaseColumns{

    /**
     * The content:// style URL for this table
     */
    public static final Uri messagesUri =
        Uri.parse("content://com.dorrezo.hermes.providers.email/messages");
    
    /**
     * The content:// style URL for this table, for widget.
     */
    public static final Uri widgetMessagesUri =
        Uri.parse("content://com.dorrezo.hermes.providers.email/messages/widget");
    
    /**
     * The content:// style URL for this table with the SERVER flag set.
     */
    public static final Uri serverMessagesUri =
        Uri.parse("content://com.dorrezo.hermes.providers.email/messages?SERVER=1");
          
}
