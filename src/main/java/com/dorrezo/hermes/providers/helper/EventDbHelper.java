package com.dorrezo.hermes.providers.helper;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.dorrezo.hermes.providers.EasCalendarsProvider;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.ProviderUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Static helpers that insert and update rows of the eas_calendar table and prepare event values
 * for storage, keeping the dirty flag, broadcasts and alarms in step with each write.
 */
public class EventDbHelper {

	/**
	 * Returns true if the specified ContentValues contains a recurrence.
	 * <P>
	 * If the recurrence_type value exists in the ContentValues
	 * and is not the "invalid" value -1, we assume this event contains
	 * a recurrence.
	 * 
	 * @param values ContentValues to be checked.
	 * @return true if there is a valid recurrence. 
	 */
	public static boolean isRecurring(ContentValues values) {   	
		// hasRecurrenceType has already checked for a non-null value, so only an explicit -1
		// counts as no recurrence.
		if (hasRecurrenceType(values) && values.getAsInteger("recurrence_type") != -1)
			return true;
		else
			return false;
	}

	/**
	 * Updates events that are represented by the selections and selection arguments in the
	 * database.
	 *
	 * @param values The set of column_name/value pairs to update in the database.
	 *            This must not be null.
	 * @param uri The URI of the call that created the update.
	 * @param db The database object from where we get a writeable database.
	 * @param dbContext The Context of the Application Layer.
	 * @param selection   	A filter to apply to rows before updating, formatted as an SQL WHERE clause (excluding the WHERE itself).
	 * @param selectionArgs	You may include ?s in selection, which will be replaced by the values from selectionArgs,
	 * in order that they appear in the selection. The values will be bound as Strings.
	 * @param provider The EasCalendarsProvider representing a single provider.
	 * @return the number of rows of events that has been updated.
	 */
	public static int updateEvents(ContentValues values, Uri uri, SQLiteDatabase db, Context dbContext, String selection, String[] selectionArgs, EasCalendarsProvider provider) {
		boolean isProviderModification = false;
		int updatedEvents = 0;

		// Writes through a server URI come from sync, so they are not marked dirty here.
		isProviderModification = !ProviderUtils.isServerUri(uri);

		if (isProviderModification) {
			  //Local changes are marked dirty unless the flag is explicitly cleared
			if (values.containsKey("sync_dirty"))	{
			    // Any nonzero flag is stored as 1; for example 5 becomes 1, and only 0 keeps the
			    // row clean.
			    if ((values.getAsLong("sync_dirty") == 0)) values.put("sync_dirty", 0);
			    else values.put("sync_dirty", 1);
			}
			else{
			    values.put("sync_dirty", 1);
			}
		}
		
		if (db != null) {
			// The prepared values are a copy; the caller's values keep only the sync_dirty change
			// made above.
			ContentValues fixedValues = prepareValues(dbContext, values);
			if (fixedValues == null) return 0;

			// This check uses the caller's values because the prepared copy can gain keys such as
			// last_time and timezone_java, and then the dt_stamp-only test could never match.
			if (shouldDropReminder(values, isProviderModification)) {
				fixedValues.remove("reminder");
			}

			//Update the event
			long[] eventIds;
			try {
				// The matching ids are read before the update, because the new values may no
				// longer match the selection.
				Cursor idCursor = db.query("eas_calendar",
						new String[] {"_id"},
						selection, selectionArgs, null, null, null);
				try {
					eventIds = new long[idCursor.getCount()];
					for (int i = 0; i < eventIds.length && idCursor.moveToNext(); i++) {
						eventIds[i] = idCursor.getLong(0);
					}
				} finally {
					idCursor.close();
				}
				updatedEvents = db.update("eas_calendar", fixedValues, selection, selectionArgs);
			}
			catch (SQLException e) {
				// A failed update reports no rows as changed.
				return 0;
			}
			if (updatedEvents > 0) {
				try {
					// The ids read before the update are used, so rows whose new values no
					// longer match the selection are still handled.
					for (long eventId : eventIds) {
						provider.fillEventValues(fixedValues, eventId, false, db);
						provider.applyEventUpdateNotify(db, eventId, fixedValues, dbContext.getContentResolver());
					}
					// Integer.valueOf(1).equals tolerates a missing sync_dirty. A server update
					// that itself sets the flag to 1 also sends the broadcast.
					if (dbContext != null && Integer.valueOf(1).equals(fixedValues.getAsInteger("sync_dirty"))) {
						Intent intent = new Intent();
						intent.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
						intent.putExtra("FolderKind", 4);
						dbContext.sendBroadcast(intent);
					}
					// Alarms are rescheduled only for local changes that touch the start time or
					// the reminder.
					if (isProviderModification) {
						if (fixedValues.containsKey("dtstart") || fixedValues.containsKey("reminder")) 
							provider.scheduleAlarmsAsync(false);
					}
				} catch (SQLException e) {
					// The rows are already updated, so their count is still returned
				}
			}
		}
		return (updatedEvents);

	}
	
