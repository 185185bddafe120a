package com.dorrezo.hermes.providers.helper;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Expands a RecurrenceSet into the UTC start times of its occurrences.
 * <p>
 * The start is given as wall-clock fields (year, month, monthDay, hour, minute, second) in the
 * event's zone. Occurrences are generated on the wall clock, as RFC 2445 wants, and each one is
 * turned into UTC through the java.util.TimeZone passed in, since EAS zones are SimpleTimeZones
 * and not Olson ids. DTSTART is always the first occurrence and counts for COUNT.
 */
public class RecurrenceExpander {

    private static final long DAY_SECONDS = 86400L;

    /** Guards against rules that never produce an occurrence. */
    private static final int MAX_PERIODS = 500000;

    public RecurrenceExpander() {
    }

    /**
     * Returns the sorted UTC start times of the occurrences starting inside
     * [rangeStartMillis, rangeEndMillis], with EXRULE and EXDATE occurrences removed.
     */
    public long[] expand(Time dtstart, RecurrenceSet recur, long rangeStartMillis, long rangeEndMillis,
            TimeZone zone) throws RecurrenceException {
        TreeSet<Long> dates = new TreeSet<Long>();
        long startLocal = localSeconds(dtstart.year, dtstart.month, dtstart.monthDay,
                dtstart.hour, dtstart.minute, dtstart.second);
        GregorianCalendar cal = new GregorianCalendar(zone);

        if (recur.rules != null) {
            for (RecurrenceRule rule : recur.rules) {
                generate(startLocal, rule, cal, rangeStartMillis, rangeEndMillis, dates, true);
            }
        }
        if (recur.rDates != null) {
            for (long date : recur.rDates) {
                if (date >= rangeStartMillis && date <= rangeEndMillis) {
                    dates.add(date);
                }
            }
        }
        if (recur.exRules != null) {
            TreeSet<Long> excluded = new TreeSet<Long>();
            for (RecurrenceRule rule : recur.exRules) {
                generate(startLocal, rule, cal, rangeStartMillis, rangeEndMillis, excluded, false);
            }
            dates.removeAll(excluded);
        }
        if (recur.exDates != null) {
            for (long date : recur.exDates) {
                dates.remove(date);
            }
        }

        long[] result = new long[dates.size()];
        int i = 0;
        for (Iterator<Long> it = dates.iterator(); it.hasNext();) {
            result[i++] = it.next();
        }
        return result;
    }

    /**
     * The UTC start of the first occurrence, or -1 when the set has none.
     */
    public long firstOccurrence(Time dtstart, RecurrenceSet recur, TimeZone zone) throws RecurrenceException {
        GregorianCalendar cal = new GregorianCalendar(zone);
        long from = toUtc(cal, localSeconds(dtstart.year, dtstart.month, dtstart.monthDay,
                dtstart.hour, dtstart.minute, dtstart.second));
        if (recur.rDates != null) {
            for (long date : recur.rDates) {
                from = Math.min(from, date);
            }
        }
        // Look in growing windows, so an unbounded rule is never expanded without end.
        long window = 366L * DAY_SECONDS * 1000L;
        for (int i = 0; i < 3; i++) {
            long[] dates = expand(dtstart, recur, from, from + window, zone);
            if (dates.length > 0) {
                return dates[0];
            }
            window *= 10;
        }
        return -1;
    }

