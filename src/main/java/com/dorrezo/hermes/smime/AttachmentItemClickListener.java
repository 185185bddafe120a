/*
 * Forwards taps on the activity's info list to SMimeViewActivity.openAttachment, skipping rows 0
 * to 2 and any row whose item is null.
 */
package com.dorrezo.hermes.smime;

import android.view.View;
import android.widget.AdapterView;

import com.dorrezo.hermes.viewer.ui.AttachmentItem;

class AttachmentItemClickListener implements AdapterView.OnItemClickListener {
	final SMimeViewActivity activity;
	
	AttachmentItemClickListener(SMimeViewActivity smimeviewactivity) {
		activity = smimeviewactivity;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		AttachmentItem attachmentitem;
		
		// The first three rows are not attachments
		if (i != 0 && i != 1 && i != 2) {
			// Any row past index 2 is cast to AttachmentItem, so an item of another type there
			// would throw ClassCastException.
			attachmentitem = (AttachmentItem) adapterview.getItemAtPosition(i);
			if (attachmentitem != null)
				activity.openAttachment(attachmentitem);
		}
	}
}
