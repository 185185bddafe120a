package com.dorrezo.hermes.providers.helper;

import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.Locale;

/**
 * One RFC 2445 RRULE (or EXRULE) body such as "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE". A leading
 * "RRULE:" or "EXRULE:" is accepted. parse throws an unchecked IllegalArgumentException on bad
 * input.
 */
public class RecurrenceRule {

    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    // day constants, one bit each; weekdayIndex maps them to 0 (Sunday) .. 6 (Saturday)
    public static final int SU = 0x010000;
    public static final int MO = 0x020000;
    public static final int TU = 0x040000;
    public static final int WE = 0x080000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    private static final String[] FREQ_NAMES = {
        null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"
    };

    public Time startDate;
    public int freq;
    public String until;
    public int count;
    public int interval;
    public int wkst = MO;

    public int[] bySecond;
    public int bySecondCount;
    public int[] byMinute;
    public int byMinuteCount;
    public int[] byHour;
    public int byHourCount;
    public int[] byDayWeekdays;
    public int[] byDayNumbers;
    public int byDayCount;
    public int[] byMonthDays;
    public int byMonthDayCount;
    public int[] byYearDays;
    public int byYearDayCount;
    public int[] byWeekNumbers;
    public int byWeekNumberCount;
    public int[] byMonths;
    public int byMonthCount;
    public int[] nthValues;
    public int nthCount;

    public RecurrenceRule() {
    }

    public void setStartDate(Time start) {
        startDate = start;
    }

    /** Sunday gives 0, Saturday 6. */
    public static int weekdayIndex(int dayConst) {
        switch (dayConst) {
            case SU: return 0;
            case MO: return 1;
            case TU: return 2;
            case WE: return 3;
            case TH: return 4;
            case FR: return 5;
            case SA: return 6;
            default: throw new IllegalArgumentException("bad day constant " + dayConst);
        }
    }

    /** 0 (Sunday) .. 6 (Saturday) to the day constant. */
    public static int dayConstant(int weekdayIndex) {
        return SU << weekdayIndex;
    }

