/*
 * Builds ContentValues for a meeting response from the mail message whose id is given at
 * construction. toContentValues first reads the sender address and subject from the message row,
 * then overlays the times, location, organizer, uid, time zone, all-day flag and rrule from the
 * matching meeting-request row. Times are converted from RFC 3339 to RFC 2445 text through one
 * reused Time object. The parsed time zone is kept in a field, so getTimeZoneRules returns null
 * until toContentValues has read a meeting row. queryString finds a reply address from the message
 * sender, falling back to the meeting organizer.
 */
package com.dorrezo.hermes.ui.calendar.meeting;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.engine.MailContract;
import com.dorrezo.hermes.engine.MeetingRequestsContract;
import com.dorrezo.hermes.providers.helper.MsTimeZoneParser;
import com.dorrezo.hermes.providers.helper.RecurrenceHelper;
import com.dorrezo.hermes.providers.helper.TimeZoneFormatter;
import com.dorrezo.hermes.ui.calendar.recurrence.ICalCodec;

import java.util.TimeZone;

public class MeetingResponseValues implements EventSource {
    private long messageId;
    private Time time;
    /**
     * Set only inside toContentValues once a meeting row is found, and returned as-is by
     * getTimeZoneRules.
     */
    private MsTimeZoneParser timeZoneInfo;

    public MeetingResponseValues(long messageId) {
        this.messageId = messageId;
        this.time = new Time();
    }

    /**
     * Returns 0 regardless of the stored meeting times, and getEndMillis does the same.
     */
    @Override
    public long getStartMillis() {
        return 0;
    }

    @Override
    public long getEndMillis() {
        return 0;
    }

    /**
     * Yields an empty ContentValues when the query returns null or no row; organizer_email is
     * added only when from_message parses to at least one address, and the first address is used.
     */
    private ContentValues readMessageValues(ContentResolver contentResolver,
            int response) {
        ContentValues values = new ContentValues();
        Cursor messageCursor = contentResolver.query(MailContract.CONTENT_URI,
                new String[]{"from_message",
                        "subject"}, "_id=" + messageId, null, null);
        if (messageCursor != null) {
            try {
                if (messageCursor.moveToFirst()) {
                    Address[] address = Address
                            .parse(messageCursor.getString(0));
                    if (address != null && address.length > 0) {
                        values.put("organizer_email",
                                address[0].getAddress());
                    }
                    values.put("subject", messageCursor.getString(1));
                }
            } finally {
                messageCursor.close();
            }
        }
        return values;
    }

