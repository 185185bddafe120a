package com.dorrezo.hermes.ui.calendar.meeting;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.providers.helper.MsTimeZoneParser;
import com.dorrezo.hermes.ui.calendar.recurrence.ICalCodec;
import com.dorrezo.hermes.ui.mail.Composer;
import com.dorrezo.hermes.util.Accounts;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Sends a meeting acceptance, refusal, or tentative response. This takes the form of an email, but
 * also may also update the status of a calendar event. Use the static creator method to create an
 * instance based on whether the meeting is new or already receipted. Set options by calling:
 * {@link #setResponse}, {@link #setBody}, {@link #setCcAddress}, {@link #setBccAddress},
 * {@link #setToAddress}.
 * Finish by calling either {@link #sendReplyMail()} or {@link #openComposer(int)}.
 */
public class MeetingResponseSender {
  private Activity activity;
  private long eventId;
  private String subject;
  private String body;
  private String toAddress;
  private String bccAddress;
  private String ccAddress;
  private boolean accept;
  private boolean tentatively;
  private String exceptionTime;
  private int importance;
  private int deleteType;
  private EventSource eventSource;

  /**
   * MeetingResponseSender.
   * 
   * @param activity The current activity.
   */
  private MeetingResponseSender(Activity activity, long eventId) {
    this.activity = activity;
    this.eventId = eventId;
    // -1 means unset. Importance is then left off the intent, and CalendarEventSource turns a -1
    // delete type into 1.
    importance = -1;
    deleteType = -1;
    eventSource = null;
  }

  /**
   * @param deleteType The delete type passed on to the event source.
   * @param accept The new acceptance state.
   * @param tentatively The new tentative state.
   */
  public void setResponse(int deleteType, boolean accept, boolean tentatively) {
    this.accept = accept;
    this.tentatively = tentatively;
    this.deleteType = deleteType;
  }

  private String buildIcalendarText() {
    String ical = null;
    ContentResolver cr = activity.getContentResolver();
    // This call must come before getTimeZoneRules, because CalendarEventSource fills its time zone
    // rules only inside toContentValues.
    ContentValues contentValues = eventSource.toContentValues(cr, deleteType);
    MsTimeZoneParser timeZoneParser = eventSource.getTimeZoneRules();
    if (contentValues == null) {
      return null;
    }

    int allDay = contentValues.getAsInteger("all_day_event");
    String startTime = contentValues.getAsString("start_time");
    String endTime = contentValues.getAsString("end_time");
    String location = contentValues.getAsString("location");
    String attendee = contentValues.getAsString("organizer_email");
    String uid = contentValues.getAsString("uid");
    String rrule = contentValues.getAsString("rrule");
    String subject = contentValues.getAsString("subject");
    String recursiveId = contentValues.getAsString("recurrence_id");
    boolean isAllDay = (allDay == 1);
    String allDayString = (allDay == 1) ? "TRUE" : "FALSE";

    ContentValues values = Accounts.getActiveAccountValues(cr, new String[] {
      "email_address"
    });
    // With no active account address, the result is null and sendReplyMail sends nothing.
    if (values != null) {
      StringBuffer icalendar =
          buildIcalendar(values.getAsString("email_address"), isAllDay, startTime,
              endTime, location, attendee, uid, allDayString, rrule, recursiveId, subject,
              timeZoneParser);
      ical = icalendar == null ? null : icalendar.toString();
    }
    return ical;
  }

  private StringBuffer buildIcalendar(String userAccount, boolean isAllDay, String startTime,
      String endTime, String location, String attendee, String uid, String allDay, String rrule,
      String recursiveId, String subject, MsTimeZoneParser timeZoneParser) {
    Address[] addresses = Address.parse(attendee);
    // Without an organizer there is nobody to reply to, so no iCalendar is built.
    if (addresses.length == 0) {
      return null;
    }

    String standardTime = timeZoneParser.getStandardName();
    String daylightTime = timeZoneParser.getDaylightName();
    String daylightRule = timeZoneParser.getDaylightRule();
    String standardRule = timeZoneParser.getStandardRule();
    String daylightDate = timeZoneParser.getDaylightStart();
    String standardDate = timeZoneParser.getStandardStart();
    String timeZone = new String(standardTime);

    // Bias and delta are in minutes, and the sign is taken from the bias alone. Bias 330 gives
    // "+0530"; bias -300 with delta 60 gives "-0400".
    int rawOffset = timeZoneParser.getBias();
    int deltaOffset = timeZoneParser.getDstDelta();
    String standardOffsetString = formatOffset(rawOffset >= 0, rawOffset);
    String daylightOffsetString = deltaOffset == 0 ? standardOffsetString : formatOffset(
            rawOffset >= 0, rawOffset + deltaOffset);
    // When the parser gives no standard name, names are built from the offsets, such as "GMT
    // +0530(Standard)".
    if (TextUtils.isEmpty(standardTime)) {
      timeZone = "GMT " + standardOffsetString + "(Standard) / " + "GMT " + daylightOffsetString
          + " (Daylight)";
      standardTime = "GMT " + standardOffsetString + "(Standard)";
    }
    if (daylightTime == null) {
      daylightTime = "GMT " + daylightOffsetString + " (Daylight)";
    }

    TimeZone tz = timeZoneParser.getTimeZone();
    Address organizer = addresses[0];
    setToAddress(organizer.getAddress());
    // A subject already set, such as the status-prefixed one from ResponseChoiceListener, takes
    // priority over the event title.
    if (TextUtils.isEmpty(this.subject)) {
      setSubject(subject);
    }
    // One Time object is reused for start, then end, then now. Each value is formatted before the
    // next parse overwrites it.
    Time start = new Time();
    start.parse(startTime);
    String dtStart = ICalCodec.formatLocalTime(start.toMillis(true), tz);
    start.parse(endTime);
    String dtEnd = ICalCodec.formatLocalTime(start.toMillis(true), tz);
    start.setToNow();
    String reqDate = start.format2445();

    StringBuffer body = new StringBuffer();
    // Every line ends in CRLF, as iCalendar requires.
    body.append("BEGIN:VCALENDAR\r\n");
    body.append("PRODID:-//Example Corp.//Example Mail//EN\r\n");
    body.append("METHOD:REPLY\r\n");
    body.append("VERSION:2.0\r\n");
    body.append("CALSCALE:GREGORIAN\r\n");
    body.append("BEGIN:VTIMEZONE\r\n");
    body.append("TZID:" + timeZone + "\r\n");
    body.append("BEGIN:STANDARD\r\n");
    body.append("TZOFFSETTO:" + standardOffsetString + "\r\n");
    body.append("TZOFFSETFROM:" + daylightOffsetString + "\r\n");
    body.append("TZNAME:" + standardTime + "\r\n");
    body.append("DTSTART:" + daylightDate + "\r\n");
    if (daylightRule != null) {
      // Standard time RRULE
      body.append(daylightRule + "\r\n");
    }
    body.append("END:STANDARD\r\n");
    // A zero daylight delta means there is no DAYLIGHT block, and both offsets are the same
    // string.
    if (deltaOffset != 0) {
      body.append("BEGIN:DAYLIGHT\r\n");
      body.append("TZOFFSETTO:" + daylightOffsetString + "\r\n");
      body.append("TZOFFSETFROM:" + standardOffsetString + "\r\n");
      if (daylightRule != null) {
        // Daylight savings time RRULE
        body.append(standardRule + "\r\n");
      }
      body.append("DTSTART:" + standardDate + "\r\n");
      body.append("TZNAME:" + daylightTime + "\r\n");
      body.append("END:DAYLIGHT\r\n");
    }
    body.append("END:VTIMEZONE\r\n");
    body.append("BEGIN:VEVENT\r\n");
    body.append("DTSTART;TZID=\"" + timeZone + "\":" + dtStart + "\r\n");
    body.append("DTEND;TZID=\"" + timeZone + "\":" + dtEnd + "\r\n");
    body.append("DTSTAMP:" + reqDate + "\r\n");
    if (!TextUtils.isEmpty(rrule)) {
      body.append("RRULE:" + rrule + "\r\n");
    }
    if (!TextUtils.isEmpty(recursiveId)) {
      body.append("RECURRENCE-ID:" + recursiveId + "\r\n");
    }
    body.append("SUMMARY:" + this.subject + "\r\n");
    body.append("ORGANIZER:mailto:" + organizer.getAddress() + "\r\n");
    body.append("UID:" + uid + "\r\n");
    // PARTSTAT is ACCEPTED, TENTATIVE or DECLINED. The active account is both the CN and the
    // mailto.
    body.append("ATTENDEE;PARTSTAT=" + statusText(true) + ";CN=\"" + userAccount
        + "\":MAILTO:" + userAccount + "\r\n");
    body.append("LOCATION:" + location + "\r\n");
    body.append("STATUS:CONFIRMED\r\n");
    body.append("X-MICROSOFT-CDO-ALLDAYEVENT:" + allDay + "\r\n");
    body.append("TRANSP:OPAQUE\r\n");
    body.append("END:VEVENT\r\n");
    body.append("END:VCALENDAR\r\n");
    return body;
  }

  public String getResponseStatus() {
    return statusText(false);
  }

  private String statusText(boolean detail) {
    String status;
    // Not accepted always means declined, even when tentatively is true.
    if (accept && !tentatively) {
      status = detail ? "ACCEPTED" : "Accepted";
    } else if (accept && tentatively) {
      status = detail ? "TENTATIVE" : "Tentative";
    } else {
      status = detail ? "DECLINED" : "Decline";
    }
    return status;
  }

  private String formatOffset(boolean positive, int offsetMinutes) {
    // Zero gives "+0000" whatever the sign. For example, 90 minutes gives "+0130".
    String result = "+0000";
    if (offsetMinutes != 0) {
      int effectiveOffset = Math.abs(offsetMinutes);
      int hour = effectiveOffset / 60;
      int minute = effectiveOffset - hour * 60;
      result = String.format(Locale.ENGLISH, "%s%02d%02d", (positive ? "+" : "-"), hour, minute);
    }
    return result;
  }

  public void setSubject(String subject) {
    this.subject = (subject == null) ? "" : subject;
  }

  public void setBody(String body) {
    this.body = (body == null) ? "" : body;
  }

  public void setToAddress(String toAddress) {
    this.toAddress = toAddress;
  }

  public void setBccAddress(String bccAddress) {
    this.bccAddress = bccAddress;
  }

  public void setCcAddress(String ccAddress) {
    this.ccAddress = ccAddress;
  }

  public void sendReplyMail() {
    String ical = buildIcalendarText();
    // Nothing is sent, and the status is not changed, when the iCalendar could not be built or
    // every recipient field is empty.
    if (ical == null
        || (TextUtils.isEmpty(toAddress) && TextUtils.isEmpty(bccAddress) && TextUtils
            .isEmpty(ccAddress))) {
      return;
    } else {
      Intent intent = eventSource.createIntent();
      intent.putExtra(android.content.Intent.EXTRA_EMAIL, toAddress);
      intent.putExtra(android.content.Intent.EXTRA_BCC, bccAddress);
      intent.putExtra(android.content.Intent.EXTRA_CC, ccAddress);
      intent.putExtra("ItemRowId", eventId);
      intent.putExtra("MeetingResponseAccept", accept);
      intent.putExtra("MeetingResponseTentatively", tentatively);
      // This path sends the reply mail itself; sendResponseOnly passes false instead.
      intent.putExtra("MeetingResponseNoMail", true);
      intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject == null ? "" : subject);
      intent.putExtra(android.content.Intent.EXTRA_TEXT, body == null ? "" : body);
      if (importance != -1) {
        intent.putExtra("Importance", importance);
      }
      intent.putExtra("InlineMetaData", ical);
      intent.putExtra("MimeType", 
          "text/calendar; charset=\"utf-8\"; METHOD=REPLY");
      intent.putExtra("MailActionType", 
          "com.dorrezo.hermes.intent.action.SAVE_NORMAL_MAIL");

      this.activity.startService(intent);
      // The event status changes only for a decline, and only after the service has been started.
      if (isNoResponse(accept, tentatively)) {
        eventSource.setStatus(deleteType);
      }
    }
  }

  private static boolean isNoResponse(boolean accept, boolean tentatively) {
    return !accept && !tentatively;
  }

  /**
   * Sends the response state through the event source without composing a reply mail, and lets
   * the event source handle a declined event.
   */
  public void sendResponseOnly() {
    // The service is started only for recurring sources; a decline still updates the status below.
    if (eventSource.isRecurring()) {
      Intent intent = eventSource.createIntent();
      intent.putExtra("ItemRowId", eventId);
      intent.putExtra("MeetingResponseAccept", accept);
      intent.putExtra("MeetingResponseTentatively", tentatively);
      intent.putExtra("MeetingResponseNoMail", false);
      this.activity.startService(intent);
    }

    if (isNoResponse(accept, tentatively)) {
      eventSource.setStatus(deleteType);
    }
  }

  /**
   * Launch the Composer to respond to the meeting.
   * 
   * @param type The meeting type passed to the Composer.
   */
  public void openComposer(int type) {
    Intent intent = new Intent(activity, Composer.class);
    intent.setAction(Composer.MEETING_RESPONSE_ACTION);
    intent.putExtra("To", eventSource.queryString(activity.getContentResolver()));
    intent.putExtra("exception_time", exceptionTime);
    intent.putExtra("accept", accept);
    intent.putExtra("tentatively", tentatively);
    intent.putExtra("meeting_start_time", eventSource.getStartMillis());
    intent.putExtra("meeting_end_time", eventSource.getEndMillis());
    intent.putExtra("meeting_delete_type", deleteType);
    intent.putExtra("Subject", subject);
    intent.putExtra("meeting_item_rid", eventId);
    intent.putExtra("meeting_type", type);
    activity.startActivity(intent);
  }

  /**
   * Return a new string identifying the appended response type.
   * 
   * @param uid Message unique identifier
   * @return new id
   */
  public String appendStatus(String uid) {
    // For example, an accepted response gives "Accepted:" followed by the uid.
    return getResponseStatus() + ":" + uid;
  }


  /**
   * The importance to attach to the response.
   * 
   * @param importance The new importance.
   */
  public void setImportance(int importance) {
    this.importance = importance;
  }

  /**
   * Factory to create a MeetingResponseSender that receipts an invitation.
   * 
   * @param activity The current activity.
   * @param rowId Row-id for the event to receipt.
   * @return A MeetingResponseSender instance.
   */
  public static MeetingResponseSender createForInvite(Activity activity, long rowId,
      ResponseCallback callback) {
    MeetingResponseSender controller = new MeetingResponseSender(activity, rowId);
    controller.setEventSource(new MeetingResponseValues(rowId));
    return controller;
  }

  /**
   * Factory to create a MeetingResponseSender that updates an event.
   * 
   * @param activity The current activity.
   * @param rowId Row-id for the event to change.
   * @return A MeetingResponseSender instance.
   */
  public static MeetingResponseSender createForEvent(Activity activity, long rowId,
      String recurrenceId, long startTime, long endTime) {
    MeetingResponseSender controller = new MeetingResponseSender(activity, rowId);
    controller.exceptionTime = recurrenceId;
    controller.setEventSource(new CalendarEventSource(activity, rowId, recurrenceId, 
        startTime, endTime));
    return controller;
  }

  private void setEventSource(EventSource eventSource) {
    this.eventSource = eventSource;
  }
}
