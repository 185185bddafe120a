package com.dorrezo.hermes.ui.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.EasExceptions;
import com.dorrezo.hermes.providers.helper.MsTimeZoneParser;
import com.dorrezo.hermes.ui.calendar.meeting.MeetingDialog;

import java.util.TimeZone;

/**
 * Helper for deleting events. Also used for show a confirmation dialog. If
 * finishActivity is set when created this will {@link Activity#finish()} the
 * set activity.
 */
public class DeleteEventHelper {
	private long begin;
	final Activity activity;
	final ContentResolver resolver;
	boolean finishWhenDone;

	/**
	 * If finishActivity is true this will close activity after deleting the
	 * event.
	 * 
	 * @param activity
	 * @param finishActivity
	 */
	public DeleteEventHelper(Activity activity, boolean finishActivity) {
		this.activity = activity;
		this.resolver = this.activity.getContentResolver();
		this.finishWhenDone = finishActivity;
	}

	/**
	 * Delete an event using the event id
	 * 
	 * @param begin
	 *            event begin time
	 * @param end
	 *            event end time
	 * @param eventId
	 *            the event id of the event to delete
	 * @param deleteInstanceSelectionId
	 *            deleteInstanceSelectionId
	 */
	public void deleteEventById(long begin, long end, long eventId, int deleteInstanceSelectionId) {

		// Loads the event row and shows the delete dialog for it; a null cursor does nothing.
		Uri uri = ContentUris.withAppendedId(EasCalendars.calendarsUri, eventId);

		// managedQuery ties the cursor's lifecycle to the activity, so it is not closed here.
		Cursor theCursor = activity.managedQuery(uri, null, null, null, null);
		if (theCursor != null) {
			theCursor.moveToFirst();
			showDeleteDialog(begin, end, theCursor, deleteInstanceSelectionId);
		}
	}

