package com.dorrezo.hermes.providers.helper;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Builds the RRULE body (without "RRULE:") of an EAS recurrence from the recurrence_* columns of a
 * calendar or meeting request row. EAS types: 0 daily, 1 weekly, 2 monthly on a day, 3 monthly on
 * the nth weekday, 5 yearly on a day, 6 yearly on the nth weekday. DayOfWeek is a bit set
 * (1 Sunday, 2 Monday ... 64 Saturday) and week 5 means the last one.
 */
public class RecurrenceHelper {

    /** null when the row has no recurrence. */
    public static String getRrule(Cursor c) {
        return build(intValue(c, "recurrence_type"), intValue(c, "recurrence_interval"),
                intValue(c, "recurrence_occurrences"), stringValue(c, "recurrence_until"),
                intValue(c, "recurrence_day_of_week"), intValue(c, "recurrence_day_of_month"),
                intValue(c, "recurrence_week_of_month"), intValue(c, "recurrence_month_of_year"));
    }

    /** The same for event values about to be stored. */
    public static String getRrule(ContentValues v) {
        return build(v.getAsInteger("recurrence_type"), v.getAsInteger("recurrence_interval"),
                v.getAsInteger("recurrence_occurrences"), v.getAsString("recurrence_until"),
                v.getAsInteger("recurrence_day_of_week"), v.getAsInteger("recurrence_day_of_month"),
                v.getAsInteger("recurrence_week_of_month"), v.getAsInteger("recurrence_month_of_year"));
    }

    private static Integer intValue(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return (index < 0 || c.isNull(index)) ? null : Integer.valueOf(c.getInt(index));
    }

    private static String stringValue(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return (index < 0 || c.isNull(index)) ? null : c.getString(index);
    }

    private static String build(Integer type, Integer interval, Integer occurrences, String until,
            Integer dayOfWeek, Integer dayOfMonth, Integer weekOfMonth, Integer monthOfYear) {
        if (type == null || type.intValue() < 0) {
            return null;
        }
        int week = weekOfMonth == null ? 1 : (weekOfMonth.intValue() >= 5 ? -1 : weekOfMonth.intValue());
        StringBuilder sb = new StringBuilder();
        switch (type.intValue()) {
            case 0:
                sb.append("FREQ=DAILY");
                if (dayOfWeek != null && dayOfWeek.intValue() != 0) {
                    sb.append(";BYDAY=").append(days(dayOfWeek.intValue(), 0));
                }
                break;
            case 1:
                sb.append("FREQ=WEEKLY");
                if (dayOfWeek != null && dayOfWeek.intValue() != 0) {
                    sb.append(";BYDAY=").append(days(dayOfWeek.intValue(), 0));
                }
                break;
            case 2:
                sb.append("FREQ=MONTHLY");
                if (dayOfMonth != null) {
                    sb.append(";BYMONTHDAY=").append(dayOfMonth);
                }
                break;
            case 3:
                sb.append("FREQ=MONTHLY");
                appendNthDays(sb, dayOfWeek, week);
                break;
            case 5:
                sb.append(new YearlyRecurrenceRule(monthOfYear == null ? 1 : monthOfYear.intValue(),
                        dayOfMonth == null ? 1 : dayOfMonth.intValue()).toString());
                break;
            case 6:
                int dow = dayOfWeek == null ? 1 : dayOfWeek.intValue();
                if (Integer.bitCount(dow) == 1) {
                    sb.append(new YearlyRecurrenceRule(monthOfYear == null ? 1 : monthOfYear.intValue(),
                            Integer.numberOfTrailingZeros(dow) + 1, week).toString());
                } else {
                    sb.append("FREQ=YEARLY;BYMONTH=").append(monthOfYear == null ? 1 : monthOfYear.intValue());
                    appendNthDays(sb, dayOfWeek, week);
                }
                break;
            default:
                return null;
        }
        if (interval != null && interval.intValue() > 1) {
            sb.append(";INTERVAL=").append(interval);
        }
        if (occurrences != null && occurrences.intValue() > 0) {
            sb.append(";COUNT=").append(occurrences);
        } else if (until != null && until.length() > 0) {
            sb.append(";UNTIL=").append(compactUntil(until));
        }
        return sb.toString();
    }

    /** One weekday gets the week as prefix (2MO); several become a list with BYSETPOS. */
    private static void appendNthDays(StringBuilder sb, Integer dayOfWeek, int week) {
        int dow = dayOfWeek == null ? 0 : dayOfWeek.intValue();
        if (Integer.bitCount(dow) <= 1) {
            sb.append(";BYDAY=").append(days(dow == 0 ? 1 : dow, week));
        } else {
            sb.append(";BYDAY=").append(days(dow, 0)).append(";BYSETPOS=").append(week);
        }
    }

    private static String days(int bits, int week) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((bits & (1 << i)) != 0) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                if (week != 0) {
                    sb.append(week);
                }
                sb.append(TimeZoneNames.weekdayCodes[i]);
            }
        }
        return sb.toString();
    }

    /** "2024-12-31T00:00:00.000Z" becomes "20241231T000000Z"; the compact form stays. */
    private static String compactUntil(String until) {
        String s = until.replace("-", "").replace(":", "");
        int dot = s.indexOf('.');
        if (dot >= 0) {
            s = s.substring(0, dot) + (s.endsWith("Z") ? "Z" : "");
        }
        return s;
    }
}