    public void parse(String recur) {
        // start from a clean rule, so one object can be parsed again
        freq = 0;
        until = null;
        count = 0;
        interval = 0;
        wkst = MO;
        bySecondCount = byMinuteCount = byHourCount = byDayCount = byMonthDayCount = 0;
        byYearDayCount = byWeekNumberCount = byMonthCount = nthCount = 0;
        bySecond = byMinute = byHour = byDayWeekdays = byDayNumbers = null;
        byMonthDays = byYearDays = byWeekNumbers = byMonths = nthValues = null;

        String body = recur.trim();
        int colon = body.indexOf(':');
        if (colon >= 0) {
            body = body.substring(colon + 1);
        }
        for (String part : body.split(";")) {
            if (part.length() == 0) {
                continue;
            }
            int eq = part.indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("missing '=' in " + part);
            }
            String name = part.substring(0, eq).trim().toUpperCase(Locale.US);
            String value = part.substring(eq + 1).trim();
            if (name.equals("FREQ")) {
                freq = parseFreq(value);
            } else if (name.equals("UNTIL")) {
                until = value;
            } else if (name.equals("COUNT")) {
                count = parseInt(value, 1, Integer.MAX_VALUE);
            } else if (name.equals("INTERVAL")) {
                interval = parseInt(value, 1, Integer.MAX_VALUE);
            } else if (name.equals("WKST")) {
                wkst = parseDay(value);
            } else if (name.equals("BYSECOND")) {
                bySecond = parseList(value, 0, 59, false);
                bySecondCount = bySecond.length;
            } else if (name.equals("BYMINUTE")) {
                byMinute = parseList(value, 0, 59, false);
                byMinuteCount = byMinute.length;
            } else if (name.equals("BYHOUR")) {
                byHour = parseList(value, 0, 23, false);
                byHourCount = byHour.length;
            } else if (name.equals("BYDAY")) {
                parseByDay(value);
            } else if (name.equals("BYMONTHDAY")) {
                byMonthDays = parseList(value, -31, 31, true);
                byMonthDayCount = byMonthDays.length;
            } else if (name.equals("BYYEARDAY")) {
                byYearDays = parseList(value, -366, 366, true);
                byYearDayCount = byYearDays.length;
            } else if (name.equals("BYWEEKNO")) {
                byWeekNumbers = parseList(value, -53, 53, true);
                byWeekNumberCount = byWeekNumbers.length;
            } else if (name.equals("BYMONTH")) {
                byMonths = parseList(value, 1, 12, false);
                byMonthCount = byMonths.length;
            } else if (name.equals("BYSETPOS")) {
                nthValues = parseList(value, -366, 366, true);
                nthCount = nthValues.length;
            } else if (!name.startsWith("X-")) {
                throw new IllegalArgumentException("unknown part " + name);
            }
        }
        if (freq == 0) {
            throw new IllegalArgumentException("FREQ missing in " + recur);
        }
        if (count > 0 && until != null) {
            throw new IllegalArgumentException("COUNT and UNTIL together in " + recur);
        }
    }

    private static int parseFreq(String value) {
        for (int i = 1; i < FREQ_NAMES.length; i++) {
            if (FREQ_NAMES[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        throw new IllegalArgumentException("bad FREQ " + value);
    }

    private static int parseInt(String value, int min, int max) {
        int v;
        try {
            v = Integer.parseInt(value.startsWith("+") ? value.substring(1) : value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad number " + value);
        }
        if (v < min || v > max) {
            throw new IllegalArgumentException("number out of range " + value);
        }
        return v;
    }

    private static int[] parseList(String value, int min, int max, boolean noZero) {
        String[] items = value.split(",");
        int[] result = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = parseInt(items[i].trim(), min, max);
            if (noZero && result[i] == 0) {
                throw new IllegalArgumentException("zero not allowed in " + value);
            }
        }
        return result;
    }

    private static int parseDay(String code) {
        for (int i = 0; i < 7; i++) {
            if (TimeZoneNames.weekdayCodes[i].equalsIgnoreCase(code)) {
                return dayConstant(i);
            }
        }
        throw new IllegalArgumentException("bad day " + code);
    }

    private void parseByDay(String value) {
        String[] items = value.split(",");
        byDayWeekdays = new int[items.length];
        byDayNumbers = new int[items.length];
        byDayCount = items.length;
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            if (item.length() < 2) {
                throw new IllegalArgumentException("bad BYDAY " + value);
            }
            String num = item.substring(0, item.length() - 2);
            byDayWeekdays[i] = parseDay(item.substring(item.length() - 2));
            byDayNumbers[i] = num.length() == 0 ? 0 : parseInt(num, -53, 53);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FREQ=").append(FREQ_NAMES[freq]);
        if (until != null) {
            sb.append(";UNTIL=").append(until);
        }
        if (count != 0) {
            sb.append(";COUNT=").append(count);
        }
        if (interval != 0) {
            sb.append(";INTERVAL=").append(interval);
        }
        if (wkst != MO) {
            sb.append(";WKST=").append(TimeZoneNames.weekdayCodes[weekdayIndex(wkst)]);
        }
        appendList(sb, "BYSECOND", bySecond, bySecondCount);
        appendList(sb, "BYMINUTE", byMinute, byMinuteCount);
        appendList(sb, "BYHOUR", byHour, byHourCount);
        if (byDayCount > 0) {
            sb.append(";BYDAY=");
            for (int i = 0; i < byDayCount; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                if (byDayNumbers[i] != 0) {
                    sb.append(byDayNumbers[i]);
                }
                sb.append(TimeZoneNames.weekdayCodes[weekdayIndex(byDayWeekdays[i])]);
            }
        }
        appendList(sb, "BYMONTHDAY", byMonthDays, byMonthDayCount);
        appendList(sb, "BYYEARDAY", byYearDays, byYearDayCount);
        appendList(sb, "BYWEEKNO", byWeekNumbers, byWeekNumberCount);
        appendList(sb, "BYMONTH", byMonths, byMonthCount);
        appendList(sb, "BYSETPOS", nthValues, nthCount);
        return sb.toString();
    }

    private static void appendList(StringBuilder sb, String name, int[] values, int n) {
        if (n > 0) {
            sb.append(';').append(name).append('=');
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(values[i]);
            }
        }
    }

    /**
     * A short English description such as "Every 2 weeks on Monday, Wednesday" for the event
     * details screen. Weekday and month names come from the platform, in the device language.
     */
    public String getRepeatString(Resources r) {
        int n = interval <= 1 ? 1 : interval;
        StringBuilder sb = new StringBuilder();
        switch (freq) {
            case DAILY:
                sb.append(n == 1 ? "Daily" : "Every " + n + " days");
                break;
            case WEEKLY:
                sb.append(n == 1 ? "Weekly" : "Every " + n + " weeks");
                if (byDayCount > 0) {
                    sb.append(" on ").append(dayList());
                } else if (startDate != null) {
                    sb.append(" on ").append(DateUtils.getDayOfWeekString(startDate.weekDay + 1, DateUtils.LENGTH_LONG));
                }
                break;
            case MONTHLY:
                sb.append(n == 1 ? "Monthly" : "Every " + n + " months");
                if (byDayCount > 0) {
                    sb.append(" on the ").append(dayList());
                } else if (byMonthDayCount > 0) {
                    sb.append(" on day ").append(byMonthDays[0]);
                } else if (startDate != null) {
                    sb.append(" on day ").append(startDate.monthDay);
                }
                break;
            case YEARLY:
                sb.append(n == 1 ? "Yearly" : "Every " + n + " years");
                if (byMonthCount > 0) {
                    sb.append(" in ").append(DateUtils.getMonthString(byMonths[0] - 1, DateUtils.LENGTH_LONG));
                    if (byDayCount > 0) {
                        sb.append(" on the ").append(dayList());
                    } else if (byMonthDayCount > 0) {
                        sb.append(" on day ").append(byMonthDays[0]);
                    }
                }
                break;
            default:
                sb.append("Repeats");
                break;
        }
        if (count > 0) {
            sb.append("; ").append(count).append(count == 1 ? " time" : " times");
        } else if (until != null) {
            Time t = new Time();
            t.parse(until);
            sb.append("; until ").append(t.format("%b %d, %Y"));
        }
        return sb.toString();
    }

    private String dayList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < byDayCount; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            int nth = byDayNumbers[i];
            if (nth == -1) {
                sb.append("last ");
            } else if (nth > 0) {
                sb.append(ordinal(nth)).append(' ');
            }
            sb.append(DateUtils.getDayOfWeekString(weekdayIndex(byDayWeekdays[i]) + 1, DateUtils.LENGTH_LONG));
        }
        return sb.toString();
    }

    private static String ordinal(int n) {
        switch (n) {
            case 1: return "first";
            case 2: return "second";
            case 3: return "third";
            case 4: return "fourth";
            default: return n + "th";
        }
    }
}
