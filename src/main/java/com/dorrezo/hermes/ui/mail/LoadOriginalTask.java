package com.dorrezo.hermes.ui.mail;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.dorrezo.hermes.engine.MailContract;
import com.dorrezo.hermes.engine.provision.SecureStorage;
import com.dorrezo.hermes.ui.ErrorMessages;

/**
 * Loads the message a reply or forward refers to into the composer's quoted-original view. With
 * no original, the quote controls stay hidden and nothing is included.
 */
class LoadOriginalTask extends AsyncTask<Long, Void, String> {
	final Composer composer;

	LoadOriginalTask(Composer composer) {
		this.composer = composer;
	}

	@Override
	protected String doInBackground(Long... params) {
		long originalRid = params[0].longValue();
		if (originalRid <= 0) {
			return null;
		}
		Cursor cursor = composer.getContentResolver().query(
				ContentUris.withAppendedId(MailContract.CONTENT_URI, originalRid),
				new String[] { "body", "body_type", "from_message", "to_message", "cc", "bcc", "subject",
						"date_received" }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			String body = SecureStorage.decryptIfEnabled(cursor.getString(0));
			String header = ErrorMessages.buildQuotedBody(composer, null, cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
					cursor.getLong(7));
			StringBuilder html = new StringBuilder("<html><body>");
			html.append(MailDetailView.toDisplayText(header.trim())).append("<br><br>");
			if (body != null) {
				// body_type 2 is HTML; other bodies are plain text.
				html.append(cursor.getInt(1) == 2 ? body : MailDetailView.toDisplayText(body));
			}
			return html.append("</body></html>").toString();
		} finally {
			cursor.close();
		}
	}

	@Override
	protected void onPostExecute(String html) {
		if (composer.isFinishing()) {
			return;
		}
		if (html != null) {
			composer.originalBody.loadDataWithBaseURL("mailto:", html, "text/html", "utf-8", null);
			composer.originalBar.setVisibility(View.VISIBLE);
			composer.showActionLayout.setVisibility(View.VISIBLE);
			composer.attachMsgRow.setVisibility(View.VISIBLE);
			composer.includeOriginal = true;
		} else {
			composer.originalBar.setVisibility(View.GONE);
			composer.showActionLayout.setVisibility(View.GONE);
			composer.attachMsgRow.setVisibility(View.GONE);
			composer.includeOriginal = false;
		}
	}
}
