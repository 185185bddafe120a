/*
 * Holds a schedule entry's hour and millisecond bounds and its label, tied to the
 * CalendarMetadataCache passed to the constructor.
 */
package com.dorrezo.hermes.providers.helper;

public class ScheduleRecord {
    public int startHour;
    public int endHour;
    public long startMillis;
    public long endMillis;
    public String label;
    final CalendarMetadataCache rule;
    public ScheduleRecord(CalendarMetadataCache rule) {
        this.rule = rule;
    }
}
