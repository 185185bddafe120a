package com.dorrezo.hermes.ui;

/**
 * Date patterns shared by the screens and the providers.
 */
public class DateFormats {
    /** The EAS UTC date-time text of tasks, read in GMT. */
    public static final String utcDatePattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /** The same pattern under the names the task screens use. */
    public static final String UTC_PATTERN = utcDatePattern;
    public static final String dateTimePattern = utcDatePattern;
    public static final String service = utcDatePattern;
}
