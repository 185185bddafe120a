/*
 * Reacts to the profile toggle. Each change swaps the button background, then either consumes the
 * dashboard's static suppressToggle flag or acts on the change. Turning on starts a load directly.
 * Turning off first shows a confirmation dialog: OK goes to ReloadClickListener, while cancel,
 * back or an outside tap all go to EnableToggleListener.
 */
package com.dorrezo.hermes.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.dorrezo.hermes.R;

/**
 * Handles the profile on/off toggle; switching it off asks for confirmation first
 */
class ProfileToggleListener implements CompoundButton.OnCheckedChangeListener {

	final MoxierDashBoard board;

	ProfileToggleListener(MoxierDashBoard board) {
		this.board = board;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		
		if (isChecked) {
			compoundButton.setBackgroundResource(R.drawable.dashboard_on_button);
			// When the flag is set, this change only updates the background. The flag is then
			// cleared, so the next change acts normally.
			if (MoxierDashBoard.suppressToggle) {
				MoxierDashBoard.suppressToggle = false;
			} else {
				board.startLoad(false);
			}
		} else {
			compoundButton.setBackgroundResource(R.drawable.dashboard_off_button);
			if (MoxierDashBoard.suppressToggle) {
				MoxierDashBoard.suppressToggle = false;
			} else {
				final EnableToggleListener enable = new EnableToggleListener(this);
				new AlertDialog.Builder(board)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(board.getString(R.string.dashboard_profile_off_title))
				.setMessage(board.getString(R.string.dashboard_profile_off_message))
				.setPositiveButton(android.R.string.ok, new ReloadClickListener(this))
				.setNegativeButton(android.R.string.cancel, enable)
				// back or a tap outside cancels as the cancel button does
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						enable.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				})
				.create().show();
			}
		}
	}
}
