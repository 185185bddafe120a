/*
 * Binds each mail row from the cursor. The constructor decodes five status bitmaps once, and
 * createViewHolder caches the row's text and icon views in an ExtendedViewHolder. bindItemView
 * then sets the sender, subject, unread marker and the flag, attachment and importance icons,
 * reading subject, read state and sender by position and the other three values by column name.
 * getSenderName turns the raw sender string into the name that is shown.
 */
package com.dorrezo.hermes.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.R;

/**
 * Cursor adapter for mail rows; attaches flag, attachment and importance
 * icons based on the cursor values
 * 

 */
public class MailListAdapter extends ItemCursorAdapter {

	/**
	 * Decoded once in the constructor and reused for every bound row.
	 */
	private Bitmap flagBitmap;
	private Bitmap flagCompleteBitmap;
	private Bitmap attachmentBitmap;
	private Bitmap priorityHighBitmap;
	private Bitmap priorityLowBitmap;

	public static final String TAG = MailListAdapter.class.getSimpleName();

	public MailListAdapter(Context context, int layout, Cursor cursor) {
		super(context, layout, cursor);
		loadBitmaps();
	}

	void loadBitmaps() {
		flagBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_mail_list_flag);
		flagCompleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mail_list_flag_complete);
		attachmentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mail_list_attachment);
		priorityHighBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mail_list_priority_high);
		priorityLowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mail_list_priority_low);
	}

	@Override
	ItemViewHolder createViewHolder(View view) {
		// bindItemView casts the row tag to ExtendedViewHolder, so the holder built here must be
		// that subclass.
		ExtendedViewHolder viewHolder = new ExtendedViewHolder();

		viewHolder.unreadIcon = (ImageView) view.findViewById(R.id.unread1);
		viewHolder.senderText = (TextView) view.findViewById(R.id.sender1);
		viewHolder.subjectText = (TextView) view.findViewById(R.id.subject1);
		viewHolder.attachmentIcon = (ImageView) view.findViewById(R.id.attachment_icon);
		viewHolder.importanceIcon = (ImageView) view.findViewById(R.id.importance_icon);
		viewHolder.flagIcon = (ImageView) view.findViewById(R.id.flags_icon);

		return viewHolder;
	}

	@Override
	void bindItemView(View view, Context context, Cursor cursor, int position) {
		ExtendedViewHolder extHolder = (ExtendedViewHolder) view.getTag();
		cursor.getString(1);
		// Positions follow the mail projection: 2 is the subject, 3 the read flag and 4 the raw
		// sender.
		String subject = cursor.getString(2);
		int readState = cursor.getInt(3);
		String sender = cursor.getString(4);
		String senderName = getSenderName(sender);

		/** show the flag icon for flagged or completed messages */
		int indexFlagStatus = cursor.getColumnIndexOrThrow("flag_status");
		int flag = cursor.getInt(indexFlagStatus);
		// Flag status 1 shows the completed-flag icon and 2 the flag icon; any other value hides
		// it.
		switch (flag) {
		default: {
			extHolder.flagIcon.setVisibility(View.GONE);
			break;
		}
		case 1: {
			extHolder.flagIcon.setImageBitmap(flagCompleteBitmap);
			extHolder.flagIcon.setVisibility(View.VISIBLE);
			break;
		}
		case 2: {
			extHolder.flagIcon.setImageBitmap(flagBitmap);
			extHolder.flagIcon.setVisibility(View.VISIBLE);
			break;
		}
		}

		int indexAtt = cursor.getColumnIndexOrThrow("info_bits");
		int att = cursor.getInt(indexAtt);	
		
		// The value 2 in info_bits marks an attachment: info_bits 3 sets it, and 5 does not.
		boolean attSatus = (att & 2)>0 ? true : false ;		
		
		
		if (attSatus) {
			extHolder.attachmentIcon.setImageBitmap(attachmentBitmap);
			extHolder.attachmentIcon.setVisibility(View.VISIBLE);
		} else {
			extHolder.attachmentIcon.setVisibility(View.GONE);
		}

		int indexImp = cursor.getColumnIndexOrThrow("importance");
		int importance = cursor.getInt(indexImp);
		// Importance 1 hides the icon; 2 shows the high-priority bitmap and 0 the low-priority
		// one.
		if (importance != 1) {
			extHolder.importanceIcon.setVisibility(View.VISIBLE);
			if (importance == 2) {
				extHolder.bitmap = priorityHighBitmap;
			} else if (importance == 0) {
				extHolder.bitmap = priorityLowBitmap;
			}

			extHolder.importanceIcon.setImageBitmap(extHolder.bitmap);
		} else {
			extHolder.importanceIcon.setVisibility(View.GONE);
		}

		extHolder.senderText.setText(senderName);
		extHolder.subjectText.setText(subject);

		// A read value of 0 shows the unread icon; otherwise INVISIBLE hides it but keeps its
		// space in the layout.
		extHolder.unreadIcon.setVisibility(readState==0?View.VISIBLE:View.INVISIBLE);
		
	}


	/**
	 * Walks every address parsed from the sender, so the last one wins. Each address gives its
	 * personal name, or its address when the name is null or empty. If no address is parsed, the
	 * result is null.
	 */
	public String getSenderName(String from) {
		String senderDisplay = null;
		String senderAddress;
		Address[] addressArray = Address.parse(from);
		int length = addressArray.length;
		if (length > 0) {
			for (int ii = 0; ii < length; ii++) {
				String ad = addressArray[ii].getPersonal();
				senderDisplay = ad;
				senderAddress = addressArray[ii].getAddress();
				if ((ad == null) || "".equals(ad)) {
					senderDisplay = senderAddress;
				}
			}
		}
		return senderDisplay;
	}

}
