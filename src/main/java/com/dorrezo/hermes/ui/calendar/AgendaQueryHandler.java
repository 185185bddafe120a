package com.dorrezo.hermes.ui.calendar;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * background content query handler, that gathers data for later display in a list view.
 */
class AgendaQueryHandler extends AsyncQueryHandler {
    final AgendaActivity activity;

	/**
	 * Instantiates a new agenda query handler.
	 *
	 * @param activity the activity
	 * @param resolver the resolver
	 */
	public AgendaQueryHandler(AgendaActivity activity, ContentResolver resolver) {
		super(resolver);
		this.activity = activity;
	}

	/**
	 * On query complete.
	 *
	 * @param token the token
	 * @param cookie the cookie
	 * @param cursor the cursor
	 */
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Results go into the off-screen list, which is then switched in. If the activity is
		// finishing, the cursor is closed here because nothing else takes it.
		if (!activity.isFinishing()) {
			AgendaActivity.AgendaListView lv = 
				(AgendaActivity.AgendaListView) activity.viewSwitcher.getNextView();
			lv.setCursor(cursor);

			activity.viewSwitcher.showNext();
			activity.onViewSwitched();
			if (!lv.isFocused()) {
				lv.requestFocus();
			}
		} else {
			cursor.close();
		}
		// This is cleared on both paths so another query can start.
		activity.queryPending = false;
	}
}
