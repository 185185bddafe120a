/*
 * Fills a new task on the edit screen from one message row returned by an asynchronous query. The
 * subject is copied, and the description is a quoted block built from the sender, recipients,
 * subject, date and body, with the body passed through SecureStorage.decryptIfEnabled. The message
 * importance picks the priority. A null cursor leaves the screen untouched.
 */
package com.dorrezo.hermes.ui.tasks;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.provision.SecureStorage;
import com.dorrezo.hermes.ui.ErrorMessages;

class EditQueryHandler extends AsyncQueryHandler {
	final TasksEditActivity activity;

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (cursor != null) {
			String subject = "";
			String from = "";
			String to = "";
			String cc = "";
			String bcc = "";
			String body = "";
			long date = 0L;
			// These defaults (empty strings, date 0, importance 1) are what the screen gets when
			// the cursor has no row.
			int importance = 1;

			try {
				if (cursor.moveToFirst()) {
					subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
					from = cursor.getString(cursor.getColumnIndexOrThrow("display_from"));
					to = cursor.getString(cursor.getColumnIndexOrThrow("display_to"));
					cc = cursor.getString(cursor.getColumnIndexOrThrow("cc"));
					bcc = cursor.getString(cursor.getColumnIndexOrThrow("bcc"));
					body = SecureStorage.decryptIfEnabled(cursor.getString(cursor
							.getColumnIndexOrThrow("body")));
					date = cursor.getLong(cursor.getColumnIndexOrThrow("date_received"));
					importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
				} else {
					body = "";
					from = "";
					subject = "";
				}
			} catch (Exception e) {
				// On any read failure the error is logged and shown as a toast. Fields read before
				// the failure keep their values, and importance falls back to 1.
				Log.e("Error", String.valueOf(e.getMessage()), e);
				Toast.makeText(activity, activity.getString(R.string.error_body_loading), Toast.LENGTH_SHORT).show();
				importance = 1;
			} finally {
				// The cursor is closed here in every case, so the UI steps below use only the
				// copied values.
				cursor.close();
			}

			String quoted = ErrorMessages.buildQuotedBody(activity, body, from, to, cc, bcc, subject, date);
			activity.subjectEdit.setText(subject);
			activity.descriptionEdit.setText(quoted);
			// Importance is used directly as the spinner position.
			activity.prioritySpinner.setSelection(importance);
			int pos = activity.subjectEdit.length();
			activity.subjectEdit.setSelection(pos);
			activity.subjectEdit.requestFocus();
		}
		super.onQueryComplete(token, cookie, cursor);
	}

	public EditQueryHandler(TasksEditActivity tasksEditActivity, ContentResolver contentResolver) {
		super(contentResolver);
		activity = tasksEditActivity;
	}
}
