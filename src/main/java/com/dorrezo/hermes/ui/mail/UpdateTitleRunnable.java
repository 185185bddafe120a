package com.dorrezo.hermes.ui.mail;

import android.content.Context;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.mail.sync.MailSyncHelper;

/**
 * Titles the reader with its folder's name and message count.
 */
class UpdateTitleRunnable implements Runnable {
	final MailDetailViewActivity activity;
	final Context context;

	UpdateTitleRunnable(MailDetailViewActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void run() {
		String name = MailSyncHelper.getFolderName(context, activity.folderRowId);
		int count = activity.detailView == null ? 0 : activity.detailView.messageList.getCount();
		activity.setTitle(activity.getString(R.string.item_count_title, name, count));
	}
}
