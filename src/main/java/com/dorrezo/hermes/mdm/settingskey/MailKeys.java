package com.dorrezo.hermes.mdm.settingskey;

/**
 * Mail preference keys (default preferences) taken from the mail_settings section.
 */
public class MailKeys {
    public static final String[] mailKeys = {
            "ask_delete",
            "read_sync_on_server",
            "delete_sync_on_server",
            "viewer_scale",
            "exclude_attachments",
            "always_bcc",
            "preference_mail_sort",
    };
}
