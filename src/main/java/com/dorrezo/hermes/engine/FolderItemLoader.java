/*
 * Builds outgoing change commands for locally edited items of one folder, then clears their
 * sync_dirty flag once the server's reply comes back. execute hands this object to a FolderSync
 * run, and the two SyncOperation overrides do the work: collectResult turns each item id into a
 * ChangeElement, and applyChanges reads the response and updates the local rows. To build each
 * element, collectResult picks one of four loaders by folderType. Each loader queries a content
 * provider for the single row matching folderId and the item id, and packs its columns into
 * ApplicationData. itemIds is the state shared across these calls: collectResult reads it, and
 * applyChanges sets it to null, so a later execute returns 0 and a later collectResult returns
 * null.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.EasContacts;
import com.dorrezo.hermes.util.EasNotes;
import com.dorrezo.hermes.util.EasTasks;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.response.FolderSyncResponse;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Attendee;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Attendees;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Categories;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Category;
import com.dorrezo.hermes.engine.protocol.sync.calendar.ExceptionEntry;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Exceptions;
import com.dorrezo.hermes.engine.protocol.sync.calendar.Recurrence;
import com.dorrezo.hermes.engine.sync.protocol.Policy.ContactCategories;
import com.dorrezo.hermes.engine.sync.protocol.Policy.ContactCategory;
import com.dorrezo.hermes.engine.sync.command.ApplicationData;
import com.dorrezo.hermes.engine.sync.command.CalendarItemData;
import com.dorrezo.hermes.engine.sync.command.ChangeElement;
import com.dorrezo.hermes.engine.sync.command.StatusElement;
import com.dorrezo.hermes.engine.sync.command.Commands;
import com.dorrezo.hermes.engine.sync.command.ContactRecord;
import com.dorrezo.hermes.engine.sync.command.NotesItemData;
import com.dorrezo.hermes.engine.sync.command.SyncItemData;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.eas.data.notes.NoteCategories;
import com.dorrezo.hermes.engine.eas.data.notes.NoteCategory;
import com.dorrezo.hermes.engine.activesync.element.tasks.TaskCategories;
import com.dorrezo.hermes.engine.activesync.element.tasks.TaskCategory;
import com.dorrezo.hermes.engine.activesync.element.tasks.TaskRecurrence;
import com.dorrezo.hermes.providers.calendar.CalendarRefresher;

import java.util.Vector;

import junit.framework.Assert;

final class FolderItemLoader extends SyncOperation {
  private static final String TAG = FolderItemLoader.class.getSimpleName();
  private final Context context;
  /**
   * Chooses the loader in collectResult: 3 contacts, 4 calendar, 5 tasks, 6 notes; any other value
   * fails an assertion there. It also chooses the provider URI that applyChanges updates.
   */
  private final int folderType;
  private final String folderId;
  /**
   * Not final because applyChanges drops it to null once the server reply has been applied.
   */
  private String[] itemIds;

  FolderItemLoader(Context context, int type, String id, String[] items) {
    this.context = context;
    folderType = type;
    itemIds = items;
    folderId = id;
  }

  /**
   * Returns null when the query yields no cursor or no matching row; otherwise the row's columns
   * are mapped by position into ContactRecord.create. The finally block closes the cursor even if
   * a column lookup throws.
   */
  private ApplicationData loadContact(ContentResolver resolver, String id) {
    ApplicationData data = null;
    Cursor c = resolver.query(EasContacts.contentUri, null, "folder_id=? AND item_id=?", new String[] { folderId, id }, null);
    if (c != null) {
      try {
        if (c.moveToFirst()) {
          // body is read ahead of the other columns because it is passed twice: inside the record
          // and, with body_type, as the ApplicationData body.
          String body = c.getString(c.getColumnIndex("body"));
          String bodyType = c.getString(c.getColumnIndex("body_type"));
          ContactCategories categories = null;
          // Categories are stored as one newline-separated string, so "a\nb" becomes two
          // ContactCategory entries. A null column leaves categories null, while an empty string
          // still yields one empty category, because splitting "" gives [""].
          String cas = c.getString(c.getColumnIndex("categories"));
          if (cas != null) {
            Vector<ContactCategory> list = new Vector<ContactCategory>();
            String[] ss = cas.split("\n");
            for (String s : ss) {
              list.add(ContactCategory.of(s));
            }
            categories = ContactCategories.of(list.toArray(new ContactCategory[0]));
          }
          // Arguments are positional and must stay in ContactRecord.create's order; the 17th slot
          // is passed as null with no column behind it, and picture is read as a blob, not a
          // string.
          data = ApplicationData.of(
            ContactRecord.create(
              c.getString(c.getColumnIndex("account_name")),
              c.getString(c.getColumnIndex("anniversary")),
              c.getString(c.getColumnIndex("assistant_name")),
              c.getString(c.getColumnIndex("assistant_phone")),
              c.getString(c.getColumnIndex("birthday")),
              c.getString(c.getColumnIndex("work_city")),
              c.getString(c.getColumnIndex("work_country")),
              c.getString(c.getColumnIndex("work_postal_code")),
              c.getString(c.getColumnIndex("work_state")),
              c.getString(c.getColumnIndex("work_street")),
              body,
              c.getString(c.getColumnIndex("work_fax")),
              c.getString(c.getColumnIndex("work_phone")),
              c.getString(c.getColumnIndex("work2_phone")),
              c.getString(c.getColumnIndex("car_phone")),
              categories,
              null,
              c.getString(c.getColumnIndex("company_main_phone")),
              c.getString(c.getColumnIndex("company")),
              c.getString(c.getColumnIndex("customer_id")),
              c.getString(c.getColumnIndex("department")),
              c.getString(c.getColumnIndex("email1")),
              c.getString(c.getColumnIndex("email2")),
              c.getString(c.getColumnIndex("email3")),
              c.getString(c.getColumnIndex("file_as")),
              c.getString(c.getColumnIndex("first_name")),
              c.getString(c.getColumnIndex("government_id")),
              c.getString(c.getColumnIndex("home_city")),
              c.getString(c.getColumnIndex("home_country")),
              c.getString(c.getColumnIndex("home_postal_code")),
              c.getString(c.getColumnIndex("home_state")),
              c.getString(c.getColumnIndex("home_street")),
              c.getString(c.getColumnIndex("home_fax")),
              c.getString(c.getColumnIndex("home_phone")),
              c.getString(c.getColumnIndex("home2_phone")),
              c.getString(c.getColumnIndex("im_address")),
              c.getString(c.getColumnIndex("im_address2")),
              c.getString(c.getColumnIndex("im_address3")),
              c.getString(c.getColumnIndex("job_title")),
              c.getString(c.getColumnIndex("last_name")),
              c.getString(c.getColumnIndex("manager_name")),
              c.getString(c.getColumnIndex("middle_name")),
              c.getString(c.getColumnIndex("mms")),
              c.getString(c.getColumnIndex("mobile_phone")),
              c.getString(c.getColumnIndex("nick_name")),
              c.getString(c.getColumnIndex("office_location")),
              c.getString(c.getColumnIndex("other_city")),
              c.getString(c.getColumnIndex("other_country")),
              c.getString(c.getColumnIndex("other_postal_code")),
              c.getString(c.getColumnIndex("other_state")),
              c.getString(c.getColumnIndex("other_street")),
              c.getString(c.getColumnIndex("pager")),
              c.getBlob(c.getColumnIndex("picture")),
              c.getString(c.getColumnIndex("radio_phone")),
              c.getString(c.getColumnIndex("spouse")),
              c.getString(c.getColumnIndex("suffix")),
              c.getString(c.getColumnIndex("title")),
              c.getString(c.getColumnIndex("web_page")),
              c.getString(c.getColumnIndex("yomi_company")),
              c.getString(c.getColumnIndex("yomi_first_name")),
              c.getString(c.getColumnIndex("yomi_last_name"))
            ), body, bodyType);
        }
      }
      finally {
        c.close();
      }
    }
    return data;
  }

  /**
   * Reads the calendar row, then uses its _id to fetch attendee and exception rows through
   * CalendarRefresher before building CalendarItemData. A Recurrence is built for every event from
   * the eight recurrence columns as stored, nulls included. Two argument slots are passed as null.
   */
  private ApplicationData loadAppointment(ContentResolver resolver, String id) {
    ApplicationData data = null;
    Cursor c = resolver.query(EasCalendars.calendarsUri, null, "folder_id=? AND item_id=?", new String[] { folderId, id }, null);
    if (c != null) {
      try {
        if (c.moveToFirst()) {
          // body
          String body = c.getString(c.getColumnIndex("description"));
          String bodyType = c.getString(c.getColumnIndex("body_type"));
          Categories categories = null;
          String cas = c.getString(c.getColumnIndex("categories"));
          if (cas != null) {
            Vector<Category> list = new Vector<Category>();
            String[] ss = cas.split("\n");
            for (String s : ss) {
              list.add(Category.of(s));
            }
            categories = Categories.of(list.toArray(new Category[0]));
          }
          // attendees
          Attendees attendees = null;
          // A null or empty attendee result leaves attendees null, rather than wrapping an empty
          // Attendees.
          ContentValues[] extras = CalendarRefresher.getAttendees(context, c.getLong(c.getColumnIndex("_id")));
          if (extras != null && extras.length > 0) {
            Attendee[] all = new Attendee[extras.length];
            int ii = 0;
            for (ContentValues v : extras) {
              all[ii] = Attendee.create(v.getAsString("name"), v.getAsString("email"));
              ii += 1;
            }
            attendees = Attendees.of(all);
          }
          // exceptions
          Exceptions exceptions = null;
          // The extras array is reused for exception rows, with the same null-or-empty rule. In
          // each ExceptionEntry the 6th, 11th and 15th arguments are null because there is no
          // column to fill them.
          extras = CalendarRefresher.getExceptions(context, c.getLong(c.getColumnIndex("_id")));
          if (extras != null && extras.length > 0) {
            ExceptionEntry[] es = new ExceptionEntry[extras.length];
            int ii = 0;
            for (ContentValues cv : extras) {
              es[ii] = ExceptionEntry.create(
                cv.getAsString("is_deleted"),
                cv.getAsString("all_day_event"),
                cv.getAsString("body"),
                cv.getAsString("body_type"),
                cv.getAsString("busy_status"),
                null,
                cv.getAsString("dt_stamp"),
                cv.getAsString("end_time"),
                cv.getAsString("exception_start_time"),
                cv.getAsString("location"),
                null,
                cv.getAsString("reminder"),
                cv.getAsString("start_time"),
                cv.getAsString("subject"),
                null
              );
              ii += 1;
            }
            exceptions = Exceptions.of(es);
          }
          // event data
          data = ApplicationData.of(
            CalendarItemData.create(
              c.getString(c.getColumnIndex("allday")),
              attendees,
              body,
              c.getString(c.getColumnIndex("busy_status")),
              categories,
              c.getString(c.getColumnIndex("dt_stamp")),
              c.getString(c.getColumnIndex("dtend")),
              exceptions,
              c.getString(c.getColumnIndex("eventLocation")),
              c.getString(c.getColumnIndex("meeting_status")),
              null,
              null,
              Recurrence.create(
                c.getString(c.getColumnIndex("recurrence_type")),
                c.getString(c.getColumnIndex("recurrence_occurrences")),
                c.getString(c.getColumnIndex("recurrence_interval")),
                c.getString(c.getColumnIndex("recurrence_day_of_week")),
                c.getString(c.getColumnIndex("recurrence_day_of_month")),
                c.getString(c.getColumnIndex("recurrence_week_of_month")),
                c.getString(c.getColumnIndex("recurrence_month_of_year")),
                c.getString(c.getColumnIndex("recurrence_until"))
              ),
              c.getString(c.getColumnIndex("reminder")),
              c.getString(c.getColumnIndex("sensitivity")),
              c.getString(c.getColumnIndex("dtstart")),
              c.getString(c.getColumnIndex("title")),
              c.getString(c.getColumnIndex("timezone")),
              c.getString(c.getColumnIndex("uid"))
            ), body, bodyType);
        }
      }
      finally {
        c.close();
      }
    }
    return data;
  }

  /**
   * Same lookup as the other loaders, against the notes provider. Body and body_type go into
   * NotesItemData and also into the ApplicationData wrapper.
   */
  private ApplicationData loadMessage(ContentResolver resolver, String id) {
    ApplicationData data = null;
    Cursor c = resolver.query(EasNotes.notesUri, null, "folder_id=? AND item_id=?", new String[] { folderId, id }, null);
    if (c != null) {
      try {
        if (c.moveToFirst()) {
          // body
          String body = c.getString(c.getColumnIndex("body"));
          String bodyType = c.getString(c.getColumnIndex("body_type"));
          NoteCategories categories = null;
          String cas = c.getString(c.getColumnIndex("categories"));
          if (cas != null) {
            Vector<NoteCategory> list = new Vector<NoteCategory>();
            String[] ss = cas.split("\n");
            for (String s : ss) {
              list.add(NoteCategory.of(s));
            }
            categories = NoteCategories.of(list.toArray(new NoteCategory[0]));
          }
          data = ApplicationData.of(
            NotesItemData.create(
              body,
              bodyType,
              c.getString(c.getColumnIndex("subject")),
              categories
            ), body, bodyType);
        }
      }
      finally {
        c.close();
      }
    }
    return data;
  }

  /**
   * Builds SyncItemData from the task row. Its 7th argument is null, the rtf column is read as a
   * blob, and the TaskRecurrence takes eleven recurrence columns, including start, dead-occurrence
   * and regenerate values.
   */
  private ApplicationData loadTask(ContentResolver resolver, String id) {
    ApplicationData data = null;
    Cursor c = resolver.query(EasTasks.tasksUri, null, "folder_id=? AND item_id=?", new String[] { folderId, id }, null);
    if (c != null) {
      try {
        if (c.moveToFirst()) {
          // body
          String body = c.getString(c.getColumnIndex("body"));
          String bodyType = c.getString(c.getColumnIndex("body_type"));
          TaskCategories categories = null;
          String cas = c.getString(c.getColumnIndex("categories"));
          if (cas != null) {
            Vector<TaskCategory> list = new Vector<TaskCategory>();
            String[] ss = cas.split("\n");
            for (String s : ss) {
              list.add(TaskCategory.of(s));
            }
            categories = TaskCategories.of(list.toArray(new TaskCategory[0]));
          }
          // task data
          data = ApplicationData.of(
            SyncItemData.create(
              body,
              categories,
              c.getString(c.getColumnIndex("complete")),
              c.getString(c.getColumnIndex("date_completed")),
              c.getString(c.getColumnIndex("due_date")),
              c.getString(c.getColumnIndex("importance")),
              null,
              TaskRecurrence.create(
                c.getString(c.getColumnIndex("recurrence_type")),
                c.getString(c.getColumnIndex("recurrence_occurrences")),
                c.getString(c.getColumnIndex("recurrence_interval")),
                c.getString(c.getColumnIndex("recurrence_day_of_week")),
                c.getString(c.getColumnIndex("recurrence_day_of_month")),
                c.getString(c.getColumnIndex("recurrence_week_of_month")),
                c.getString(c.getColumnIndex("recurrence_month_of_year")),
                c.getString(c.getColumnIndex("recurrence_start")),
                c.getString(c.getColumnIndex("recurrence_until")),
                c.getString(c.getColumnIndex("recurrence_dead_occur")),
                c.getString(c.getColumnIndex("recurrence_regenerate"))
              ),
              c.getString(c.getColumnIndex("reminder_set")),
              c.getString(c.getColumnIndex("reminder_time")),
              c.getBlob(c.getColumnIndex("rtf")),
              c.getString(c.getColumnIndex("sensitivity")),
              c.getString(c.getColumnIndex("start_date")),
              c.getString(c.getColumnIndex("subject")),
              c.getString(c.getColumnIndex("utc_due_date")),
              c.getString(c.getColumnIndex("utc_start_date"))
            ), body, bodyType);
        }
      }
      finally {
        c.close();
      }
    }
    return data;
  }

  /**
   * Returns 0 without contacting the server when there are no item ids or no folder id. Otherwise
   * it returns whatever FolderSync.sync returns.
   */
  public int execute() {
    if (itemIds == null || folderId == null)
      return 0;
    return new FolderSync(context, folderType, folderId, this).sync();
  }

  /**
   * Clears sync_dirty for items the server accepted. If the response has a change list for this
   * collection, only entries whose status is StatusElement.OK are cleared, matched by server id.
   * If it has none, every sent item id is cleared.
   */
  @Override
  public void applyChanges(FolderSyncResponse response, CollectionId version) {
    ContentResolver resolver = context.getContentResolver();
    ChangeElement[] changes = response.getChanges(version);
    ContentValues values = new ContentValues();
    // One ContentValues is reused for every update, since only sync_dirty changes.
    values.put("sync_dirty", 0);
    if (changes != null) {
      for (ChangeElement change : changes) {
        if (change.getStatusOrDefault() == StatusElement.OK) {
          String key = change.serverId.getValue();
          // The URI depends only on folderType. assertNotNull throws an AssertionFailedError when
          // no URI exists for that type, before any update is made.
          Uri uri = FolderSyncStore.getFolderUri(folderType);
          Assert.assertNotNull(uri);
          // The server id is used as the local item_id: a change with server id "7" updates the
          // row where folder_id is folderId and item_id is "7".
          resolver.update(uri, values, "folder_id=? AND item_id=?", new String[] { folderId, key });
        }
      }
    }
    else if (itemIds != null && itemIds.length > 0) {
      for (String id : itemIds) {
        Uri uri = FolderSyncStore.getFolderUri(folderType);
        Assert.assertNotNull(uri);
        resolver.update(uri, values, "folder_id=? AND item_id=?", new String[] { folderId, id });
      }
    }
    // Dropping the ids makes later execute calls return 0 and later collectResult calls return
    // null.
    itemIds = null;
  }

  /**
   * Returns null when there are no item ids. Otherwise it returns a Commands holding one
   * ChangeElement per item, in itemIds order.
   */
  @Override
  public Commands collectResult(ProtocolVersion version) {
    Commands result = null;
    if (itemIds != null && itemIds.length > 0) {
      Vector<ChangeElement> vec = new Vector<ChangeElement>(itemIds.length);
      ContentResolver resolver = context.getContentResolver();
      for (String id : itemIds) {
        ApplicationData data = null;
        // Assert.fail throws, so an unsupported folder type aborts the whole collection instead of
        // skipping the item.
        switch (folderType) {
        case 3:
          data = loadContact(resolver, id);
          break;
        case 4:
          data = loadAppointment(resolver, id);
          break;
        case 5:
          data = loadTask(resolver, id);
          break;
        case 6:
          data = loadMessage(resolver, id);
          break;
        default:
          Assert.fail("Unsupported...");
          break;
        }
        // data is null when no row matched the id. Any element that ChangeElement.create returns
        // as null is skipped, so the list can be shorter than itemIds.
        ChangeElement ce = ChangeElement.create(id, data);
        if (ce != null) {
          vec.add(ce);
        }
      }
      // Even when every element was skipped, this produces Commands over an empty array, not null.
      result = Commands.ofChanges(vec.toArray(new ChangeElement[0]));
    }
    return result;
  }
}
