package com.dorrezo.hermes.ui.mail;

import com.dorrezo.hermes.R;

/**
 * Sets the activity title from the mailbox name and item count, based on the view mode.
 */
class TitleUpdateRunnable implements Runnable {

	/**
	 * Reference to the view
	 */
	final MainView view;
	
	/**
	 * Containing mailbox name
	 */
	final String title;
	
	/**
	 * The item count in the mailbox
	 */
	final int itemCount;
	
	/**
	 * The constructor
	 * @param view
	 * @param title
	 * @param itemCount
	 */
	TitleUpdateRunnable(MainView view, String title, int itemCount) {
		this.view = view;
		this.title = title;
		this.itemCount = itemCount;
	}

	@Override
	public void run() {
		// Modes 0 and 1 show the item-count title and mode 2 shows the edit title. Any other mode
		// leaves the title unchanged.
		if(view.viewMode == 0) {
			view.setTitle(view.getResources().getString(R.string.item_count_title, 
					title, itemCount));
		} else if(view.viewMode == 2) {
			view.setTitle(view.getString(R.string.edit_title, title, itemCount));
		} else if(view.viewMode == 1) {
			view.setTitle(view.getResources().getString(R.string.item_count_title, 
					title, itemCount));
		}
	}

}
