package com.dorrezo.hermes.providers.helper;

import android.text.format.Time;

/**
 * Determines whether specific days match an RRULE.
 *
 * The results of the computation are cached on a month-by-month basis.  If the
 * specified day falls into the same month as the previous check, the cached
 * mask will be used.
 */
public class RecurrenceMask {
    /**
     * Bit n of the mask is day n of the cached month; bit 0 is never tested for days 1-31.
     */
    private Time scratchTime;
    private RecurrenceRule rule;
    private int mask;

    // Year and month of the cached mask.
    private int cachedYear;
    private int cachedMonth;

    /**
     * The argument is not used; the scratch time is always in UTC.
     */
    public RecurrenceMask(boolean dummyArg) {
        scratchTime = new Time("UTC");
    }

    /**
     * cachedMonth -1 matches no real month, so the next containsDay always recomputes for the new
     * rule.
     */
    void setRule(RecurrenceRule aRule) {
        cachedYear = 0;
        cachedMonth = -1;
        rule = aRule;
    }

    /**
     * Determines whether "day" falls into the month specified in "time".  The "day" value can be
     * invalid for the month, e.g. day=-1 or day=32, as might be displayed into the month grid.
     *
     * @param time   A time vaule, defining year/month/monthDay.
     * @param day    Day number.  Can be invalid.
     * @return true if there's a match
     */
    boolean containsDay(Time time, int day) {
        int year = time.year;
        int month = time.month;

        Time scratch = null;
        // Days 1-28 exist in every month, so only other values need normalizing into a real month
        // and day.
        if (day < 1 || day > 28) {
            scratch = scratchTime;
            scratch.set(day, month, year);
            RecurrenceExpander.normalize(scratch);  // handles day<1 and day>31
            year = scratch.year;
            month = scratch.month;
            day = scratch.monthDay;
        }

        if (year != cachedYear || month != cachedMonth) {
            if (scratch == null) {
                // The day was not normalized above, so set up the scratch time now.
                scratch = scratchTime;
                scratch.set(day, month, year);
                RecurrenceExpander.normalize(scratch);  // handles day<1 and day>31
            }
            cachedYear = year;
            cachedMonth = month;
            mask = computeMask(scratch, rule);
        }

        return (mask & (1 << day)) != 0;
    }

    /**
     * Computes the set of days that match the rule for the specified month.
     *
     * @param when   A time vaule, defining year/month/monthDay.
     * @param rule   Recurrence rule.
     * @return the bit set mask
     */
    private static int computeMask(Time when, RecurrenceRule rule) {
        int bitSet = 0;

        // Determine how many named days there are in this month.  Could be 31, 30, 29, or 28.
        int lastDayOfMonth = when.getActualMaximum(Time.MONTH_DAY);

        if (rule.byDayCount > 0) {
            // Flesh out a mask with the days of the month that match the "byDay" spec.

            // Collapse the day down to 1-7 in case we're zoomed ahead.  Put the Time math
            // in a sandbox.
            int baseDay = when.monthDay;
            // Keeps the same weekday while reducing the day to 1-7; day 17 becomes 3.
            while (baseDay >= 8) {
                baseDay -= 7;
            }
            int baseWday = when.weekDay;        // 0 == Sunday
            if (baseWday < baseDay) {
                baseWday += 7;
            }
            // The result is in 1-7: the weekday of day 1, with Sunday counted as 7.
            int wdayOffset = baseWday - baseDay + 1;    // e.g. 6.. or base=1 wday=4 --> offset=4

            // For each entry, flag the matching days of the month.
            int[] byDay = rule.byDayWeekdays;
            int[] byPos = rule.byDayNumbers;
            for (int i = 0; i < rule.byDayCount; i++) {
                int pos = byPos[i];
                // The first day of the month whose weekday index matches. With offset 3, index 4
                // gives day 2.
                int posDay = RecurrenceRule.weekdayIndex(byDay[i]) - wdayOffset + 1;
                if (posDay <= 0) {
                    posDay += 7;
                }
                if (pos == 0) {
                    // every <day> in <month> (e.g. all Thursdays in February)
                    while (posDay <= lastDayOfMonth) {
                        bitSet |= (1 << posDay);
                        posDay += 7;
                    }
                } else if (pos > 0) {
                    // e.g. 2TH == second Thursday
                    posDay += 7 * (pos-1);
                    if (posDay <= lastDayOfMonth) {
                        bitSet |= (1 << posDay);
                    }
                } else {     // pos < 0
                    // e.g. -1TU == last Tuesday
                    while (posDay <= lastDayOfMonth) {
                        posDay += 7;
                    }
                    // posDay is now pointing to the harmless one-past-end day.  We want to
                    // step back (pos*7) days, or (pos) weeks.
                    posDay += 7 * pos;      // pos is negative
                    if (posDay >= 1) {
                        bitSet |= (1 << posDay);
                    }
                }
            }
        }

        int freq = rule.freq;
        if (freq > 5) {
            // Apply the "byMonthDay" limits: with a "byDay" mask, knock out the days that are
            // not listed; otherwise add the listed days that lie within the month.
            int monthDayCount = rule.byMonthDayCount;
            if (monthDayCount != 0) {
                int[]ByMonthDay = rule.byMonthDays;
                // With BYDAY present, the listed month days only filter the weekday matches and
                // add none.
                if (rule.byDayCount != 0) {
                    // Special case -- if the BYDAY rule is present then the BYMONTHDAY rule
                    // actually limits on which numbered days specific occurrences of a weekday
                    // can appear.  We already have a "byDay" bitmap, we want to knock out occurrences
                    // that don't appear on these specified days.
                    for (int day = 1; day <= lastDayOfMonth; day++) {
                        if ((bitSet & (1 << day)) == 0) {
                            continue;
                        }

                        boolean found = false;
                        for (int j = 0; j < monthDayCount; j++) {
                            if (ByMonthDay[j] == day || ByMonthDay[j] + lastDayOfMonth + 1 == day) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // not in list, remove from bitSet
                            bitSet &= ~(1 << day);
                        }
                    }
                } else {
                    // just add the day not out of range
                    for (int index = 0; index < monthDayCount; index++) {
                        int day = ByMonthDay[index];
                        if (day >= 0) {
                            bitSet |= (1 << day);
                        } else {
                            // negative values count back from the end of the month
                            day = day + lastDayOfMonth + 1;
                            if ((day>=1) && (day<= lastDayOfMonth)) {
                                bitSet |= (1 << day);
                            }
                        }
                    }
                }
            }
        }

        // With a single nth value, keep only the nth matching day of the month,
        // or only the last matching day when the value is negative.
        if (rule.freq >= 6 && rule.nthCount == 1) {
            int pos = rule.nthCount;
            int nth = rule.nthValues[0];
            int lastMatchingDay = 0;
            int matchCount = 0;

            for (int day = 1; day <= lastDayOfMonth; day++) {
                if ((bitSet & (1<<day)) != 0) {
                    matchCount++;
                    if (nth < 0 || matchCount != nth) {
                        bitSet &= ~(1<<day);
                    }
                    lastMatchingDay = day;
                }
            }

            if (nth < 0) {
                bitSet |= (1<<lastMatchingDay);
            }
        }

        return bitSet;
    }
}
