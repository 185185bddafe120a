/*
 * Shows the response and delete-confirmation dialogs for a calendar event inside a parent
 * activity. One of two factories picks a constructor: createSingle sets mode 0 and builds the
 * response sender with createForInvite, while createRecurring sets mode 1 and uses createForEvent
 * with the recurrence, message and meeting-info ids. Each listener field is built with this
 * object, so the listeners see the same eventId, selectedIndex and responseSender. dispatch binds
 * the button controller's views and then shows or hides its buttons.
 */
package com.dorrezo.hermes.ui.calendar.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import com.dorrezo.hermes.R;

public class MeetingDialog {
    /**
     * Holds 0 when built by createSingle and 1 when built by createRecurring; because it is final,
     * an instance never changes mode.
     */
    final int mode;
    ResponseCallback responseListener;
    Activity activity;//parent activity
    long eventId;
    /**
     * Set only by the recurring constructor, so it stays null for instances made through
     * createSingle.
     */
    private String recurrenceId;
    String eventUid;
    /**
     * Reset to -1 each time the repeating-event delete dialog opens, matching that dialog's
     * unchecked initial choice; being package-visible, it can be read and written by the listeners
     * that hold this object.
     */
    int selectedIndex;
    MeetingResponseSender responseSender;
    /**
     * These listeners are created once per MeetingDialog, so every delete dialog this instance
     * shows reuses the same listener objects.
     */
    private DialogInterface.OnClickListener deleteOccurrenceListener = new ResetChoiceListener(this);
    private DialogInterface.OnClickListener deleteSeriesListener = new ChoiceSelectListener(this);
    private DialogInterface.OnClickListener deleteAllListener = new ApplyChoiceListener(this);
    private MeetingButtonListener controller = new MeetingButtonListener(this);

    /**
     * The id argument becomes eventId and is also passed to createForInvite together with the
     * callback.
     */
    private MeetingDialog(Activity a, long id, String uid, ResponseCallback responseListener) {
        eventId = id;
        activity = a;
        this.eventUid = uid;
        mode = 0;
        this.responseListener = responseListener;
        responseSender = MeetingResponseSender.createForInvite(activity, id, this.responseListener);
    }

    /**
     * The callback is stored in responseListener but is not among the arguments given to
     * createForEvent.
     */
    private MeetingDialog(Activity a, long id, String recurencceId, String uid, long messageId,
            long meetingInfoId, ResponseCallback responseListener) {
        eventId = id;
        activity = a;
        this.recurrenceId = recurencceId;
        this.eventUid = uid;
        mode = 1;
        this.responseListener = responseListener;
        responseSender = MeetingResponseSender.createForEvent(activity, id,
                recurencceId, messageId, meetingInfoId);
    }

    /**
     * Fixes deleteSelectedItem at -1; callers that have a real selection call showResponseChoices
     * directly.
     */
    public void showResponseDialog(boolean onCreateFinish, boolean notify) {
        this.showResponseChoices(onCreateFinish, notify, -1);
    }

    final void showResponseChoices(boolean onCreateFinish, boolean notify, int deleteSelectedItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(
                R.string.meeting_response_dialog);
        // The item order sets the index the listener receives: 0 sends now, 1 edits before
        // sending, 2 sends no response; the listener also gets the delete selection and both
        // flags.
        builder.setItems(
                new String[] {
                        activity.getString(R.string.meeting_response_send_now),
                        activity.getString(R.string.meeting_response_edit_before_send),
                        activity.getString(R.string.meeting_response_no_send_response)
                }, new ResponseChoiceListener(this, deleteSelectedItem, onCreateFinish, notify));
        builder.create().show();
    }

    /**
     * The activity's current layout must contain meeting_button_group_layout, since the result of
     * findViewById is used without a null check.
     */
    public static void hideButtonGroup(Activity parentActivity) {
        parentActivity.findViewById(R.id.meeting_button_group_layout).setVisibility(View.GONE);
    }

    /**
     * The cursor must already be positioned on a row; getColumnIndexOrThrow throws
     * IllegalArgumentException if rrule or exception_id is missing.
     */
    public void showDeleteDialog(Cursor cursor) {
        int rruleIndex = cursor.getColumnIndexOrThrow("rrule");
        int idIndex = cursor.getColumnIndexOrThrow("exception_id");
        String rrule = cursor.getString(rruleIndex);
        long originalId = cursor.getLong(idIndex);
        // A non-null rrule or a non-zero exception_id marks the event as repeating; for example, a
        // null rrule with exception_id 0 leads to the plain confirmation in the else branch.
        if (rrule != null || originalId != 0) {
            // This is a repeating event
            selectedIndex = -1;
            // The single-choice items report clicks to deleteSeriesListener, and OK goes to
            // deleteAllListener; no item starts checked.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.delete_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setSingleChoiceItems(R.array.delete_repeating_labels, -1, deleteSeriesListener)
                    .setPositiveButton(android.R.string.ok, deleteAllListener)
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
        else {
            // For a single event, only OK triggers a listener (deleteOccurrenceListener), and
            // Cancel just dismisses the dialog.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.delete_title)
                    .setMessage(R.string.delete_this_event_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, deleteOccurrenceListener)
                    .setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    public static MeetingDialog createRecurring(Activity a, long eventId, String recurrenceId,
          String eventUid, long messageId, long meetingId, ResponseCallback responseListener) {
      return new MeetingDialog(a, eventId, recurrenceId, eventUid, messageId, meetingId, responseListener);
    }
    
    public static MeetingDialog createSingle(Activity a, long messageId, String eventUid, ResponseCallback responseListener) {
        return new MeetingDialog(a, messageId, eventUid, responseListener);
    }
    
    /**
     * bindViews runs on every call, before either branch shows or hides the buttons.
     */
    public void dispatch(boolean allOnCreate) {
        controller.bindViews();
        if (allOnCreate) {
            controller.showButtons();
        }
        else {
            controller.hideButtons();
        }
    }
}
