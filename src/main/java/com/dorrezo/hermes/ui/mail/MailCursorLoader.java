package com.dorrezo.hermes.ui.mail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;

/**
 * The cursor shared by MainView's list and the reader's header gallery: requeried after local
 * changes, and both views redrawn.
 */
class MailCursorLoader {

	final ContentResolver resolver;
	final MainView.MailListView listView;
	final AdapterView messageList;

	MailCursorLoader(ContentResolver resolver, MainView.MailListView listView, AdapterView messageList) {
		this.resolver = resolver;
		this.listView = listView;
		this.messageList = messageList;
	}

	/** Requeries the shared cursor; returns its row count (0 without a cursor). */
	int requery() {
		Cursor cursor = null;
		if (listView.getAdapter() instanceof CursorAdapter) {
			cursor = ((CursorAdapter) listView.getAdapter()).getCursor();
		}
		if (cursor == null || cursor.isClosed()) {
			return 0;
		}
		cursor.requery();
		return cursor.getCount();
	}

	/** Redraws the list and the header gallery. */
	void refreshViews() {
		if (listView.getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
		if (messageList.getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) messageList.getAdapter()).notifyDataSetChanged();
		}
	}

	/** Shows the rows again after they changed behind the views (read marks). */
	void show() {
		requery();
		refreshViews();
	}

	/** The list query has finished. */
	void hide() {
		refreshViews();
	}

	/** Reloads the rows after their categories changed. */
	void reload() {
		requery();
		refreshViews();
	}
}
