/*
 * Decodes a base64 Microsoft time zone record, slices it into fixed-width fields and reads
 * little-endian biases, UTF-16LE names and two date blocks into a ZoneData. The constructor then
 * either takes a named zone from resolveZone or builds a SimpleTimeZone from the bias, the
 * daylight delta and two transition rules. resolveZone may zero transition and bias fields first,
 * so those edits also shape every later getter. The getters derive the bias in minutes, RRULE
 * strings and start timestamps from the same ZoneData, using calendarDay, adjustWeek and weekCode
 * for day and week conversion.
 */
package com.dorrezo.hermes.providers.helper;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/*
 * Parses a base64 encoded Microsoft time zone record into a java TimeZone.
 */
public class MsTimeZoneParser {
    /**
     * Parsed fields; resolveZone may zero several of them during construction, and the getters
     * then read the zeroed values.
     */
    ZoneData data;
    TimeZone timeZone;
    
    public MsTimeZoneParser(String base64TimeZone) {
        data = parseRecord(decodeBase64(base64TimeZone));
        // resolveZone has to run before the delta is computed, because it may clear both biases
        // and the transition months, which sends such records down the no-dst branch below.
        TimeZone zone = resolveZone(data);
        if (zone != null) {
            timeZone = zone;
        } else {
            // Delta is in minutes, e.g. standardBias 0 and daylightBias -60 give 60, which becomes
            // 3,600,000 ms below.
            int deltaMin = data.standardBias - data.daylightBias;
            if (deltaMin < 0) {
                deltaMin = Math.abs(deltaMin);
            }

            // calculate delta in milliseconds

            int dstDeltaMillis = (int) (deltaMin * 60l * 1000l);
            int startDay = 0;
            int endDay = 0;

            // if the standardYear is not specified then we have a recurrence
            // day.

            if (data.standardYear == 0) {
                // A zero year marks a recurring rule that needs a weekday; otherwise the day stays
                // 0, which makes SimpleTimeZone treat the week argument as an exact day of the
                // month.
                startDay = calendarDay(data.standardDayOfWeek);
            }

            if (data.daylightYear == 0) {
                endDay = calendarDay(data.daylightDayOfWeek);
            }

            // For recurring rules an occurrence of 5 or more becomes -1, which SimpleTimeZone
            // reads as the last such weekday of the month.
            int startWeek = adjustWeek(data.standardYear, data.standardDay);
            int endWeek = adjustWeek(data.daylightYear, data.daylightDay);
            // Example: hour 2, minute 30 gives 9,000,000 ms. Both transitions use WALL_TIME mode
            // below.
            int endTime = (int) ((data.daylightHour * 60 * 60 * 1000l)
                    + (data.daylightMinute * 60l * 1000l));
            int startTime = (int) ((data.standardHour * 60 * 60 * 1000l)
                    + (data.standardMinute * 60l * 1000l));
            // The sign is flipped: a bias of -120 minutes gives an offset of +7,200,000 ms.
            int stdOffset = (int) (data.bias * 60l * 1000l * -1l);

            if (data.standardMonth == 0 || dstDeltaMillis == 0) {
                // no dst specified.
                timeZone = new SimpleTimeZone(stdOffset, "MSTIMEZONE");
            } else {
                int monthInt = data.daylightMonth - 1;

                if (monthInt < 0) {
                    // clamp to the first month
                    monthInt = 0;
                }

                // The standard-date fields fill the start rule and the daylight-date fields fill
                // the end rule, both in wall-clock time, with months shifted to SimpleTimeZone's
                // 0-based numbering.
                SimpleTimeZone tz = new SimpleTimeZone(stdOffset,
                        "MSTIMEZONE",
                        data.standardMonth - 1,
                        startWeek,
                        startDay,
                        startTime,
                        SimpleTimeZone.WALL_TIME,
                        monthInt,
                        endWeek,
                        endDay,
                        endTime,
                        SimpleTimeZone.WALL_TIME,
                        dstDeltaMillis
                        );

                // An absolute daylight date makes the rules apply only from that year onward.
                if (data.daylightYear != 0) {
                    tz.setStartYear(data.daylightYear);
                }

                timeZone = tz;
            }
        }
    }

