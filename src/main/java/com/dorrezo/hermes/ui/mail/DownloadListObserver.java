package com.dorrezo.hermes.ui.mail;

import android.database.DataSetObserver;

/**
 * Redraws the download list when its cursor changes.
 */
class DownloadListObserver extends DataSetObserver {
	final UNCDownloadManagerActivity activity;

	DownloadListObserver(UNCDownloadManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged() {
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated() {
		activity.adapter.notifyDataSetChanged();
	}
}
