/*
 * Turns local contacts, calendar events, notes or tasks into Add commands and records what the
 * server sends back for them. The integer folderKind picks one of four readers, and each reader
 * loads a single provider row by id into an ApplicationData. collectResult runs that reader for
 * every row id in itemIds and bundles the resulting Add commands. applyChanges reads the Add
 * replies from a FolderSyncResponse and writes the folder id and server item id onto each local
 * row, or queues a command when no row matched. It then nulls itemIds, so a later collectResult
 * returns null and a later execute returns 0 without syncing.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Attendee;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Attendees;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Categories;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Category;
import com.dorrezo.hermes.engine.protocol.sync.calendar.ExceptionEntry;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Exceptions;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Recurrence;
import com.dorrezo.hermes.engine.sync.protocol.Policy.ContactCategories;
import com.dorrezo.hermes.engine.sync.protocol.Policy.ContactCategory;
import com.dorrezo.hermes.engine.eas.data.notes.NoteCategories;
import com.dorrezo.hermes.engine.eas.data.notes.NoteCategory;
import com.dorrezo.hermes.engine.sync.command.Add;
import com.dorrezo.hermes.engine.sync.command.ApplicationData;
import com.dorrezo.hermes.engine.sync.command.CalendarItemData;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.Commands;
import com.dorrezo.hermes.engine.sync.command.ContactRecord;
import com.dorrezo.hermes.engine.sync.command.StatusElement;
import com.dorrezo.hermes.engine.sync.command.NotesItemData;
import com.dorrezo.hermes.engine.sync.command.SyncItemData;
import com.dorrezo.hermes.engine.activesync.element.tasks.TaskCategories;
import com.dorrezo.hermes.engine.activesync.element.tasks.TaskCategory;
import com.dorrezo.hermes.engine.activesync.element.tasks.TaskRecurrence;
import com.dorrezo.hermes.engine.response.FolderSyncResponse;
import com.dorrezo.hermes.providers.calendar.CalendarRefresher;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.EasContacts;
import com.dorrezo.hermes.util.EasNotes;
import com.dorrezo.hermes.util.EasTasks;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.ProviderUtils;

import java.util.Vector;

import junit.framework.Assert;

public final class ContactSyncTask extends SyncOperation {

    /**
     * Log tag that applyChanges passes to EventLog.logError.
     */
    private static final String TAG = ContactSyncTask.class.getSimpleName();

    /**
     * Source of the ContentResolver, the context handed to CalendarRefresher, and the sender of
     * the COMMAND_QUEUED broadcast.
     */
    private final Context context;

    /**
     * Item kind that selects both the reader and the server URI; per the switch comments, 3 is
     * contacts, 4 calendar, 5 tasks and 6 notes, while 2 and any other value end in Assert.fail.
     */
    private final int folderKind;

    /**
     * Collection written into each matched row's folder_id column; execute skips the sync entirely
     * when this is null.
     */
    private final String folderId;

    /**
     * Local provider row ids to upload; not final because applyChanges sets it to null once the
     * replies are handled.
     */
    private long[] itemIds;

    /**
     * The itemIds array is kept as given, not copied, so changes the caller makes to it before
     * collectResult runs are seen by this task.
     */
    public ContactSyncTask(final Context context, final int folderKind, final long[] itemIds, final String folderId) {

        this.context = context;

        this.folderKind = folderKind;

        this.itemIds = itemIds;

        this.folderId = folderId;

    }

    /**
     * Loads one contact row (all columns, since the projection is null) and returns null when the
     * query yields no cursor or no row. Each column is looked up by name, so every listed column
     * must exist in the result.
     */
    private final ApplicationData readContact(final ContentResolver cr, final long rowId) {

        ApplicationData data = null;

        final Cursor contractCursor = cr.query(ContentUris.withAppendedId(EasContacts.contentUri, rowId), null, null, null, null);

        if (contractCursor != null) {

            try {

                if (contractCursor.moveToFirst()) {

                    // Body and body type are read once because they go into the record and also
                    // straight into ApplicationData.of below.
                    final String body = contractCursor.getString(contractCursor.getColumnIndex("body"));

                    final String native_body_type = contractCursor.getString(contractCursor.getColumnIndex("body_type"));

                    final String contractCategories = contractCursor.getString(contractCursor.getColumnIndex("categories"));

                    ContactCategories categories = null;

                    // Categories are kept as one newline-separated string: "Work\nFamily" gives
                    // two ContactCategory entries, while "Work\n" gives one because String.split
                    // drops trailing empty parts. A null or empty value leaves categories null.
                    if (!TextUtils.isEmpty(contractCategories)) {

                        final Vector<ContactCategory> tmp = new Vector<ContactCategory>();

                        final String[] cc = contractCategories.split("\n");

                        for (final String cs : cc) {

                            tmp.add(ContactCategory.create(cs));

                        }

                        categories = ContactCategories.of(tmp.toArray(new ContactCategory[0]));

                    }

                    // The arguments are positional and must follow ContactRecord.create's
                    // parameter order exactly. The body sits between work_street and work_fax, and
                    // the literal null after categories is passed through unchanged. Only picture
                    // is read as a blob.
                    final ContactRecord candidate = ContactRecord.create(

                    contractCursor.getString(contractCursor.getColumnIndex("account_name")),

                    contractCursor.getString(contractCursor.getColumnIndex("anniversary")),

                    contractCursor.getString(contractCursor.getColumnIndex("assistant_name")),

                    contractCursor.getString(contractCursor.getColumnIndex("assistant_phone")),

                    contractCursor.getString(contractCursor.getColumnIndex("birthday")),

                    contractCursor.getString(contractCursor.getColumnIndex("work_city")),

                    contractCursor.getString(contractCursor.getColumnIndex("work_country")),

                    contractCursor.getString(contractCursor.getColumnIndex("work_postal_code")),

                    contractCursor.getString(contractCursor.getColumnIndex("work_state")),

                    contractCursor.getString(contractCursor.getColumnIndex("work_street")),

                    body, contractCursor.getString(contractCursor.getColumnIndex("work_fax")),

                    contractCursor.getString(contractCursor.getColumnIndex("work_phone")),

                    contractCursor.getString(contractCursor.getColumnIndex("work2_phone")),

                    contractCursor.getString(contractCursor.getColumnIndex("car_phone")),

                    categories,

                    null,

                    contractCursor.getString(contractCursor.getColumnIndex("company_main_phone")),

                    contractCursor.getString(contractCursor.getColumnIndex("company")),

                    contractCursor.getString(contractCursor.getColumnIndex("customer_id")),

                    contractCursor.getString(contractCursor.getColumnIndex("department")),

                    contractCursor.getString(contractCursor.getColumnIndex("email1")),

                    contractCursor.getString(contractCursor.getColumnIndex("email2")),

                    contractCursor.getString(contractCursor.getColumnIndex("email3")),

                    contractCursor.getString(contractCursor.getColumnIndex("file_as")),

                    contractCursor.getString(contractCursor.getColumnIndex("first_name")),

                    contractCursor.getString(contractCursor.getColumnIndex("government_id")),

                    contractCursor.getString(contractCursor.getColumnIndex("home_city")),

                    contractCursor.getString(contractCursor.getColumnIndex("home_country")),

                    contractCursor.getString(contractCursor.getColumnIndex("home_postal_code")),

                    contractCursor.getString(contractCursor.getColumnIndex("home_state")),

                    contractCursor.getString(contractCursor.getColumnIndex("home_street")),

                    contractCursor.getString(contractCursor.getColumnIndex("home_fax")),

                    contractCursor.getString(contractCursor.getColumnIndex("home_phone")),

                    contractCursor.getString(contractCursor.getColumnIndex("home2_phone")),

                    contractCursor.getString(contractCursor.getColumnIndex("im_address")),

                    contractCursor.getString(contractCursor.getColumnIndex("im_address2")),

                    contractCursor.getString(contractCursor.getColumnIndex("im_address3")),

                    contractCursor.getString(contractCursor.getColumnIndex("job_title")),

                    contractCursor.getString(contractCursor.getColumnIndex("last_name")),

                    contractCursor.getString(contractCursor.getColumnIndex("manager_name")),

                    contractCursor.getString(contractCursor.getColumnIndex("middle_name")),

                    contractCursor.getString(contractCursor.getColumnIndex("mms")),

                    contractCursor.getString(contractCursor.getColumnIndex("mobile_phone")),

                    contractCursor.getString(contractCursor.getColumnIndex("nick_name")),

                    contractCursor.getString(contractCursor.getColumnIndex("office_location")),

                    contractCursor.getString(contractCursor.getColumnIndex("other_city")),

                    contractCursor.getString(contractCursor.getColumnIndex("other_country")),

                    contractCursor.getString(contractCursor.getColumnIndex("other_postal_code")),

                    contractCursor.getString(contractCursor.getColumnIndex("other_state")),

                    contractCursor.getString(contractCursor.getColumnIndex("other_street")),

                    contractCursor.getString(contractCursor.getColumnIndex("pager")),

                    contractCursor.getBlob(contractCursor.getColumnIndex("picture")),

                    contractCursor.getString(contractCursor.getColumnIndex("radio_phone")),

                    contractCursor.getString(contractCursor.getColumnIndex("spouse")),

                    contractCursor.getString(contractCursor.getColumnIndex("suffix")),

                    contractCursor.getString(contractCursor.getColumnIndex("title")),

                    contractCursor.getString(contractCursor.getColumnIndex("web_page")),

                    contractCursor.getString(contractCursor.getColumnIndex("yomi_company")),

                    contractCursor.getString(contractCursor.getColumnIndex("yomi_first_name")),

                    contractCursor.getString(contractCursor.getColumnIndex("yomi_last_name"))

                    );

                    // Wraps the record with the raw body and its type as stored locally.
                    data = ApplicationData.of(candidate, body, native_body_type);

                }

            } finally {

                // Closing in finally releases the cursor even when a column read or a factory call
                // throws.
                contractCursor.close();

            }

        }

        return data;

    }

    /**
     * Loads one event row from the calendars URI, then gathers its attendees and exceptions
     * through CalendarRefresher. Returns null when there is no cursor or no row.
     */
    private final ApplicationData readEvent(final ContentResolver cr, final long rowId) {

        ApplicationData data = null;

        final Cursor calendarCursor = cr.query(ContentUris.withAppendedId(EasCalendars.calendarsUri, rowId), null, null, null, null);

        if (calendarCursor != null) {

            try {

                if (calendarCursor.moveToFirst()) {

                    // The event's description serves as its body, both inside the item data and in
                    // ApplicationData.of.
                    final String description = calendarCursor.getString(calendarCursor.getColumnIndex("description"));

                    final String native_body_type = calendarCursor.getString(calendarCursor.getColumnIndex("body_type"));

                    // Attendees are looked up by the row's own _id column, not by the rowId
                    // argument.
                    final ContentValues[] contentValues = CalendarRefresher.getAttendees(context, calendarCursor.getLong(calendarCursor.getColumnIndex("_id")));

                    Attendees attendees = null;

                    // Each attendee ContentValues supplies a name and an email; a null or empty
                    // array leaves attendees null rather than an empty list.
                    if (contentValues != null && contentValues.length > 0) {

                        final Attendee[] attendee = new Attendee[contentValues.length];

                        int ci = 0;

                        for (ContentValues cv : contentValues) {

                            attendee[ci++] = Attendee.create(cv.getAsString("name"), cv.getAsString("email"));

                        }

                        attendees = Attendees.of(attendee);

                    }

                    final String itemCategories = calendarCursor.getString(calendarCursor.getColumnIndex("categories"));

                    Categories categories = null;

                    // Categories are split on newlines in the same way as in readContact, e.g.
                    // "Meeting\nTravel" gives two Category entries.
                    if (!TextUtils.isEmpty(itemCategories)) {

                        final Vector<Category> tmp = new Vector<Category>();

                        final String[] cc = itemCategories.split("\n");

                        for (final String cs : cc) {

                            tmp.add(Category.create(cs));

                        }

                        categories = Categories.of(tmp.toArray(new Category[0]));

                    }

                    // Exceptions are fetched with the same _id, which means a second provider
                    // lookup for the same event.
                    final ContentValues[] exceptionValues = CalendarRefresher.getExceptions(context, calendarCursor.getLong(calendarCursor.getColumnIndex("_id")));

                    Exceptions exceptions = null;

                    if (exceptionValues != null && exceptionValues.length > 0) {

                        final ExceptionEntry[] exceptionEntries = new ExceptionEntry[exceptionValues.length];

                        int ce = 0;

                        for (ContentValues ec : exceptionValues) {

                            // The exception's fields are read as strings by key. Three positions
                            // are fixed to null, so those values are never sent.
                            exceptionEntries[ce++] = ExceptionEntry.create(

                            ec.getAsString("is_deleted"), ec.getAsString("all_day_event"), ec.getAsString("body"), ec.getAsString("body_type"), ec.getAsString("busy_status"), null, ec.getAsString("dt_stamp"),

                            ec.getAsString("end_time"), ec.getAsString("exception_start_time"), ec.getAsString("location"), null, ec.getAsString("reminder"), ec.getAsString("start_time"),

                            ec.getAsString("subject"), null

                            );

                        }

                        exceptions = Exceptions.of(exceptionEntries);

                    }

                    // Recurrence.create is called for every event, even when all of its recurrence
                    // columns are null, so the candidate always carries a Recurrence object.
                    final CalendarItemData candidate = CalendarItemData.create(

                    calendarCursor.getString(calendarCursor.getColumnIndex("allday")),

                    attendees,

                    description,

                    calendarCursor.getString(calendarCursor.getColumnIndex("busy_status")),

                    categories,

                    calendarCursor.getString(calendarCursor.getColumnIndex("dt_stamp")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("dtend")),

                    exceptions,

                    calendarCursor.getString(calendarCursor.getColumnIndex("eventLocation")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("meeting_status")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("organizer_email")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("organizer_name")),

                    Recurrence.create(

                    calendarCursor.getString(calendarCursor.getColumnIndex("recurrence_type")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("recurrence_occurrences")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("recurrence_interval")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("recurrence_day_of_week")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("recurrence_day_of_month")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("recurrence_week_of_month")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("recurrence_month_of_year")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("recurrence_until"))

                    ),

                    calendarCursor.getString(calendarCursor.getColumnIndex("reminder")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("sensitivity")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("dtstart")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("title")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("timezone")),

                    calendarCursor.getString(calendarCursor.getColumnIndex("uid"))

                    );

                    data = ApplicationData.of(candidate, description, native_body_type);

                }

            } finally {

                calendarCursor.close();

            }

        }

        return data;

    }

    /**
     * Loads one note row and builds its item data from body, body type, subject and categories;
     * returns null when the row is absent.
     */
    private final ApplicationData readNote(final ContentResolver cr, final long rowId) {

        ApplicationData data = null;

        final Cursor noteCursor = cr.query(ContentUris.withAppendedId(EasNotes.notesUri, rowId), null, null, null, null);

        if (noteCursor != null) {

            try {

                if (noteCursor.moveToFirst()) {

                    final String body = noteCursor.getString(noteCursor.getColumnIndex("body"));

                    final String native_body_type = noteCursor.getString(noteCursor.getColumnIndex("body_type"));

                    final String noteCategories = noteCursor.getString(noteCursor.getColumnIndex("categories"));

                    NoteCategories categories = null;

                    // Splits categories on newlines as in the other readers; an empty string means
                    // no categories object at all.
                    if (!TextUtils.isEmpty(noteCategories)) {

                        final Vector<NoteCategory> tmp = new Vector<NoteCategory>();

                        final String[] cc = noteCategories.split("\n");

                        for (final String cs : cc) {

                            tmp.add(NoteCategory.create(cs));

                        }

                        categories = NoteCategories.of(tmp.toArray(new NoteCategory[0]));

                    }

                    final NotesItemData candidate = NotesItemData.create(body, native_body_type, noteCursor.getString(noteCursor.getColumnIndex("subject")), categories);

                    data = ApplicationData.of(candidate, body, native_body_type);

                }

            } finally {

                noteCursor.close();

            }

        }

        return data;

    }

    /**
     * Loads one task row into SyncItemData, nesting a TaskRecurrence built from eleven recurrence
     * columns; returns null when the row is absent.
     */
    private final ApplicationData readTask(final ContentResolver cr, final long rowId) {

        ApplicationData data = null;

        final Cursor taskCursor = cr.query(ContentUris.withAppendedId(EasTasks.tasksUri, rowId), null, null, null, null);

        if (taskCursor != null) {

            try {

                if (taskCursor.moveToFirst()) {

                    final String body = taskCursor.getString(taskCursor.getColumnIndex("body"));

                    final String native_body_type = taskCursor.getString(taskCursor.getColumnIndex("body_type"));

                    final String taskCategories = taskCursor.getString(taskCursor.getColumnIndex("categories"));

                    TaskCategories categories = null;

                    if (!TextUtils.isEmpty(taskCategories)) {

                        // Task categories are split on newlines exactly as for contacts, events
                        // and notes.
                        final Vector<TaskCategory> tmp = new Vector<TaskCategory>();

                        final String[] cc = taskCategories.split("\n");

                        for (final String cs : cc) {

                            tmp.add(TaskCategory.create(cs));

                        }

                        categories = TaskCategories.of(tmp.toArray(new TaskCategory[0]));

                    }

                    // Positional arguments must follow SyncItemData.create's order; the literal
                    // null after importance is passed through unchanged, and rtf is read as a
                    // blob.
                    final SyncItemData candidate = SyncItemData.create(

                    body, categories,

                    taskCursor.getString(taskCursor.getColumnIndex("complete")),

                    taskCursor.getString(taskCursor.getColumnIndex("date_completed")),

                    taskCursor.getString(taskCursor.getColumnIndex("due_date")),

                    taskCursor.getString(taskCursor.getColumnIndex("importance")),

                    null,

                    TaskRecurrence.create(

                    taskCursor.getString(taskCursor.getColumnIndex("recurrence_type")),

                    taskCursor.getString(taskCursor.getColumnIndex("recurrence_occurrences")),

                    taskCursor.getString(taskCursor.getColumnIndex("recurrence_interval")),

                    taskCursor.getString(taskCursor.getColumnIndex("recurrence_day_of_week")),

                    taskCursor.getString(taskCursor.getColumnIndex("recurrence_day_of_month")),

                    taskCursor.getString(taskCursor.getColumnIndex("recurrence_week_of_month")),

                    taskCursor.getString(taskCursor.getColumnIndex("recurrence_month_of_year")),

                    taskCursor.getString(taskCursor.getColumnIndex("recurrence_start")),

                    taskCursor.getString(taskCursor.getColumnIndex("recurrence_until")),

                    taskCursor.getString(taskCursor.getColumnIndex("recurrence_dead_occur")),

                    taskCursor.getString(taskCursor.getColumnIndex("recurrence_regenerate"))

                    ),

                    taskCursor.getString(taskCursor.getColumnIndex("reminder_set")),

                    taskCursor.getString(taskCursor.getColumnIndex("reminder_time")),

                    taskCursor.getBlob(taskCursor.getColumnIndex("rtf")),

                    taskCursor.getString(taskCursor.getColumnIndex("sensitivity")),

                    taskCursor.getString(taskCursor.getColumnIndex("start_date")),

                    taskCursor.getString(taskCursor.getColumnIndex("subject")),

                    taskCursor.getString(taskCursor.getColumnIndex("utc_due_date")),

                    taskCursor.getString(taskCursor.getColumnIndex("utc_start_date"))

                    );

                    data = ApplicationData.of(candidate, body, native_body_type);

                }

            } finally {

                taskCursor.close();

            }

        }

        return data;

    }

    /**
     * Returns 0 without contacting FolderSync when itemIds or folderId is null, which is the case
     * after applyChanges has run. An empty but non-null itemIds still starts a sync, and
     * collectResult then returns null.
     */
    public final int execute() {

        int processResult = 0;

        if (itemIds != null && folderId != null) {

            // This object is passed in as the operation, giving FolderSync access to collectResult
            // and applyChanges.
            final FolderSync folderSync = new FolderSync(context, folderKind, folderId, this);

            processResult = folderSync.sync();

        }

        return processResult;

    }

    @Override
    public void applyChanges(FolderSyncResponse response, CollectionId collectionId) {

        // Only Add replies are handled here; a null array skips the loop, but itemIds is still
        // cleared.
        final Add[] addChanges = response.getResponseAdds(collectionId);

        final ContentResolver cr = context.getContentResolver();

        if (addChanges != null) {

            for (final Add add : addChanges) {

                final StatusElement status = add.getStatus();

                // A reply updates a local row only when its status is SUCCESS and both the client
                // id and the server id are present.
                if (status == StatusElement.SUCCESS) {

                    if (add.clientId != null && add.serverId != null) {

                        final ContentValues cv = new ContentValues();

                        // The client id is parsed back into the local row id. collectResult sends
                        // row ids as decimal strings, e.g. "17" becomes 17, and a non-numeric
                        // value throws NumberFormatException.
                        final long rowId = Long.valueOf(add.clientId.getValue());

                        final String itemId = add.serverId.getValue();

                        cv.put("folder_id", folderId);

                        cv.put("item_id", itemId);

                        // Setting sync_dirty to 0 alongside the new folder_id and item_id marks
                        // the row as in step with the server.
                        cv.put("sync_dirty", 0);

                        Uri provider = null;

                        // Maps the kind to the server-side URI for the row. Assert.fail throws
                        // AssertionFailedError, so kind 2 or an unknown kind ends applyChanges at
                        // this point.
                        switch (folderKind) {

                            case 4: // calendar

                                provider = ContentUris.withAppendedId(EasCalendars.serverCalendarsUri, rowId);

                                break;

                            case 5: // tasks

                                provider = ContentUris.withAppendedId(EasTasks.serverTasksUri, rowId);

                                break;

                            case 6: // notes

                                provider = ContentUris.withAppendedId(EasNotes.serverNotesUri, rowId);

                                break;

                            case 3: // contacts

                                provider = ContentUris.withAppendedId(EasContacts.serverUri, rowId);

                                break;

                            case 2:

                                Assert.fail("Unsupported...");

                                break;

                            default:

                                Assert.fail("Not implemented...");

                        }

                        if (provider != null) {

                            // no local row was updated: queue an add command for this item
                            if (cr.update(provider, cv, null, null) == 0) {

                                final ContentValues itemValues = new ContentValues();

                                // The queued row records command 401 together with the kind, the
                                // local row id, the folder and the server item id. The insert goes
                                // to the item URI for this kind, and a COMMAND_QUEUED broadcast
                                // carries the kind.
                                itemValues.put("command", 401);

                                itemValues.put("folder_kind", folderKind);

                                itemValues.put("item_rowid", rowId);

                                itemValues.put("folder_id", folderId);

                                itemValues.put("item_id", itemId);

                                cr.insert(ProviderUtils.getItemUri(folderKind), itemValues);

                                final Intent processRequestIntent = new Intent("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");

                                processRequestIntent.putExtra("FolderKind", folderKind);

                                context.sendBroadcast(processRequestIntent);

                            }

                        }

                    } else {

                        // Success without both ids is logged with the status followed by the
                        // client and server ids in brackets, and no row is touched.
                        EventLog.logError(context, TAG, status.toString() + "[" + add.clientId + "][" + add.serverId + "]");

                    }

                } else {

                    // A failed reply is only logged, so that row keeps its current sync_dirty
                    // value.
                    EventLog.logError(context, TAG, status.toString());

                }

            }

        }

        // Cleared whatever the replies contained, so the same rows are not sent again by this
        // task.
        itemIds = null;

    }

    /**
     * Returns null when there is nothing to send; otherwise returns one Add per row that produced
     * a non-null Add.
     */
    @Override
    public Commands collectResult(ProtocolVersion protocolVersion) {

        Commands tmpChanges = null;

        if (itemIds != null && itemIds.length > 0) {

            final ContentResolver cr = context.getContentResolver();

            final Vector<Add> changes = new Vector<Add>(itemIds.length);

            // every case reassigns candidate, so a value never carries over from the previous row.
            ApplicationData candidate = null;

            // Rows are read in array order, so the Add commands follow the order of itemIds.
            for (final long rowId : itemIds) {

                switch (folderKind) {

                    case 4: // calendar

                        candidate = readEvent(cr, rowId);

                        break;

                    case 3: // contacts

                        candidate = readContact(cr, rowId);

                        break;

                    // Assert.fail throws, so kind 2 or an unknown kind ends collectResult with an
                    // AssertionFailedError instead of producing a command.
                    case 2:

                        Assert.fail("Unsupported...");

                        candidate = null;

                        break;

                    case 6: // notes

                        candidate = readNote(cr, rowId);

                        break;

                    case 5: // tasks

                        candidate = readTask(cr, rowId);

                        break;

                    default:

                        Assert.fail("Not implemented...");

                        candidate = null;

                        break;

                }

                // The client id is the decimal row id, e.g. 17 becomes "17", which applyChanges
                // later parses back with Long.valueOf.
                final Add change = Add.of(String.valueOf(rowId), candidate);

                // An Add that comes back null is left out, so the command list can be shorter than
                // itemIds.
                if (change != null) changes.add(change);

            }

            // Called even when every row was left out, in which case an empty array is passed.
            tmpChanges = Commands.ofAdds(changes.toArray(new Add[0]));

        }

        return tmpChanges;

    }

}