    /**
     * The UTC start of the last occurrence, or -1 when a rule has neither COUNT nor UNTIL (or the
     * set has no occurrence at all).
     */
    public long findLastOccurrence(Time dtstart, RecurrenceSet recur, TimeZone zone) throws RecurrenceException {
        if (recur.rules != null) {
            for (RecurrenceRule rule : recur.rules) {
                if (rule.count == 0 && rule.until == null) {
                    return -1;
                }
            }
        }
        // Bound the expansion by the last occurrence before exclusions, so EXRULE stays finite.
        TreeSet<Long> all = new TreeSet<Long>();
        GregorianCalendar cal = new GregorianCalendar(zone);
        long startLocal = localSeconds(dtstart.year, dtstart.month, dtstart.monthDay,
                dtstart.hour, dtstart.minute, dtstart.second);
        if (recur.rules != null) {
            for (RecurrenceRule rule : recur.rules) {
                generate(startLocal, rule, cal, Long.MIN_VALUE, Long.MAX_VALUE, all, true);
            }
        }
        if (recur.rDates != null) {
            for (long date : recur.rDates) {
                all.add(date);
            }
        }
        if (all.isEmpty()) {
            return -1;
        }
        long[] dates = expand(dtstart, recur, Long.MIN_VALUE, all.last(), zone);
        return dates.length == 0 ? -1 : dates[dates.length - 1];
    }

    /**
     * Rolls the fields of t into range (for example day 0 becomes the last day of the previous
     * month, day 32 of January becomes February 1st) and sets weekDay and yearDay. The zone of t
     * is not used.
     */
    public static void normalize(Time t) {
        int year = t.year + Math.floorDiv(t.month, 12);
        int month = Math.floorMod(t.month, 12);
        long secs = (daysFromCivil(year, month + 1, 1) + t.monthDay - 1) * DAY_SECONDS
                + t.hour * 3600L + t.minute * 60L + t.second;
        long day = Math.floorDiv(secs, DAY_SECONDS);
        int sod = (int) Math.floorMod(secs, DAY_SECONDS);
        int[] ymd = civilFromDays(day);
        t.year = ymd[0];
        t.month = ymd[1] - 1;
        t.monthDay = ymd[2];
        t.hour = sod / 3600;
        t.minute = (sod / 60) % 60;
        t.second = sod % 60;
        t.weekDay = weekday(day);
        t.yearDay = (int) (day - daysFromCivil(t.year, 1, 1));
    }

    // ---- generation -------------------------------------------------------------------

