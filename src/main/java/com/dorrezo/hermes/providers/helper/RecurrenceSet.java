package com.dorrezo.hermes.providers.helper;

import android.text.TextUtils;
import android.text.format.Time;

/**
 * Parsed recurrence rules, rdates, exrules and exdates. Each stays null when its input is empty.
 */
public class RecurrenceSet {
	public RecurrenceRule[] rules = null;
	public long[] rDates = null;
	public RecurrenceRule[] exRules = null;
	public long[] exDates = null;

	public RecurrenceSet(String recur) {
		parseFields(recur, null, null, null);
	}

	public RecurrenceSet(String rule, String rdates, String exrule, String exdates) {
		parseFields(rule, rdates, exrule, exdates);
	}

	public boolean hasRules() {
		// Exception rules or dates alone do not count.
		return (rules != null || rDates != null);
	}

	private void parseFields(String rule, String rdates, String exrule, String exdates) {
		// Make sure we have at least one.
		if (TextUtils.isEmpty(rule) && TextUtils.isEmpty(rdates)) {
			return;
		}

		if (!TextUtils.isEmpty(rule)) {
			// Several rules are separated by newlines, and each line is parsed as one rule.
			String[] rules = rule.split("\n");
			this.rules = new RecurrenceRule[rules.length];
			for (int i = 0; i < rules.length; i++) {
				RecurrenceRule rrule = new RecurrenceRule();
				rrule.parse(rules[i]);
				this.rules[i] = rrule;
			}
		}
		if (!TextUtils.isEmpty(rdates)) {
			rDates = parseDateList(rdates);
		}
		if (!TextUtils.isEmpty(exrule)) {
			String[] rules = exrule.split("\n");
			this.exRules = new RecurrenceRule[rules.length];
			for (int i = 0; i < rules.length; i++) {
				RecurrenceRule rrule = new RecurrenceRule();
				rrule.parse(rules[i]);
				this.exRules[i] = rrule;
			}
		}
		if (!TextUtils.isEmpty(exdates)) {
			exDates = parseDateList(exdates);
		}
	}

	/**
	 * Parses a list of the form "[timezone;]date,date,..." into milliseconds.
	 * Without a timezone prefix, the dates are read as UTC.
	 */
	public static long[] parseDateList(String dates) {
		String tzName = "UTC";
		Time t;
		// Only the first ';' splits the timezone from the list. For example "Europe/Berlin;D1,D2"
		// yields the zone Europe/Berlin and the dates D1 and D2.
		int index = dates.indexOf(";");
		if (index != -1) {
			tzName = dates.substring(0, index);
			index++;
			dates = dates.substring(index);
		}

		t = new Time(tzName);
		String[] dateStrings = dates.split(",");
		int count = dateStrings.length;
		// There is one result per comma-separated item, in input order.
		long[] longDates = new long[count];
		for (int i = 0; i < count; i++) {
			t.parse(dateStrings[i]);
			longDates[i] = t.toMillis(/* ignoreDst */false);

			// Parsing may change the timezone of the Time object, so reset it
			// before the next date-string.
			t.timezone = tzName;
		}
		return longDates;
	}

}
