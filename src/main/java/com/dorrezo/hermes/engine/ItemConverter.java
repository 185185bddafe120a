package com.dorrezo.hermes.engine;

import android.content.ContentValues;

import com.dorrezo.hermes.engine.protocol.element.base.Properties2;
import com.dorrezo.hermes.engine.sync.command.ApplicationData;
import com.dorrezo.hermes.engine.sync.command.CalendarItemData;
import com.dorrezo.hermes.engine.sync.command.ContactRecord;
import com.dorrezo.hermes.engine.sync.command.NotesItemData;
import com.dorrezo.hermes.engine.sync.command.SyncItemData;

import org.apache.commons.codec.binary.Base64;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Rows of the contacts, calendar, tasks and notes providers for items the server sent (the
 * reverse of what ContactSyncTask reads from these rows to upload them).
 */
final class ItemConverter {

    private ItemConverter() {
    }

    private static void put(ContentValues values, String column, Object element) {
        FolderSync.put(values, column, element);
    }

    /** Category names, one per line, as the providers store them. */
    private static String joinLines(Object[] items) {
        if (items == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            String text = FolderSync.textOf(item);
            if (text != null) {
                sb.append(text).append('\n');
            }
        }
        return sb.toString();
    }

    private static void putBody(ContentValues values, String bodyColumn, ApplicationData data) {
        Properties2 body = data.properties;
        if (body != null) {
            put(values, bodyColumn, body.body);
            if (body.bodyType != null) {
                values.put("body_type", body.bodyType.getCode());
            }
            values.put("body_truncated", (body.truncated != null
                    && !"0".equals(body.truncated.getValue())) ? 1 : 0);
            put(values, "estimated_size", body.estimatedSize);
        }
        put(values, "native_body_type", data.nativeBodyType);
    }

    static ContentValues toValues(ApplicationData data) {
        ContentValues values = new ContentValues();
        if (data.contactsProperties != null) {
            contactToValues(values, data.contactsProperties);
            putBody(values, "body", data);
        } else if (data.calendarProperties != null) {
            eventToValues(values, data.calendarProperties);
            putBody(values, "description", data);
        } else if (data.tasksProperties != null) {
            taskToValues(values, data.tasksProperties);
            putBody(values, "body", data);
        } else if (data.notesProperties != null) {
            noteToValues(values, data.notesProperties);
            putBody(values, "body", data);
        }
        return values;
    }

