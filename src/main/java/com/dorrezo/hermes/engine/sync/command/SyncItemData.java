/*
 * Holds the parts of a task item as separate element objects in public, mutable fields. create
 * builds an item from plain values, wrapping most of them through each element type's of factory.
 * It leaves body size, truncation flag, properties, native body type and calendar options null.
 * parse starts from an empty item and fills fields as matching XML children appear, so any part
 * the XML lacks stays null. The two paths fill overlapping but different sets of fields, and
 * callers should null-check each part.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.base.CalendarOptions;
import com.dorrezo.hermes.engine.protocol.element.base.NativeBodyType;
import com.dorrezo.hermes.engine.protocol.element.base.Properties2;
import com.dorrezo.hermes.engine.activesync.element.tasks.Body;
import com.dorrezo.hermes.engine.activesync.element.tasks.BodySize;
import com.dorrezo.hermes.engine.activesync.element.tasks.BodyTruncated;
import com.dorrezo.hermes.engine.activesync.element.tasks.TaskCategories;
import com.dorrezo.hermes.engine.activesync.element.tasks.Complete;
import com.dorrezo.hermes.engine.activesync.element.tasks.CompressedRtf;
import com.dorrezo.hermes.engine.activesync.element.tasks.DateCompleted;
import com.dorrezo.hermes.engine.activesync.element.tasks.DueDate;
import com.dorrezo.hermes.engine.activesync.element.tasks.Importance;
import com.dorrezo.hermes.engine.activesync.element.tasks.IsRecurring;
import com.dorrezo.hermes.engine.activesync.element.tasks.TaskRecurrence;
import com.dorrezo.hermes.engine.activesync.element.tasks.ReminderSet;
import com.dorrezo.hermes.engine.activesync.element.tasks.ReminderTime;
import com.dorrezo.hermes.engine.activesync.element.tasks.Sensitivity;
import com.dorrezo.hermes.engine.activesync.element.tasks.StartDate;
import com.dorrezo.hermes.engine.activesync.element.tasks.Subject;
import com.dorrezo.hermes.engine.activesync.element.tasks.UtcDueDate;
import com.dorrezo.hermes.engine.activesync.element.tasks.UtcStartDate;

/** Parts of a task item, built from values or parsed from XML. */
public class SyncItemData {

    /**
     * Within this class, only parse sets this, from a child that Properties2.matches accepts.
     */
    public com.dorrezo.hermes.engine.protocol.element.base.Properties2 properties;

    /**
     * Within this class, only parse sets this, from a NativeBodyType child.
     */
    public com.dorrezo.hermes.engine.protocol.element.base.NativeBodyType nativeBodyType;

    /**
     * Read from a Body child in parse, or wrapped from the body string in create.
     */
    public com.dorrezo.hermes.engine.activesync.element.tasks.Body body;

    /**
     * Within this class, only parse fills this; create passes null.
     */
    public com.dorrezo.hermes.engine.activesync.element.tasks.BodySize bodySize;

    /**
     * Within this class, only parse fills this; create passes null.
     */
    public com.dorrezo.hermes.engine.activesync.element.tasks.BodyTruncated bodyTruncated;

    /**
     * Read from a Categories child; create takes it ready-built rather than from a string.
     */
    public com.dorrezo.hermes.engine.activesync.element.tasks.TaskCategories categories;

    public com.dorrezo.hermes.engine.activesync.element.tasks.Complete complete;

    public com.dorrezo.hermes.engine.activesync.element.tasks.DateCompleted dateCompleted;

    public com.dorrezo.hermes.engine.activesync.element.tasks.DueDate dueDate;

    public com.dorrezo.hermes.engine.activesync.element.tasks.Importance importance;

    public com.dorrezo.hermes.engine.activesync.element.tasks.IsRecurring isRecurring;

    /**
     * Read from a Recurrence child; like categories, create takes it as a built object.
     */
    public com.dorrezo.hermes.engine.activesync.element.tasks.TaskRecurrence recurrence;

    public com.dorrezo.hermes.engine.activesync.element.tasks.ReminderSet reminderSet;

    public com.dorrezo.hermes.engine.activesync.element.tasks.ReminderTime reminderTime;

    /**
     * Read from a CompressedRTF child; it is the only part create takes as a byte array.
     */
    public com.dorrezo.hermes.engine.activesync.element.tasks.CompressedRtf compressedRtf;

    public com.dorrezo.hermes.engine.activesync.element.tasks.Sensitivity sensitivity;

