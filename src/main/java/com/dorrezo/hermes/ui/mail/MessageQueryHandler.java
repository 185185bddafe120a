package com.dorrezo.hermes.ui.mail;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Hands the header query of MailDetailViewActivity back to the activity.
 */
class MessageQueryHandler extends AsyncQueryHandler {

	final MailDetailViewActivity activity;

	MessageQueryHandler(MailDetailViewActivity activity, ContentResolver resolver) {
		super(resolver);
		this.activity = activity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		activity.bindCursor(cursor);
	}
}
