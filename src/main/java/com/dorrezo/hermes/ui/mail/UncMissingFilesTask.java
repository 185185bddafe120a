package com.dorrezo.hermes.ui.mail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorrezo.hermes.util.UncManager;
import com.dorrezo.hermes.engine.HermesUtils;

import java.io.File;

/**
 * Asynchronous task that checks the completed UNC downloads stored in
 * the database for their local files. If a file is missing on the device,
 * deletes its row from the database.
 *
 */
class UncMissingFilesTask extends AsyncTask<ContentResolver, Integer, Void> {

	/**
	 * Reference to the activity
	 */
	final UNCDownloadManagerActivity activity;

	/**
	 * The constructor
	 *
	 * @param activity
	 */
	UncMissingFilesTask(UNCDownloadManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(ContentResolver... resolvers) {
		// When external storage is not mounted, nothing is checked and no row is deleted.
		if (HermesUtils.isExternalStorageMounted()) {
			Cursor localCursor = null;
			ContentResolver contentResolver = resolvers[0];
			try {
				localCursor = contentResolver.query(UncManager.uncManagerUri,
						UNCDownloadManagerActivity.projection, null, null, "_id COLLATE LOCALIZED DESC");

				if (localCursor != null &&
						localCursor.moveToFirst()) {
					do {
						int status = localCursor.getInt(localCursor.getColumnIndexOrThrow("unc_download_status"));
						// Only rows with status 2 are checked. A null or empty local path never
						// causes a delete.
						if (status == 2) {
							String localPath = localCursor.getString(localCursor.getColumnIndexOrThrow("unc_local_path"));
							if (!TextUtils.isEmpty(localPath) && !new File(localPath).exists()) {
								long id = localCursor.getLong(localCursor.getColumnIndexOrThrow("_id"));
								// The row is deleted by id first. It is then dropped from the
								// adapter, but only if an adapter is attached.
								contentResolver.delete(UncManager.uncManagerUri, "_id=" + id, null);
								if (activity.adapter != null) {
									activity.adapter.clearExpandedState(id);
								}
							}
						}
					} while (localCursor.moveToNext());
				}
			} finally {
				// The cursor is closed even when getColumnIndexOrThrow throws for a missing
				// column.
				if (localCursor != null) {
					localCursor.close();
				}
			}
		}

		return null;
	}
}
