package com.dorrezo.hermes.dashboard;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * swap the cursor displayed in the dashboard listviews
 * hides the progress indicator once results have been fetched
 */
class DashboardQueryHandler extends AsyncQueryHandler {
	
	final MoxierDashBoard board;
	
	public DashboardQueryHandler(MoxierDashBoard board, ContentResolver cr) {
		super(cr);
		this.board = board;
	}
	
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		
		// When the activity is finishing, no list will take the cursor, so it is closed here.
		if (board.isFinishing()) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
	    dispatchQueryResult(cursor, token);
	}
	/**
	 * The token picks the target list by TABTYPE_*. Any other token leaves the cursor unassigned,
	 * but the progress indicator is still hidden.
	 */
	void dispatchQueryResult(Cursor cursor, int token) {
		/*
		 * the progressbar indicator stays visible until results are fetched
		 */
		board.setProgressBarIndeterminateVisibility(false);
		// Results have been loaded. Set the cursor into the list
		if (token == MoxierDashBoard.TABTYPE_MAIL) {
			board.mailList.swapCursor(cursor);
		} else if (token == MoxierDashBoard.TABTYPE_CALENDAR) {
			board.calendarList.swapCursor(cursor);
		} else if (token == MoxierDashBoard.TABTYPE_TASKS) {
			board.tasksList.swapCursor(cursor);
		}
	}
}