	/**
	 * Returns true if this is a server update that clears the reminder and
	 * otherwise changes only the dt_stamp besides the ignored fields.
	 * @param init The values of the update
	 * @param isProviderModification true if the update is a local change
	 */
	private static boolean shouldDropReminder(ContentValues init, boolean isProviderModification) {
		// This applies only to a server update whose reminder key is present with a null value.
		if (!isProviderModification && init.containsKey("reminder") &&
				init.getAsLong("reminder") == null) {
			ContentValues save =
			new ContentValues(init);
			// These fields are ignored, so they may come with a reminder-clearing update without
			// keeping the reminder.
			save.remove("recurrence_type");
			save.remove("recurrence_day_of_month");
			save.remove("recurrence_day_of_week");
			save.remove("recurrence_interval");
			save.remove("recurrence_month_of_year");
			save.remove("recurrence_occurrences");
			save.remove("recurrence_until");
			save.remove("recurrence_week_of_month");
			save.remove("exceptions_count");
			save.remove("sync_dirty");
			save.remove("reminder");
			save.remove("folder_id");
			save.remove("exrule");
			save.remove("description");
			save.remove("title");
			save.remove("eventLocation");
			// True only when dt_stamp is the one field left. For example {reminder:null, dt_stamp,
			// title} drops the reminder, but adding dtstart keeps it.
			if (save.containsKey("dt_stamp") && save.size() == 1) {
				return true;
			}
		}	
		return false;
	}

	/**
	 * Updates an event that is identified by the event id.
	 *
	 * @param values The values to assign to the event.
	 * @param event The URI of the event; its last segment is the event id.
	 * @param db The database object from where we get a writeable database.
	 * @param dbContext The Context of the Application Layer.
	 * @param selection   	A filter to apply to rows before updating, formatted as an SQL WHERE clause (excluding the WHERE itself).
	 * @param selectionArgs	You may include ?s in selection, which will be replaced by the values from selectionArgs,
	 * in order that they appear in the selection. The values will be bound as Strings.
	 * @param provider The EasCalendarsProvider representing a single provider.
	 * @return the number of rows of the event that has been updated.
	 */
	public static int updateEventById(ContentValues values, Uri event, SQLiteDatabase db, Context dbContext, String selection, String[] selectionArgs, EasCalendarsProvider provider) {
		boolean isProviderModification = false;
		int updatedEvents = 0;

		isProviderModification = !ProviderUtils.isServerUri(event);

		if (isProviderModification) {
			if (values.containsKey("sync_dirty"))	{
			    if ((values.getAsLong("sync_dirty") == 0)) values.put("sync_dirty", 0);
			    else values.put("sync_dirty", 1);
			}
			else{
			    values.put("sync_dirty", 1);
			}
	  }

      if (db != null) {
           // The last path segment of the URI must be the numeric event id.
           long eventId = ContentUris.parseId(event);
           ContentValues fixedValues = prepareValues(dbContext, values);
           if (fixedValues == null) return 0;

           if (shouldDropReminder(values, isProviderModification)) {
			   fixedValues.remove("reminder");
		   }

           //Update the event
           String selectionExists = null;
           // The caller's selection is put in parentheses, so an OR inside it cannot widen the
           // match past the id. For example "a=1 OR b=2" becomes "_id=7 AND (a=1 OR b=2)".
           if (!TextUtils.isEmpty(selection))
        	   selectionExists = "_id=" + eventId + " AND (" + selection + ")";
           else
        	   selectionExists = "_id=" + eventId;
           try {
        	   // The id is written into the clause, so selectionArgs bind only to the ?s in the
        	   // caller's selection.
        	   updatedEvents = db.update("eas_calendar", fixedValues, selectionExists, selectionArgs);
        	   if (updatedEvents > 0) {
        		   provider.fillEventValues(fixedValues, eventId, false, db);
        		   provider.applyEventUpdateNotify(db, eventId, fixedValues, dbContext.getContentResolver());
					if (dbContext != null && Integer.valueOf(1).equals(fixedValues.getAsInteger("sync_dirty"))) {
						Intent intent = new Intent();
						intent.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
						intent.putExtra("FolderKind", 4);
						dbContext.sendBroadcast(intent);
					}
        		   if (isProviderModification) {
        			   if (fixedValues.containsKey("dtstart") || fixedValues.containsKey("reminder")) 
        				   provider.scheduleAlarmsAsync(false);
        		   }    		   
        	   }
           } catch (SQLException e) {
           }
      }
      return (updatedEvents);

    }

