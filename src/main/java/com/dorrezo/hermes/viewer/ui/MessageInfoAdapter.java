package com.dorrezo.hermes.viewer.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrezo.hermes.R;

import java.util.ArrayList;

/**
 * The header list of the S/MIME message view: rows 0 to 2 are From, To and Cc, the rows after
 * them the attachments (AttachmentItem), or one line saying there are none.
 */
public class MessageInfoAdapter extends BaseAdapter {

    private static final int HEADER_ROWS = 3;

    private final Context context;
    private final long itemRowId;
    private final String[] headers = new String[HEADER_ROWS];
    private final ArrayList<AttachmentItem> items = new ArrayList<AttachmentItem>();
    private ArrayList<AttachmentItem> pending = new ArrayList<AttachmentItem>();
    private boolean hasSignature;
    private boolean noAttachments;

    public MessageInfoAdapter(Context context, long itemRowId) {
        this.context = context;
        this.itemRowId = itemRowId;
    }

    public void setFrom(String from) {
        headers[0] = from;
    }

    public void setTo(String to) {
        headers[1] = to;
    }

    public void setCc(String cc) {
        headers[2] = cc;
    }

    /** Drops the attachment rows before a new list is reported. */
    public void resetItems() {
        items.clear();
        pending = new ArrayList<AttachmentItem>();
        noAttachments = false;
    }

    public void setHasSignature(boolean signed) {
        hasSignature = signed;
    }

    public void addAttachment(String fileName, String filePath, long size, String mimeType) {
        pending.add(new AttachmentItem(fileName, filePath, size, mimeType));
    }

    /** The reported attachments become visible rows. */
    public void finishAttachments() {
        items.addAll(pending);
        pending = new ArrayList<AttachmentItem>();
    }

    public void showNoAttachments() {
        noAttachments = true;
    }

    @Override
    public int getCount() {
        return HEADER_ROWS + (items.isEmpty() && noAttachments ? 1 : items.size());
    }

    @Override
    public Object getItem(int position) {
        if (position < HEADER_ROWS) {
            return headers[position];
        }
        return items.isEmpty() ? null : items.get(position - HEADER_ROWS);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(rowText(position));
        return view;
    }

    private String rowText(int position) {
        switch (position) {
            case 0:
                String from = "From: " + valueOf(headers[0]);
                return hasSignature ? from + " (" + context.getString(R.string.signature) + ")" : from;
            case 1:
                return "To: " + valueOf(headers[1]);
            case 2:
                return "Cc: " + valueOf(headers[2]);
            default:
                if (items.isEmpty()) {
                    return "No attachments";
                }
                AttachmentItem item = items.get(position - HEADER_ROWS);
                return item.fileName + " (" + sizeText(item.size) + ")";
        }
    }

    private static String valueOf(String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }

    private String sizeText(long size) {
        if (size < 1024) {
            return context.getString(R.string.attachment_size_byte, (int) size);
        } else if (size < 1024 * 1024) {
            return context.getString(R.string.attachment_size_kb, (int) (size / 1024));
        }
        return context.getString(R.string.attachment_size_mb, (int) (size / (1024 * 1024)));
    }
}
