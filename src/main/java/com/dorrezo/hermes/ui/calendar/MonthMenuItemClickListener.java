/*
 * Handles MonthFragment menu items by id, using the fragment's selected time and folder. Ids 3 and
 * 2 open the day and agenda views at that time and finish the current activity; id 6 opens
 * EditEvent for a new event. Any other id returns false, leaving the item to other handlers.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.Intent;
import android.view.MenuItem;

class MonthMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

	final MonthFragment owner;
	
	MonthMenuItemClickListener(MonthFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {

		case 3:
			long dayViewTime = owner.getSelectedTime();
			CalendarMenuHelper.startViewActivity(owner.controller,
					DayActivity.class.getName(), dayViewTime, owner.folderRowId);
			owner.controller.finish();
			break;

		case 2:
			long agendaViewTime = owner.getSelectedTime();
			CalendarMenuHelper.startViewActivity(owner.controller,
					AgendaActivity.class.getName(), agendaViewTime,
					owner.folderRowId);
			owner.controller.finish();
			break;

		case 6:
			long startMillis = owner.getSelectedTime();

			Intent createIntent = new Intent(Intent.ACTION_VIEW);
			createIntent.setClassName(owner.getContext(), EditEvent.class.getName());
			createIntent.putExtra("beginTime", startMillis);
			// 3,600,000 ms makes the new event one hour long.
			createIntent.putExtra("endTime", 3600000L + startMillis);
			createIntent.putExtra("FolderRowId", owner.folderRowId);
			owner.controller.startActivity(createIntent);

			break;

		default:
			return false;
		}

		return true;

	}

}
