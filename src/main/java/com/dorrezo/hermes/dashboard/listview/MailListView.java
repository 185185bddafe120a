/*
 * Mail list for the dashboard. initialize collects the ids of auto-sync folders of kind 2 and
 * joins them into an IN filter. It then starts an async query of unread messages in those folders,
 * newest first, tagged with list type 0. Clicking a row opens MailDetailViewActivity for that
 * message.
 */
package com.dorrezo.hermes.dashboard.listview;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.MailContract;
import com.dorrezo.hermes.ui.mail.MailDetailViewActivity;
import com.dorrezo.hermes.util.FolderUris;

/**
 * Uses a queryHandler for async loading of the mail list view
 * 
 */
public class MailListView extends DashBoardList {

	private static final String TAG = CalendarListView.class.getSimpleName();

	private static final String[] PROJECTION = { "_id", // 0
			"display_from", // 1
			"subject", // 2
			"read", // 3
			"from_message", // 4
			"importance", // 5
			"info_bits", "flag_status" };

	private String selectionUnread;

	private String selection;

	public MailListView(Context context, AsyncQueryHandler queryHandler) {
		super(context, queryHandler);
	}

	@Override
	public int getListType() {
		return 0;
	}

	public void initialize() {
		// With folder ids 3, 7 and 9 this gives "folder_rowid IN  (3,7,9)"; the final selection
		// also requires read = 0 and a folder_type other than 5.
		selectionUnread = "folder_rowid IN  (" + buildFolderFilter(context.getContentResolver()) + ")";

		selection = selectionUnread + " and read = 0 and  folder_type <> 5";

		// Cancels a pending query with token 0 so only the latest request stays queued.
		queryHandler.cancelOperation(getListType());

		// always query since we need an updated cursor after an add edit or delete
		queryHandler.startQuery(getListType(), null, MailContract.messagesUri,
				PROJECTION, selection, null, "date_received DESC");

	}

	@Override
	public String getEmptyText() {
		return this.getResources().getString(R.string.mail_no_data);
	}

	/**
	 * Returns the ids of folders with auto_sync=1 and folder_kind=2 in cursor order, or null when
	 * the resolver gives no cursor. The cursor is closed in finally even if reading throws.
	 */
	private long[] getSyncFolderIds(ContentResolver resolver) {
		long[] result = null;
		Cursor c = null;
		try {
			c = resolver
					.query(FolderUris.folders, 
							new String[] { "_id" },
							"auto_sync=1 AND folder_kind=2",
							null, null);
			if (c != null) {
				int count = c.getCount();
				long[] folderIds = new long[count];
				if (c.moveToFirst()) {
					int i = 0;
					do {
						folderIds[i++] = c.getLong(0);
					} while (c.moveToNext());
				}
				result = folderIds;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		if (result == null) {
			Log.w(TAG, "getAllSyncFolders() returns null");
		}
		return result;
	}

	/**
	 * Joins the ids with commas and no spaces, so {3,7,9} gives "3,7,9". An empty array gives an
	 * empty string, and a null array returns null.
	 */
	private String buildFolderFilter(ContentResolver resolver) {
		String result = null;
		long[] folderIds = getSyncFolderIds(resolver);
		if (folderIds == null) {
			return result;
		}

		result = new String();

		for (int i = 0; i < folderIds.length; i++) {
			result = result.concat(Long.toString(folderIds[i]));
			if (i != (folderIds.length - 1)) {
				result = result.concat(",");
			}
		}
		return result;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long rowId) {
		// Column 0 is the message _id; the activity starts with NEW_TASK and CLEAR_TOP, and
		// mail_search is set to false.
		cursor.moveToPosition(position);
		long messageId = cursor.getLong(0);
		Intent intent = new Intent();
		intent.setClass(context, MailDetailViewActivity.class);
		intent.putExtra(
				"mail_row_id",
				messageId);
		intent.putExtra(
				"mail_search",
				false);
		intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
				| android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
		context.startActivity(intent);
	}

}
