/*
 * Builds an iCalendar meeting message for one calendar event organized by this account and passes
 * it to a mail-sending service. send() calls buildICalendar(), which reads the event row and its
 * attendees, fills the recipient, subject and body fields as side effects, and returns the
 * VCALENDAR text or null; an intent is started only for a non-null result. setAttendees() must be
 * called before send() to replace the attendee rows read from the provider. The method string sets
 * the iCalendar METHOD line, and when it is CANCEL it also adds the Canceled: subject prefix and
 * the CANCELLED status.
 */
package com.dorrezo.hermes.ui.calendar.meeting;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.ui.calendar.CalendarEntry;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.EasAttendees;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.providers.helper.DurationParser;
import com.dorrezo.hermes.providers.helper.MsTimeZoneParser;
import com.dorrezo.hermes.providers.helper.RecurrenceException;
import com.dorrezo.hermes.providers.helper.RecurrenceHelper;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class MeetingRequest {

    private Context mContext;
    private String mMethod;
    private long mEventId;
    private String mSubject;
    private String mBody;
    private String mToAttendees;
    private String mBccAttendees;
    private String mInstanceTime;

    /**
     * Optional vector of CalendarEntry objects set by setAttendees; while it is null,
     * buildICalendar reads attendee rows keyed by the event id.
     */
    Vector mAttendees;

    /**
     * A non-empty instanceTime is an RFC 2445 time string naming one occurrence; it switches
     * buildICalendar to single-instance output with a RECURRENCE-ID and a computed end time.
     */
    public MeetingRequest(Context context, long eventId, String instanceTime, String method) {
        mEventId = eventId;
        mInstanceTime = instanceTime;
        mContext = context;
        mMethod = method;
    }
      
    /**
     * Returns null when the event row is missing, the account is not the organizer, or no attendee
     * survives filtering. Besides the return value it sets the subject, body and both recipient
     * lists, so send() reads those fields only after this method returns.
     */
    private String buildICalendar() {
        
        
            ContentResolver cr = mContext.getContentResolver();
            StringBuffer attendeesSb = new StringBuffer();
            StringBuffer requiredAttendees = new StringBuffer();
            StringBuffer optionallyAttendees = new StringBuffer();

            Uri uri = null;

            long eventId = mEventId;

            uri = EasCalendars.calendarsUri;
            

            // Every return below, including the early null returns, passes through the finally
            // block that closes this cursor.
            Cursor cursor = cr.query(uri, null, "_id=" + eventId, null, null);
            try {

                if (!cursor.moveToFirst()) {
                    return null;
                }

                int mStartCol = cursor.getColumnIndex("dtstart");
                int mEndCol = cursor.getColumnIndex("dtend");
                int mLocationCol = cursor.getColumnIndex("eventLocation");
                int mUIdCol = cursor.getColumnIndex("uid");
                int mDtsampCol = cursor.getColumnIndex("dt_stamp");
                int allDayCol = cursor.getColumnIndex("allday");
                int timezoneCol = cursor.getColumnIndex("timezone");
                int titleCol = cursor.getColumnIndex("title");
                int organizerEmailCol = cursor.getColumnIndex("organizer_email");
                int organizerCol = cursor.getColumnIndex("organizer_name");
                int eventStartTimeMillisCol = cursor
                        .getColumnIndex("start_time_millis");
                int eventEndTimeMillisCol = cursor.getColumnIndex("end_time_millis");
                int originalEventIdCol = cursor.getColumnIndex("original_event_id");
                int descriptionCol = cursor.getColumnIndex("description");
                int exRuleCol = cursor.getColumnIndex("exrule");
                int durationCol = cursor.getColumnIndex("duration");

                int meetingStatus = cursor.getInt(cursor
                        .getColumnIndex("meeting_status"));
                int busyStatusCol = cursor.getColumnIndex("busy_status");
                int sensitivityCol = cursor.getColumnIndex("sensitivity");

                // Only meetings this account organizes produce a request; any other meeting status
                // ends the build with null.
                if (!EasCalendars.isOrganizerMeeting(meetingStatus)) {
                    return null;
                }

                String title;
                String startTime;
                String endTimeStr;

                String location;
                String uid;
                String dtsamp;
                String allDay;
                String organizerEmail;
                String organizerName;
                long startTimeMillis;
                long endTimeMillis;
                long originalEventId;

                String description;
                String exrule;
                String duration;
                int sensitivity;
                String intendedStatus;
                String busyStatus;
                startTime = cursor.getString(mStartCol);
                endTimeStr = cursor.getString(mEndCol);
                location = cursor.getString(mLocationCol);
                uid = cursor.getString(mUIdCol);
                dtsamp = cursor.getString(mDtsampCol);
                if (cursor.getInt(allDayCol) == 1)
                    allDay = "TRUE";
                else
                    allDay = "FALSE";
                startTimeMillis = cursor.getLong(eventStartTimeMillisCol);
                endTimeMillis = cursor.getLong(eventEndTimeMillisCol);
                originalEventId = cursor.getLong(originalEventIdCol);
                organizerEmail = cursor.getString(organizerEmailCol);
                description = cursor.getString(descriptionCol);
                exrule = cursor.getString(exRuleCol);
                duration = cursor.getString(durationCol);
                organizerName = cursor.getString(organizerCol);
                sensitivity = cursor.getInt(sensitivityCol);
                // The provider's busy status is split into two values: 0 gives FREE for both and 1
                // gives TENTATIVE for both, while 2 and 3 keep TENTATIVE as the busy status and
                // carry BUSY or OOF only as the intended status. Any other value leaves the
                // intended status empty.
                switch (cursor.getInt(busyStatusCol)) {
                    case 0:
                        intendedStatus = busyStatus = "FREE";
                        break;
                    case 1:
                        intendedStatus = busyStatus = "TENTATIVE";
                        break;
                    case 2:
                        intendedStatus = "BUSY";
                        busyStatus = "TENTATIVE";
                        break;
                    case 3:
                        intendedStatus = "OOF";
                        busyStatus = "TENTATIVE";
                        break;
                    default:
                        intendedStatus = "";
                        busyStatus = "TENTATIVE";
                        break;
                }
                // For an exception instance this holds the parent's id, and otherwise the event's
                // own id; attendee rows are read under that id.
                long origEventId = originalEventId != 0 ? originalEventId : eventId;
                // An exception instance carries the UID of its original event
                if (originalEventId != 0) {
                    Cursor cursor2 = null;
                    try {
                        cursor2 = cr.query(uri, new String[] {
                            "uid"
                        }, (new StringBuilder()).append("_id=").append(originalEventId)
                                .toString(), null, null);
                        if (cursor2.moveToFirst())
                            uid = cursor2.getString(0);
                    } finally {
                        if (cursor2 != null)
                            cursor2.close();
                    }
                }
                // All VTIMEZONE content comes from this parser over the stored time-zone data; the
                // bias and DST delta are later treated as minutes by formatUtcOffset.
                String timeZoneData = cursor.getString(timezoneCol);
                title = cursor.getString(titleCol);
                MsTimeZoneParser tz = new MsTimeZoneParser(timeZoneData);
                String standard = tz.getStandardName();
                String days = tz.getDaylightName();
                String dayDst = tz.getDaylightRule();
                String standardDst = tz.getStandardRule();
                String startDays = tz.getDaylightStart();
                String standardStart = tz.getStandardStart();
                int offset = tz.getBias();
                int offDst = tz.getDstDelta();
                String standardName = new String(standard);

                String recur = RecurrenceHelper.getRrule(cursor);
                // Missing text fields become empty strings and CRLF pairs are reduced to LF, so
                // later appends never write the word null.
                if (location == null)
                    location = "";
                else
                    location = location.replace("\r\n", "\n");
                if (title == null)
                    title = "";
                else
                    title = title.replace("\r\n", "\n");
                if (description == null)
                    description = "";
                else
                    description = description.replace("\r\n", "\n");

                // With no organizer email on the row, the active account's address is used
                // instead; the same value is the address filtered out of the attendee list.
                if (TextUtils.isEmpty(organizerEmail)) {
                    ContentValues values = Accounts.getActiveAccountValues(cr, new String[] {
                        "email_address"
                    });
                    if (values != null)
                        organizerEmail = values.getAsString("email_address");
                }

                // Attendees come from the provider unless a list was set explicitly
                if (mAttendees == null) {
                    Cursor aCursor = cr.query(EasAttendees.easAttendeesUri, null, "event_id="
                            + origEventId, null, null);
                    try {
                        // No attendee rows means no request, so the build returns null.
                        if (aCursor == null || !aCursor.moveToFirst())
                            return null;
                        int cnIdx = 0;
                        int emailIdx = 0;
                        int relIdx = 0;
                        int index = 0;
                        // A continue inside this do-while still evaluates moveToNext, so skipped
                        // rows advance the cursor. Rows of type 3, unparsable or empty addresses,
                        // and the organizer (compared case-insensitively) are skipped, and a
                        // missing name falls back to the email.
                        do {
                            cnIdx = aCursor.getColumnIndex("name");
                            emailIdx = aCursor.getColumnIndex("email");
                            relIdx = aCursor.getColumnIndex("type");
                            String cn = aCursor.getString(cnIdx);
                            String email = aCursor.getString(emailIdx);
                            long rel = aCursor.getLong(relIdx);
                            if (rel == 3L)
                                continue;

                            Address[] emailArray = Address.parse(email);
                            if (emailArray == null || emailArray.length == 0)
                                continue;

                            if (TextUtils.isEmpty(cn)) {
                                cn = email;
                            }
                            if (TextUtils.isEmpty(email))
                                continue;

                            if (!TextUtils.isEmpty(organizerEmail)
                                    && organizerEmail.toLowerCase().equals(email.toLowerCase())) {
                                continue;
                            }

                            attendeesSb.append("ATTENDEE;");
                            // Types 0 and 1 are required and go to the To list, 2 is optional and
                            // goes to the Bcc list, and any other type is marked NON-PARTICIPANT
                            // yet still goes to the To list. A resulting line reads
                            // ATTENDEE;ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE;CN="<name>":MAILTO:<email>,
                            // and the CN part is left out when the name equals the email.
                            if (rel == 1L || rel == 0L) {
                                attendeesSb.append("ROLE=REQ-PARTICIPANT;");
                                appendAttendee(requiredAttendees, cn, email);
                            } else if (rel == 2L) {
                                attendeesSb.append("ROLE=OPT-PARTICIPANT;");
                                appendAttendee(optionallyAttendees, cn, email);
                            } else {
                                appendAttendee(requiredAttendees, cn, email);
                                attendeesSb.append("ROLE=NON-PARTICIPANT;");
                            }
                            attendeesSb.append("PARTSTAT=NEEDS-ACTION;RSVP=TRUE");
                            if (cn.equals(email)) {
                                attendeesSb.append(":MAILTO:" + email);
                            } else {
                                attendeesSb.append(";CN=\"");
                                attendeesSb.append(cn);
                                attendeesSb.append("\":MAILTO:" + email);
                            }
                            attendeesSb.append("\r\n");
                            index++;
                        } while (aCursor.moveToNext());

                        // Zero here means every row was skipped; the finally block still closes
                        // the attendee cursor before the null return.
                        if (index == 0) {
                            return null;
                        }
                    } finally {
                        if (aCursor != null)
                            aCursor.close();
                    }
                } else {
                    // An explicit list gets the same role mapping and organizer filter, but unlike
                    // the provider path it neither skips type 3 nor parses the address. Entries
                    // with an empty email are dropped, and the build returns null if none remain.
                    int m = 0;
                    int i=0;
                    for(i=0; i<mAttendees.size(); i++) {

                        CalendarEntry curEntry=(CalendarEntry)mAttendees.get(i);
                        if (TextUtils.isEmpty(curEntry.email))
                            continue;
                        
                        if (TextUtils.isEmpty(organizerEmail)
                                || !organizerEmail.toLowerCase().equals(curEntry.email.toLowerCase()))
                        {
                            attendeesSb.append("ATTENDEE;");
                            if (curEntry.type == 1 || curEntry.type == 0){
                                attendeesSb.append("ROLE=REQ-PARTICIPANT;");
                                appendAttendee(requiredAttendees, curEntry.name, curEntry.email);
                            }
                            else if (curEntry.type == 2){
                                attendeesSb.append("ROLE=OPT-PARTICIPANT;");
                                appendAttendee(optionallyAttendees, curEntry.name, curEntry.email);
                            }
                            else {
                                appendAttendee(requiredAttendees, curEntry.name, curEntry.email);
                                attendeesSb.append("ROLE=NON-PARTICIPANT;");
                            }
                            attendeesSb.append("PARTSTAT=NEEDS-ACTION;RSVP=TRUE");
                            if (curEntry.name.equals(curEntry.email)) {
                                attendeesSb.append(":MAILTO:" + curEntry.email);
                            } else { 
                                attendeesSb.append(";CN=\"");
                                attendeesSb.append(curEntry.name);
                                attendeesSb.append("\":MAILTO:" + curEntry.email);
                            }
                            m++;
                            attendeesSb.append("\r\n");
       
                        }
                    }
                    if(m==0)
                        return null;
                }
                

                // setSubject adds the cancel prefix; the body set here is replaced further down by
                // the When/Where text.
                setSubject(title);
                setBody(description);

                // The recipient fields are filled only while they are empty, so a second build on
                // the same object keeps the first lists. Each list ends with a comma, e.g. two
                // required attendees give name1 <email1>,name2 <email2>,.
                if (TextUtils.isEmpty(mToAttendees))
                    mToAttendees = requiredAttendees.toString();
                if (TextUtils.isEmpty(mBccAttendees))
                    mBccAttendees = optionallyAttendees.toString();

                boolean isCancel = "CANCEL".equals(mMethod);

                // Offsets are formatted as a sign and hhmm: a bias of -300 gives -0500 and 330
                // gives +0530. The daylight string adds the DST delta but keeps the sign chosen
                // from the standard bias, and it equals the standard string when the delta is 0.
                String strTimeOut = formatUtcOffset(offset >= 0, offset);
                String strDstOut = offDst == 0 ? strTimeOut : formatUtcOffset(offset >= 0, offset
                        + offDst);
                // Without a standard name from the parser, the TZID becomes a built label such as
                // GMT +0100(Standard) / GMT +0200 (Daylight), and TZNAME gets its first half. The
                // same TZID string is reused on DTSTART and DTEND below.
                if (TextUtils.isEmpty(standardName)) {
                    standardName = (new StringBuilder()).append("GMT ").append(strTimeOut)
                            .append("(Standard)").append(" / ").append("GMT ").append(strDstOut)
                            .append(" (Daylight)").toString();
                    standard = (new StringBuilder()).append("GMT ").append(strTimeOut)
                            .append("(Standard)").toString();
                } else {
                    standard = standardName;
                }
                if (TextUtils.isEmpty(days))
                    days = (new StringBuilder()).append("GMT ").append(strDstOut)
                            .append(" (Daylight)").toString();

                // Every line ends in CRLF, as iCalendar requires, and the METHOD line carries the
                // caller's method string unchanged.
                StringBuffer sb = new StringBuffer();
                sb.append("BEGIN:VCALENDAR\r\n");
                sb.append("PRODID:-//Sample Vendor//Mail Client//EN\r\n");
                sb.append((new StringBuilder()).append("METHOD:").append(mMethod).append("\r\n")
                        .toString());
                sb.append("VERSION:2.0\r\n");
                sb.append("CALSCALE:GREGORIAN\r\n");
                sb.append("BEGIN:VTIMEZONE\r\n");
                sb.append((new StringBuilder()).append("TZID:").append(standardName).append("\r\n")
                        .toString());
                sb.append("BEGIN:STANDARD\r\n");
                sb.append((new StringBuilder()).append("TZOFFSETTO:").append(strTimeOut)
                        .append("\r\n").toString());
                sb.append((new StringBuilder()).append("TZOFFSETFROM:").append(strDstOut)
                        .append("\r\n").toString());
                sb.append((new StringBuilder()).append("TZNAME:").append(standard).append("\r\n")
                        .toString());
                sb.append((new StringBuilder()).append("DTSTART:").append(startDays).append("\r\n")
                        .toString());
                if (dayDst != null)
                    sb.append((new StringBuilder()).append(dayDst).append("\r\n").toString());
                sb.append("END:STANDARD\r\n");

                // A DAYLIGHT sub-component is written only when the DST delta is non-zero, and its
                // two offsets are those of STANDARD in reverse.
                if (offDst != 0) {
                    sb.append("BEGIN:DAYLIGHT\r\n");

                    sb.append((new StringBuilder()).append("TZOFFSETTO:").append(strDstOut)
                            .append("\r\n").toString());
                    sb.append((new StringBuilder()).append("TZOFFSETFROM:").append(strTimeOut)
                            .append("\r\n").toString());
                    if (dayDst != null)
                        sb.append((new StringBuilder()).append(standardDst).append("\r\n")
                                .toString());
                    sb.append((new StringBuilder()).append("DTSTART:").append(standardStart)
                            .append("\r\n").toString());
                    sb.append((new StringBuilder()).append("TZNAME:").append(days).append("\r\n")
                            .toString());
                    sb.append("END:DAYLIGHT\r\n");
                }
                sb.append("END:VTIMEZONE\r\n");
                // The current UTC time is captured as text before nowTime is reused for instance
                // arithmetic, so that reuse does not change LAST-MODIFIED.
                Time nowTime = new Time();
                nowTime.setToNow();
                nowTime.switchTimezone("UTC");
                String nowTimei = nowTime.format2445();
                String strDst;
                String strStartTime;
                // For a single instance, strDst holds the instance start and strStartTime holds
                // the end, computed as start plus the event's duration column; for example, a
                // one-hour duration on a 10:00 start gives 11:00. An unparsable duration falls
                // back to the series' dtend. Otherwise both values come straight from dtstart and
                // dtend.
                if (!TextUtils.isEmpty(mInstanceTime)) {
                    strDst = mInstanceTime;
                    nowTime.parse(strDst);
                    long startTMillis = nowTime.toMillis(true);
                    DurationParser durationParse = new DurationParser();
                    try {
                        durationParse.parse(duration);
                        long endTMillis = durationParse.applyTo(startTMillis);
                        nowTime.set(endTMillis);
                        strStartTime = nowTime.format2445();
                    } catch (RecurrenceException e) {
                        e.printStackTrace();
                        strStartTime = endTimeStr;
                    }
                } else {
                    strStartTime = endTimeStr;
                    strDst = startTime;
                }
                sb.append("BEGIN:VEVENT\r\n");
                TimeZone tzone = tz.getTimeZone();

                String startStr = formatIcalTime(tzone, strDst);
                String endStr = formatIcalTime(tzone, strStartTime);
                // Cancelling one instance writes DTSTART and DTEND with no TZID parameter; every
                // other case tags them with the TZID defined in the VTIMEZONE above.
                if (!TextUtils.isEmpty(mInstanceTime) && isCancel)
                {
                    sb.append("DTSTART:" + startStr + ("\r\n"));
                    sb.append("DTEND:" + endStr + ("\r\n"));
                } else
                {
                    sb.append((new StringBuilder()).append("DTSTART;TZID=\"").append(standardName)
                            .append("\":").append(startStr).append("\r\n").toString());
                    sb.append((new StringBuilder()).append("DTEND;TZID=\"").append(standardName)
                            .append("\":").append(endStr).append("\r\n").toString());
                }
                sb.append((new StringBuilder()).append("DTSTAMP:").append(dtsamp).append("\r\n")
                        .toString());
                // An instance gets a RECURRENCE-ID instead of the series rule. Only a whole
                // recurring event gets an RRULE, plus an EXDATE when the exrule column is set; the
                // last character of that value is cut off, so a stored X, is written as X.
                if (!TextUtils.isEmpty(mInstanceTime))
                    sb.append((new StringBuilder()).append("RECURRENCE-ID:")
                            .append(formatIcalTime(tzone, mInstanceTime)).append("\r\n").toString());
                else if (!TextUtils.isEmpty(recur)) {
                    sb.append((new StringBuilder()).append("RRULE:").append(recur)
                            .append("\r\n").toString());
                    if (!TextUtils.isEmpty(exrule)) {
                        exrule = exrule.substring(0, exrule.length() - 1);
                        sb.append((new StringBuilder()).append("EXDATE:").append(exrule)
                                .append("\r\n").toString());
                    }
                }
                sb.append((new StringBuilder()).append("SUMMARY:").append(title).append("\r\n")
                        .toString());
                if (!TextUtils.isEmpty(organizerName))
                    sb.append((new StringBuilder()).append("ORGANIZER;CN=\"").append(organizerName)
                            .append("\":MAILTO:").append(organizerEmail).append("\r\n").toString());
                else
                    sb.append((new StringBuilder()).append("ORGANIZER:MAILTO:")
                            .append(organizerEmail).append("\r\n").toString());
                sb.append((new StringBuilder()).append("UID:").append(uid).append("\r\n")
                        .toString());
                // The date-range flags differ for all-day and timed events, and the 24-hour flag
                // is added when the device clock uses 24-hour format.
                int flags;
                if (allDay.equals("TRUE")) {
                    flags = 8208;
                } else {
                    flags = 17;
                }
                if (DateFormat.is24HourFormat(mContext)) {
                    flags |= 128;
                }
                String timeStr = DateUtils.formatDateRange(mContext, startTimeMillis,
                        endTimeMillis, flags);

                // The body is rebuilt as When, Where, a separator line and then the description;
                // the zone shown in parentheses is the device default, not the event's zone.
                description = description.replace("\r\n", "\n");
                description = (new StringBuilder()).append("When: ").append(timeStr).append(" (")
                        .append(TimeZone.getDefault().getID()).append(")").append("\nWhere: ").append(location)
                        .append("\n*~*~*~*~*~*~*~*~*~*\n\n").append(description).toString();
                setBody(description);
                // The attendee lines collected earlier are placed here, after ORGANIZER and UID
                // and before LOCATION.
                sb.append(attendeesSb.toString());
                sb.append((new StringBuilder()).append("LOCATION:").append(location)
                        .append("\r\n").toString());
                sb.append("PRIORITY:5\r\n");
                sb.append("SEQUENCE:0\r\n");
                // Sensitivity 0 writes an empty CLASS value, 1 to 3 map to PERSONAL, PRIVATE and
                // CONFIDENTIAL, and any other value leaves the CLASS line out.
                switch (sensitivity) {
                    default:
                        break;
                    case 0:
                        sb.append("CLASS:\r\n");
                        break;
                    case 1:
                        sb.append("CLASS:PERSONAL\r\n");
                        break;
                    case 2:
                        sb.append("CLASS:PRIVATE\r\n");
                        break;
                    case 3:
                        sb.append("CLASS:CONFIDENTIAL\r\n");
                        break;
                }
                sb.append((new StringBuilder()).append("LAST-MODIFIED:").append(nowTimei)
                        .append("\r\n").toString());
                sb.append("TRANSP:OPAQUE\r\n");
                if ("CANCEL".equals(mMethod))
                    sb.append("STATUS:CANCELLED\r\n");
                else
                    sb.append("STATUS:CONFIRMED\r\n");
                sb.append((new StringBuilder()).append("X-MICROSOFT-CDO-BUSYSTATUS:")
                        .append(busyStatus).append("\r\n").toString());
                sb.append((new StringBuilder()).append("X-MICROSOFT-CDO-INTENDEDSTATUS:")
                        .append(intendedStatus).append("\r\n").toString());
                sb.append((new StringBuilder()).append("X-MICROSOFT-CDO-ALLDAYEVENT:")
                        .append(allDay).append("\r\n").toString());
                sb.append("X-MICROSOFT-CDO-IMPORTANCE:1\r\n");
                sb.append("END:VEVENT\r\n");
                sb.append("END:VCALENDAR\r\n");
                return sb.toString();

            } finally {
                if (cursor != null)
                    cursor.close();
            }
        
    }

    /**
     * Parses an RFC 2445 time string, then prints the same instant as wall-clock time in tzone, in
     * the form yyyyMMddTHHmmss with no zone suffix; for example, 15:00 UTC becomes T160000 for a
     * zone one hour ahead.
     */
    private static String formatIcalTime(TimeZone tzone, String utcTime) {

        Time timeVal = new Time();
        timeVal.parse(utcTime);
        long l1 = timeVal.toMillis(true);
        Calendar calendar = Calendar.getInstance(tzone);
        calendar.setTimeInMillis(l1);
        return String.format(Locale.ENGLISH, "%04d%02d%02dT%02d%02d%02d",
                Integer.valueOf(calendar.get(1)), Integer.valueOf(1 + calendar.get(2)),
                Integer.valueOf(calendar.get(5)), Integer.valueOf(calendar.get(11)),
                Integer.valueOf(calendar.get(12)), Integer.valueOf(calendar.get(13)));
    }

    /**
     * Appends name <email> when that combination parses as an address, and otherwise just the
     * email; both forms end with a comma separator.
     */
    private void appendAttendee(StringBuffer sb, String name, String email) {
        Address[] emailarray = Address.parse(name + " <" + email + ">");
        if (emailarray == null) {
            sb.append(email);
            sb.append(",");
        } else if (emailarray.length == 0) {
            sb.append(email);
            sb.append(",");
        } else {
            sb.append(name + " <" + email + ">");
            sb.append(",");
        }
    }

    /**
     * Formats a minute offset as a sign followed by hhmm, with the sign taken from plus and not
     * from timeoffset; an offset of 0 gives +0000. For example, plus false with 90 gives -0130.
     */
    private String formatUtcOffset(boolean plus, int timeoffset)
    {
        int hour;
        int minute;
        String time;

        if (timeoffset == 0) {
            time = "+0000";
            return time;
          }
          hour = Math.abs(timeoffset) / 60;
          minute = Math.abs(timeoffset) - hour * 60;
          time = String.format(Locale.ENGLISH, "%s%02d%02d", new Object[] {
            plus ? "+" : "-", Integer.valueOf(hour), Integer.valueOf(minute)
          });
          return time;
    };

    /**
     * A CANCEL method adds Canceled: to the front of the subject with no space, so Review becomes
     * Canceled:Review.
     */
    public void setSubject(String subject) {
        if (subject == null) {
            subject = "";
        }
        if ("CANCEL".equals(mMethod)) {
            this.mSubject = "Canceled:" + subject;
        } else {
            this.mSubject = subject;
        }
    }

    public void setBody(String body) {
        if(body ==null){
            body = "";
        }
        this.mBody = body;
    }

    /**
     * Nothing is sent when buildICalendar returns null. Otherwise the recipient, subject and body
     * fields it filled are sent to the mail service together with the calendar text, and the MIME
     * type repeats the method, e.g. text/calendar; charset="utf-8"; METHOD=REQUEST.
     */
    public void send() {

            String inlineStr = buildICalendar();
            if (inlineStr != null) {
                Intent intent = new Intent("com.dorrezo.hermes.intent.action.SEND_REQUEST_MEETING_MAIL");
                intent.putExtra("android.intent.extra.EMAIL", mToAttendees);
                intent.putExtra("android.intent.extra.BCC", mBccAttendees);
                intent.putExtra("android.intent.extra.SUBJECT", mSubject);
                intent.putExtra("android.intent.extra.TEXT", mBody);
                intent.putExtra("InlineMetaData", inlineStr);
                intent.putExtra("MimeType", (new StringBuilder())
                        .append("text/calendar; charset=\"utf-8\"; METHOD=")
                        .append(mMethod).toString());
                intent.putExtra("MailActionType",
                        "com.dorrezo.hermes.intent.action.SAVE_NORMAL_MAIL");
                mContext.startService(intent);
            }
   }

    /**
     * Takes effect only if called before send(); the vector must hold CalendarEntry objects,
     * because buildICalendar casts each element to that type.
     */
    public void setAttendees(Vector attendees) {
        mAttendees = attendees;
    }
    
}
