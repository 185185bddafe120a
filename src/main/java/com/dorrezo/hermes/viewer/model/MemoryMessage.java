package com.dorrezo.hermes.viewer.model;

/**
 * 
 * memory implements message attachments, through the use of files.
 * 
 * 
 */
public class MemoryMessage extends MessageData {

    public MemoryMessage(String path, long msgId) {
        super(path, msgId);
    }

    @Override
    protected long storeAttachment(String name, String contentId) {
        // Returning 0 means file names get no id prefix and updateAttachmentSize is never reached.
        return 0;
    }

    @Override
    protected void updateAttachmentSize(String name, long attachmentId, long fileSize) {

    }
}
