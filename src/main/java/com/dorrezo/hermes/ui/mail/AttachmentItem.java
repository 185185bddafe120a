package com.dorrezo.hermes.ui.mail;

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
    
    /**
     * The owning adapter is fixed at construction, and flag starts false.
     */
    AttachmentItem(MailAttachmentAdapter owner) {
    	this.owner = owner;
    	flag = false;
    }
}
