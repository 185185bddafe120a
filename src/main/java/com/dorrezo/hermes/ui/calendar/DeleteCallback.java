package com.dorrezo.hermes.ui.calendar;

import com.dorrezo.hermes.ui.calendar.meeting.ResponseCallback;

/**
 * A meeting deleted through MeetingDialog closes the screen when the helper was asked to.
 */
class DeleteCallback implements ResponseCallback {
	final DeleteEventHelper helper;

	DeleteCallback(DeleteEventHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onComplete() {
		if (helper.finishWhenDone) {
			helper.activity.finish();
		}
	}
}
