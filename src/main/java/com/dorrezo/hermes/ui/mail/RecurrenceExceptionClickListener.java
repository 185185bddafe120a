/*
 * Removes the meeting that a message refers to from the local calendar, then deletes the message.
 * onClick reads the message's meeting-request row and turns its base64 global object id into the
 * uid form used to match calendar rows. It then calls updateRecurrenceException, which either
 * deletes the whole series or records one occurrence as a deleted exception.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;

import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.EasExceptions;
import com.dorrezo.hermes.util.Messages;
import com.dorrezo.hermes.engine.MeetingRequestsContract;
import com.dorrezo.hermes.ui.calendar.recurrence.ICalCodec;

import java.io.UnsupportedEncodingException;

import org.apache.james.mime4j.codec.DecoderUtil;

class RecurrenceExceptionClickListener implements View.OnClickListener {
		
		/**
		 * Reference to the owner
		 */
		final MeetingResponseController owner;
		
		/**
		 * The constructor 
		 */
		RecurrenceExceptionClickListener(MeetingResponseController owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			ContentResolver contentResolver = owner.activity.getContentResolver();
			
			Cursor c = contentResolver.query(
					MeetingRequestsContract.CONTENT_URI,
					new String[]{"recurrence_id", "global_obj_id", "start_time"},
					"message_id=" + owner.eventId, null, null);
			
			// A null cursor does nothing. With a cursor, the message is deleted and the loading
			// indicator hidden even when no row matched.
			if (null != c) {
				try {
					if (c.moveToFirst()) {
						String recurrenceId = c.getString(0);
						String globalObjId = c.getString(1);
						String startTime = c.getString(2);
						String uid = "";
						boolean isUidNameSpaceTrue = true;
						
						// The global object id arrives base64-encoded, and its bytes are
						// re-encoded with ICalCodec to build the string matched against calendar
						// uids.
						byte[] globalObjBuffer = DecoderUtil.decodeBase64(globalObjId);
						uid = ICalCodec.encode(globalObjBuffer);
						
	                    // Ids whose bytes contain the ASCII text vCal-Uid are matched by the whole
	                    // uid. When that encoded uid is longer than 107 chars, the part from index
	                    // 104 on is decoded to UTF-8 text and trimmed. Other ids keep only the
	                    // part from index 80, which pairs with the substr(uid,81) filter below
	                    // because SQLite counts substr positions from 1.
	                    if (new String(globalObjBuffer, "US-ASCII").indexOf("vCal-Uid") != -1) {							
							isUidNameSpaceTrue = false;
							if(uid.length() > 107) {
							    uid = new String(ICalCodec.decode(uid.substring(104, uid.length())), "UTF-8").trim();
							}
						} else {
							uid = uid.substring(80);
						}
						
						// The RFC 3339 start time is reformatted to the RFC 2445 form. An empty
						// value is passed on as it is.
						if (!TextUtils.isEmpty(startTime)) {
							Time date = new Time();
							date.parse3339(startTime);
							startTime = date.format2445();								
						}
						
						updateRecurrenceException(contentResolver, uid, isUidNameSpaceTrue, recurrenceId, startTime);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} finally {
					c.close();
				}
				
				// delete the meeting message
				contentResolver.delete(ContentUris.withAppendedId(Messages.messagesUri, owner.eventId), null, null);
				owner.activity.setLoadingVisible(false);
			}
		}
		
	    private void updateRecurrenceException(ContentResolver contentResolver, String uid, boolean isUidNameSpaceTrue, String recurrenceId, String originalDate) {
	    	String originalTime = "";
	    	// An empty recurrence_id means the whole series. Otherwise its RFC 3339 time is
	    	// converted to RFC 2445 and becomes the original start of the occurrence.
	    	if (!TextUtils.isEmpty(recurrenceId)) {
                Time date = new Time();
                date.parse3339(recurrenceId);
                originalTime = date.format2445();	
			}

	    	StringBuilder builder = new StringBuilder();
	    	Cursor c;
	    	long rowId = 0l;

	    	// The selection mirrors the uid trimming in onClick: namespaced uids are compared from
	    	// the stored uid's 81st character, and vCal uids are compared whole.
	    	if (isUidNameSpaceTrue) {
	    		builder.append("substr(uid,81)=");
			} else {
				builder.append("uid=");
			}
	    	
			// the uid is passed as a bound argument
			builder.append("?");
			String selection = builder.toString();
			String[] selectionArgs = new String[] {uid};
			    	
	    	c = contentResolver.query(EasCalendars.calendarsUri,
	    			new String[] {"_id", "recurrence_type", "dtstart"}, 
	    			selection, selectionArgs, null);
	    	
	    	if (null != c) {
	    		try {
	    			// Only the first matching event's id is kept, and rowId stays 0 when no event
	    			// matches.
	    			if (c.moveToFirst()) {
	    				rowId = c.getLong(0);
	    			}	
	    		} finally {
	    			if (null != c) {
						c.close();
					}
				}
	    	}

	    	// Without an original time, every event row with this uid is deleted. With a time but
	    	// no matching event, the null-cursor branch further down is reachable only through
	    	// rowId being nonzero, so nothing is written.
	    	if (TextUtils.isEmpty(originalTime)) {	    		
	    		contentResolver.delete(EasCalendars.calendarsUri, selection, selectionArgs);
	    		
			} else if (rowId != 0l) {
				// The exception row marks the occurrence deleted and nulls every overridable
				// field, so it carries no replacement data.
				ContentValues exceptionValues = new ContentValues();
				exceptionValues.put("is_deleted", 1);
				exceptionValues.put("event_id", rowId);
				exceptionValues.put("exception_start_time", originalTime);
				exceptionValues.putNull("start_time");
				exceptionValues.putNull("end_time");
				exceptionValues.putNull("subject");
				exceptionValues.putNull("body");
				exceptionValues.putNull("location");
				exceptionValues.putNull("sensitivity");
				exceptionValues.putNull("busy_status");
				exceptionValues.putNull("all_day_event");
				exceptionValues.putNull("reminder");
		    	
				// Looks for an existing exception of this event with the same original start time.
				// The time is placed directly into the selection.
				c = contentResolver.query(EasExceptions.exceptionsUri,
						new String[] {"eas_exception._id exception_id"}, 
						"eas_exception.event_id=? AND exception_start_time=" + "'" + originalTime +"'" , new String[] { String.valueOf(rowId) }, null);

				// i counts the updated rows. If it stays 0, no existing exception was updated, so
				// the finally block inserts a new row and sets sync_dirty on the parent event.
				long id = 0;
				int i = 0;
				
				if (null != c) {
	                try {
	                	if (c.moveToFirst()) {
	                		id = c.getLong(0);
	                		i = contentResolver.update(ContentUris.withAppendedId(EasExceptions.exceptionsUri, id), 
			                		exceptionValues, null, null);
						}
	                } finally {
	                	if (null != c) {
							c.close();
						}
	                	// no exception row was updated: insert one and mark the event dirty
	                	if (0 == i) {
		                	Uri uri;
	                		contentResolver.insert(EasExceptions.exceptionsUri, exceptionValues);
							exceptionValues.clear();

							uri = ContentUris.withAppendedId(
									EasCalendars.calendarsUri, rowId);
							exceptionValues.put("sync_dirty", 1);
							contentResolver.update(uri, exceptionValues, null, null);
	                	}
					}

	                // After an update, event rows linked to that exception through exception_id
	                // are removed.
	                if (0 != i && id != 0l) {
	                	contentResolver.delete(EasCalendars.calendarsUri, "exception_id=" + id, null);		
	                }
	    		} else {
                    // A null cursor from the exception query takes the same insert-and-mark-dirty
                    // path without looking for an existing row.
                    contentResolver.insert(EasExceptions.exceptionsUri, exceptionValues);
					exceptionValues.clear();

					Uri uri = ContentUris.withAppendedId(
							EasCalendars.calendarsUri, rowId);
					exceptionValues.put("sync_dirty", 1);
					contentResolver.update(uri, exceptionValues, null, null);
				}
	    	}
	    }
	}