    /**
     * Adds the occurrences of one rule that start inside the range to out. With withDtstart the
     * start itself is the first occurrence even if the rule does not produce it.
     */
    private void generate(long startLocal, RecurrenceRule rule, GregorianCalendar cal, long rangeStart,
            long rangeEnd, TreeSet<Long> out, boolean withDtstart) throws RecurrenceException {
        int interval = rule.interval <= 1 ? 1 : rule.interval;
        long until = rule.until == null ? Long.MAX_VALUE : parseUntil(rule.until, cal);
        int count = rule.count;

        long startDay = Math.floorDiv(startLocal, DAY_SECONDS);
        int startSod = (int) Math.floorMod(startLocal, DAY_SECONDS);
        int[] ymd = civilFromDays(startDay);
        int startYear = ymd[0];
        int startMonth = ymd[1];      // 1..12
        int startMonthDay = ymd[2];

        int[] hours = rule.byHourCount > 0 ? rule.byHour : new int[] { startSod / 3600 };
        int[] minutes = rule.byMinuteCount > 0 ? rule.byMinute : new int[] { (startSod / 60) % 60 };
        int[] seconds = rule.bySecondCount > 0 ? rule.bySecond : new int[] { startSod % 60 };

        // The day selection of MONTHLY and YEARLY rules is done by RecurrenceMask on a copy of the
        // rule with the implied parts (dtstart's day and month) filled in.
        RecurrenceRule dayRule = withImpliedDays(rule, startMonth, startMonthDay);
        RecurrenceMask mask = new RecurrenceMask(false);
        mask.setRule(dayRule);
        Time monthTime = new Time(Time.TIMEZONE_UTC);

        int emitted = 0;
        boolean dtstartPending = withDtstart;
        long weekStart = startDay - Math.floorMod(weekday(startDay) - RecurrenceRule.weekdayIndex(rule.wkst), 7);

        for (int period = 0; period < MAX_PERIODS; period++) {
            long k = (long) period * interval;
            ArrayList<Long> candidates = new ArrayList<Long>();
            long periodStart;

            switch (rule.freq) {
                case RecurrenceRule.YEARLY: {
                    int year = (int) (startYear + k);
                    periodStart = daysFromCivil(year, 1, 1) * DAY_SECONDS;
                    for (long day : yearDays(year, dayRule, mask, monthTime)) {
                        addTimes(candidates, day, hours, minutes, seconds);
                    }
                    break;
                }
                case RecurrenceRule.MONTHLY: {
                    long monthIndex = (startYear * 12L + startMonth - 1) + k;
                    int year = (int) Math.floorDiv(monthIndex, 12L);
                    int month = (int) Math.floorMod(monthIndex, 12L) + 1;
                    periodStart = daysFromCivil(year, month, 1) * DAY_SECONDS;
                    if (!contains(rule.byMonths, rule.byMonthCount, month)) {
                        break;
                    }
                    for (long day : monthDays(year, month, mask, monthTime)) {
                        addTimes(candidates, day, hours, minutes, seconds);
                    }
                    break;
                }
                case RecurrenceRule.WEEKLY: {
                    long first = weekStart + 7 * k;
                    periodStart = first * DAY_SECONDS;
                    for (long day = first; day < first + 7; day++) {
                        int wd = weekday(day);
                        boolean match = rule.byDayCount > 0
                                ? containsWeekday(rule, wd) : wd == weekday(startDay);
                        if (match && dayPasses(rule, day, false)) {
                            addTimes(candidates, day, hours, minutes, seconds);
                        }
                    }
                    break;
                }
                case RecurrenceRule.DAILY: {
                    long day = startDay + k;
                    periodStart = day * DAY_SECONDS;
                    if (dayPasses(rule, day, true)) {
                        addTimes(candidates, day, hours, minutes, seconds);
                    }
                    break;
                }
                default: {
                    long unit = rule.freq == RecurrenceRule.HOURLY ? 3600L
                            : rule.freq == RecurrenceRule.MINUTELY ? 60L : 1L;
                    long local = startLocal + k * unit;
                    periodStart = local;
                    long day = Math.floorDiv(local, DAY_SECONDS);
                    int sod = (int) Math.floorMod(local, DAY_SECONDS);
                    if (dayPasses(rule, day, true)
                            && contains(rule.byHour, rule.byHourCount, sod / 3600)
                            && contains(rule.byMinute, rule.byMinuteCount, (sod / 60) % 60)
                            && contains(rule.bySecond, rule.bySecondCount, sod % 60)) {
                        candidates.add(local);
                    }
                    break;
                }
            }

            // Past the range (with two days of slack for the zone offset): nothing more to add.
            if (rangeEnd != Long.MAX_VALUE && (periodStart - 2 * DAY_SECONDS) * 1000L > rangeEnd) {
                return;
            }

            java.util.Collections.sort(candidates);
            applySetPos(rule, candidates);

            for (long local : candidates) {
                if (local < startLocal) {
                    continue;
                }
                if (dtstartPending) {
                    dtstartPending = false;
                    if (local != startLocal) {
                        long utc = toUtc(cal, startLocal);
                        if (utc > until) {
                            return;
                        }
                        emitted++;
                        addInRange(out, utc, rangeStart, rangeEnd);
                        if (count > 0 && emitted >= count) {
                            return;
                        }
                    }
                }
                long utc = toUtc(cal, local);
                if (utc > until) {
                    return;
                }
                emitted++;
                addInRange(out, utc, rangeStart, rangeEnd);
                if (count > 0 && emitted >= count) {
                    return;
                }
            }
            if (until != Long.MAX_VALUE && toUtc(cal, periodStart) - 2 * DAY_SECONDS * 1000L > until) {
                return;
            }
        }
        if (rangeEnd == Long.MAX_VALUE) {
            throw new RecurrenceException("rule produces no end: " + rule);
        }
    }

    private static void addInRange(TreeSet<Long> out, long utc, long rangeStart, long rangeEnd) {
        if (utc >= rangeStart && utc <= rangeEnd) {
            out.add(utc);
        }
    }

