/*
 * Saves the chosen mail sort index and the sort-flag checkbox state to preferences, then makes the
 * pending index current and re-sorts on the UI thread.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.SharedPreferences;

class SortPreferenceSaver implements Runnable {
	final SortConfirmListener owner;
	
	SortPreferenceSaver(SortConfirmListener owner) {
		this.owner = owner;
	}

	public void run() {
		SharedPreferences.Editor editor = owner.mainView.prefs.edit();
		editor.putInt("preference_mail_sort", owner.mainView.pendingSortIndex);
		// The sort index is committed on its own before the flag; the same editor is then reused
		// for a second commit.
		editor.commit();
		
    	editor.putBoolean("preference_mail_sort_flag_save", owner.flagCheckBox.isChecked());
    	editor.commit();
		
		// sortOrder changes only after both preferences are written, and the re-sort then runs
		// through runOnUiThread.
		owner.mainView.sortOrder = owner.mainView.pendingSortIndex;
		owner.mainView.runOnUiThread(new SortingRunnable(this));
	}
	
}
