package com.dorrezo.hermes.ui.calendar;

import android.util.MonthDisplayHelper;

/**
 * The 6 x 7 cells of a month as MonthGridCursor reads them; the month arithmetic is Android's
 * MonthDisplayHelper, under the names the cursor uses.
 */
public class MonthGridBase extends MonthDisplayHelper {

    public MonthGridBase(int year, int month, int firstDayOfWeek) {
        super(year, month, firstDayOfWeek);
    }

    public int rowOf(int day) {
        return getRowOf(day);
    }

    public int columnOf(int day) {
        return getColumnOf(day);
    }

    public int dayAt(int row, int column) {
        return getDayAt(row, column);
    }

    public boolean isValid(int row, int column) {
        return isWithinCurrentMonth(row, column);
    }

    /** The day of the month's last day, i.e. its number of days. */
    public int lastDayIndex() {
        return getNumberOfDaysInMonth();
    }
}
