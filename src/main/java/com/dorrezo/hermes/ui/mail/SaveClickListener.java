package com.dorrezo.hermes.ui.mail;

import android.content.Intent;
import android.view.View;

import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.ui.ErrorMessages;

import java.util.Date;

/**
 * Saves the out-of-office settings on the server. A time range must end after its start and
 * after now.
 */
class SaveClickListener implements View.OnClickListener {
	final OutOfOfficeActivity activity;

	SaveClickListener(OutOfOfficeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.readFormState();
		if (activity.oofState == 2) {
			if (!activity.endDate.after(activity.startDate)) {
				activity.showTimeError(-1);
				return;
			}
			if (activity.endDate.before(new Date())) {
				activity.showTimeError(-2);
				return;
			}
		}
		// Times go to the server as UTC text.
		Intent intent = new Intent();
		intent.putExtra("OofState", activity.oofState);
		intent.putExtra("StartTime", activity.dateFormat.format(ErrorMessages.toUtc(activity.startDate)));
		intent.putExtra("EndTime", activity.dateFormat.format(ErrorMessages.toUtc(activity.endDate)));
		intent.putExtra("InternalEnabled", activity.oofEnabled);
		intent.putExtra("InternalReplyMessage", activity.internalText);
		intent.putExtra("InternalBodyType", OutOfOfficeActivity.TEXT_TYPE);
		intent.putExtra("ExternalKnownEnabled", activity.sendExternalKnown);
		intent.putExtra("ExternalKnownReplyMessage", activity.externalText);
		intent.putExtra("ExternalKnownBodyType", OutOfOfficeActivity.TEXT_TYPE);
		intent.putExtra("ExternalUnknownEnabled", activity.sendExternalUnknown);
		intent.putExtra("ExternalUnknownReplyMessage", activity.externalTextOrNull);
		intent.putExtra("ExternalUnKnownBodyType", OutOfOfficeActivity.TEXT_TYPE);
		activity.oofHelper = SyncControllerService.startOutOfOffice(activity, intent);
	}
}
