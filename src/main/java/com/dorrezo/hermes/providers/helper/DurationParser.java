package com.dorrezo.hermes.providers.helper;

/**
 * An RFC 2445 duration such as "P1D", "-PT15M", "P1W" or "PT1H30M". The forms the provider writes
 * itself, "P5400S" and "+P0S", are read too: the T before hours, minutes and seconds is optional.
 */
public class DurationParser {
    public int sign = 1;
    public int weeks;
    public int days;
    public int hours;
    public int minutes;
    public int seconds;

    public DurationParser() {
    }

    public void parse(String text) throws RecurrenceException {
        sign = 1;
        weeks = 0;
        days = 0;
        hours = 0;
        minutes = 0;
        seconds = 0;

        if (text == null) {
            throw new RecurrenceException("duration is null");
        }
        String s = text.trim();
        int len = s.length();
        int i = 0;
        if (i < len && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
            if (s.charAt(i) == '-') {
                sign = -1;
            }
            i++;
        }
        if (i >= len || s.charAt(i) != 'P') {
            throw new RecurrenceException("duration must start with P: " + text);
        }
        i++;
        if (i >= len) {
            throw new RecurrenceException("empty duration: " + text);
        }
        int n = 0;
        boolean digits = false;
        for (; i < len; i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                n = n * 10 + (c - '0');
                digits = true;
            } else if (c == 'T') {
                if (digits) {
                    throw new RecurrenceException("unexpected T in duration: " + text);
                }
            } else {
                if (!digits) {
                    throw new RecurrenceException("missing number in duration: " + text);
                }
                switch (c) {
                    case 'W': weeks = n; break;
                    case 'D': days = n; break;
                    case 'H': hours = n; break;
                    case 'M': minutes = n; break;
                    case 'S': seconds = n; break;
                    default:
                        throw new RecurrenceException("bad character '" + c + "' in duration: " + text);
                }
                n = 0;
                digits = false;
            }
        }
        if (digits) {
            throw new RecurrenceException("number without unit in duration: " + text);
        }
    }

    public long getMillis() {
        long secs = ((((weeks * 7L + days) * 24L + hours) * 60L + minutes) * 60L) + seconds;
        return sign * secs * 1000L;
    }

    /** The end of a span of this duration starting at start. */
    public long applyTo(long start) {
        return start + getMillis();
    }
}