    @Override
    public ContentValues toContentValues(ContentResolver contentResolver, int response) {
        // The message fields go in first so that a non-empty organizer from the meeting row can
        // overwrite organizer_email afterwards.
        ContentValues values = readMessageValues(contentResolver, response);
        Cursor cursor = contentResolver.query(
                MeetingRequestsContract.CONTENT_URI, null, "message_id="
                        + messageId, null, null);
        // When the meeting query returns a null cursor, the values from the message row alone are
        // returned; an empty cursor returns null instead.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int start_time = cursor.getColumnIndex("start_time");
                    int end_time = cursor.getColumnIndex("end_time");
                    int location = cursor.getColumnIndex("location");
                    int organizer = cursor.getColumnIndex("organizer");
                    int globalId = cursor.getColumnIndex("global_obj_id");
                    int all_day = cursor.getColumnIndex("all_day_event");
                    int time_zone = cursor.getColumnIndex("time_zone");
                    String recurrenceId = cursor.getString(cursor
                            .getColumnIndex("recurrence_id"));

                    String timezone = cursor.getString(time_zone);
                    // An empty or null stored zone is replaced by the device's default zone,
                    // formatted by TimeZoneFormatter, and that replacement is also the value
                    // written to the timezone key.
                    if (TextUtils.isEmpty(timezone)) {
                        timezone = new TimeZoneFormatter().getDisplayName(TimeZone
                                .getDefault());
                    }
                    timeZoneInfo = new MsTimeZoneParser(timezone);
                    String start = formatTime(cursor.getString(start_time));
                    String end = formatTime(cursor.getString(end_time));
                    // Both times are required: if either column is empty, formatTime returns null
                    // and the whole result becomes null.
                    if (start == null || end == null) {
                        return null;
                    }
                    // global_obj_id is Base64-decoded, and the bytes are passed to
                    // ICalCodec.encode to form the uid.
                    String uid = ICalCodec.encode(org.apache.james.mime4j.codec.DecoderUtil.decodeBase64(cursor.getString(globalId)));
                    // A null recurrence_id is stored as null; any other value is converted to RFC
                    // 2445 form like the start and end times.
                    recurrenceId = recurrenceId != null ? formatTime(recurrenceId) : recurrenceId;
                    values.put("recurrence_id", recurrenceId);
                    values.put("start_time", start);
                    values.put("end_time", end);
                    String loc = cursor.getString(location);
                    // A null location is stored as an empty string, so the key is always present
                    // once a row is read.
                    values.put("location", loc == null ? "" : loc);
                    String org = cursor.getString(organizer);
                    if (!TextUtils.isEmpty(org)) {
                        values.put("organizer_email", org);
                    }
                    // getRrule reads from the same cursor while it is still positioned on the
                    // first meeting row.
                    String rrule = RecurrenceHelper.getRrule(cursor);
                    values.put("uid", uid);
                    values.put("timezone", timezone);
                    values.put("all_day_event",
                            cursor.getInt(all_day));
                    // put the rrule data
                    values.put("rrule", rrule);
                }
                else {
                    return null;
                }
            } finally {
                cursor.close();
            }
        }
        return values;
    }

    /**
     * Returns null for null or empty input; any other text goes through the shared Time object,
     * and malformed text makes parse3339 throw rather than return null.
     */
    private String formatTime(String dateTime) {
        String result = null;
        if (TextUtils.isEmpty(dateTime)) {
            return result;
        }
        time.parse3339(dateTime);
        result = time.format2445();
        return result;
    }

    /**
     * Always reports true, whatever the meeting row holds.
     */
    @Override
    public boolean isRecurring() {
        return true;
    }

    @Override
    public void setStatus(int status) {
    }

    @Override
    public MsTimeZoneParser getTimeZoneRules() {
        return timeZoneInfo;
    }

    @Override
    public Intent createIntent() {
        return new Intent("com.dorrezo.hermes.intent.action.MEETING_RESPONSE");
    }

    /**
     * Returns the sender address when it is non-empty; otherwise it returns the organizer column
     * of the first meeting row, or null if neither is available.
     */
    @Override
    public String queryString(ContentResolver contentResolver) {
        String result = null;
        String senderEmail = getSenderEmail(contentResolver);
        if (!TextUtils.isEmpty(senderEmail)) {
            result = senderEmail;
        }
        else {
            // fall back to the organizer stored with the meeting info
            Cursor meetingCursor = contentResolver.query(MeetingRequestsContract.CONTENT_URI,
                    new String[] {
                        "organizer"
                    }, "message_id=" + messageId, null, null);
            if (meetingCursor != null) {
                try {
                    if (meetingCursor.moveToFirst()) {
                        result = meetingCursor.getString(0);
                    }
                }
                finally {
                    meetingCursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Parses from_message and takes the first address; it returns null when the cursor is null,
     * has no row, or nothing parses.
     */
    private String getSenderEmail(ContentResolver contentResolver) {
        String result = null;
        Cursor cursor = contentResolver.query(MailContract.CONTENT_URI,
                new String[]{"from_message"}, "_id=" + messageId, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    Address[] address = Address.parse(cursor.getString(0));
                    if (address != null && address.length > 0) {
                        result = address[0].getAddress();
                    }
                }
            }
            finally {
                cursor.close();
            }
        }
        return result;
    }
}