	/**
	 * Insert a event into the database and send the command queued intent. 
	 * @param values The ContentValues of the event.
	 * @param uri The uri of the call that created the insert.
	 * @param db The database from where we get a writable database.
	 * @param dbContext The Context of the Application Layer.
	 * @param provider The EasCalendarsProvider representing a single provider.
	 * @return the URI of the inserted event, or of a stored event with the same uid
	 * if the insert failed.
	 */
	public static Uri insertEvent(ContentValues values, Uri uri, SQLiteDatabase db, Context dbContext, EasCalendarsProvider provider) {
        Uri result = null;
        boolean isProviderModification = true;
        boolean shouldBroadcast = true;
        
        // Without a context the insert is not treated as a local change
        isProviderModification = (dbContext != null) && !ProviderUtils.isServerUri(uri); 

		if (isProviderModification) {
			values.put("sync_dirty", 1);
		}

		// This is a control flag, not a column. It is removed so it is not inserted, and it
		// suppresses only the broadcast.
		if (values.containsKey("key_do_not_broadcast")) {
			values.remove("key_do_not_broadcast");
			shouldBroadcast = false;
		}

		if (db != null) {
			long rowID, eventId;
			// The caller's values were already changed above by the sync_dirty and flag edits.
			// From here on the prepared copy is used.
			values = prepareValues(dbContext, values);
			Cursor cursor = null;
			try {
				// insertOrThrow raises a conflict as an SQLException, which is handled below as a
				// possible duplicate uid.
				rowID = db.insertOrThrow("eas_calendar", null, values);
				if (rowID != -1) {
					provider.fillEventValues(values, rowID, true, db);
					provider.applyEventUpdate(db, rowID, values);
					if (shouldBroadcast && dbContext != null && isProviderModification) {
						Intent intent = new Intent();
						intent.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
						intent.putExtra("FolderKind", 4);
						dbContext.sendBroadcast(intent);
					}
					if (isProviderModification && values.containsKey("reminder")) {
						provider.scheduleAlarmsAsync(false);
					}
				}
			} catch (SQLException e) {
				// Look up a stored event with the same uid
				String uidSearch = "";
				if (values.containsKey("uid")) {
					uidSearch = values.getAsString("uid");
				}
				try {
					cursor = db.query("eas_calendar",
							new String[] {"_id", "dt_stamp"},
							"uid=?",
							new String[] {String.valueOf(uidSearch)}, null, null,
							null);

					// The first stored event with the same uid is returned as though it had been
					// inserted.
					if (cursor != null && cursor.moveToFirst()) {
						eventId = cursor.getLong(0);
						result = ContentUris.withAppendedId(EasCalendars.calendarsUri, eventId);
						return result;   		   
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// With no matching uid the insert error is logged and null is returned.
				Log.e("Dberr",e.toString());
				return null;
			}
			result = ContentUris.withAppendedId(EasCalendars.calendarsUri, rowID);
		}
		// Null when db is null.
		return (result);
	}
	/**
	 *	Remove a trailing CR-LF            
	 * @param event The values holding the field
	 * @param name The name of the field to trim
	 */
	public static void trimTrailingCrlf(ContentValues event, 
			                       String name) {
	  // Only one trailing CR-LF is removed: "a\r\n\r\n" becomes "a\r\n", and a lone "\n" is kept.
	  if (event.containsKey(name)) {
	    String value = event.getAsString(name);
	    if (!TextUtils.isEmpty(value)) {
	      int len = value.length();
	      if ((len >= 2) && 
	    		  "\r\n".equals(value.substring(len-2, len))) {
	    	  len -= 2;
	    	  event.put(name, value.substring(0, len));
	      }
	    }
	  }
	}

	/**
	 * Prepares a copy of the event values for the database: trims the description,
	 * normalizes the times to the event timezone and computes the duration and last_time.
	 * @param context The Context of the Application Layer.
	 * @param values The values to prepare; they are copied, not changed.
	 * @return the prepared copy of the values
	 */
	public static ContentValues prepareValues(Context context, ContentValues values) {
		// The caller's values are copied, so the caller never sees the conversions below.
		ContentValues fixedValues = new ContentValues(values);
		TimeZoneFormatter timezoneFormatter = new TimeZoneFormatter();
		ProviderUtils.saveCategories(context, fixedValues);
		trimTrailingCrlf(fixedValues, "description");

		// Without a timezone there is nothing to convert, so skip
		if (!hasNoTimezone(fixedValues)) { 
			TimeZone outputTimeZone = null;
			String outputTimezoneFrom = null;
			String inputTimeZone = null;
			// timezone_java is used only when it is non-empty and the timezone key is absent. A
			// timezone key, even a null one, selects the Microsoft timezone path.
			if (hasJavaTimezone(fixedValues)) {
				inputTimeZone = fixedValues.getAsString("timezone_java");
				outputTimeZone = TimeZone.getTimeZone(inputTimeZone);
				outputTimezoneFrom = inputTimeZone;
			} else {
				inputTimeZone = fixedValues.getAsString("timezone");
				MsTimeZoneParser msTimezone = new MsTimeZoneParser(inputTimeZone);
				outputTimeZone = msTimezone.getTimeZone();
				outputTimezoneFrom = "MSTIMEZONE";
			}

			// An event counts as all-day only when its allday value is 1.
			boolean isAllday = hasNonNullValue(fixedValues,"allday") && fixedValues.getAsLong("allday") == 1 ? true : false;

			//Normalizes the event times to the output timezone
			fixedValues = EventTimeConverter.finish(
					EventTimeConverter.normalize(fixedValues, outputTimeZone, timezoneFormatter),
					outputTimeZone, timezoneFormatter);
			//Writes the timezone source to timezone_java
			fixedValues.put("timezone_java", outputTimezoneFrom);
			// For example, an all-day span of 25 hours rounds up to "P2D" and exactly one day
			// gives "P1D". A timed span of 90 minutes gives "P5400S", with sub-second remainders
			// dropped.
			if (!fixedValues.containsKey("duration")
					&& fixedValues.containsKey("end_time_millis")
					&& fixedValues.containsKey("start_time_millis")) {
				// The duration is updated after timezone normalization in the
		        // case duration was not set on the event.
		        long end = fixedValues.getAsLong("end_time_millis");
		        long start = fixedValues.getAsLong("start_time_millis");
		        String duration;
		        if (isAllday)
		            duration = "P" + ((end-start+DateUtils.DAY_IN_MILLIS-1)/DateUtils.DAY_IN_MILLIS) + "D";
		        else
		            duration = "P" + ((end-start) / DateUtils.SECOND_IN_MILLIS) + "S";
		        fixedValues.put("duration", duration);
		    }
			// Compute the last time, unless DTSTART is missing while other time fields are set
			if (fixedValues.containsKey("start_time_millis") ||
					!(fixedValues.containsKey("end_time_millis") ||
							hasRecurrenceType(fixedValues) || hasNonNullValue(fixedValues,"timezone"))
					) { 
				try {
					long lastTime = computeLastTime(fixedValues,outputTimeZone);
					if (lastTime != -1) {
						fixedValues.put("last_time", lastTime);
					} else {
						fixedValues.putNull("last_time");
					}
				} catch (RecurrenceException e) {
					// can't parse recurrence, so simply ignore LAST_TIME
					fixedValues.putNull("last_time");
				} catch(RuntimeException x)
				{
					// Don't crash; leave LAST_TIME unchanged
				}
			}
		}	
		return fixedValues;	
	}

	/**
	 * Returns the end of the last occurrence, or -1 when none can be found. It also returns -1
	 * when no time fields are set. It throws when DTSTART is missing but other time fields are
	 * present.
	 */
	private static long computeLastTime(ContentValues values, TimeZone timezone) throws RecurrenceException {
		if (!values.containsKey("start_time_millis"))
		{
			if (values.containsKey("end_time_millis") ||
				hasRecurrenceType(values) || hasNonNullValue(values,"timezone") )
				throw new RuntimeException("DTSTART field missing from event");
			else
				return -1;
		}
	    long startTimeMillis = values.getAsLong("start_time_millis");
	    long finalTimeMillis = 0;
	    if (values.containsKey("end_time_millis")) {
	        finalTimeMillis = values.getAsLong("end_time_millis");
	    }
	    // A recurrence_type without an rrule still takes this path. The recurrence set is then
	    // empty, so the result is start plus duration.
	    boolean hasRrule = values.containsKey("rrule") || hasRecurrenceType(values);
	    // A non-recurring event with a nonzero end time returns that end time unchanged.
	    if (finalTimeMillis == 0 || hasRrule) {
	        // Compute the end time based on the duration
	        DurationParser duration = new DurationParser();
	        String period = values.getAsString("duration");
	        if (period != null) {
	            duration.parse(period);
	        }

	    	String rrule = null;
	    	if (values.containsKey("rrule")) {
	    		rrule = values.getAsString("rrule");
	    	}
	    	RecurrenceSet recSet = new RecurrenceSet(rrule);
	        if (recSet.hasRules()) {
	            Time timeObj = new Time();
	            // Create a Calendar object that uses the timezone for this event

	            Calendar c = Calendar.getInstance(timezone);
	            // The Calendar is set in the event's timezone, so the Time fields hold wall-clock
	            // values in that zone. Calendar.MONTH and Time.month are both 0-based.
	            c.setTimeInMillis(startTimeMillis);
	            timeObj.year = c.get(Calendar.YEAR);
	            timeObj.month = c.get(Calendar.MONTH);
	            timeObj.monthDay = c.get(Calendar.DAY_OF_MONTH);
	            timeObj.hour = c.get(Calendar.HOUR_OF_DAY);
	            timeObj.minute = c.get(Calendar.MINUTE);
	            timeObj.second = c.get(Calendar.SECOND);

	            timeObj.isDst = 0;
	            startTimeMillis = new RecurrenceExpander().findLastOccurrence(timeObj, recSet, timezone);

	            // No last occurrence could be found
	            if (startTimeMillis == -1) {
	            	return -1;
	            }
	        }
	        // The last occurrence's start plus the duration gives the last end time.
	        finalTimeMillis = duration.applyTo(startTimeMillis);
	    }

		return finalTimeMillis;
	}

	private static boolean hasRecurrenceType(ContentValues values)
	{
		return values.containsKey("recurrence_type") && values.getAsString("recurrence_type") != null; 
	}

	/**
	 * Check if a ContentValues table contains a field name, and whether the
	 * presence of a non-null value.
	 * 
	 * @param values The ContentValues to check
	 * @param field The field to check for if it exists
	 * @return true if value exists, otherwise false
	 */
	public static boolean hasNonNullValue(ContentValues values, String field) {
		// True only when the key is present with a non-null value.
		return values.containsKey(field) && (!values.containsKey(field) || values.getAsString(field) != null); 
	}

	private static boolean hasNoTimezone(ContentValues values) {
		// A timezone_java key counts as a timezone even when its value is null or empty.
		return !values.containsKey("timezone_java") && !hasNonNullValue(values,"timezone");
	}

	private static boolean hasJavaTimezone(ContentValues values) {
		return true == values.containsKey("timezone_java") &&
			   ! values.containsKey("timezone") && 
			   !TextUtils.isEmpty(values.getAsString("timezone_java")); 
	}
}
