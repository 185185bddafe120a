/*
 * Fills EditEvent's title and description from one message row. The subject goes to the title. The
 * body, passed through SecureStorage.decryptIfEnabled, is quoted together with the sender,
 * recipients, subject and date by ErrorMessages.buildQuotedBody. The cursor is closed in the
 * finally block before the fields are filled.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.provision.SecureStorage;
import com.dorrezo.hermes.ui.ErrorMessages;

class MessageQueryHandler extends AsyncQueryHandler {

	final EditEvent activity;

	public MessageQueryHandler(EditEvent activity, ContentResolver cr) {
		super(cr);
		this.activity = activity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

		if (cursor != null) {
			// With these empty-string defaults, a cursor with no rows still yields a quoted body
			// and an empty title.
			String subject = "";
			String from = "";
			String to = "";
			String cc = "";
			String bcc = "";
			long dateReceived = 0;

			String body = "";

			try {
				if (cursor.moveToFirst()) {
					subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
					from = cursor.getString(cursor.getColumnIndexOrThrow("display_from"));
					to = cursor.getString(cursor.getColumnIndexOrThrow("display_to"));
					cc = cursor.getString(cursor.getColumnIndexOrThrow("cc"));
					bcc = cursor.getString(cursor.getColumnIndexOrThrow("bcc"));
					body = SecureStorage.decryptIfEnabled(cursor
							.getString(cursor.getColumnIndexOrThrow("body")));
					dateReceived = cursor.getLong(cursor.getColumnIndexOrThrow("date_received"));
				}
			} catch (Exception ex) {
				Log.e("Error", String.valueOf(ex.getMessage()), ex);
				Toast.makeText(activity, activity.getString(R.string.error_body_loading), Toast.LENGTH_SHORT).show();
			} finally {
				cursor.close();
			}

			body = ErrorMessages.buildQuotedBody(activity, body, from, to, cc, bcc, subject, dateReceived);

			activity.fillField(activity.titleField, activity.originalTitle, subject);
			activity.fillField(activity.descriptionField, activity.originalDescription, body);

			int length = activity.titleField.length();
			// The text cursor is placed at the end of the title, so typing continues after the
			// subject.
			activity.titleField.setSelection(length);
			activity.titleField.requestFocus();
		}

		super.onQueryComplete(token, cookie, cursor);
	}
}
