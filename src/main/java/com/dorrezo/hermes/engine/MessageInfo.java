/*
 * Flattens a parsed RawMessage into plain subject, sender and body text, plus a list with one
 * attachment summary per attachment.
 */
package com.dorrezo.hermes.engine;

import com.dorrezo.hermes.engine.protocol.wbxml.resolve.RawAttachment;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.RawBody;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.RawMessage;

import java.util.ArrayList;

public class MessageInfo {
    
    public String subject;
    
    public String sender;
    
    public String body;
    
    /**
     * Raw list holding one SyncSummary per RawAttachment; it is empty, not null, when the message
     * has no attachments.
     */
    public ArrayList attachments;
    
    public MessageInfo(RawMessage message) {
        attachments = new ArrayList();
        subject = ResolveRecipientJob.textOf(message.subject);
        sender = ResolveRecipientJob.textOf(message.from);
        if (message.attachments != null) {
            RawAttachment[] attaches = message.attachments;
            for (RawAttachment attach : attaches) {
                attachments.add(new SyncSummary(attach));
            }
        }
        RawBody body = message.body;
        if (body != null) {
            if (body.type != null) {
                body.type.getCode();
            }
            // body stays null when the message has no body or the body has no content.
            if (body.content != null) {
                this.body = body.content.getText();
            }
        }
    }
    
    /*
     * @return the attachments of the message
     */
    public ArrayList getAttachments() {
        return attachments;
    }
}
