package com.dorrezo.hermes.ui.mail;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.common.AddressView;
import com.dorrezo.hermes.ui.common.SignatureIconView;

import java.text.DateFormat;
import java.util.Date;

/**
 * One header page of the reader's gallery per message: subject, sender, date, the To, Cc and Bcc
 * rows and the attachment, encryption and signature marks.
 */
public class MessageHeaderAdapter extends ResourceCursorAdapter {

	private final DateFormat dateFormat;
	private final DateFormat timeFormat;
	private final Date date = new Date();

	public MessageHeaderAdapter(Context context, int layout, Cursor cursor) {
		super(context, layout, cursor, false);
		dateFormat = ErrorMessages.getDateFormat(context);
		timeFormat = ErrorMessages.getTimeFormat(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		RecipientsViewHolder holder = new RecipientsViewHolder();
		holder.subjectLabelView = (TextView) view.findViewById(R.id.header_subject);
		holder.bodyTextView = (TextView) view.findViewById(R.id.header_sender);
		holder.fromAddressView = (AddressView) view.findViewById(R.id.header_from);
		holder.dateTextView = (TextView) view.findViewById(R.id.header_date);
		holder.signatureIconView = (SignatureIconView) view.findViewById(R.id.header_signature);
		holder.toLabelView = (TextView) view.findViewById(R.id.header_to_label);
		holder.toAddressView = (AddressView) view.findViewById(R.id.header_to);
		holder.ccLabelView = (TextView) view.findViewById(R.id.header_cc_label);
		holder.ccAddressView = (AddressView) view.findViewById(R.id.header_cc);
		holder.bccLabelView = (TextView) view.findViewById(R.id.header_bcc);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.header_progress);
		holder.attachmentIconView = (ImageView) view.findViewById(R.id.header_attachment_icon);
		holder.lockIconView = (ImageView) view.findViewById(R.id.header_lock_icon);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		RecipientsViewHolder holder = (RecipientsViewHolder) view.getTag();

		holder.subjectLabelView.setText(getString(cursor, "subject"));
		String sender = getString(cursor, "display_from");
		holder.bodyTextView.setText(TextUtils.isEmpty(sender) ? getString(cursor, "from_message") : sender);
		holder.fromAddressView.setAddresses(getString(cursor, "from_message"));

		date.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("date_received")));
		holder.dateTextView.setText(dateFormat.format(date) + " " + timeFormat.format(date));

		holder.toAddressView.setAddresses(getString(cursor, "to_message"));
		String cc = getString(cursor, "cc");
		holder.ccAddressView.setAddresses(cc);
		int ccVisibility = TextUtils.isEmpty(cc) ? View.GONE : View.VISIBLE;
		holder.ccLabelView.setVisibility(ccVisibility);
		holder.ccAddressView.setVisibility(ccVisibility);
		String bcc = getString(cursor, "bcc");
		if (TextUtils.isEmpty(bcc)) {
			holder.bccLabelView.setVisibility(View.GONE);
		} else {
			holder.bccLabelView.setText(context.getString(R.string.header_bcc_text, bcc));
			holder.bccLabelView.setVisibility(View.VISIBLE);
		}

		int infoBits = cursor.getInt(cursor.getColumnIndexOrThrow("info_bits"));
		int messageType = cursor.getInt(cursor.getColumnIndexOrThrow("message_type"));
		holder.attachmentIconView.setVisibility((infoBits & 2) != 0 ? View.VISIBLE : View.GONE);
		holder.lockIconView.setVisibility(messageType == 2 ? View.VISIBLE : View.GONE);
		if (messageType == 3) {
			holder.signatureIconView.setSingleItem(context.getString(R.string.header_signed));
			holder.signatureIconView.setVisibility(View.VISIBLE);
		} else {
			holder.signatureIconView.setVisibility(View.GONE);
		}
		holder.progressBar.setVisibility(View.GONE);
	}

	private static String getString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}
}
