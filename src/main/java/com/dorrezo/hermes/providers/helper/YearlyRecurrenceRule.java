/*
 * Holds one yearly recurrence, either a fixed day of a month or a weekday in a given week of a
 * month, and renders it as a rule string such as FREQ=YEARLY;BYMONTH=3;BYMONTHDAY=15.
 */
package com.dorrezo.hermes.providers.helper;

class YearlyRecurrenceRule {

    int ruleType;

    int month;

    int monthDay;

    int weekday;

    int weekOfMonth;

    YearlyRecurrenceRule(int month, int monthDay) {
        ruleType = 2;
        this.month = month;
        this.monthDay = monthDay;
    }

    YearlyRecurrenceRule(int month, int weekday, int weekOfMonth) {
        ruleType = 1;
        this.month = month;
        this.weekday = weekday;
        this.weekOfMonth = weekOfMonth;
    }

    @Override
    public String toString() {
        if (ruleType == 1) {
            // Weekday counts from 1, so weekday 1 selects the first entry of weekdayCodes, placed
            // after weekOfMonth.
            return "FREQ=YEARLY;BYMONTH=" + month + ";" + "BYDAY=" + weekOfMonth + TimeZoneNames.weekdayCodes[weekday - 1];
        } else {
            return "FREQ=YEARLY;BYMONTH=" + month + ";BYMONTHDAY=" + monthDay;
        }
    }
}
