/*
 * Describes a calendar event that can build a query and content values against a content resolver,
 * take a status, and report its time span in milliseconds, its recurrence and its time-zone rules,
 * and that can produce an intent for itself.
 */
package com.dorrezo.hermes.ui.calendar.meeting;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import com.dorrezo.hermes.providers.helper.MsTimeZoneParser;

public interface EventSource {
    public abstract String queryString(ContentResolver contentresolver);

    public abstract MsTimeZoneParser getTimeZoneRules();

    public abstract ContentValues toContentValues(ContentResolver contentresolver,
            int i);

    public abstract void setStatus(int i);

    public abstract boolean isRecurring();

    public abstract long getStartMillis();

    public abstract long getEndMillis();

    public abstract Intent createIntent();

}
