package com.dorrezo.hermes.viewer.ui;

/**
 * One attachment row of the message header list.
 */
public class AttachmentItem {
    public String fileName;
    public String filePath;
    public long size;
    public String mimeType;

    AttachmentItem(String fileName, String filePath, long size, String mimeType) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.size = size;
        this.mimeType = mimeType;
    }
}
