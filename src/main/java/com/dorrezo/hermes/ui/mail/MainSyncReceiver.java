/*
 * Broadcast receiver for the main mail view that maps each sync, attachment, fetch, search and
 * meeting-response action to one callback and passes the intent on unchanged. Actions are compared
 * by exact string, the first match wins, and unlisted actions are ignored. The three search
 * actions go to the search helper, and every other action goes to the view itself.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MainSyncReceiver extends BroadcastReceiver {

	/**
	 * Reference to the view
	 */
	final MainView view;

	/**
	 * The constructor
	 * 
	 * @param view
	 */
	MainSyncReceiver(MainView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.dorrezo.hermes.intent.action.SYNC_ITEMS_STARTED".equals(action)) {
			view.onSyncStarted(intent);

		} else if ("com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE".equals(action)) {
			view.onSyncDone(intent);

		} else if ("com.dorrezo.hermes.intent.action.SYNC_ITEMS_FAILED".equals(action)) {
			view.onSyncFailed(intent);

		} else if ("com.dorrezo.hermes.intent.action.SYNC_FOLDERS_DONE".equals(action)) {
			view.onFolderRemoved(intent);
			
		} else if ("com.dorrezo.hermes.intent.action.ITEM_CHANGES_OCCURRED".equals(action)) {
			view.onItemChangesOccurred(intent);
		} else if (action.equals("com.dorrezo.hermes.intent.action.GET_ATTACHMENT_STARTED")) {
			// From here on the action names and the callback names diverge. For example,
			// GET_ATTACHMENT_STARTED calls onSearchResult and FETCH_MIME_ITEM_DONE calls
			// onItemsMarked, so follow this table rather than the names when tracing a broadcast.
			view.onSearchResult(intent);
		} else if (action.equals("com.dorrezo.hermes.intent.action.GET_ATTACHMENT_DONE")) {
			view.onAttachmentProgress(intent);
		} else if (action.equals("com.dorrezo.hermes.intent.action.GET_ATTACHMENT_FAILED")) {
			view.onAttachmentFetched(intent);
		} else if(action.equals("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_STARTED")) {
			view.onItemsFetched(intent);
		} else if(action.equals("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_DONE")) {
			view.onItemsMarked(intent);
		} else if(action.equals("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_FAILED")) {
			view.onItemsFetchFailed(intent);
		} else if(action.equals("com.dorrezo.hermes.intent.action.SEARCH_MAILBOX_STARTED")) {
			// Search broadcasts are delivered only while a searchHelper exists, and otherwise they
			// are dropped.
			if(view.searchHelper != null) {
				view.searchHelper.onSearchStarted(intent);
			}
		} else if(action.equals("com.dorrezo.hermes.intent.action.SEARCH_MAILBOX_FAILED")) {
            if(view.searchHelper != null) {
            	view.searchHelper.onSearchFailed(intent);
            }
		} else if(action.equals("com.dorrezo.hermes.intent.action.SEARCH_MAILBOX_DONE")) {
			if(view.searchHelper != null) {
				view.searchHelper.onSearchDone(intent);
			}
		} else if(action.equals("com.dorrezo.hermes.intent.action.FETCH_ITEM_STARTED")) {
			view.onItemsFlagged(intent);
		} else if(action.equals("com.dorrezo.hermes.intent.action.FETCH_ITEM_DONE")) {
			view.onItemsDeleted(intent);
		} else if(action.equals("com.dorrezo.hermes.intent.action.FETCH_ITEM_FAILED")) {
			view.onItemsDeleteFailed(intent);
		} else if(action.equals("com.dorrezo.hermes.intent.action.MEETING_RESPONSES_DONE")) {
			view.onItemDeleted(intent);
		} else if (action.equals("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_STARTED")) {
			view.onItemsUpdated(intent);
		} else if (action.equals("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_DONE")) {
			view.onItemsUpdatedDone(intent);
		} else if (action.equals("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_FAILED")) {
			view.onItemsUpdateFailed(intent);
		}
	}

}
