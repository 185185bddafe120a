/*
 * Drives the accept, tentative, cancel and calendar-delete buttons shown for a meeting message.
 * bindViews must run first: it looks the buttons up under the root view, asserts they exist and
 * wires them, and onClick, setButtonsVisibility and hideButtons rely on those fields. A
 * response-button click checks the network, reads the message subject for eventId and opens a
 * MeetingDialog with the matching response choice; the delete button goes to a
 * RecurrenceExceptionClickListener. setResponseType decides which group setButtonsVisibility
 * shows, and isNotOrganizer compares the meeting organizer with the active account.
 */
package com.dorrezo.hermes.ui.mail;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.MeetingRequestsContract;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.ui.calendar.meeting.MeetingDialog;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.Messages;

import junit.framework.Assert;

/**
 * Meeting Response View Controller
 *
 */
public class MeetingResponseController implements View.OnClickListener {
    private final View view;
    /**
     * Stays -1 until setResponseType is called, which sends setButtonsVisibility down its non-6
     * branch.
     */
    private int responseType = -1;
    //The id of the shown meeting message
    long eventId;
    final AbstractMailActivity activity;

    private Button acceptButton;
    private Button tentativelyButton;
    private Button cancelButton;
    private Button deleteButton;
    public LinearLayout meetingButtonGroup;
    

    private View.OnClickListener deleteListener;

    public MeetingResponseController(AbstractMailActivity activity, View root) {
        this.view = root;
        // 0 means no meeting message is set; onClick ignores clicks until setEventId stores a
        // non-zero id.
        this.eventId = 0L;
        this.activity = activity;
        this.deleteListener = new RecurrenceExceptionClickListener(this);
    }

    public void bindViews() {
        acceptButton = (Button) view.findViewById(R.id.accpet);
        tentativelyButton = (Button) view.findViewById(R.id.tentatively);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        deleteButton = (Button) view.findViewById(R.id.delete_calendar);
        // Assert.assertNotNull throws AssertionFailedError when the layout lacks a button, so a
        // wrong layout fails here rather than at the first click.
        Assert.assertNotNull("mAcceptBtn should not be NULL", acceptButton);
        Assert.assertNotNull("mTentativelyBtn should not be NULL", tentativelyButton);
        Assert.assertNotNull("mCancelBtn should not be NULL", cancelButton);
        Assert.assertNotNull("mCalendarDeleteBtn should not be NULL", deleteButton);

        acceptButton.setOnClickListener(this);
        tentativelyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(deleteListener);
        meetingButtonGroup = (LinearLayout)view.findViewById(R.id.meeting_button_group_layout);
    }
    
    /**
     * Handle meeting buttons click event. 
     */
    @Override
    public void onClick(View v) {
        if (eventId != 0L) {
            //detect if the network is available
            if (!ErrorMessages.isNetworkAvailable(activity)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.meeting_title);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(R.string.error_network_disconnect);
                builder.setPositiveButton(android.R.string.ok, new NoOpClickListener(this));
                builder.setCancelable(true);
                builder.show();
                return;
            }
            String subject = null;
            Cursor cursor = activity.getContentResolver().query(Messages.messagesUri,
                    new String[]{"subject"},
                    "_id=" + eventId, null, null);
        
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        subject = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            // A missing row or a null subject becomes an empty string, so MeetingDialog receives a
            // non-null subject.
            if (null == subject) {
                subject = "";
            }

            MeetingDialog dialog = MeetingDialog.createSingle(
                    activity, eventId, subject, new CalendarRefreshListener(this));
            // The two flags map each button: accept (true, false), tentative (true, true), cancel
            // (false, false). Any other view creates the dialog but shows nothing.
            if (v == acceptButton) {
                dialog.showResponseDialog(true, false);
            } else if (v == tentativelyButton) {
                dialog.showResponseDialog(true, true);
            } else if (v == cancelButton) {
                dialog.showResponseDialog(false, false);
            }
        }
    }
    
    /**
     * Whether the active account is not the organizer of the meeting.
     * @return false if the active account is the organizer; otherwise true
     */
    public boolean isNotOrganizer() {
        final ContentResolver resolver = activity.getContentResolver();
        //check if the current account is the organizer
        final Cursor cursor = resolver.query(MeetingRequestsContract.CONTENT_URI,
                new String[]{"organizer"},
                "message_id=" + eventId, 
                null, null);
        // Every path returns true except a case-insensitive match between the first parsed
        // organizer and the active account's email_address. This includes the cases with no
        // meeting row, no organizers or no active account values.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                final Address[] organizers = Address.parse(cursor.getString(0));
                if (organizers.length > 0) {
                    final ContentValues values = Accounts.getActiveAccountValues(
                            resolver, new String[] {
                                "email_address"
                            });
                    if (values != null) {
                        final String emailAdd = values.getAsString("email_address");
                        if (organizers[0].getAddress().equalsIgnoreCase(
                                emailAdd)) {
                            return false;
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }
    
    public void setButtonsVisibility(int state) {
        // Example: after setResponseType(6), setButtonsVisibility(View.VISIBLE) shows the response
        // group and hides delete. For any other type, the group is hidden and delete takes the
        // given state.
        if (responseType == 6) {
            meetingButtonGroup.setVisibility(state);  
            deleteButton.setVisibility(View.GONE);
        } else {
            meetingButtonGroup.setVisibility(View.GONE);
            deleteButton.setVisibility(state);
        }
    }
    
    public void setEventId(long id) {
        eventId = id;
    }
    
    public void setResponseType(int type) {
        responseType = type;
    }
    
    public void hideButtons() {
        // Hides both regardless of responseType.
        meetingButtonGroup.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }
}
