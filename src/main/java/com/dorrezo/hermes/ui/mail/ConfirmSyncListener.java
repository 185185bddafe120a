package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;
import android.content.Intent;

import com.dorrezo.hermes.ui.mail.sync.MailSyncHelper;
import com.dorrezo.hermes.util.FolderKinds;

/**
 * OK of the reader's "mail sync is disabled" dialog: mail sync is enabled and started.
 */
class ConfirmSyncListener implements DialogInterface.OnClickListener {
	final MailDetailViewActivity activity;

	ConfirmSyncListener(MailDetailViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FolderKinds.setSyncEnabled(activity.getContentResolver(), 2, true);
		Intent intent = new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS");
		intent.putExtra("FolderKind", 2);
		activity.startService(intent);
		MailSyncHelper.updateProgressBar(activity);
	}
}
