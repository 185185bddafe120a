/*
 * Mutable holder for a start time, an end time and an all-day flag, with public fields and no
 * checks on their values.
 */
package com.dorrezo.hermes.providers;

public final class TimeRange {
    public long start;
    public long end;
    public boolean allDay;
}
