/*
 * Connects the accept, tentative and cancel buttons of a meeting dialog to one click handler, and
 * shows or hides the layout that holds them. bindViews() looks the views up in the dialog's
 * activity, so it must run after that layout exists; until then clicks are not routed and the
 * show/hide methods do nothing.
 */
package com.dorrezo.hermes.ui.calendar.meeting;

import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.EasCalendars;

import junit.framework.Assert;

class MeetingButtonListener implements View.OnClickListener {

    final MeetingDialog dialog;
    public LinearLayout buttonGroupLayout;
    private Button acceptButton;
    private Button tentativeButton;
    private Button cancelButton;

    MeetingButtonListener(MeetingDialog meetingdialog) {
        dialog = meetingdialog;
    }

    /**
     * Fails with a JUnit assertion error if any of the three buttons is missing from the layout,
     * before any listener is attached.
     */
    public void bindViews() {
        acceptButton = (Button) dialog.activity.findViewById(R.id.accpet);
        tentativeButton = (Button) dialog.activity.findViewById(R.id.tentatively);
        cancelButton = (Button) dialog.activity.findViewById(R.id.cancel);
        Assert.assertNotNull("mAcceptBtn should not be NULL", acceptButton);
        Assert.assertNotNull("mTentativelyBtn should not be NULL", tentativeButton);
        Assert.assertNotNull("mCancelBtn should not be NULL", cancelButton);
        acceptButton.setOnClickListener(this);
        tentativeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        // This lookup is not asserted, so the field may stay null; showButtons and hideButtons
        // check for that.
        buttonGroupLayout = (LinearLayout)dialog.activity.findViewById(R.id.meeting_button_group_layout);
    }

    @Override
    public void onClick(View view) {

        // Views are matched by identity against the bound buttons; accept and tentative differ
        // only in the second flag passed to the dialog.
        if (view == acceptButton) {
            dialog.showResponseChoices(true, false, -1);
        } else if (view == tentativeButton) {
            dialog.showResponseChoices(true, true, -1);
        } else if (view == cancelButton) {
            // Looks up the calendar row for the dialog's event id and shows the delete dialog only
            // when a row exists; the cursor is closed right after, so showDeleteDialog must read
            // what it needs before it returns.
            Cursor cursor = dialog.activity.getContentResolver().query(EasCalendars.calendarsUri, null,
                    (new StringBuilder()).append("_id=").append(dialog.eventId).toString(), null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst())
                        dialog.showDeleteDialog(cursor);
                } finally {
                    cursor.close();
                }
            }
        }
    }
    
    public void showButtons() {
        if(buttonGroupLayout != null) {
            buttonGroupLayout.setVisibility(View.VISIBLE);
        }
    }
    
    public void hideButtons() {
        if(buttonGroupLayout != null) {
            buttonGroupLayout.setVisibility(View.GONE);
        }
    }
}
