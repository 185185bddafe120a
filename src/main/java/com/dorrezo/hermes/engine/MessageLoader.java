/*
 * Builds the sync payload for locally changed mail items. loadDirtyItems finds rows flagged
 * sync_dirty in one folder and, for each, calls loadMessageItem to gather the read state,
 * categories and flag fields into an ApplicationData. Results are appended to caller-supplied
 * lists: one ChangeElement per item, with its item id at the matching position in the second list.
 * Categories are included only when the protocol version is at least CATEGORIES_VERSION.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.eas.email.Categories;
import com.dorrezo.hermes.engine.protocol.eas.email.Category;
import com.dorrezo.hermes.engine.protocol.eas.email.ReadState;
import com.dorrezo.hermes.engine.protocol.eas.email.TaskProperties;
import com.dorrezo.hermes.engine.sync.command.ApplicationData;
import com.dorrezo.hermes.engine.sync.command.ChangeElement;
import com.dorrezo.hermes.engine.sync.command.EmailItemData;
import com.dorrezo.hermes.util.ProviderUtils;

import java.util.ArrayList;
import java.util.Vector;

final class MessageLoader
{
    private static final String TAG = MessageLoader.class.getSimpleName();

    /**
     * Looks up the mail row by folder and item id, and returns null when there is no cursor or no
     * matching row. The flag row is matched by the mail row's _id. With no flag row, or with no
     * flag cursor at all, the task properties are empty.
     */
    public static ApplicationData loadMessageItem(ContentResolver contentResolver, String folderDbId, String messageDbId, ProtocolVersion easVersion)
    {
        ApplicationData messageAppData = null;

        Cursor cursor = contentResolver.query(MailContract.CONTENT_URI, new String[]{"_id", "categories", "read"}, "folder_id=? AND item_id=?", new String[]{folderDbId, messageDbId}, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    Categories categoryArray = null;

                    long id = cursor.getLong(0);
                    String categories = cursor.getString(1);
                    boolean isRead = cursor.getInt(2) > 0;

                    // Below CATEGORIES_VERSION categoryArray stays null; at or above it an array
                    // is always built, and it is empty when the column is null.
                    if (easVersion.compareTo(ProtocolVersion.CATEGORIES_VERSION) >= 0)
                    {
                        Vector categoryList = new Vector();
                        if (categories != null)
                        {
                            // Categories are stored one per line; for example "Work\n\nHome" gives
                            // Work and Home, and the empty middle piece is skipped.
                            String[] split = categories.split("\n");
                            for (String c : split)
                            {
                                if (!TextUtils.isEmpty(c))
                                {
                                    categoryList.add(Category.parse(c));
                                }
                            }
                        }
                        categoryArray = Categories.of((Category[])categoryList.toArray(new Category[0]));
                    }

                    // message_id is compared with the numeric _id read above, so concatenating it
                    // into the selection needs no quoting.
                    Cursor tempCursor = contentResolver.query(FlagsContract.CONTENT_URI, null, "message_id=" + id, null, null);
                    if (tempCursor != null)
                    {
                        TaskProperties tasksProp = null;
                        try
                        {
                            if (tempCursor.moveToFirst())
                            {
                                String subject = tempCursor.getString(tempCursor.getColumnIndex("subject"));

                                String flagStatus = tempCursor.getString(tempCursor.getColumnIndex("status"));
                                String flagType = tempCursor.getString(tempCursor.getColumnIndex("flag_type"));
                                String completeDate = tempCursor.getString(tempCursor.getColumnIndex("date_completed"));
                                String completeTime = tempCursor.getString(tempCursor.getColumnIndex("complete_time"));

                                String startDate = tempCursor.getString(tempCursor.getColumnIndex("start_date"));
                                String dueDate = tempCursor.getString(tempCursor.getColumnIndex("due_date"));
                                String utcStartDate = tempCursor.getString(tempCursor.getColumnIndex("utc_start_date"));
                                String utcDueDate = tempCursor.getString(tempCursor.getColumnIndex("utc_end_date"));

                                String reminderSet = tempCursor.getString(tempCursor.getColumnIndex("reminder_set"));
                                String reminderTime = tempCursor.getString(tempCursor.getColumnIndex("reminder_time"));

                                // Ordinal Date and SubOrdinalDate are strings
                                String ordinalDate =tempCursor.getString(tempCursor.getColumnIndex("ordinal_date"));
                                String subOrdinalDate =tempCursor.getString(tempCursor.getColumnIndex("sub_ordinal_date"));

                                tasksProp = TaskProperties.of(subject,
                                                                        flagStatus, flagType,
                                                                        completeDate, completeTime, startDate, dueDate, utcStartDate,
                                                                        utcDueDate, reminderSet, reminderTime, ordinalDate, subOrdinalDate);
                            }
                            else
                            {
                                tasksProp = TaskProperties.empty();
                            }

                            EmailItemData messageAppSyncData = EmailItemData.of(isRead ? ReadState.READ : ReadState.UNREAD, tasksProp, categoryArray);
                            // Returning here still runs both finally blocks, closing the flag
                            // cursor first and then the mail cursor.
                            return ApplicationData.of(messageAppSyncData, null, null, null);
                        }
                        finally
                        {
                            tempCursor.close();
                        }
                    }
                    // Reached only when the flag query returned no cursor.
                    EmailItemData messageAppSyncData = EmailItemData.of(isRead ? ReadState.READ : ReadState.UNREAD, TaskProperties.empty(), categoryArray);
                    messageAppData = ApplicationData.of(messageAppSyncData, null, null, null);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return messageAppData;
    }

    /**
     * Collects every item in folderDbId with a non-null item_id and sync_dirty=1. Each one appends
     * a ChangeElement to commandList and its item id to serverIdList, in the same order.
     * serverIdList is cleared first, even if the query fails, but commandList is only appended to.
     * Returns true when at least one item was added.
     */
    public static boolean loadDirtyItems(ContentResolver contentResolver, ProtocolVersion easVersion, String folderDbId, ArrayList commandList, ArrayList serverIdList)
    {
        boolean added = false;

        Cursor c2 = contentResolver.query(ProviderUtils.getSourceUri(2), new String[]{"item_id", "folder_id"},"item_id IS NOT NULL AND sync_dirty=1 AND folder_id=?", new String[]{folderDbId}, null);
        serverIdList.clear();

        if (c2 != null)
        {
            try
            {
                if (c2.moveToFirst())
                {
                    do
                    {
                        String sourceId = c2.getString(0);

                        // The payload is null when loadMessageItem finds no matching mail row.
                        ChangeElement messageAppChanges = ChangeElement.create(sourceId, loadMessageItem(contentResolver, folderDbId, sourceId, easVersion));

                        commandList.add(messageAppChanges);
                        serverIdList.add(sourceId);
                    }
                    while (c2.moveToNext());
                    added = true;
                }
            }
            finally
            {
                c2.close();
            }
        }
        return added;
    }
}
