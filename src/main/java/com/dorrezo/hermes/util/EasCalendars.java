package com.dorrezo.hermes.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.UUID;

/**
 * Accesses calendars in the EAS provider.
 */
public final class EasCalendars implements BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri calendarsUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_calendars/eas_calendars");

    /**
     * The content:// style URL for this table with the SERVER flag set.
     */
    public static final Uri serverCalendarsUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_calendars/eas_calendars?SERVER=1");

    /* The content:// style URL for removing scheduled alarms, with the remove flag set. */
    public static final Uri scheduleAlarmRemoveWithFlagUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_calendars/eas_calendars/schedule_alarm_remove?REMOVE=1");

    /* The content:// style URL for removing scheduled alarms. */
    public static final Uri scheduleAlarmRemoveUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_calendars/eas_calendars/schedule_alarm_remove");

    /**
     * Puts dt_stamp, a new uid and folder_id into cv, overwriting existing values. The uid is the
     * 32 hex digits of a random UUID plus 32 zeros, 64 characters in all, and differs on every
     * call.
     */
    public static void fillSyncValues(ContentValues cv, ContentResolver cr, long folderId, String calName) {
        //update the timestamp
        setDtStamp(cv);
        //create the uid field
        cv.put("uid", UUID.randomUUID().toString()
                            .replace("-", "") + "00000000000000000000000000000000");
        //look up the folder_id if none was given
        if (TextUtils.isEmpty(calName)) {
            ContentValues values = ProviderUtils.queryValues(cr, 4,
                        new String[] {"folder_id"}, "_id" + "=" + folderId, null);
            if (values != null) {
                calName = values.getAsString("folder_id");
            }
        }
        
        // A non-empty calName is used as is. If the lookup finds no row, folder_id is still put
        // with the empty or null calName.
        cv.put("folder_id", calName);
    }
        
    /**
     * Sets the dt_stamp column to the current time stamp
     * @param cv
     */
    public static void setDtStamp(ContentValues cv) {
        // The stamp is taken in UTC, independent of the device time zone.
        Time time = new Time(Time.TIMEZONE_UTC);
        time.setToNow();
        cv.put("dt_stamp", time.format2445());
    }

    /**
     * EAS MeetingStatus: 0 is an appointment, odd values are meetings.
     */
    public static boolean isMeeting(long meetingStatus) {
        return (meetingStatus & 1) != 0;
    }

    public static boolean isCancelledMeeting(long meetingStatus) {
        return meetingStatus == 5
                || meetingStatus == 7;
    }

    public static boolean isOrganizerMeeting(long meetingStatus) {
        return meetingStatus == 1;
    }

    public static boolean isReceivedMeeting(long meetingStatus) {
        return meetingStatus == 3;
    }
}
