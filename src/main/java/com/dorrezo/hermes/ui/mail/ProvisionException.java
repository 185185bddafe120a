package com.dorrezo.hermes.ui.mail;

import android.content.Intent;
import android.net.Uri;

import com.dorrezo.hermes.engine.ChangeListener;
import com.dorrezo.hermes.providers.EasLocalFileProvider;

/**
 * Opens a downloaded file once the background task has it ready (AttachmentOpenTask2, flags 0);
 * the counterpart of AttachmentOpenCallback for the download manager.
 */
class ProvisionException implements ChangeListener {
	final AttachmentOpenTask2 owner;
	final ActionInfo request;
	final String path;

	ProvisionException(AttachmentOpenTask2 owner, ActionInfo request, String path) {
		this.owner = owner;
		this.request = request;
		this.path = path;
	}

	@Override
	public void onChange(String eventId, Uri data, Object ignored) {
		Intent intent = request.intent;
		if (data != null) {
			intent.setData(data);
		} else {
			Uri uri = EasLocalFileProvider.buildFileUri(path);
			intent.setDataAndType(uri, request.title == null ? "*/*" : request.title);
			if ((request.title == null) || ("*/*".equals(request.title))) {
				intent = Intent.createChooser(intent, null);
			}
		}
		owner.launchIntent(intent, path);
	}
}
