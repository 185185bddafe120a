/*
 * Saves edits to a recurring event when a message with what 0 arrives. It reads the edited values
 * from EditEvent and validates the times in the event's time zone. It marks the row sync dirty and
 * decides whether the exclusion rule survives. The rule is cleared when there was no original
 * rule, the frequency changed, or the start moved to another day of the month. Otherwise
 * exceptions outside the new date range are deleted and the rule is rebuilt. The update is then
 * written and the activity finished; any exception is only printed.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;

import com.dorrezo.hermes.util.EasExceptions;
import com.dorrezo.hermes.providers.helper.MsTimeZoneParser;
import com.dorrezo.hermes.providers.helper.RecurrenceRule;

import java.util.TimeZone;

/**
 * Event handler that saves the changes to a recurring event.
 */
class UpdateEventHandler extends Handler {

	final EditEvent event;
	UpdateEventHandler(EditEvent event) {
		this.event = event;
	}

	/**
	 * Handle if we are dealing with a recurring event.
	 *
	 * @param msg the msg
	 */
	@Override
	public void handleMessage(Message msg) {

		try {
			switch (msg.what) {
				case 0:

					if (!event.isFinishing()) {

						ContentResolver resolver = event.getContentResolver();
						ContentValues values = event.getEventValues();
						
						String timezone = values.getAsString("timezone");
						MsTimeZoneParser timezoneParser = new MsTimeZoneParser(timezone);
						TimeZone tz = timezoneParser.getTimeZone();
						
						if (event.validateTimes(values, tz)) {
								
							RecurrenceRule recurrence2 = new RecurrenceRule();
							// recurrence2 is parsed from the original values' rrule and compared
							// below with event.recurrence by frequency; with an empty rule it
							// stays a default RecurrenceRule.
							String updatedRecurrence = event.originalValues.getAsString("rrule");

							if (!TextUtils.isEmpty(updatedRecurrence))
								recurrence2.parse(updatedRecurrence);

							// mark the entry as sync dirty.
							values.put("sync_dirty", 1);
							
							Time time = new Time();
							time.parse(values.getAsString("dtstart"));
							// The new start, in millis, bounds which exceptions are kept and is
							// passed to updateEventEntry.
							long startTimeMillis = time.toMillis(true);

							if (event.originalRrule == null) {
								values.putNull("exrule");
							}
							else if (event.recurrence.freq != recurrence2.freq) {
								// recurrence frequency has changed, so drop
								// the exception rule.
								values.putNull("exrule");
							}
							else
							{
								// if the day of the month has changed, drop the
								// exception rule.
								int updatedDay = time.monthDay;
								time.parse(event.originalValues.getAsString("dtstart"));
								
								// Only the day of month is compared; for example, moving the start
								// from the 3rd to the 10th clears exrule, while changing the hour
								// keeps it.
								if (updatedDay != time.monthDay) {
									values.putNull("exrule");
								}
								else {
									// drop the exceptions outside the new range.
									if (event.recurrence.until != null) {
										// With an until date, exceptions after it or before the
										// new start are deleted.
										time.parse(event.recurrence.until);
										long monthTill = time.toMillis(true);
										
										resolver.delete(EasExceptions.exceptionsUri,
											"event_id=" + event.eventId
											+ " and ( exception_start_time_millis> " + monthTill
											+ " or exception_start_time_millis < " + startTimeMillis + ")", null);
									}
									else { 
										// Without an until date, only exceptions before the new
										// start are deleted.
										resolver.delete(EasExceptions.exceptionsUri, 
											"event_id=" + event.eventId
											+ "  and exception_start_time_millis < " + startTimeMillis,
											null);
									}

										
									// The rule is rebuilt after the deletions, from the exceptions
									// that are left.
									values.put("exrule",
										event.createExrule(resolver, event.eventId, tz, values));
								}
							}

							// do the actual update.
							event.updateEventEntry(resolver, values, event.eventUri, null, startTimeMillis);
							event.notifySaveComplete();
							event.finish();
							break;
						}
					}
					// Reached when the activity is finishing or validation fails; returning here
					// skips the base handler and saves nothing.
					return;
				default:
					break;
			}
			// Messages with any other what value go to the base Handler.
			super.handleMessage(msg);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
