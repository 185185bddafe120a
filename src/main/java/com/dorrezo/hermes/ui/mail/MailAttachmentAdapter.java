package com.dorrezo.hermes.ui.mail;

import android.content.ContentUris;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AttachmentContract;

import java.util.ArrayList;

/**
 * The attachments (not inline ones) of the message shown in a MailDetailView. An item's type is
 * its download state: 0 on the server, 1 downloading, 2 stored on the device. Its flag asks to
 * open it once the download is done.
 */
public class MailAttachmentAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private static final String[] PROJECTION = { "_id", "_display_name", "_size", "mime_type",
			"_data", "download_ongoing" };

	final MailDetailView owner;
	private final ArrayList<AttachmentItem> items = new ArrayList<AttachmentItem>();

	MailAttachmentAdapter(MailDetailView owner) {
		this.owner = owner;
	}

	/** Reads the attachments of a message (none for -1). */
	final void load(long messageId) {
		items.clear();
		if (messageId >= 0) {
			Cursor cursor = owner.getContext().getContentResolver().query(AttachmentContract.CONTENT_URI,
					PROJECTION, "message_id=? AND is_inline=0",
					new String[] { String.valueOf(messageId) }, "_id");
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						AttachmentItem item = new AttachmentItem(this);
						item.id = cursor.getLong(0);
						readState(item, cursor);
						items.add(item);
					}
				} finally {
					cursor.close();
				}
			}
		}
		owner.attachmentList.setVisibility(items.isEmpty() || owner.isFullScreen() ? View.GONE : View.VISIBLE);
		notifyDataSetChanged();
	}

	private void readState(AttachmentItem item, Cursor cursor) {
		item.name = cursor.getString(1);
		item.size = cursor.getLong(2);
		item.mimeType = cursor.getString(3);
		item.uri = ContentUris.withAppendedId(AttachmentContract.CONTENT_URI, item.id);
		if (cursor.getInt(5) == 1) {
			item.type = 1;
		} else if (cursor.getString(4) != null) {
			item.type = 2;
		} else {
			item.type = 0;
		}
	}

	/** Re-reads the download state of one attachment; a requested one opens once it is stored. */
	public void refreshAttachment(long attachmentId) {
		for (AttachmentItem item : items) {
			if (item.id == attachmentId) {
				Cursor cursor = owner.getContext().getContentResolver().query(
						ContentUris.withAppendedId(AttachmentContract.CONTENT_URI, attachmentId),
						PROJECTION, null, null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							readState(item, cursor);
						} else {
							item.type = 0;
						}
					} finally {
						cursor.close();
					}
				}
				if (item.type != 1 && item.flag) {
					item.flag = false;
					if (item.type == 2) {
						owner.openAttachment(item);
					}
				}
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(owner.getContext()).inflate(R.layout.mail_attachment_item, parent, false);
		}
		AttachmentItem item = items.get(position);
		((TextView) view.findViewById(R.id.attachment_name)).setText(item.name);
		TextView info = (TextView) view.findViewById(R.id.attachment_info);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.attachment_progress);
		progress.setVisibility(item.type == 1 ? View.VISIBLE : View.GONE);
		if (item.type == 1) {
			info.setText(R.string.unc_manager_downloading);
		} else {
			info.setText(formatSize(item.size));
		}
		return view;
	}

	private String formatSize(long size) {
		if (size >= 1024 * 1024) {
			return owner.getContext().getString(R.string.attachment_size_mb, size / (1024 * 1024));
		} else if (size >= 1024) {
			return owner.getContext().getString(R.string.attachment_size_kb, size / 1024);
		}
		return owner.getContext().getString(R.string.attachment_size_byte, size);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.openAttachment(items.get(position));
	}
}
