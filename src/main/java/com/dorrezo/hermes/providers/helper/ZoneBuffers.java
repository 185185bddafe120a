package com.dorrezo.hermes.providers.helper;

/**
 * The raw pieces of a 172-byte Microsoft TIME_ZONE_INFORMATION record, in the order
 * MsTimeZoneParser copies them: 4 + 64 + 16 + 4 + 64 + 16 + 4 bytes.
 */
class ZoneBuffers {
    final MsTimeZoneParser parser;

    final byte[] bias = new byte[4];
    final byte[] standardName = new byte[64];
    final byte[] daylightDate = new byte[16];
    final byte[] standardBias = new byte[4];
    final byte[] daylightName = new byte[64];
    final byte[] standardDate = new byte[16];
    final byte[] daylightBias = new byte[4];

    ZoneBuffers(MsTimeZoneParser parser) {
        this.parser = parser;
    }
}
