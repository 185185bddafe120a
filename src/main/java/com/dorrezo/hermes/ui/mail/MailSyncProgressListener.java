/*
 * Selection callback that reloads the main view's loader on any selection and ignores the
 * selection string. In view mode 1 it also calls scheduleRefresh(500) on the detail view. Cancel
 * and dismiss do nothing.
 */
package com.dorrezo.hermes.ui.mail;

import com.dorrezo.hermes.ui.common.SelectionCallback;

class MailSyncProgressListener implements SelectionCallback {

	/**
	 * Reference to the view
	 */
	final MainView view;
	
	/**
	 * The constructor
	 * @param view
	 */
	MailSyncProgressListener(MainView view) {
		this.view = view;
	}
	
	@Override
	public void onSelect(String selections) {
		view.loader.reload();
		if (view.viewMode == 1) {
			view.detailView.scheduleRefresh(500);
		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onDismiss() {
	}
}
