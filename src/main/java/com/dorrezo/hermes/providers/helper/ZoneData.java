package com.dorrezo.hermes.providers.helper;

/**
 * The fields of one parsed Microsoft time zone record. Field names follow the parser's reading
 * order, not the record's own names (see MsTimeZoneParser.parseRecord).
 */
class ZoneData {
    final MsTimeZoneParser parser;

    int bias;
    int standardBias;
    int daylightBias;

    int standardYear;
    int standardMonth;
    int standardDayOfWeek;
    int standardDay;
    int standardHour;
    int standardMinute;

    int daylightYear;
    int daylightMonth;
    int daylightDayOfWeek;
    int daylightDay;
    int daylightHour;
    int daylightMinute;

    String standardName;
    String daylightName;

    ZoneData(MsTimeZoneParser parser) {
        this.parser = parser;
    }
}
