/*
 * Response callback that, once a meeting response completes, calls setLoadingVisible(true) on the
 * owning controller's activity.
 */
package com.dorrezo.hermes.ui.mail;

import com.dorrezo.hermes.ui.calendar.meeting.ResponseCallback;

class CalendarRefreshListener implements ResponseCallback {

		/**
		 * Reference to the controller
		 */
		final MeetingResponseController owner;

		/**
		 * The constructor
		 * 
		 * @param owner
		 */
		CalendarRefreshListener(MeetingResponseController owner) {
			this.owner = owner;
		}

		@Override
		public void onComplete() {
			owner.activity.setLoadingVisible(true);
		}

	}