    private static void addTimes(ArrayList<Long> out, long day, int[] hours, int[] minutes, int[] seconds) {
        for (int h : hours) {
            for (int m : minutes) {
                for (int s : seconds) {
                    out.add(day * DAY_SECONDS + h * 3600L + m * 60L + s);
                }
            }
        }
    }

    /** BYSETPOS picks from the sorted occurrences of one period; the mask already did a single one for months. */
    private static void applySetPos(RecurrenceRule rule, ArrayList<Long> candidates) {
        boolean wholeYearDays = rule.freq == RecurrenceRule.YEARLY && rule.byYearDayCount == 0
                && rule.byWeekNumberCount == 0 && rule.byMonthCount == 0 && rule.byDayCount > 0
                && rule.byMonthDayCount == 0;
        if (rule.nthCount == 0 || (rule.nthCount == 1 && rule.freq >= RecurrenceRule.MONTHLY && !wholeYearDays)) {
            return;
        }
        int n = candidates.size();
        TreeSet<Long> kept = new TreeSet<Long>();
        for (int i = 0; i < rule.nthCount; i++) {
            int pos = rule.nthValues[i];
            int index = pos > 0 ? pos - 1 : n + pos;
            if (index >= 0 && index < n) {
                kept.add(candidates.get(index));
            }
        }
        candidates.clear();
        candidates.addAll(kept);
    }

    private static RecurrenceRule withImpliedDays(RecurrenceRule rule, int startMonth, int startMonthDay) {
        RecurrenceRule r = new RecurrenceRule();
        r.freq = rule.freq;
        r.byDayCount = rule.byDayCount;
        r.byDayWeekdays = rule.byDayWeekdays;
        r.byDayNumbers = rule.byDayNumbers;
        r.byMonthDayCount = rule.byMonthDayCount;
        r.byMonthDays = rule.byMonthDays;
        r.byMonthCount = rule.byMonthCount;
        r.byMonths = rule.byMonths;
        r.byYearDayCount = rule.byYearDayCount;
        r.byYearDays = rule.byYearDays;
        r.byWeekNumberCount = rule.byWeekNumberCount;
        r.byWeekNumbers = rule.byWeekNumbers;
        r.nthCount = rule.nthCount;
        r.nthValues = rule.nthValues;
        r.wkst = rule.wkst;
        boolean noDays = r.byDayCount == 0 && r.byMonthDayCount == 0
                && r.byYearDayCount == 0 && r.byWeekNumberCount == 0;
        if (noDays && (r.freq == RecurrenceRule.MONTHLY || r.freq == RecurrenceRule.YEARLY)) {
            r.byMonthDays = new int[] { startMonthDay };
            r.byMonthDayCount = 1;
            if (r.freq == RecurrenceRule.YEARLY && r.byMonthCount == 0) {
                r.byMonths = new int[] { startMonth };
                r.byMonthCount = 1;
            }
        }
        return r;
    }

    /** Days (epoch days) of one month selected by the mask. */
    private static ArrayList<Long> monthDays(int year, int month, RecurrenceMask mask, Time monthTime) {
        ArrayList<Long> days = new ArrayList<Long>();
        monthTime.set(1, month - 1, year);
        normalize(monthTime);
        int last = monthTime.getActualMaximum(Time.MONTH_DAY);
        long first = daysFromCivil(year, month, 1);
        for (int d = 1; d <= last; d++) {
            if (mask.containsDay(monthTime, d)) {
                days.add(first + d - 1);
            }
        }
        return days;
    }