    /**
     * Returns Africa/Windhoek when the delta is negative and the bias is -120, or when the trimmed
     * standard name is Namibia Standard Time. Any other record with a negative delta has its
     * transition fields and both extra biases zeroed and gets null, as does every remaining
     * record.
     */
    private TimeZone resolveZone(ZoneData data) {
        int deltaMin = data.standardBias - data.daylightBias;

        if (deltaMin < 0 && data.bias == -120) {
            return TimeZone.getTimeZone("Africa/Windhoek");
        } else if (deltaMin < 0 & data.bias != -120) {

            // A negative delta outside Namibia is treated as a zone without
            // dst: the standard and daylight information is cleared.

            data.standardDay = 0;
            data.standardMonth = 0;
            data.standardHour = 0;
            data.standardMinute = 0;
            data.daylightBias = 0;
            data.daylightDay = 0;
            data.daylightMonth = 0;
            data.daylightHour = 0;
            data.daylightMinute = 0;
            data.standardBias = 0;

            return null;
        }

        if ("Namibia Standard Time".equals(data.standardName.trim())) {
            return TimeZone.getTimeZone("Africa/Windhoek");
        } else {
            return null;
        }
    }

    /**
     * Only recurring rules, with year 0, are changed: (0, 5) gives -1, while a nonzero year with 5
     * keeps 5 as a day of the month.
     */
    private int adjustWeek(int startYear, int startWeek) {
        if (startYear == 0 && startWeek >= 5) {
            return -1;
        } else {
            return startWeek;
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values 1 to 7, Sunday first, to RRULE two-letter codes; 0 and any
     * other value fall to SU, which is what the rule getters pass for absolute dates.
     */
    private String weekCode(int week) {
        switch (week) {
            case 1:
                return "SU";
            case 2:
                return "MO";
            case 3:
                return "TU";
            case 4:
                return "WE";
            case 5:
                return "TH";
            case 6:
                return "FR";
            case 7:
                return "SA";
            default:
                return "SU";
        }
    }

    /*
     * Convert MS values into Java Calendar.DAY_OF_WEEK values
     */
    private int calendarDay(int msDay) {
        // Input 0 to 6 counts from Sunday and maps onto Calendar's 1-based constants; any other
        // input becomes Sunday.
        switch (msDay) {
            case 0:
                return Calendar.SUNDAY;
            case 1:
                return Calendar.MONDAY;
            case 2:
                return Calendar.TUESDAY;
            case 3:
                return Calendar.WEDNESDAY;
            case 4:
                return Calendar.THURSDAY;
            case 5:
                return Calendar.FRIDAY;
            case 6:
                return Calendar.SATURDAY;
            default:
                return Calendar.SUNDAY;
        }
    }

    private static byte[] decodeBase64(String base64Data) {
        return org.apache.james.mime4j.codec.DecoderUtil.decodeBase64(base64Data);
    }

    /**
     * Copies consecutive slices in the order bias, standard name, daylight date, standard bias,
     * daylight name, standard date, daylight bias, each as wide as its ZoneBuffers array; a record
     * shorter than their total makes arraycopy throw.
     */
    private ZoneData parseRecord(byte[] record) {
        ZoneBuffers buffers = new ZoneBuffers(this);

        System.arraycopy(record, 0, buffers.bias, 0, buffers.bias.length);
        int pos = 0 + buffers.bias.length;
        System.arraycopy(record, pos, buffers.standardName, 0, buffers.standardName.length);
        pos += buffers.standardName.length;
        System.arraycopy(record, pos, buffers.daylightDate, 0, buffers.daylightDate.length);
        pos += buffers.daylightDate.length;
        System.arraycopy(record, pos, buffers.standardBias, 0, buffers.standardBias.length);
        pos += buffers.standardBias.length;
        System.arraycopy(record, pos, buffers.daylightName, 0, buffers.daylightName.length);
        pos += buffers.daylightName.length;
        System.arraycopy(record, pos, buffers.standardDate, 0, buffers.standardDate.length);
        pos += buffers.standardDate.length;
        System.arraycopy(record, pos, buffers.daylightBias, 0, buffers.daylightBias.length);

        ZoneData data = new ZoneData(this);
        data.bias = readInt32(buffers.bias);
        data.daylightBias = readInt32(buffers.daylightBias);
        data.standardBias = readInt32(buffers.standardBias);

        try {
            data.standardName = new String(buffers.standardName, "UTF-16LE");
            data.daylightName = new String(buffers.daylightName, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            /**
             * Should never see this.
             */
        }

        // Each date block holds six little-endian 16-bit fields: year, month, weekday, day, hour
        // and minute at byte offsets 0 to 10.
        data.daylightYear = readUInt16(buffers.daylightDate, 0);
        data.daylightMonth = readUInt16(buffers.daylightDate, 2);
        data.daylightDayOfWeek = readUInt16(buffers.daylightDate, 2 + 2);
        data.daylightDay = readUInt16(buffers.daylightDate, 2 + 2 + 2);
        data.daylightHour = readUInt16(buffers.daylightDate, 2 + 2 + 2 + 2);
        data.daylightMinute = readUInt16(buffers.daylightDate, 2 + 2 + 2 + 2
                + 2);

        data.standardYear = readUInt16(buffers.standardDate, 0);
        data.standardMonth = readUInt16(buffers.standardDate, 2);
        data.standardDayOfWeek = readUInt16(buffers.standardDate, 2 + 2);
        data.standardDay = readUInt16(buffers.standardDate, 2 + 2 + 2);
        data.standardHour = readUInt16(buffers.standardDate, 2 + 2 + 2 + 2);
        data.standardMinute = readUInt16(buffers.standardDate, 2 + 2 + 2 + 2
                + 2);

        return data;
    }

    private int readUInt16(byte[] arr, int start) {
        return ((arr[start + 1] & 0xff) << 8) | (arr[start + 0] & 0xff);
    }

    /**
     * Little-endian signed value, e.g. bytes C4 FF FF FF give -60; arrays shorter than 4 bytes
     * read as 0.
     */
    private int readInt32(byte[] arr) {
        if (arr.length == 0 || arr.length < 4) {
            return 0;
        }

        return ((arr[3] & 0xff) << 24)
                | ((arr[2] & 0xff) << 16)
                | ((arr[1] & 0xff) << 8)
                | (arr[0] & 0xff);
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public String getStandardName() {
        return data.standardName.trim();
    }

    /**
     * Negated record bias in minutes, e.g. a stored -120 returns 120.
     */
    public int getBias() {
        return (int) data.bias * -1;
    }

    public int getDstDelta() {
        return (int) data.standardBias - data.daylightBias;
    }

    /**
     * Returns null when there is no standard month, which includes records cleared by resolveZone.
     * A recurring month 3, day 5, weekday 0 ends in BYMONTH=3;BYDAY=-1SU; an absolute date keeps
     * dow 0, so the code is SU and the number is the day of the month.
     */
    public String getDaylightRule() {
        if (data.standardMonth == 0) {
            return null;
        }

        int dow = 0;

        if (data.daylightYear == 0) {
            dow = calendarDay(data.daylightDayOfWeek);
        }

        int value = adjustWeek(data.daylightYear, data.daylightDay);

        return String
                .format("RRULE:FREQ=YEARLY;WKST=MO;INTERVAL=1;BYMONTH=%d;BYDAY=%d%s",
                        data.daylightMonth,
                        value,
                        weekCode(dow)
                        );
    }

    /**
     * Built the same way as getDaylightRule, but from the standard-date fields.
     */
    public String getStandardRule() {
        if (data.standardMonth == 0) {
            return null;
        }

        int dow = 0;

        if (data.standardYear == 0) {
            dow = calendarDay(data.standardDayOfWeek);
        }

        int value = adjustWeek(data.standardYear, data.standardDay);

        return String
                .format("RRULE:FREQ=YEARLY;WKST=MO;INTERVAL=1;BYMONTH=%d;BYDAY=%d%s",
                        data.standardMonth,
                        value,
                        weekCode(dow)
                        );
    }

    public String getDaylightName() {
        return data.daylightName.trim();
    }

    /**
     * An absolute date is formatted as is, with seconds fixed at 0. A recurring rule is resolved
     * in the year 1960: month 3, weekday 0, day 5, hour 2 means the last Sunday of March, giving
     * 19600327T020000.
     */
    public String getDaylightStart() {
        String date;

        if (data.daylightYear != 0) {
            date = String.format("%04d%02d%02dT%02d%02d%02d",
                    data.daylightYear,
                    data.daylightMonth,
                    data.daylightDay,
                    data.daylightHour,
                    data.daylightMinute,
                    0
                    );
        } else {
            int javaDow = calendarDay(data.daylightDayOfWeek);
            Calendar date2 = Calendar.getInstance();

            date2.clear();
            date2.set(Calendar.YEAR, 1960);
            date2.set(Calendar.MONTH, data.daylightMonth - 1);
            date2.set(Calendar.DAY_OF_WEEK, javaDow);
            // DAY_OF_WEEK together with DAY_OF_WEEK_IN_MONTH selects the nth weekday, and the -1
            // from adjustWeek picks the last one.
            date2.set(Calendar.DAY_OF_WEEK_IN_MONTH, adjustWeek(data.daylightYear, data.daylightDay));
            date2.set(Calendar.HOUR_OF_DAY, data.daylightHour);
            date2.set(Calendar.MINUTE, data.daylightMinute);

            date = String.format(Locale.ENGLISH, "%04d%02d%02dT%02d%02d%02d",
                    date2
                            .get(Calendar.YEAR),
                    date2
                            .get(Calendar.MONTH) + 1,
                    date2
                            .get(Calendar.DAY_OF_MONTH),
                    date2
                            .get(Calendar.HOUR_OF_DAY),
                    date2
                            .get(Calendar.MINUTE),
                    0
                    );

        }

        return date;
    }

    /**
     * Works like getDaylightStart on the standard-date fields, e.g. month 10, weekday 0, day 5,
     * hour 3 resolves to the last Sunday of October 1960, giving 19601030T030000.
     */
    public String getStandardStart() {
        String date;

        if (data.standardYear != 0) {
            date = String.format(Locale.ENGLISH, "%04d%02d%02dT%02d%02d%02d",
                    data.standardYear,
                    data.standardMonth,
                    data.standardDay,
                    data.standardHour,
                    data.standardMinute,
                    0
                    );
        } else {
            int javaDow = calendarDay(data.standardDayOfWeek);
            Calendar date2 = Calendar.getInstance();

            date2.clear();
            date2.set(Calendar.YEAR, 1960);
            date2.set(Calendar.MONTH, data.standardMonth - 1);
            date2.set(Calendar.DAY_OF_WEEK, javaDow);
            date2.set(Calendar.DAY_OF_WEEK_IN_MONTH, adjustWeek(data.standardYear, data.standardDay));
            date2.set(Calendar.HOUR_OF_DAY, data.standardHour);
            date2.set(Calendar.MINUTE, data.standardMinute);

            date = String.format("%04d%02d%02dT%02d%02d%02d",
                    date2
                            .get(Calendar.YEAR),
                    date2
                            .get(Calendar.MONTH) + 1,
                    date2
                            .get(Calendar.DAY_OF_MONTH),
                    date2
                            .get(Calendar.HOUR_OF_DAY),
                    date2
                            .get(Calendar.MINUTE),
                    0
                    );

        }

        return date;
    }
}
