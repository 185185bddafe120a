/*
 * Scrolls FilePicker's path scroll view fully to the right, bringing the end of the path into
 * view.
 */
package com.dorrezo.hermes.ui.filepicker;

import android.view.View;

class ScrollToEndRunnable implements Runnable {
	final FilePicker filePicker;

	ScrollToEndRunnable(FilePicker filePicker) {
		this.filePicker = filePicker;
	}

	public void run() {
		filePicker.pathScrollView.fullScroll(View.FOCUS_RIGHT);
	}
}
