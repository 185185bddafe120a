package com.dorrezo.hermes.ui.mail.list;

import android.content.Intent;

/**
 * What the sync handlers and the menu handler may ask of the screen listing the messages.
 */
public interface MailListController {

	/** Requeries the rows; false when none are left (the screen then closes). */
	boolean refreshCursor();

	/** Leaves the screen; 0 also makes the all box the current folder. */
	void onExit(int result);

	void onSortChanged();

	void onSelectionCleared();

	void onLoadStarted();

	void onLoadFinished();

	void refreshList();

	void onFolderOpened();

	boolean isSyncSupported();

	void resetLoading(long mailId);

	void scrollToSelection();

	void onIntentReceived(Intent intent);

	boolean isSearchMode();
}
