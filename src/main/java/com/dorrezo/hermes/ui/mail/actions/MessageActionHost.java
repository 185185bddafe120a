package com.dorrezo.hermes.ui.mail.actions;

import android.database.Cursor;

import java.util.List;

/**
 * The message (or messages) the menu actions apply to, and the settings they depend on.
 */
public interface MessageActionHost {

	long getSelectedMessageId();

	Cursor getSelectedCursor();

	int getQueryMode();

	boolean shouldAskDelete();

	long getFolderId();

	void exitMultiSelect();

	boolean isSearchMode();

	List getSelectedItems();

	boolean isMultiSelect();

	int getMessageType();

	boolean isReadSyncOnServer();
}
