package com.dorrezo.hermes.ui.mail;

import android.text.TextUtils;

import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.util.Messages;

/**
 * Builds the query of MainView's list (current folder or the all box, filter, local search and
 * sort order) and starts it on the query handler (token 1). Posted on MainView's background
 * handler.
 */
class ListRefreshJob implements Runnable {

	/** Sort orders in the order of the sort dialog: date, from, subject, priority. */
	private static final String[] ORDERS = {
		"date_received DESC",
		"display_from COLLATE NOCASE ASC, date_received DESC",
		"subject COLLATE NOCASE ASC, date_received DESC",
		"importance DESC, date_received DESC"
	};

	final MainView.MailListView listView;
	final boolean forceReload;

	ListRefreshJob(MainView.MailListView listView, boolean forceReload) {
		this.listView = listView;
		this.forceReload = forceReload;
	}

	@Override
	public void run() {
		MainView mainView = listView.mainView;
		if (mainView.isFinishing() || mainView.refreshHandler == null) {
			return;
		}

		StringBuilder selection = new StringBuilder();
		if (mainView.currentFolderRowId == -100) {
			String ids = mainView.getSyncFolderIdsString();
			selection.append("folder_rowid IN (").append(ids == null ? "" : ids).append(")");
		} else {
			selection.append("folder_rowid=").append(mainView.currentFolderRowId);
		}

		// Rows only marked for deletion on the server are hidden.
		if (mainView.prefs.getBoolean("delete_sync_on_server", false)) {
			selection.append(" AND delete_sync_on_server=0");
		}

		// Filter dialog: 1 unread only, 2 with attachments; plus the chosen categories.
		if (mainView.sortSelection == 1) {
			selection.append(" AND read=0");
		} else if (mainView.sortSelection == 2) {
			selection.append(" AND (info_bits & 2)=2");
		}
		String categories = ErrorMessages.categoryFilter(mainView.searchQuery);
		if (!TextUtils.isEmpty(categories)) {
			selection.append(" AND ").append(categories);
		}

		// Local search filters the folder's rows by the search text.
		AttachmentInfo searchHelper = mainView.searchHelper;
		if (searchHelper != null && mainView.viewMode == MainView.SEARCH_MODE && searchHelper.searchType == 0
				&& !TextUtils.isEmpty(searchHelper.searchText)) {
			selection.append(" AND ").append(ErrorMessages.buildSearchSelection(searchHelper.searchText));
		}

		int sortOrder = mainView.sortOrder;
		String order = ORDERS[(sortOrder >= 0 && sortOrder < ORDERS.length) ? sortOrder : 0];

		mainView.refreshHandler.startQuery(1, null, Messages.messagesUri, MainView.PROJECTION,
				selection.toString(), null, order);
	}
}