    /** Days (epoch days) of one year for a YEARLY rule. */
    private static ArrayList<Long> yearDays(int year, RecurrenceRule rule, RecurrenceMask mask, Time monthTime) {
        ArrayList<Long> days = new ArrayList<Long>();
        long first = daysFromCivil(year, 1, 1);
        int length = (int) (daysFromCivil(year + 1, 1, 1) - first);
        if (rule.byYearDayCount > 0 || rule.byWeekNumberCount > 0) {
            for (int i = 0; i < length; i++) {
                long day = first + i;
                if (rule.byYearDayCount > 0 && !matchesYearDay(rule, i + 1, length)) {
                    continue;
                }
                if (rule.byWeekNumberCount > 0 && !matchesWeekNo(rule, day, year)) {
                    continue;
                }
                if (rule.byDayCount > 0 && !containsWeekday(rule, weekday(day))) {
                    continue;
                }
                if (dayPasses(rule, day, false)) {
                    days.add(day);
                }
            }
        } else if (rule.byMonthCount == 0 && rule.byDayCount > 0 && rule.byMonthDayCount == 0) {
            // BYDAY over the whole year: 20MO is the 20th Monday of the year
            for (int j = 0; j < rule.byDayCount; j++) {
                int wd = RecurrenceRule.weekdayIndex(rule.byDayWeekdays[j]);
                ArrayList<Long> matches = new ArrayList<Long>();
                for (int i = 0; i < length; i++) {
                    if (weekday(first + i) == wd) {
                        matches.add(first + i);
                    }
                }
                int pos = rule.byDayNumbers[j];
                if (pos == 0) {
                    days.addAll(matches);
                } else {
                    int index = pos > 0 ? pos - 1 : matches.size() + pos;
                    if (index >= 0 && index < matches.size()) {
                        days.add(matches.get(index));
                    }
                }
            }
            java.util.Collections.sort(days);
        } else {
            for (int month = 1; month <= 12; month++) {
                if (contains(rule.byMonths, rule.byMonthCount, month)) {
                    days.addAll(monthDays(year, month, mask, monthTime));
                }
            }
        }
        return days;
    }

    private static boolean matchesYearDay(RecurrenceRule rule, int dayOfYear, int length) {
        for (int i = 0; i < rule.byYearDayCount; i++) {
            int v = rule.byYearDays[i];
            if (v == dayOfYear || (v < 0 && length + v + 1 == dayOfYear)) {
                return true;
            }
        }
        return false;
    }

    /** Week numbers count weeks starting on WKST; week 1 is the first with at least 4 days in the year. */
    private static boolean matchesWeekNo(RecurrenceRule rule, long day, int year) {
        int wkst = RecurrenceRule.weekdayIndex(rule.wkst);
        long jan4 = daysFromCivil(year, 1, 4);
        long week1 = jan4 - Math.floorMod(weekday(jan4) - wkst, 7);
        long nextJan4 = daysFromCivil(year + 1, 1, 4);
        long nextWeek1 = nextJan4 - Math.floorMod(weekday(nextJan4) - wkst, 7);
        int weeks = (int) ((nextWeek1 - week1) / 7);
        if (day < week1 || day >= nextWeek1) {
            return false;
        }
        int weekNo = (int) ((day - week1) / 7) + 1;
        for (int i = 0; i < rule.byWeekNumberCount; i++) {
            int v = rule.byWeekNumbers[i];
            if (v == weekNo || (v < 0 && weeks + v + 1 == weekNo)) {
                return true;
            }
        }
        return false;
    }

