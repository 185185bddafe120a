/*
 * Passes the chosen dialog item index to the picker's file adapter as its option, then notifies
 * the adapter so the list redraws.
 */
package com.dorrezo.hermes.ui.filepicker;

import android.content.DialogInterface;

class FilePickerDialogClickListener implements
		DialogInterface.OnClickListener {
	final FilePicker filePicker;

	FilePickerDialogClickListener(FilePicker filePicker) {
		this.filePicker = filePicker;
	}

	public void onClick(DialogInterface dialog, int which) {
		filePicker.fileAdapter.setOption(which);
		filePicker.fileAdapter.notifyDataSetChanged();
	}
}
