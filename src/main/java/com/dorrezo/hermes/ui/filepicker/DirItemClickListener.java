/*
 * Handles a tap on a directory label in FPDirList by selecting it, unless it is already the
 * selected directory, and then coloring its text with current_folder.
 */
package com.dorrezo.hermes.ui.filepicker;

import android.view.View;

import com.dorrezo.hermes.R;

class DirItemClickListener implements
		View.OnClickListener {

	final FPDirList dirList;

	DirItemClickListener(FPDirList dirList) {
		this.dirList = dirList;
	}

	public void onClick(View v) {
		DirTextView textView = (DirTextView) v;
		if (!textView
				.equals(dirList.getSelectedDir())) {
			dirList.selectDir(textView);
		}

		textView.setTextColor(dirList.getResources().getColor(
				R.color.current_folder));
	}
}