    /** The BYMONTH / BYMONTHDAY / BYYEARDAY limits (and BYDAY weekdays when checkWeekday). */
    private static boolean dayPasses(RecurrenceRule rule, long day, boolean checkWeekday) {
        int[] ymd = civilFromDays(day);
        if (!contains(rule.byMonths, rule.byMonthCount, ymd[1])) {
            return false;
        }
        if (rule.byMonthDayCount > 0) {
            int length = (int) (daysFromCivil(ymd[1] == 12 ? ymd[0] + 1 : ymd[0], ymd[1] == 12 ? 1 : ymd[1] + 1, 1)
                    - daysFromCivil(ymd[0], ymd[1], 1));
            boolean found = false;
            for (int i = 0; i < rule.byMonthDayCount; i++) {
                int v = rule.byMonthDays[i];
                if (v == ymd[2] || (v < 0 && length + v + 1 == ymd[2])) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        if (checkWeekday && rule.byDayCount > 0 && !containsWeekday(rule, weekday(day))) {
            return false;
        }
        return true;
    }

    private static boolean containsWeekday(RecurrenceRule rule, int weekday) {
        for (int i = 0; i < rule.byDayCount; i++) {
            if (RecurrenceRule.weekdayIndex(rule.byDayWeekdays[i]) == weekday) {
                return true;
            }
        }
        return false;
    }

    /** An empty list allows every value. */
    private static boolean contains(int[] values, int n, int value) {
        if (n == 0) {
            return true;
        }
        for (int i = 0; i < n; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    // ---- time helpers -------------------------------------------------------------------

    /**
     * UNTIL as UTC millis: "yyyyMMddTHHmmssZ" is UTC, without Z it is wall clock in the event
     * zone, and a bare date includes the whole day.
     */
    private static long parseUntil(String until, GregorianCalendar cal) throws RecurrenceException {
        String s = until.trim();
        try {
            int year = Integer.parseInt(s.substring(0, 4));
            int month = Integer.parseInt(s.substring(4, 6));
            int day = Integer.parseInt(s.substring(6, 8));
            if (s.length() == 8) {
                return toUtc(cal, localSeconds(year, month - 1, day, 23, 59, 59));
            }
            if (s.charAt(8) != 'T' || s.length() < 15) {
                throw new RecurrenceException("bad UNTIL " + until);
            }
            int hour = Integer.parseInt(s.substring(9, 11));
            int minute = Integer.parseInt(s.substring(11, 13));
            int second = Integer.parseInt(s.substring(13, 15));
            long local = localSeconds(year, month - 1, day, hour, minute, second);
            if (s.endsWith("Z")) {
                return local * 1000L;
            }
            return toUtc(cal, local);
        } catch (NumberFormatException e) {
            throw new RecurrenceException("bad UNTIL " + until);
        } catch (StringIndexOutOfBoundsException e) {
            throw new RecurrenceException("bad UNTIL " + until);
        }
    }

    /** Wall-clock fields (month 0-based) as seconds since 1970-01-01T00:00 on that clock. */
    static long localSeconds(int year, int month, int monthDay, int hour, int minute, int second) {
        int y = year + Math.floorDiv(month, 12);
        int m = Math.floorMod(month, 12) + 1;
        return (daysFromCivil(y, m, 1) + monthDay - 1) * DAY_SECONDS + hour * 3600L + minute * 60L + second;
    }

    /** Wall-clock seconds to UTC millis through the calendar's zone. */
    private static long toUtc(GregorianCalendar cal, long local) {
        long day = Math.floorDiv(local, DAY_SECONDS);
        int sod = (int) Math.floorMod(local, DAY_SECONDS);
        int[] ymd = civilFromDays(day);
        cal.clear();
        cal.set(ymd[0], ymd[1] - 1, ymd[2], sod / 3600, (sod / 60) % 60, sod % 60);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** 0 = Sunday; 1970-01-01 was a Thursday. */
    private static int weekday(long epochDay) {
        return (int) Math.floorMod(epochDay + 4, 7L);
    }

    /** Days since 1970-01-01 of a proleptic Gregorian date (month 1..12). */
    static long daysFromCivil(int year, int month, int day) {
        long y = month <= 2 ? year - 1 : year;
        long era = Math.floorDiv(y, 400L);
        long yoe = y - era * 400;
        long doy = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return era * 146097 + doe - 719468;
    }

    /** {year, month 1..12, day} of an epoch day. */
    static int[] civilFromDays(long days) {
        long z = days + 719468;
        long era = Math.floorDiv(z, 146097L);
        long doe = z - era * 146097;
        long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
        long y = yoe + era * 400;
        long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
        long mp = (5 * doy + 2) / 153;
        int d = (int) (doy - (153 * mp + 2) / 5 + 1);
        int m = (int) (mp < 10 ? mp + 3 : mp - 9);
        return new int[] { (int) (m <= 2 ? y + 1 : y), m, d };
    }
}