    private static void contactToValues(ContentValues v, ContactRecord c) {
        put(v, "account_name", c.accountName);
        put(v, "anniversary", c.anniversary);
        put(v, "assistant_name", c.assistantName);
        put(v, "assistant_phone", c.assistantPhone);
        put(v, "birthday", c.birthday);
        put(v, "work_city", c.businessCity);
        put(v, "work_country", c.businessCountry);
        put(v, "work_postal_code", c.businessPostalCode);
        put(v, "work_state", c.businessState);
        put(v, "work_street", c.businessStreet);
        put(v, "body", c.body);
        put(v, "work_fax", c.businessFax);
        put(v, "work_phone", c.businessPhone);
        put(v, "work2_phone", c.business2Phone);
        put(v, "car_phone", c.carPhone);
        if (c.categories != null) {
            v.put("categories", joinLines(c.categories.items));
        }
        put(v, "company_main_phone", c.companyMainPhone);
        put(v, "company", c.companyName);
        put(v, "customer_id", c.customerId);
        put(v, "department", c.department);
        put(v, "email1", c.email1Address);
        put(v, "email2", c.email2Address);
        put(v, "email3", c.email3Address);
        put(v, "file_as", c.fileAs);
        put(v, "first_name", c.firstName);
        put(v, "government_id", c.governmentId);
        put(v, "home_city", c.homeCity);
        put(v, "home_country", c.homeCountry);
        put(v, "home_postal_code", c.homePostalCode);
        put(v, "home_state", c.homeState);
        put(v, "home_street", c.homeStreet);
        put(v, "home_fax", c.homeFax);
        put(v, "home_phone", c.homePhone);
        put(v, "home2_phone", c.home2Phone);
        put(v, "im_address", c.imAddress);
        put(v, "im_address2", c.imAddress2);
        put(v, "im_address3", c.imAddress3);
        put(v, "job_title", c.jobTitle);
        put(v, "last_name", c.lastName);
        put(v, "manager_name", c.managerName);
        put(v, "middle_name", c.middleName);
        put(v, "mms", c.mms);
        put(v, "mobile_phone", c.mobilePhone);
        put(v, "nick_name", c.nickName);
        put(v, "office_location", c.officeLocation);
        put(v, "other_city", c.otherCity);
        put(v, "other_country", c.otherCountry);
        put(v, "other_postal_code", c.otherPostalCode);
        put(v, "other_state", c.otherState);
        put(v, "other_street", c.otherStreet);
        put(v, "pager", c.pager);
        String picture = FolderSync.textOf(c.picture);
        if (picture != null) {
            // the server sends the picture base64-encoded
            v.put("picture", Base64.decodeBase64(picture.getBytes()));
        }
        put(v, "radio_phone", c.radioPhone);
        put(v, "spouse", c.spouse);
        put(v, "suffix", c.suffix);
        put(v, "title", c.title);
        put(v, "web_page", c.webpage);
        put(v, "yomi_company", c.yomiCompany);
        put(v, "yomi_first_name", c.yomiFirst);
        put(v, "yomi_last_name", c.yomiLast);
    }

    private static void eventToValues(ContentValues v, CalendarItemData e) {
        put(v, "allday", e.allDayEvent);
        put(v, "description", e.body);
        put(v, "busy_status", e.busyStatus);
        if (e.categories != null) {
            v.put("categories", joinLines(e.categories.items));
        }
        put(v, "dt_stamp", e.dtStamp);
        put(v, "dtend", e.endTime);
        put(v, "eventLocation", e.location);
        put(v, "meeting_status", e.meetingStatus);
        put(v, "organizer_email", e.organizerEmail);
        put(v, "organizer_name", e.organizerName);
        if (e.recurrence != null) {
            put(v, "recurrence_type", e.recurrence.type);
            put(v, "recurrence_occurrences", e.recurrence.occurrences);
            put(v, "recurrence_interval", e.recurrence.interval);
            put(v, "recurrence_day_of_week", e.recurrence.dayOfWeek);
            put(v, "recurrence_day_of_month", e.recurrence.dayOfMonth);
            put(v, "recurrence_week_of_month", e.recurrence.weekOfMonth);
            put(v, "recurrence_month_of_year", e.recurrence.monthOfYear);
            put(v, "recurrence_until", e.recurrence.until);
        }
        put(v, "reminder", e.reminderMinsBefore);
        put(v, "sensitivity", e.sensitivity);
        put(v, "dtstart", e.startTime);
        put(v, "title", e.subject);
        put(v, "timezone", e.timeZone);
        put(v, "uid", e.uid);
        if (e.attendees != null && e.attendees.items != null) {
            v.put("attendees_count", e.attendees.items.length);
        }
        if (e.exceptions != null && e.exceptions.items != null) {
            v.put("exceptions_count", e.exceptions.items.length);
        }
    }