    public com.dorrezo.hermes.engine.activesync.element.tasks.StartDate startDate;

    public com.dorrezo.hermes.engine.activesync.element.tasks.Subject subject;

    /**
     * Read from a UTCDueDate child; the tag uses capitals that the field name does not.
     */
    public com.dorrezo.hermes.engine.activesync.element.tasks.UtcDueDate utcDueDate;

    public com.dorrezo.hermes.engine.activesync.element.tasks.UtcStartDate utcStartDate;

    /**
     * Within this class, only parse sets this, when CalendarOptions.matches accepts a child; the
     * full constructor has no parameter for it.
     */
    public CalendarOptions calendarOptions;

    /**
     * Leaves every field null. parse uses it and then assigns the parts it finds.
     */
    private SyncItemData() {
    }

    /**
     * Assigns the eighteen task parts in parameter order; properties, nativeBodyType and
     * calendarOptions stay null.
     */
    private SyncItemData(
        final com.dorrezo.hermes.engine.activesync.element.tasks.Body body,
        final com.dorrezo.hermes.engine.activesync.element.tasks.BodySize bodySize,
        final com.dorrezo.hermes.engine.activesync.element.tasks.BodyTruncated bodyTruncated,
        final com.dorrezo.hermes.engine.activesync.element.tasks.TaskCategories categories,
        final com.dorrezo.hermes.engine.activesync.element.tasks.Complete complete,
        final com.dorrezo.hermes.engine.activesync.element.tasks.DateCompleted dateCompleted,
        final com.dorrezo.hermes.engine.activesync.element.tasks.DueDate dueDate,
        final com.dorrezo.hermes.engine.activesync.element.tasks.Importance importance,
        final com.dorrezo.hermes.engine.activesync.element.tasks.IsRecurring isRecurring,
        final com.dorrezo.hermes.engine.activesync.element.tasks.TaskRecurrence recurrence,
        final com.dorrezo.hermes.engine.activesync.element.tasks.ReminderSet reminderSet,
        final com.dorrezo.hermes.engine.activesync.element.tasks.ReminderTime reminderTime,
        final com.dorrezo.hermes.engine.activesync.element.tasks.CompressedRtf compressedRtf,
        final com.dorrezo.hermes.engine.activesync.element.tasks.Sensitivity sensitivity,
        final com.dorrezo.hermes.engine.activesync.element.tasks.StartDate startDate,
        final com.dorrezo.hermes.engine.activesync.element.tasks.Subject subject,
        final com.dorrezo.hermes.engine.activesync.element.tasks.UtcDueDate utcDueDate,
        final com.dorrezo.hermes.engine.activesync.element.tasks.UtcStartDate utcStartDate) {

        this.body = body;

        this.bodySize = bodySize;

        this.bodyTruncated = bodyTruncated;

        this.categories = categories;

        this.complete = complete;

        this.dateCompleted = dateCompleted;

        this.dueDate = dueDate;

        this.importance = importance;

        this.isRecurring = isRecurring;

        this.recurrence = recurrence;

        this.reminderSet = reminderSet;

        this.reminderTime = reminderTime;

        this.compressedRtf = compressedRtf;

        this.sensitivity = sensitivity;

        this.startDate = startDate;

        this.subject = subject;

        this.utcDueDate = utcDueDate;

        this.utcStartDate = utcStartDate;
    }

