/*
 * Dialog click listener whose onClick is empty, so the button it is attached to runs no code of
 * its own. The controller reference is only stored.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

		/**
		 * Reference to the controller
		 */
		final MeetingResponseController owner;
		
		/**
		 * The constructor
		 * @param owner
		 */
		NoOpClickListener(MeetingResponseController owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}

	}