    private static void taskToValues(ContentValues v, SyncItemData t) {
        put(v, "body", t.body);
        if (t.categories != null) {
            v.put("categories", joinLines(t.categories.items));
        }
        put(v, "complete", t.complete);
        put(v, "date_completed", t.dateCompleted);
        put(v, "due_date", t.dueDate);
        put(v, "importance", t.importance);
        if (t.recurrence != null) {
            put(v, "recurrence_type", t.recurrence.type);
            put(v, "recurrence_occurrences", t.recurrence.occurrences);
            put(v, "recurrence_interval", t.recurrence.interval);
            put(v, "recurrence_day_of_week", t.recurrence.dayOfWeek);
            put(v, "recurrence_day_of_month", t.recurrence.dayOfMonth);
            put(v, "recurrence_week_of_month", t.recurrence.weekOfMonth);
            put(v, "recurrence_month_of_year", t.recurrence.monthOfYear);
            put(v, "recurrence_start", t.recurrence.start);
            put(v, "recurrence_until", t.recurrence.until);
            put(v, "recurrence_dead_occur", t.recurrence.deadOccur);
            put(v, "recurrence_regenerate", t.recurrence.regenerate);
        }
        put(v, "reminder_set", t.reminderSet);
        put(v, "reminder_time", t.reminderTime);
        String rtf = FolderSync.textOf(t.compressedRtf);
        if (rtf != null) {
            v.put("rtf", Base64.decodeBase64(rtf.getBytes()));
        }
        put(v, "sensitivity", t.sensitivity);
        put(v, "start_date", t.startDate);
        put(v, "subject", t.subject);
        put(v, "utc_due_date", t.utcDueDate);
        put(v, "utc_start_date", t.utcStartDate);
    }

    private static void noteToValues(ContentValues v, NotesItemData n) {
        put(v, "subject", n.subject);
        put(v, "body", n.body);
        if (n.categories != null) {
            v.put("categories", joinLines(n.categories.items));
        }
        String modified = FolderSync.textOf(n.lastModifiedDate);
        if (modified != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                v.put("last_modified_date", format.parse(modified).getTime());
            } catch (ParseException e) {
                v.put("last_modified_date", System.currentTimeMillis());
            }
        }
    }

    /** eas_attendees rows of a calendar item, or null. */
    static ContentValues[] attendeesOf(ApplicationData data) {
        CalendarItemData event = data.calendarProperties;
        if (event == null || event.attendees == null || event.attendees.items == null) {
            return null;
        }
        ContentValues[] rows = new ContentValues[event.attendees.items.length];
        for (int i = 0; i < rows.length; i++) {
            ContentValues row = new ContentValues();
            put(row, "name", event.attendees.items[i].name);
            put(row, "email", event.attendees.items[i].email);
            put(row, "status", event.attendees.items[i].status);
            put(row, "type", event.attendees.items[i].type);
            rows[i] = row;
        }
        return rows;
    }

    /** eas_exception rows of a recurring calendar item, or null. */
    static ContentValues[] exceptionsOf(ApplicationData data) {
        CalendarItemData event = data.calendarProperties;
        if (event == null || event.exceptions == null || event.exceptions.items == null) {
            return null;
        }
        ContentValues[] rows = new ContentValues[event.exceptions.items.length];
        for (int i = 0; i < rows.length; i++) {
            ContentValues row = new ContentValues();
            put(row, "is_deleted", event.exceptions.items[i].deleted);
            put(row, "exception_start_time", event.exceptions.items[i].exceptionStartTime);
            put(row, "start_time", event.exceptions.items[i].startTime);
            put(row, "end_time", event.exceptions.items[i].endTime);
            put(row, "subject", event.exceptions.items[i].subject);
            if (event.exceptions.items[i].body != null) {
                put(row, "body", event.exceptions.items[i].body.body);
            }
            put(row, "location", event.exceptions.items[i].location);
            put(row, "sensitivity", event.exceptions.items[i].sensitivity);
            put(row, "busy_status", event.exceptions.items[i].busyStatus);
            put(row, "all_day_event", event.exceptions.items[i].allDayEvent);
            put(row, "reminder", event.exceptions.items[i].reminder);
            put(row, "dt_stamp", event.exceptions.items[i].dtStamp);
            put(row, "meeting_status", event.exceptions.items[i].meetingStatus);
            rows[i] = row;
        }
        return rows;
    }
}
