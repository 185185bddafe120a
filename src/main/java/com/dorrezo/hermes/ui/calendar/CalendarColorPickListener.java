package com.dorrezo.hermes.ui.calendar;

import com.dorrezo.hermes.providers.helper.FolderColorCache;

/**
 * Listener for color selection.
 */
class CalendarColorPickListener implements IntCallback {
	final SelectCalendarsColorActivity activity;
	
	/**
	 * Instantiates a new calendar color pick listener.
	 *
	 * @param activity the activity
	 */
	CalendarColorPickListener(SelectCalendarsColorActivity activity){
		this.activity = activity;
	}

	/**
	 * On index changed.
	 *
	 * @param index the index
	 */
	@Override
	public void onIndexChanged(int index) {
		// The picked color index is stored against the calendar at the activity's selected row,
		// then the list redraws to show it.
		RowBuffer folder = (RowBuffer) activity.calendars.get(activity.selectedIndex);
		activity.colorStore.setColor(activity.getContentResolver(), folder.rowId, FolderColorCache.PALETTE[index]);
		activity.adapter.notifyDataSetChanged();
	}
}
