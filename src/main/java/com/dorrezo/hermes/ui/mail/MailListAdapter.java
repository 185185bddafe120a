package com.dorrezo.hermes.ui.mail;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.CategoryColorView;

import java.text.DateFormat;

/**
 * Rows of MainView's message list (email_list_item, or email_edit_list_item in edit mode): sender
 * (the recipients in drafts, sent items and outbox), subject, date, and the unread, flag,
 * attachment, importance and category marks.
 */
public class MailListAdapter extends ResourceCursorAdapter {

	final Context context;
	private final DateFormat dateFormat;

	public MailListAdapter(Context context, int layout, Cursor cursor) {
		super(context, layout, cursor, false);
		this.context = context;
		this.dateFormat = ErrorMessages.getDateFormat(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		MailListViewHolder holder = new MailListViewHolder();
		holder.senderView = (TextView) view.findViewById(R.id.mail_sender);
		holder.subjectView = (TextView) view.findViewById(R.id.mail_subject);
		holder.dateView = (TextView) view.findViewById(R.id.mail_date);
		holder.readIcon = (ImageView) view.findViewById(R.id.mail_read_icon);
		holder.flagIcon = (ImageView) view.findViewById(R.id.mail_flag_icon);
		holder.attachmentIcon = (ImageView) view.findViewById(R.id.mail_attachment_icon);
		holder.importanceIcon = (ImageView) view.findViewById(R.id.mail_importance_icon);
		holder.categoryColorView = (CategoryColorView) view.findViewById(R.id.mail_category);
		holder.categoryColorView.setOnClickListener(new ShowMessageDialogListener(this));
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		MailListViewHolder holder = (MailListViewHolder) view.getTag();

		int folderType = cursor.getInt(cursor.getColumnIndexOrThrow("folder_type"));
		boolean outgoing = folderType == 3 || folderType == 5 || folderType == 6;
		cursor.copyStringToBuffer(cursor.getColumnIndexOrThrow(outgoing ? "display_to" : "display_from"),
				holder.senderBuffer);
		if (holder.senderBuffer.sizeCopied == 0 && !outgoing) {
			cursor.copyStringToBuffer(cursor.getColumnIndexOrThrow("from_message"), holder.senderBuffer);
		}
		holder.senderView.setText(holder.senderBuffer.data, 0, holder.senderBuffer.sizeCopied);
		cursor.copyStringToBuffer(cursor.getColumnIndexOrThrow("subject"), holder.subjectBuffer);
		holder.subjectView.setText(holder.subjectBuffer.data, 0, holder.subjectBuffer.sizeCopied);

		holder.dateValue.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("date_received")));
		holder.dateView.setText(dateFormat.format(holder.dateValue));

		// Unread rows (read 0) carry the indicator and a bold subject; rows waiting for their
		// deletion on the server show the deleted mark.
		boolean unread = cursor.getInt(cursor.getColumnIndexOrThrow("read")) == 0;
		holder.hideIndicator = !unread;
		holder.subjectView.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
		int deleteIndex = cursor.getColumnIndex("delete_sync_on_server");
		if (deleteIndex >= 0 && cursor.getInt(deleteIndex) == 1) {
			holder.readIcon.setImageResource(R.drawable.ic_list_mail_delete_read);
			holder.readIcon.setVisibility(View.VISIBLE);
		} else if (unread) {
			holder.readIcon.setImageResource(R.drawable.ic_widget_unread);
			holder.readIcon.setVisibility(View.VISIBLE);
		} else {
			holder.readIcon.setVisibility(View.GONE);
		}

		// EAS flag status: 2 flagged, 1 complete, 0 none.
		int flagStatus = cursor.getInt(cursor.getColumnIndexOrThrow("flag_status"));
		if (flagStatus == 2) {
			holder.flagIcon.setImageResource(R.drawable.ic_mail_list_flag);
			holder.flagIcon.setVisibility(View.VISIBLE);
		} else if (flagStatus == 1) {
			holder.flagIcon.setImageResource(R.drawable.ic_mail_list_flag_complete);
			holder.flagIcon.setVisibility(View.VISIBLE);
		} else {
			holder.flagIcon.setVisibility(View.GONE);
		}

		int infoBits = cursor.getInt(cursor.getColumnIndexOrThrow("info_bits"));
		holder.attachmentIcon.setVisibility((infoBits & 2) != 0 ? View.VISIBLE : View.GONE);

		int importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
		if (importance == 2) {
			holder.importanceIcon.setImageResource(R.drawable.ic_mail_list_priority_high);
			holder.importanceIcon.setVisibility(View.VISIBLE);
		} else if (importance == 0) {
			holder.importanceIcon.setImageResource(R.drawable.ic_mail_list_priority_low);
			holder.importanceIcon.setVisibility(View.VISIBLE);
		} else {
			holder.importanceIcon.setVisibility(View.GONE);
		}

		holder.categoryColorView.setTag(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
		holder.categoryColorView.setCategories(cursor.getString(cursor.getColumnIndexOrThrow("categories_index")));
	}
}
