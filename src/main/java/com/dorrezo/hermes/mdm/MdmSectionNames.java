package com.dorrezo.hermes.mdm;

/**
 * Weekday keys of the custom sync schedule JSON, Sunday first (the keys engine.SyncProfileImporter
 * reads too). One array under the three names its readers use.
 */
public final class MdmSectionNames
{
	public static final String[] WEEKDAYS = { "sun", "mon", "tue", "wed", "thur", "fri", "sat" };

	public static final String[] sectionNames = WEEKDAYS;

	public static final String[] sectionKeys = WEEKDAYS;
}
