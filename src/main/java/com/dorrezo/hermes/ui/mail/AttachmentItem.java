package com.dorrezo.hermes.ui.mail;

import android.net.Uri;

/**
 * Basic POJO to describe an Attachment.
 */
public class AttachmentItem {
    final MailAttachmentAdapter owner;
    public long id;
    public String name;
    public long size;
    public int type;
    public boolean flag;
    public Uri uri;
    public String displayName;
    public String mimeType;
    /** Composer's attachments: 0 an external uri, 1 a stored attachment of the provider. */
    public int kind;
    
    /**
     * The owning adapter is fixed at construction, and flag starts false.
     */
    AttachmentItem(MailAttachmentAdapter owner) {
    	this.owner = owner;
    	flag = false;
    }

    /**
     * An attachment of the message being composed.
     */
    AttachmentItem(Composer composer, Uri uri, String displayName, long size, String mimeType, int kind) {
    	this((MailAttachmentAdapter) null);
    	this.uri = uri;
    	this.displayName = displayName;
    	this.name = displayName;
    	this.size = size;
    	this.mimeType = mimeType;
    	this.kind = kind;
    }
}
