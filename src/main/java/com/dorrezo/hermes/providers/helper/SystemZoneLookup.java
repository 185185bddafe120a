package com.dorrezo.hermes.providers.helper;

/**
 * A zone record the system would impose on every event. Android has none, so the record is always
 * built from the event's own zone by TimeZoneNames.
 */
public class SystemZoneLookup {
    public static String getSystemZoneName() {
        return null;
    }
}