	/**
	 * Delete an event given a Cursor pointing to the event and a
	 * deleteInstanceSelectionId returned from an AlertDialog. Showing a
	 * confirmation dialog can be skipped by calling
	 * deleteFromCursor(begin, end, cursor, deleteInstanceSelectionId);
	 * 
	 * @param begin
	 *            event begin time.
	 * @param end
	 *            event end time.
	 * @param cursor
	 *            the cursor pointing to event. Can not be null.
	 * @param deleteInstanceSelectionId
	 *            the spinner item selected when the dialog is presented.
	 */
	public void showDeleteDialog(long begin, long end, Cursor cursor, int deleteInstanceSelectionId) {
		// Is this a "meeting" type entity.
		if (isMeeting(cursor)) {

			// The dialog does the actual work to send the message.
			final int EventIdColIndex = cursor.getColumnIndexOrThrow("_id");
			final int TitleColIndex = cursor.getColumnIndexOrThrow("title");
			final int ExceptionIdColIndex = cursor.getColumnIndexOrThrow("exception_id");

			// Build a recurrence exception id.
			final long EventId = cursor.getLong(EventIdColIndex);
			final long ExceptionId = cursor.getLong(ExceptionIdColIndex);
			// A null or empty title falls back to the no-title label.
			final String EventTitle = cursor.getString(TitleColIndex) == null
					|| cursor.getString(TitleColIndex).length() == 0 ? activity.getString(R.string.no_title_label) : cursor
					.getString(TitleColIndex);

			String RecurrenceExceptionTime = null;
			// An ExceptionId of 0 means the row is not a recurrence exception, so null is passed
			// as the exception time.
			if (ExceptionId != 0) {
				Cursor Exception;
				Uri uri = ContentUris.withAppendedId(EasExceptions.exceptionsUri, ExceptionId);

				Exception = resolver.query(uri, new String[] { "exception_start_time" }, null,
						null, null);
				try {
					if (Exception != null && Exception.moveToFirst())
						RecurrenceExceptionTime = Exception.getString(0);
				}

				finally {
					if (Exception != null)
						Exception.close();
				}
			}

			// Meeting deletes are handed to MeetingDialog, which reports back through
			// DeleteCallback.
			MeetingDialog.createRecurring(activity, EventId, RecurrenceExceptionTime, EventTitle, begin, end,
					new DeleteCallback(this)).showDeleteDialog(cursor);
		}
		else {

			// The chosen option, instance start and cursor are kept on this helper because the
			// dialog listeners read them later.
			this.position = deleteInstanceSelectionId;
			this.begin = begin;

			cursor_ = cursor;
			idColIndex_ = cursor_.getColumnIndexOrThrow("_id");
			rruleColIndex_ = cursor_.getColumnIndexOrThrow("rrule");
			final int exceptionColIndex_ = cursor_.getColumnIndexOrThrow("exception_id");
			String rrule = cursor_.getString(rruleColIndex_);
			ExceptionId = cursor_.getLong(exceptionColIndex_);

			// No rrule and no exception id means a single event, so a plain confirm is shown with
			// no choice of instances.
			if (rrule == null && ExceptionId == 0) {

				// this case is a one-time event.
				new AlertDialog.Builder(activity).setTitle(R.string.delete_title)
						.setMessage(R.string.delete_this_event_title).setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.ok, deleteAll_)
						.setNegativeButton(android.R.string.cancel, null).show();
				return;
			}

			// build the list of options for the delete dialog box.
			new AlertDialog.Builder(activity).setTitle(R.string.delete_title).setIcon(android.R.drawable.ic_dialog_alert)
					.setSingleChoiceItems(R.array.delete_repeating_labels, deleteInstanceSelectionId, deleteChoice_)
					.setPositiveButton(android.R.string.ok, deleteRecurring_).setNegativeButton(android.R.string.cancel, null).show();
		}
	}

	/**
	 * Checks if an event is a meeting.
	 * 
	 * @param cursor
	 *            the cursor
	 * @return true, if meeting
	 */
	private boolean isMeeting(Cursor cursor) {
		final int MeetingStatusColIndex = cursor.getColumnIndexOrThrow("meeting_status");
		long value = cursor.getLong(MeetingStatusColIndex);
		return EasCalendars.isReceivedMeeting(value);
	}

	/**
	 * Deletes the event the cursor points to without showing a confirmation
	 * dialog.
	 * 
	 * @param cursor
	 *            cannot be null
	 */
	public void deleteFromCursor(long begin, long end, Cursor cursor, int deleteInstanceSelectionId) {

		// This is the same state setup as in showDeleteDialog, since applyDeleteChoice reads these
		// fields.
		this.position = deleteInstanceSelectionId;
		this.begin = begin;

		cursor_ = cursor;
		idColIndex_ = cursor_.getColumnIndexOrThrow("_id");
		rruleColIndex_ = cursor_.getColumnIndexOrThrow("rrule");
		final int exceptionColIndex_ = cursor_.getColumnIndexOrThrow("exception_id");
		String rrule = cursor_.getString(rruleColIndex_);
		ExceptionId = cursor_.getLong(exceptionColIndex_);

		if (rrule == null && ExceptionId == 0) {
			// this case is a one-time event.
			long id = cursor_.getLong(idColIndex_);
			// The cancel invitation goes out before the row is deleted.
			AttendeeComposer.sendInvitation(activity, id, null, "CANCEL");
			Uri uri = ContentUris.withAppendedId(EasCalendars.calendarsUri, id);
			resolver.delete(uri, null, null);
			if (finishWhenDone)
				activity.finish();
		}
		else {
			applyDeleteChoice(this.position);
		}
	}

	/**
	 * Each listener holds this helper and reads position, cursor_ and idColIndex_ from it.
	 */
	private DialogInterface.OnClickListener deleteAll_ = new DeleteAllListener(this);
	private DialogInterface.OnClickListener deleteChoice_ = new DeleteChoiceListener(this);
	private DialogInterface.OnClickListener deleteRecurring_ = new DeleteRecurringListener(this);

	int position;
	int idColIndex_;
	private int rruleColIndex_;
	private long ExceptionId;
	Cursor cursor_;

	void applyDeleteChoice(int which) {

		String timezone;
		boolean allDay;
		// getColumnIndex gives -1 for a missing column instead of throwing, unlike the indexes
		// taken earlier.
		final int originalIdColIndex_ = cursor_.getColumnIndex("original_event_id");
		final int exceptionColIndex_ = cursor_.getColumnIndex("exception_id");
		final int timezoneColIndex_ = cursor_.getColumnIndex("timezone");
		final int allDayColIndex_ = cursor_.getColumnIndex("allday");

		long id = cursor_.getLong(idColIndex_);
		long originalEvent = cursor_.getLong(originalIdColIndex_);
		long exceptionEventId = cursor_.getLong(exceptionColIndex_);
		timezone = cursor_.getString(timezoneColIndex_);
		// allday is stored as an integer, and only 1 counts as all-day.
		allDay = cursor_.getInt(allDayColIndex_) == 1;

		// which follows delete_repeating_labels: 0 deletes this instance and 1 the whole series.
		// Other values delete nothing but still finish when asked.
		switch (which) {
			case 0: { // delete only this instance
				TimeZone zone = new MsTimeZoneParser(timezone).getTimeZone();
				// A nonzero original_event_id means this row is itself an exception within a
				// series.
				if (originalEvent != 0) {

					// this event exception should be deleted. create a cancel
					// message.
					Uri uri = ContentUris.withAppendedId(EasCalendars.calendarsUri, id);
					Uri exUri = ContentUris.withAppendedId(EasExceptions.exceptionsUri, exceptionEventId);
					Uri origEventUri = ContentUris.withAppendedId(EasCalendars.calendarsUri, originalEvent);

					resolver.delete(uri, null, null);

					ContentValues values = new ContentValues();
					values.put("is_deleted", 1);
					// Null out all the values of the exception.
					values.putNull("start_time");
					values.putNull("end_time");
					values.putNull("subject");
					values.putNull("body");
					values.putNull("location");
					values.putNull("sensitivity");
					values.putNull("busy_status");
					values.putNull("all_day_event");
					values.putNull("reminder");

					{
						String exceptionTime = "";
						Cursor exCreate;
						exCreate = resolver.query(exUri, new String[] { "exception_start_time" },
								null, null, null);
						try {
							if (exCreate != null && exCreate.moveToFirst()) {
								exceptionTime = exCreate.getString(0);
							}
						}
						finally {
							if (exCreate != null)
								exCreate.close();
						}
						// Update the exception, then touch the parent event.
						resolver.update(exUri, values, null, null);
						values = new ContentValues();
						resolver.update(origEventUri, values, null, null);

						// No cancel is sent when the exception has no stored start time.
						if (!TextUtils.isEmpty(exceptionTime))
							AttendeeComposer.sendInvitation(activity, originalEvent, exceptionTime,
									"CANCEL");
					}
					break;

				}
				else {

					// canceling one instance of an existing event, so add a
					// deleted exception.

					Uri uri = ContentUris.withAppendedId(EasCalendars.calendarsUri, id);
					// The deleted instance is identified by its start, formatted as an iCal time
					// in the event's own zone.
					String exceptionTime = CalendarUtils.formatIcalTime(allDay, zone, begin);

					// use these values for the exception.
					ContentValues values = new ContentValues();
					// A deleted exception keeps only its parent id and instance time; all content
					// fields are nulled.
					values.put("is_deleted", 1);
					values.put("event_id", id);
					values.put("exception_start_time", exceptionTime);

					values.putNull("start_time");
					values.putNull("end_time");
					values.putNull("subject");
					values.putNull("body");
					values.putNull("location");
					values.putNull("sensitivity");
					values.putNull("busy_status");
					values.putNull("all_day_event");
					values.putNull("reminder");

					resolver.insert(EasExceptions.exceptionsUri, values);

					// query for the current exception count.
					Cursor exCount;
					long count = 0;

					exCount = resolver.query(EasExceptions.exceptionsUri, new String[] { "_id" },
							"event_id=" + id, null, null);
					try {
						// The count is read after the insert, so it already includes the new
						// exception.
						if (exCount != null && exCount.moveToFirst())
							count = exCount.getCount();
					}
					finally {
						if (exCount != null)
							exCount.close();
					}

					// update the parent.
					values = new ContentValues();
					// The counted rows are stored as is; for example, three rows including
					// the new one store 3.
					values.put("exceptions_count", count);
					resolver.update(uri, values, null, null);

					// create the cancel invitation.
					AttendeeComposer.sendInvitation(activity, id, exceptionTime, "CANCEL");

					break;
				}
			}
			case 1: { // delete all events of the series
				// For an exception row the series is its original event; otherwise the row is the
				// series itself.
				long calendarId = originalEvent == 0 ? id : originalEvent;
				Uri uri = ContentUris.withAppendedId(EasCalendars.calendarsUri, calendarId);

				// reset the id to the originating ID.
				AttendeeComposer.sendInvitation(activity, calendarId, null, "CANCEL");
				resolver.delete(uri, null, null);
				break;
			}
			default:
				break;
		}
		// This runs for every choice, including unknown ones.
		if (finishWhenDone)
			activity.finish();
	}
}
