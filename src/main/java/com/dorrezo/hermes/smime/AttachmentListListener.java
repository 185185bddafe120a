/*
 * Keeps the activity's infoAdapter in step with a message as it is parsed. onStart resets the
 * adapter and copies the activity's hasSignature flag, each onAttachment adds a row, and onFinish
 * either closes the list or shows the empty state before refreshing the view.
 */
package com.dorrezo.hermes.smime;

import com.dorrezo.hermes.viewer.model.AttachmentList;
import com.dorrezo.hermes.viewer.model.MessageListener;

class AttachmentListListener implements MessageListener {
	/**
	 * Set by onAttachment and read by onFinish to pick finishAttachments or showNoAttachments;
	 * onStart does not clear it.
	 */
	boolean attachmentAdded;
	final SMimeViewActivity activity;
	
	AttachmentListListener(SMimeViewActivity smimeviewactivity) {
		activity = smimeviewactivity;
		attachmentAdded = false;
	}

	@Override
	public void onAttachment(AttachmentList.Attachment attachment) {
		activity.infoAdapter.addAttachment(
				attachment.fileName, attachment.filePath, attachment.fileSize,
				attachment.mimeType);
		attachmentAdded = true;
	}

	@Override
	public void onStart() {
		activity.infoAdapter.resetItems();
		if (activity.hasSignature)
			activity.infoAdapter.setHasSignature(true);
		else 
			activity.infoAdapter.setHasSignature(false);
	}

	@Override
	public void onFinish() {
		if (attachmentAdded) {
			activity.infoAdapter.finishAttachments();
		}
		else
			activity.infoAdapter.showNoAttachments();
		activity.infoAdapter.notifyDataSetChanged();
	}
}
