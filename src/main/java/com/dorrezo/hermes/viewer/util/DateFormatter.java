package com.dorrezo.hermes.viewer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the RFC 822 Date header of a message ("Tue, 2 Jan 2024 10:30:00 +0100", with or without
 * weekday and seconds, numeric or named zone, trailing comments).
 */
public class DateFormatter {

    // "yy" reads a two-digit year as one from 80 years before to 20 years after now, and any other
    // year as written.
    private static final String[] PATTERNS = {
        "EEE, d MMM yy HH:mm:ss Z", "d MMM yy HH:mm:ss Z", "EEE, d MMM yy HH:mm Z", "d MMM yy HH:mm Z",
        "EEE, d MMM yy HH:mm:ss z", "d MMM yy HH:mm:ss z"
    };

    public Date parse(String value) throws ParseException {
        if (value == null) {
            throw new ParseException("no date", 0);
        }
        String text = value.replaceAll("\\([^)]*\\)", "").replaceAll("\\s+", " ").trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(true);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw new ParseException("unreadable date: " + value, 0);
    }
}
