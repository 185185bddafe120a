/*
 * Supplies meeting-response data for one calendar event, which it reads by id from the calendar
 * provider. toContentValues queries the event row, builds the reply fields and stores the parsed
 * time zone, which getTimeZoneRules then returns. setStatus passes the row and the occurrence
 * times to a delete helper. queryString returns the organizer's first parsed address. Occurrence
 * start and end come from the constructor, not from the row.
 */
package com.dorrezo.hermes.ui.calendar.meeting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.providers.helper.MsTimeZoneParser;
import com.dorrezo.hermes.providers.helper.RecurrenceHelper;
import com.dorrezo.hermes.ui.calendar.CalendarUtils;
import com.dorrezo.hermes.ui.calendar.DeleteEventHelper;
import com.dorrezo.hermes.util.EasCalendars;

import java.util.TimeZone;

/**
 * An EventSource that parses Calendar events.
 */
public class CalendarEventSource implements EventSource {
  private Activity activity;
  private String recurrenceId;
  private long endTime;
  private long startTime;
  private long eventId;
  /**
   * Set only when toContentValues finds a row, so it is null until then.
   */
  private MsTimeZoneParser timeZone;

  public CalendarEventSource(Activity activity, long eventId, String recurrenceId, long startTime,
      long endTime) {
    this.activity = activity;
    this.recurrenceId = recurrenceId;
    this.endTime = endTime;
    this.startTime = startTime;
    this.eventId = eventId;
  }
  
  @Override
  public Intent createIntent() {
    return new Intent("com.dorrezo.hermes.intent.action.SEND_REQUEST_MEETING_MAIL");
  }

  @Override
  public MsTimeZoneParser getTimeZoneRules() {
    return timeZone;
  }

  @Override
  public boolean isRecurring() {
    // Always reports non-recurring, whatever rrule the row holds.
    return false;
  }

  @Override
  public long getStartMillis() {
    return startTime;
  }

  @Override
  public long getEndMillis() {
    return endTime;
  }

  @Override
  public void setStatus(int deleteType) {
    DeleteEventHelper deleteEventHelper = new DeleteEventHelper(activity, false);
    ContentResolver cr = activity.getContentResolver();
    // Each of the three queries selects the row whose _id equals the event id.
    final Cursor cursor =
        cr.query(EasCalendars.calendarsUri, null, "_id=" + eventId, null,
            null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        // A deleteType of -1 is passed on as 1; any other value passes through unchanged.
        int type = (deleteType == -1) ? 1 : deleteType;
        deleteEventHelper.deleteFromCursor(startTime, endTime, cursor, type);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override
  public ContentValues toContentValues(ContentResolver cr, int deleteType) {
    ContentValues values = new ContentValues();
    final Cursor cursor =
        cr.query(EasCalendars.calendarsUri, null, "_id=" + eventId, null,
            null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        int startIndex = cursor.getColumnIndex("dtstart");
        int endIndex = cursor.getColumnIndex("dtend");
        int locationIndex = cursor.getColumnIndex("eventLocation");
        int organizerIndex = cursor.getColumnIndex("organizer_email");
        int uidIndex = cursor.getColumnIndex("uid");
        int allDayIndex = cursor.getColumnIndex("allday");
        int timeZoneIndex = cursor.getColumnIndex("timezone");
        int subjectIndex = cursor.getColumnIndex("title");

        String rrule = RecurrenceHelper.getRrule(cursor);
        int allDay = cursor.getInt(allDayIndex);
        String timeZoneDisplay = cursor.getString(timeZoneIndex);
        MsTimeZoneParser timeZoneParser = new MsTimeZoneParser(timeZoneDisplay);
        String start, end, recurrenceIdString;
        // For type 0 on a recurring event, start and end are the constructor's occurrence times,
        // formatted in the event's time zone, and the recurrence id is set to that start.
        // Otherwise the row's own dtstart and dtend are used, together with the constructor's
        // recurrence id.
        if (deleteType == 0 && !TextUtils.isEmpty(rrule)) {
          boolean isAllDay = (allDay == 1);
          TimeZone timezone = timeZoneParser.getTimeZone();
          start = CalendarUtils.formatIcalTime(isAllDay, timezone, startTime);
          end = CalendarUtils.formatIcalTime(isAllDay, timezone, endTime);
          recurrenceIdString = start;
        } else {
          start = cursor.getString(startIndex);
          end = cursor.getString(endIndex);
          recurrenceIdString = recurrenceId;
        }

        values.put("recurrence_id", recurrenceIdString);
        values.put("start_time", start);
        values.put("end_time", end);
        String location = cursor.getString(locationIndex);
        // A missing location is stored as empty text, while the other nullable columns are copied
        // as they are.
        values.put("location", location == null ? "" : location);
        values.put("organizer_email", cursor.getString(organizerIndex));
        values.put("uid", cursor.getString(uidIndex));
        values.put("subject", cursor.getString(subjectIndex));
        values.put("timezone", timeZoneDisplay);
        values.put("all_day_event", allDay);
        values.put("rrule", rrule);
        this.timeZone = timeZoneParser;
      } else {
        // When no row matches, the result is null rather than an empty set of values.
        values = null;
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return values;
  }

  @Override
  public String queryString(ContentResolver cr) {
    final Cursor cursor =
        cr.query(EasCalendars.calendarsUri, null, "_id=" + eventId, null,
            null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        String attendee = cursor.getString(cursor.getColumnIndex(
                "organizer_email"));
        // Only the first parsed address is used; an organizer string with no addresses gives null.
        Address[] addresses = Address.parse(attendee);
        return addresses.length == 0 ? null : addresses[0].getAddress();
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // Also reached when the query returns no row.
    return null;
  }
}