    /**
     * Takes sixteen values. The strings and the byte array go through each element type's of
     * factory, while categories and recurrence are passed on as given.
     */
    public static SyncItemData create(
        final String body,
        final com.dorrezo.hermes.engine.activesync.element.tasks.TaskCategories categories,
        final String complete,
        final String dateCompleted,
        final String dueDate,
        final String importance,
        final String isRecurring,
        final com.dorrezo.hermes.engine.activesync.element.tasks.TaskRecurrence recurrence,
        final String reminderSet,
        final String reminderTime,
        final byte[] compressedRtf,
        final String sensitivity,
        final String startDate,
        final String subject,
        final String utcDueDate,
        final String utcStartDate) {

        // The BodySize and BodyTruncated slots are null because create has no input for them.
        // Argument order must match the private constructor's parameter order.
        return new SyncItemData(
            com.dorrezo.hermes.engine.activesync.element.tasks.Body.of(body),
            null, /* BodySize */
            null, /* BodyTruncated */
            categories,
            com.dorrezo.hermes.engine.activesync.element.tasks.Complete.of(complete),
            com.dorrezo.hermes.engine.activesync.element.tasks.DateCompleted.of(dateCompleted),
            com.dorrezo.hermes.engine.activesync.element.tasks.DueDate.of(dueDate),
            com.dorrezo.hermes.engine.activesync.element.tasks.Importance.of(importance),
            com.dorrezo.hermes.engine.activesync.element.tasks.IsRecurring.of(isRecurring),
            recurrence,
            com.dorrezo.hermes.engine.activesync.element.tasks.ReminderSet.of(reminderSet),
            com.dorrezo.hermes.engine.activesync.element.tasks.ReminderTime.of(reminderTime),
            com.dorrezo.hermes.engine.activesync.element.tasks.CompressedRtf.of(compressedRtf),
            com.dorrezo.hermes.engine.activesync.element.tasks.Sensitivity.of(sensitivity),
            com.dorrezo.hermes.engine.activesync.element.tasks.StartDate.of(startDate),
            com.dorrezo.hermes.engine.activesync.element.tasks.Subject.of(subject),
            com.dorrezo.hermes.engine.activesync.element.tasks.UtcDueDate.of(utcDueDate),
            com.dorrezo.hermes.engine.activesync.element.tasks.UtcStartDate.of(utcStartDate));
    }

    public static SyncItemData parse(final org.kxml2.kdom.Element element) {

        // Each call creates a fresh item, so results from separate parses share no state.
        final SyncItemData item = new SyncItemData();

        // Walks each child once. A tag that matches nothing is ignored, and a repeated tag
        // overwrites the earlier value.
        for (int i = 0, childCount = element.getChildCount();
             i < childCount;
             ++i) {

            final org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) element.getChild(i);
            final String name = child.getName();

            // The CalendarOptions and Properties2 checks run before any name comparison, so a
            // child they accept never reaches the name branches below.
            if (CalendarOptions.matches(child)) {

                item.calendarOptions =
                    CalendarOptions.parse(child);
            } else if (Properties2.matches(child)) {

                item.properties =
                    Properties2.parse(child);
            } else if (name.equals("NativeBodyType")) {

                item.nativeBodyType =
                    NativeBodyType.parse(child);
            } else if (name.equals("Body")) {

                item.body =
                    Body.parse(child);
            } else if (name.equals("BodySize")) {

                item.bodySize =
                    BodySize.parse(child);
            } else if (name.equals("BodyTruncated")) {

                item.bodyTruncated =
                    BodyTruncated.parse(child);
            } else if (name.equals("Categories")) {

                // A Categories child is parsed as TaskCategories, the same type create accepts.
                item.categories =
                    TaskCategories.parse(child);
            } else if (name.equals("Complete")) {

                item.complete =
                    Complete.parse(child);
            } else if (name.equals("DateCompleted")) {

                item.dateCompleted =
                    DateCompleted.parse(child);
            } else if (name.equals("DueDate")) {

                item.dueDate =
                    DueDate.parse(child);
            } else if (name.equals("Importance")) {

                item.importance =
                    Importance.parse(child);
            } else if (name.equals("IsRecurring")) {

                item.isRecurring =
                    IsRecurring.parse(child);
            } else if (name.equals("Recurrence")) {

                item.recurrence =
                    TaskRecurrence.parse(child);
            } else if (name.equals("ReminderSet")) {

                item.reminderSet =
                    ReminderSet.parse(child);
            } else if (name.equals("ReminderTime")) {

                item.reminderTime =
                    ReminderTime.parse(child);
            } else if (name.equals("CompressedRTF")) {

                // Tag names are compared with equals, which is case-sensitive. So CompressedRTF,
                // UTCDueDate and UTCStartDate must appear in exactly that spelling.
                item.compressedRtf =
                    CompressedRtf.parse(child);
            } else if (name.equals("Sensitivity")) {

                item.sensitivity =
                    Sensitivity.parse(child);
            } else if (name.equals("StartDate")) {

                item.startDate =
                    StartDate.parse(child);
            } else if (name.equals("Subject")) {

                item.subject =
                    Subject.parse(child);
            } else if (name.equals("UTCDueDate")) {

                item.utcDueDate =
                    UtcDueDate.parse(child);
            } else if (name.equals("UTCStartDate")) {

                item.utcStartDate =
                    UtcStartDate.parse(child);
            }
        }

        // Always returns an item, even when the element has no children; in that case every field
        // is null.
        return item;
    }
}
