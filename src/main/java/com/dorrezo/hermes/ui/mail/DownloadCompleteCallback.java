/*
 * Forwards a completed background task to the download manager screen: any change report opens the
 * held item with the reported URI, ignoring key and data.
 */
package com.dorrezo.hermes.ui.mail;

import android.net.Uri;

import com.dorrezo.hermes.engine.ChangeListener;

class DownloadCompleteCallback implements ChangeListener
{
	final UNCDownloadManagerActivity activity;
	final DownloadItem item;
	
	DownloadCompleteCallback(UNCDownloadManagerActivity a, DownloadItem item) {
		this.activity = a;
		this.item = item;
	}
	
	@Override
	public void onChange(String key, Uri uri, Object data) {
		activity.openItemWithUri(item, uri);
	}
}
