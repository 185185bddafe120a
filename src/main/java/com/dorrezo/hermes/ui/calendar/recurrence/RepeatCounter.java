/*
 * Counts how many occurrences of a recurring event, plus selected extra event spans, fall in a
 * time window. The constructor fixes the event start, the zone, the recurrence rule, a date list
 * and a string that is later parsed as a duration. addSpan and setSpanSelected build and filter
 * the span list before countOccurrences runs. countOccurrences builds a RecurrenceSet on each call
 * and counts the spans that overlap the window. It then asks hasOccurrenceAfter whether a shifted
 * occurrence lies past the preview start, and finally expands the rule and tallies the occurrences
 * that differ from the range start.
 */
package com.dorrezo.hermes.ui.calendar.recurrence;

import android.text.format.Time;

import com.dorrezo.hermes.providers.helper.DurationParser;
import com.dorrezo.hermes.providers.helper.RecurrenceException;
import com.dorrezo.hermes.providers.helper.RecurrenceExpander;
import com.dorrezo.hermes.providers.helper.RecurrenceSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class RepeatCounter {

	private long startMillis = 0;
	private String rule;
	private String dateText;
	private String exceptionText;
	private TimeZone zone;

	/**
	 * Holds the EventSpan objects added by addSpan; every read casts its elements to EventSpan.
	 */
	ArrayList spans = new ArrayList();

	public RepeatCounter(long startMillis, TimeZone zone, String baseRule,
			String dateText, String exceptionDate) {

		this.startMillis = startMillis;
		this.zone = zone;
		this.dateText = dateText;
		this.exceptionText = exceptionDate;
		this.rule = baseRule;

	}

	/**
	 * Sets whether the span of the given event is counted.
	 * 
	 * @param eventId
	 *            the event whose span is changed
	 * @param visible
	 *            true to count the span
	 */
	public void setSpanSelected(long eventId, boolean visible) {
		EventSpan span;
		int l = spans.size();
		for (int x = 0; x < l; x++) {
			span = (EventSpan) spans.get(x);
			if (span.eventId == eventId) {
				span.selected = visible;
				// Stops at the first match, so with duplicate event ids only the earliest span
				// changes; an unknown id changes nothing.
				break;
			}
		}

	}

	/**
	 * Returns 0 when the rule set has no rules. The window and the day calculations use timeZone,
	 * while rule expansion uses the zone given to the constructor.
	 */
	public int countOccurrences(long rangeStart, long rangeEnd, long previewFirst,
			long previewLast, TimeZone timeZone, boolean isWholeDay,
			String tzString) throws RecurrenceException {

		int count = 0;
		DurationParser duration = new DurationParser();
		
		// The parsed duration's millis later shift every occurrence in hasOccurrenceAfter; a null
		// string skips parsing.
		if (exceptionText != null) {
			duration.parse(exceptionText);
		}

		// Rebuilt on every call, so a change made through setDateText takes effect on the next
		// count.
		RecurrenceSet rset = new RecurrenceSet(rule, null, null, dateText);

		long nextStartMillis = -1;

		if (rset.hasRules()) {

			long windowStart;
			long windowEnd;
			
			Time initialTime = new Time();

			// Copies the event start's fields, read in the stored zone, into a Time for the
			// expander; isDst is set to 0 rather than taken from the calendar.
			Calendar initialCal = Calendar.getInstance(zone);
			initialCal.setTimeInMillis(startMillis);
			initialTime.year = initialCal.get(Calendar.YEAR);
			initialTime.month = initialCal.get(Calendar.MONTH);
			initialTime.monthDay = initialCal.get(Calendar.DAY_OF_MONTH);
			initialTime.hour = initialCal.get(Calendar.HOUR_OF_DAY);
			initialTime.minute = initialCal.get(Calendar.MINUTE);
			initialTime.second = initialCal.get(Calendar.SECOND);
			initialTime.isDst = 0;


			RecurrenceExpander expander = new RecurrenceExpander();
			// The later checks treat -1 as meaning there is no first occurrence.
			nextStartMillis = expander.firstOccurrence(initialTime, rset, zone);

			windowStart = rangeStart < previewFirst ? rangeStart:previewFirst;
			windowEnd = rangeEnd > previewLast ? rangeEnd: previewLast;		
			// Example: rangeStart = previewFirst = 100, rangeEnd = 500, previewLast = 300 gives a
			// window of 100..300; with rangeStart = 50 instead, the window is 50..500.
			windowEnd = rangeStart != previewFirst ? windowEnd:previewLast;

			Calendar cal = Calendar.getInstance(timeZone);
			cal.setTimeInMillis(windowStart);	
			
			// First count selected spans that overlap the window
			
			EventSpan span;
			
			final int spanCount = spans.size();
			// Comparisons are strict, so a span whose start or end equals a window edge, or one
			// that starts before the window and ends after it, matches none of the three cases and
			// adds nothing.
			for (int spr = 0; spr < spanCount; spr++) {
				span = (EventSpan) spans.get(spr);
				// we only want the selected events
				if (span.selected) {
					// begins and ends inside
					if ((span.startTime) > windowStart
							&& (span.endTime) < windowEnd) {
						count++;

					} else if ((span.startTime) < windowStart
							&& (span.endTime) > windowStart
							&& (span.endTime) < windowEnd) {
						// starts before ends inside
						count++;

					} else if ((span.startTime) > windowStart
							&& (span.startTime) < windowEnd
							&& (span.endTime) > windowStart) {
						// starts inside ends after
						count++;
					}
				}

			}
		

			long newRangeStart = windowStart;
			long newRangeEnd = windowEnd;
			// Expansion starts at midnight of the window's first day and, for whole-day events,
			// ends at the next midnight after windowEnd, so occurrences on partial days are still
			// produced.
			newRangeStart = clearTimeOfDay(newRangeStart, timeZone);
			if (isWholeDay) {
				newRangeEnd = nextDayStart(windowEnd, timeZone);
 			}

			long occurrenceStart;

			// occurrenceStart is the later of rangeStart and previewFirst, and it serves as the
			// expansion end in hasOccurrenceAfter.
			if (previewFirst < rangeStart) {
				occurrenceStart = rangeStart;

			} else {
				occurrenceStart = previewFirst;
			}

			// These fields of rangeStart, read in timeZone, are what differsFrom compares each
			// expanded occurrence against.
			Calendar originalCal = Calendar.getInstance(timeZone);
			originalCal.setTimeInMillis(rangeStart);

			Calendar cursor = Calendar.getInstance(timeZone);
			cursor.clear();

			int originalDay = originalCal.get(Calendar.DAY_OF_MONTH);
			int originalHour = originalCal.get(Calendar.HOUR_OF_DAY);
			int originalMinute = originalCal.get(Calendar.MINUTE);
			int originalMonth = originalCal.get(Calendar.MONTH);
			int originalseconds = originalCal.get(Calendar.SECOND);
			int originalYear = originalCal.get(Calendar.YEAR);

			// whether the range starts on the day of the original event
			boolean originalDateInRange = false;
			// The event start's date in the stored zone; when it matches rangeStart's date, the
			// expansion loop skips the occurrence equal to startMillis.
			int testYear = initialCal.get(Calendar.YEAR);
			int testMonth = initialCal.get(Calendar.MONTH);
			int testDay = initialCal.get(Calendar.DAY_OF_MONTH);

			if ((originalYear == testYear && originalMonth == testMonth && originalDay == testDay)) {
				originalDateInRange = true;
			}

			// Adds one when a shifted occurrence falls after previewFirst. Otherwise it counts
			// each selected span that starts before previewFirst and ends after it, except a span
			// ending exactly at occurrenceStart.
			if (hasOccurrenceAfter(initialTime, previewFirst, newRangeStart, occurrenceStart, duration, rset, timeZone,isWholeDay)) {
				++count;

			} else {

				// count selected spans that start before the preview and
				// reach into it

				final int last = spans.size();
				for (int spi = 0; spi < last; spi++) {
					span = (EventSpan) spans.get(spi);
					if (span.selected) {

						if ((span.startTime) < previewFirst
								&& (span.endTime) > occurrenceStart) {

							count++;

						} else if ((span.startTime) < previewFirst
								&& (span.endTime) < occurrenceStart
								&& (span.endTime) > previewFirst) {

							count++;
						}
					}
				}
			}

			// Expansion runs only when there is no first occurrence or that occurrence lies after
			// newRangeStart; otherwise nothing more is added.
			if (nextStartMillis == -1 || nextStartMillis > newRangeStart) {

				long[] range = expander.expand(initialTime, rset,
						newRangeStart, newRangeEnd, this.zone);

				if (range != null) {

					
					for (int i = 0; i < range.length; i++) {
						// Whole-day events also count occurrences before windowStart, which the
						// midnight-aligned range can produce.
						if ((range[i] >= windowStart) || isWholeDay) {

							cursor.setTimeInMillis(range[i]);
							// An occurrence counts when it differs from rangeStart's fields, is
							// not the event start itself on the start day, and is not later than
							// the first occurrence. For example, with the first occurrence at T,
							// an expanded value of T plus one day is dropped.
							if (differsFrom(cursor, originalYear, originalMonth,
									originalDay, originalHour, originalMinute,
									originalseconds, isWholeDay)
									&& !(originalDateInRange && range[i] == startMillis)
									&& !(nextStartMillis != -1 && nextStartMillis < range[i])) {

								count++;
							}
						}
					}

				}

			}
		}

		return count;

	}

	/**
	 * Returns true as soon as any field differs. Whole-day mode compares only year, month and day,
	 * so 9:00 and 17:00 on the same date count as equal; milliseconds are never compared.
	 */
	private boolean differsFrom(Calendar a, int originalYear,
			int originalMonth, int originalDay, int originalHour,
			int originalMinute, int originalSecond, boolean wholeDay) {

		int aYear, aMonth, aDay, aHour, aMinute, aSecond;
		aYear = a.get(Calendar.YEAR);
		aMonth = a.get(Calendar.MONTH);
		aDay = a.get(Calendar.DAY_OF_MONTH);
		aHour = a.get(Calendar.HOUR_OF_DAY);
		aMinute = a.get(Calendar.MINUTE);
		aSecond = a.get(Calendar.SECOND);

		// if not a whole day compare times

		if (!wholeDay) {
			if (originalYear != aYear) {
				return true;
			}
			if (originalMonth != aMonth) {
				return true;
			}
			if (originalDay != aDay) {
				return true;
			}
			if (originalHour != aHour) {
				return true;
			}
			if (originalMinute != aMinute) {
				return true;
			}
			if (aSecond != originalSecond) {
				return true;
			}
		} else {
			if (originalYear != aYear) {
				return true;
			}
			if (originalMonth != aMonth) {
				return true;
			}
			if (originalDay != aDay) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns midnight of the given instant's day in zone; an instant already at 00:00:00 comes
	 * back unchanged.
	 */
	private long clearTimeOfDay(long windowStart, TimeZone zone) {

		Calendar cal = Calendar.getInstance(zone);
		cal.setTimeInMillis(windowStart);

		final int hours = cal.get(Calendar.HOUR_OF_DAY);
		final int minutes = cal.get(Calendar.MINUTE);
		final int seconds = cal.get(Calendar.SECOND);

		if (hours != 0 || minutes != 0 || seconds != 0) {
			cal.set(Calendar.HOUR, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			return cal.getTimeInMillis();
		}

		return windowStart;

	}

	/**
	 * Rounds a time up to the next midnight: 14:30 on the 5th becomes 00:00 on the 6th, while a
	 * time already at 00:00:00 is returned as is.
	 */
	private long nextDayStart(long windowEnd, TimeZone zone) {

		Calendar cal = Calendar.getInstance(zone);
		cal.setTimeInMillis(windowEnd);

		final int hours = cal.get(Calendar.HOUR_OF_DAY);
		final int minutes = cal.get(Calendar.MINUTE);
		final int seconds = cal.get(Calendar.SECOND);

		if (hours != 0 || minutes != 0 || seconds != 0) {

			cal.set(Calendar.HOUR, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.add(Calendar.DAY_OF_MONTH ,1);
			return cal.getTimeInMillis();

		}

		return windowEnd;
	}

	/**
	 * Checks whether an occurrence of the set, shifted by the period, falls
	 * after the limit on another date (or, unless whole day, another time).
	 * 
	 * @param initialTime
	 *            the Time object of the original event
	 * @param limit
	 *            the time in millis to compare against
	 * @param rangeStart
	 *            start of the expansion range, before the period is subtracted
	 * @param rangeEnd
	 *            end of the expansion range
	 * @param period
	 *            the duration added to each occurrence
	 * @param rset
	 *            the recurrence set
	 * @param zone
	 *            the time zone used for the comparison
	 * @param isWholeDay
	 *            whether only dates are compared
	 * @return true if such an occurrence exists
	 * @throws RecurrenceException
	 */

	private boolean hasOccurrenceAfter(Time initialTime, long limit,
			long rangeStart, long rangeEnd, DurationParser period,
			RecurrenceSet rset, TimeZone zone, boolean isWholeDay)
			throws RecurrenceException {

		RecurrenceExpander expander = new RecurrenceExpander();
		Calendar limitCal = Calendar.getInstance(zone);
		Calendar occurrence = Calendar.getInstance(zone);
		occurrence.clear();
		limitCal.setTimeInMillis(limit);

		// Expansion begins one period earlier, so occurrences that only land in the range after
		// the shift are included.
		final long[] recurrences = expander.expand(initialTime, rset,
				rangeStart - period.getMillis(), rangeEnd, this.zone);

		if (recurrences == null) {
			return false;
		}

		if (recurrences.length == 0) {
			return false;
		}

		// Occurrences equal to the limit in the compared fields are skipped; the first one
		// strictly later than the limit returns true.
		for (int i = 0; i < recurrences.length; i++) {

			occurrence.clear();
			occurrence.setTimeInMillis(recurrences[i] + period.getMillis());

			if (differsFrom(limitCal, occurrence.get(Calendar.YEAR),
					occurrence.get(Calendar.MONTH),
					occurrence.get(Calendar.DAY_OF_MONTH),
					occurrence.get(Calendar.HOUR_OF_DAY),
					occurrence.get(Calendar.MINUTE),
					occurrence.get(Calendar.SECOND), isWholeDay)) {

				if (limitCal.before(occurrence)) {
					return true;
				}

			}

		}

		return false;
	}

	/**
	 * Takes effect on the next countOccurrences, which rebuilds its RecurrenceSet from this text.
	 */
	public void setDateText(String dateString) {
		this.dateText = dateString;
	}

	/**
	 * New spans start selected, so they are counted until setSpanSelected turns them off.
	 */
	public void addSpan(long eventId, long start, long end) {
		this.spans.add(new EventSpan(eventId, start, end));
	}

}
