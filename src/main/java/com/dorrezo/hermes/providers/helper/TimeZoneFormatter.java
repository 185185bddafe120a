package com.dorrezo.hermes.providers.helper;

import java.util.TimeZone;

/**
 * Formats an Olson Timezone using the best available name. First checks for
 * a timezone name on the system and if there is none falls back to
 * TimeZoneNames.
 */
public class TimeZoneFormatter {
    private TimeZone utcZone = TimeZone.getTimeZone("UTC");

    /**
     * The system lookup takes no zone, so whenever it returns a name, that name is used for every
     * zone passed in.
     */
    public String getDisplayName(TimeZone zone) {
        String zoneName = SystemZoneLookup.getSystemZoneName();
        return zoneName == null ? TimeZoneNames.getDisplayName(zone) : zoneName;
    }
}
