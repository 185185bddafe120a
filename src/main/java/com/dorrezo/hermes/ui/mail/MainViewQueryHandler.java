package com.dorrezo.hermes.ui.mail;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class MainViewQueryHandler extends AsyncQueryHandler {
	
	final MainView mainView;

	public MainViewQueryHandler(MainView mainView, ContentResolver cr) {
		super(cr);
		this.mainView = mainView;
	}
	

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Results that arrive after the activity starts finishing are dropped, and the cursor is
		// closed rather than handed on.
		if (mainView.isFinishing()) {
			Log.w(MainView.TAG, "onQueryComplete discarded - Activity is finishing...");
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		
		mainView.logEvent("startRequery()");
		mainView.onCursorLoaded(cursor);
		
		// Done loading; nothing more to do without a loader
		if (mainView.loader != null) {
			mainView.loader.hide();
		}
		else {
			// Without a loader, the view-mode handling, updateViewState and the superclass call
			// are all skipped.
			return;
		}

		if (mainView.viewMode == 1) {

			if (mainView.listAdapter.isEmpty()) {
				// In mode 1, an empty list drops back to mode 0.
				mainView.switchViewMode(0, -1);
			}

		}
		
		// Ensure all selected items are still selected
		else if (mainView.viewMode == 2) {
			
			// Rebuilds the selection from rows still present in the new cursor. Ids no longer
			// listed are removed from selectedIds.
			List<Long> invalid = new ArrayList<Long>();
			mainView.listView.clearChoices();
			for (int n = 0; n < mainView.listView.getCount(); n++) {
				Long itemId = mainView.listView.getItemIdAtPosition(n);
				if (mainView.selection.selectedItems.contains(itemId)) {
					mainView.listView.setItemChecked(n, true);
					invalid.add(itemId);
				}
			}
			mainView.selection.selectedItems.clear();
			mainView.selection.selectedItems.addAll(invalid);
			
		}

		mainView.dismissProgress(1);
		
		super.onQueryComplete(token, cookie, cursor);
	}
	
}
