/*
 * Creates, updates or clears a message's row in the flags provider, then calls
 * SyncControllerService.markItemsDirty for that message id. Each entry point reads the message's
 * _id, and the subject where needed, from a cursor the caller has positioned, and queries flag
 * rows by message_id. It then updates the first match, inserts a new row, or deletes. Two builders
 * supply row contents: status 1 with completion times filled, or status 2 with both completion
 * fields null. Both builders date the flag to today and set reminder_set to 0.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.FlagsContract;
import com.dorrezo.hermes.engine.SyncControllerService;

import java.util.Locale;

public class MailFlagHelper {
	

	/**
	 * Only the _id column is requested; the message id is written into the selection text as a
	 * number.
	 */
	public static Cursor queryFlagsByMessage(ContentResolver resolver, long messageId) {
		return resolver.query( FlagsContract.CONTENT_URI, new String[]{ "_id" }, "message_id=" + messageId, null, null);
	}
	
	
	public static ContentValues buildFlagValues(Context context, long messageId, String subject) {
		ContentValues values = new ContentValues(); 
		
		String start_date = new String();
		String utc_date = new String();  // temp
		String complete_time = new String();
		
		// Time months are 0-based, hence month + 1; start_date is the local date at midnight
		// followed by a literal Z, with no conversion to UTC.
		Time time = new Time();
		time.setToNow(); // local time
		
		// start date
		start_date = 
			String.format(Locale.US, "%04d-%02d-%02dT00:00:00.000Z", time.year, time.month + 1, time.monthDay);
		
		// Resetting to local midnight before switching to UTC makes utc_date carry the zone
		// offset: at UTC+2 it is the previous day at hour 22, at UTC-5 the same day at hour 05;
		// minutes are always written as 00.
		time.set(0, 0, 0, time.monthDay, time.month, time.year); // local time
		time.switchTimezone("UTC");
		
		utc_date = 
			String.format(Locale.US, "%04d-%02d-%02dT%02d:00:00.000Z", time.year, time.month + 1, time.monthDay, time.hour);

		// date_completed, complete_time
		time.setToNow(); // local time
		time.switchTimezone("UTC");
		// complete_time is the current UTC time to the second, with .000 and a
		// literal Z appended.
		complete_time = 
			String.format(Locale.US, "%04d-%02d-%02dT%02d:%02d:%02d.000Z", time.year, time.month + 1, time.monthDay,
					time.hour, time.minute, time.second);
		
		// date_completed takes the midnight-based UTC value, while complete_time holds the current
		// second; due_date repeats start_date, and both UTC range columns repeat utc_date.
		values.put("message_id", Long.valueOf(messageId));
		values.put("subject", subject);
		values.put("status", Integer.valueOf(1));
		values.put("flag_type", context.getString(R.string.flag_type));
		values.put("date_completed", utc_date);
		values.put("complete_time", complete_time);

		values.put("start_date", start_date);
		values.put("due_date",	start_date);
		values.put("utc_start_date", utc_date);
		values.put("utc_end_date", utc_date);

		values.put("reminder_set", 0); // always disabled
		
		return values;
	}


	/**
	 * Dates are computed exactly as in buildFlagValues; status is 2, and putNull makes an update
	 * clear any stored completion values.
	 */
	public static ContentValues buildCompletedFlagValues(Context context, long messageId, String subject)
	{
		ContentValues values = new ContentValues();
		
		String start_date = new String();
		String utc_date = new String();  // temp
		
		Time time = new Time();
		time.setToNow(); // local time
		
		// start date
		start_date = 
			String.format(Locale.US, "%04d-%02d-%02dT00:00:00.000Z", time.year, time.month + 1, time.monthDay);
		
		time.set(0, 0, 0, time.monthDay, time.month, time.year); // local time
		time.switchTimezone("UTC");
		
		utc_date = 
			String.format(Locale.US, "%04d-%02d-%02dT%02d:00:00.000Z", time.year, time.month + 1, time.monthDay, time.hour);

		values.put("message_id", Long.valueOf(messageId));
		values.put("subject", subject);
		values.put("status", Integer.valueOf(2));
		values.put("flag_type", context.getString(R.string.flag_type));
		values.putNull("date_completed");
		values.putNull("complete_time");

		values.put("start_date", start_date);
		values.put("due_date",	start_date);
		values.put("utc_start_date", utc_date);
		values.put("utc_end_date", utc_date);
		values.put("reminder_set", 0);

		return values;
	}
	
	
	/**
	 * include a flag with completion times, set the status flags
	 * 
	 * @return always true
	 */
	public static boolean syncFlag(Context context, Cursor cursor) {
		// The cursor must already sit on a message row; getColumnIndexOrThrow throws
		// IllegalArgumentException if _id or subject is missing.
		long messageId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		String subject = cursor.getString( cursor.getColumnIndexOrThrow("subject") );
		
		ContentResolver resolver = context.getContentResolver();
		Cursor flagsCursor = queryFlagsByMessage( resolver, messageId );
		
		// A null flag cursor is handled like no match and leads to an insert; when several rows
		// exist for the message, only the first one's _id is updated.
		if (flagsCursor != null) {
			try {
				if (flagsCursor.moveToFirst()) {
					long flagsId = flagsCursor.getLong(flagsCursor.getColumnIndexOrThrow("_id"));
	
					ContentValues values = buildFlagValues(context, messageId, subject);
					
					resolver.update(FlagsContract.CONTENT_URI, values, "_id=" + flagsId, null);
				} else {
					ContentValues values = buildFlagValues(context, messageId, subject);
					
					resolver.insert(FlagsContract.CONTENT_URI, values);
				}
			} finally {
				flagsCursor.close();
			}
		} else {
			ContentValues values = buildFlagValues(context, messageId, subject);
			
			resolver.insert(FlagsContract.CONTENT_URI, values);
		}
		
		// Reached on every path that does not throw, so the message is marked dirty whether a row
		// was updated or inserted.
		SyncControllerService.markItemsDirty(context, new Long[]{messageId});
		
		return true;
	}

	/**
	 * clear an existing flag
	 * 
	 * @return always true
	 */
	public static boolean removeFlag(Context context, Cursor cursor) {
		// Deleting by message_id removes every flag row of the message, not only the first found;
		// with no row or a null cursor nothing is deleted, but the message is still marked dirty.
		long messageId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		
		ContentResolver resolver = context.getContentResolver();
		Cursor flagsCursor = queryFlagsByMessage(resolver, messageId);
		
		if (flagsCursor != null) {
			try {
				if (flagsCursor.moveToFirst()) {
					resolver.delete(FlagsContract.CONTENT_URI, "message_id=" + messageId, null);
				}
			} finally {
				flagsCursor.close();
			}
		}
		
		SyncControllerService.markItemsDirty(context, new Long[] {messageId} );		
		
		return true;
	}
	
	/**
	 * include a flag without completion times
	 * 
	 * @return always true
	 */
	public static boolean syncCompletedFlag(Context context, Cursor cursor) {
		// Same lookup, update-or-insert and dirty marking as syncFlag, using the status-2 values
		// without completion times.
		long messageId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		String subject = cursor.getString( cursor.getColumnIndexOrThrow("subject") );
		
		ContentResolver resolver = context.getContentResolver();
		Cursor flagsCursor = queryFlagsByMessage(resolver, messageId);

		if (flagsCursor != null) {
			try {
				if (flagsCursor.moveToFirst()) {
					// there is an existing flag in the cursor capable of updating
					long flagsId = flagsCursor.getLong(flagsCursor.getColumnIndexOrThrow("_id"));
	
					ContentValues values = buildCompletedFlagValues(context, messageId, subject);
					resolver.update(FlagsContract.CONTENT_URI, values, "_id=" + flagsId, null);
				} else {
					ContentValues values = buildCompletedFlagValues(context, messageId, subject);
					resolver.insert( FlagsContract.CONTENT_URI, values);
				}
			} finally {
				flagsCursor.close();
			}
		} else {
			ContentValues values = buildCompletedFlagValues(context, messageId, subject);
			resolver.insert( FlagsContract.CONTENT_URI, values);
		}
		
		SyncControllerService.markItemsDirty(context, new Long[] {messageId} );		
		
		return true;		
	}

	
}
