/*
 * Forwards a list item tap to FilePicker.handleItemClick with the tapped view and position; the
 * parent and row id are not used.
 */
package com.dorrezo.hermes.ui.filepicker;

import android.view.View;
import android.widget.AdapterView;

class FilePickerItemClickListener implements
		AdapterView.OnItemClickListener {
	final FilePicker filePicker;

	FilePickerItemClickListener(FilePicker filePicker) {
		this.filePicker = filePicker;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		filePicker.handleItemClick(view, position);
	}
}
