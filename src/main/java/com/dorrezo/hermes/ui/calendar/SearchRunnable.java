package com.dorrezo.hermes.ui.calendar;

import com.dorrezo.hermes.engine.SyncControllerService;

/**
 * Starts the GAL search for the text typed last; the field id comes back as ExtraParam.
 */
class SearchRunnable implements Runnable {
	final AttendeeComposer composer;

	SearchRunnable(AttendeeComposer composer) {
		this.composer = composer;
	}

	@Override
	public void run() {
		composer.galSearcher = SyncControllerService.startSearch(composer.activity, composer.searchText,
				composer.recipientField.getId());
	}
}
