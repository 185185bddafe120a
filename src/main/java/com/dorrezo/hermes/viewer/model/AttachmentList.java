package com.dorrezo.hermes.viewer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The attachments found while a message was parsed.
 */
public class AttachmentList implements Parcelable {

    public static final Creator<AttachmentList> CREATOR = new AttachmentListCreator();

    private final ArrayList<Attachment> items;

    public AttachmentList() {
        this(new ArrayList<Attachment>());
    }

    public AttachmentList(ArrayList<Attachment> items) {
        this.items = items;
    }

    public void add(String fileName, String filePath, String mimeType, long fileSize, boolean saved) {
        Attachment a = new Attachment();
        a.fileName = fileName;
        a.filePath = filePath;
        a.mimeType = mimeType;
        a.fileSize = fileSize;
        a.saved = saved;
        items.add(a);
    }

    public boolean hasAttachments() {
        return !items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    public Attachment get(int index) {
        return items.get(index);
    }

    /** Parsing is over when a listener is added, so it gets the whole list at once. */
    public void addListener(MessageListener listener) {
        listener.onStart();
        for (Attachment a : items) {
            listener.onAttachment(a);
        }
        listener.onFinish();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }

    public static class Attachment implements Parcelable {

        public static final Creator<Attachment> CREATOR = new AttachmentCreator();

        public String fileName;
        public String filePath;
        public String mimeType;
        public long fileSize;
        public boolean saved;

        Attachment() {
        }

        Attachment(Parcel src) {
            fileName = src.readString();
            filePath = src.readString();
            mimeType = src.readString();
            fileSize = src.readLong();
            saved = src.readInt() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(fileName);
            dest.writeString(filePath);
            dest.writeString(mimeType);
            dest.writeLong(fileSize);
            dest.writeInt(saved ? 1 : 0);
        }
    }
}
