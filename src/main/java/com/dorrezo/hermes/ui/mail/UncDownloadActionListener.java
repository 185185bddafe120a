package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

/**
 * Button handler bound to one file position. Every button runs uncryptMode for that position,
 * because the button index is not checked.
 */
class UncDownloadActionListener implements DialogInterface.OnClickListener {

	/**
	 * Reference to the view
	 */
	final UNCDownloadManagerActivity activity;

	/**
	 * Position of file
	 */
	final int position;

	/**
	 * The constructor
	 * 
	 * @param activity
	 * @param position position of file
	 */
	UncDownloadActionListener(UNCDownloadManagerActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteItem(position);
	}

}
