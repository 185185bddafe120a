/*
 * Applies a profile change off the UI thread. A true argument calls the board's disableProfiles,
 * false calls applyStoredProfile, and the returned result is always true.
 */
package com.dorrezo.hermes.dashboard;

import android.os.AsyncTask;

class LoadTask extends AsyncTask<Boolean, Void, Boolean> {
	
	final MoxierDashBoard board;
	
	LoadTask(MoxierDashBoard board) {
		super();
		this.board = board;
	}
	
	@Override
	protected Boolean doInBackground(Boolean...args) {
		return applyProfileChange(args);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onLoadFinished(result);
	}
	
	protected Boolean applyProfileChange(Boolean...args) {
		boolean disable = args[0].booleanValue();
		if(disable)
			board.disableProfiles();
		else
			board.applyStoredProfile();
		return Boolean.valueOf(true);
	}
	protected void onLoadFinished(Boolean result) {
		if(board.isFinishing())
			return;
		if(! result.booleanValue())
			return;
	}

}
