/*
 * Runs a mailbox search on the server and stores each result as a message row in one fixed search
 * folder, with linked attachment, calendar and task rows. The constructor finds or creates that
 * folder row up front. createRequest can first clear older search rows and then builds the Search
 * element tree from the query, folder ids, date bounds and paging range. handleResponse inserts
 * the results, updates rangeStart, rangeEnd and totalItems from the reply for paging, and
 * broadcasts an item-change intent. The private build methods each map one part of a Result to
 * ContentValues, returning null when that part is absent.
 */
package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dorrezo.hermes.engine.protocol.EngineException;
import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.command.SearchCommand;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.protocol.http.request.SearchRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;
import com.dorrezo.hermes.engine.response.SearchResponse;
import com.dorrezo.hermes.engine.protocol.element.base.AttachmentInfo;
import com.dorrezo.hermes.engine.protocol.element.base.Policy;
import com.dorrezo.hermes.engine.protocol.element.base.CalendarOptions;
import com.dorrezo.hermes.engine.protocol.element.base.Properties2;
import com.dorrezo.hermes.engine.protocol.element.base.SortOrder;
import com.dorrezo.hermes.engine.protocol.wbxml.calendar.CalendarItem;
import com.dorrezo.hermes.engine.protocol.wbxml.calendar.Recurrence;
import com.dorrezo.hermes.engine.protocol.eas.email.TaskProperties;
import com.dorrezo.hermes.engine.search.node.And;
import com.dorrezo.hermes.engine.search.node.DeepTraversal;
import com.dorrezo.hermes.engine.search.node.FreeText;
import com.dorrezo.hermes.engine.search.node.GreaterThan;
import com.dorrezo.hermes.engine.search.node.LessThan;
import com.dorrezo.hermes.engine.search.node.Name;
import com.dorrezo.hermes.engine.search.node.Options;
import com.dorrezo.hermes.engine.search.node.Query;
import com.dorrezo.hermes.engine.search.node.RebuildResults;
import com.dorrezo.hermes.engine.search.node.Range;
import com.dorrezo.hermes.engine.search.node.Result;
import com.dorrezo.hermes.engine.protocol.element.search.Search;
import com.dorrezo.hermes.engine.search.node.Status;
import com.dorrezo.hermes.engine.search.node.Store;
import com.dorrezo.hermes.engine.search.node.Total;
import com.dorrezo.hermes.engine.sync.command.EmailItemData;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.SyncClass;
import com.dorrezo.hermes.util.AddressUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import junit.framework.Assert;

public final class SearchJob extends RetryingRequestTask {
	private static final String TAG = SearchJob.class.getSimpleName();
	private final boolean fetchResults;
	private final boolean clearFirst;
	/**
	 * Despite its name, this holds the folder ids to search; when it is null or empty, no folder
	 * restriction is sent.
	 */
	private final String[] searchTerms;
	private final String query;
	/**
	 * Null when the constructor received a non-positive bound, so the matching GreaterThan or
	 * LessThan is built from null.
	 */
	private final Date startDate;
	private final Date endDate;
	/**
	 * Row id of the search folder row, or -1 when it could not be found or created; createRequest
	 * asserts that it is not -1.
	 */
	private long searchFolderId = -1;
	/**
	 * The paging window sent in the request. After a successful response these are overwritten
	 * with the range the server reports, and totalItems with its total count.
	 */
	int rangeStart;
	int rangeEnd;
	int totalItems;
	
	/**
	 * Parses the server's received-date strings, where the trailing Z is a literal in the pattern
	 * rather than a zone field.
	 */
	private static final SimpleDateFormat UTC_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
	
	 static {
	        // Because Z is only matched as text, the formatter's own zone must be GMT for parsed
	        // times to come out as UTC milliseconds.
	        UTC_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
	    }
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 *          Application context.
	 * @param folderIds
	 *          An array of collection ids to search, or null to search all.
	 * @param query
	 *          The string to Search for.
	 * @param startDate
	 *          Lower date bound in milliseconds, ignored if not positive.
	 * @param endDate
	 *          Upper date bound in milliseconds, ignored if not positive.
	 * @param fetchFirstResult
	 *          if true then request a deep traversal.
	 * @param firstResult
	 *          the first result to return (0 based)
	 * @param maxResults
	 *          the max number of results to return
	 *
	 * @param clearOld
	 *          If true then clear result of previous searches in the same folder.
	 */
	SearchJob(Context context, String[] folderIds, String query, long startDate, long endDate,
	    boolean fetchFirstResult, int firstResult, int maxResults, boolean clearOld) {
		super(context);
		this.searchTerms = folderIds;
		this.query = query;
		// A bound of 0 or below means no bound.
		this.startDate = startDate > 0 ? new Date(startDate) : null;
		this.endDate = endDate > 0 ? new Date(endDate) : null;
		this.rangeStart = firstResult;
		// maxResults is stored as the range end, so firstResult 0 and maxResults 50 give
		// Range.of(0, 50) in the request.
		this.rangeEnd = maxResults;
		totalItems = 0;
		// A search over all folders always asks for deep traversal, whatever fetchFirstResult
		// says.
		fetchResults = folderIds == null ? true : fetchFirstResult; // always true when no folders are given
		clearFirst = clearOld;
		// Runs a database query, and possibly an insert, while the job is being constructed, so
		// the folder row exists before any request is built.
		searchFolderId = findOrCreateSearchFolder(this.context.getContentResolver());
	}

  /**
   * Find and return the Search Folder or create a new one if it does not exist.
   * 
   * @param contentResolver
   *          Needed to access the database.
   * @return The RowId of the Search Folder, or -1.
   */
	public static long findOrCreateSearchFolder(ContentResolver contentResolver) {
		// Looks up the folder row by its fixed folder_id and uses the first match's _id. Only when
		// no row is found does it insert one, taking the new id from the returned URI. It returns
		// -1 if the query finds nothing and the insert returns null.
		long searchFolderId = -1;
	  // See if it does exist.
		Cursor cursor = contentResolver.query(
		    FolderHelper.CONTENT_URI, 
		    new String[] {
		        "_id"
		        },
		        "folder_id=?",
		        new String[] {"moxier:search_folder"},
		        null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) 
					searchFolderId = cursor.getLong(0);
			} finally {
				// Closing in finally releases the cursor even when reading the row throws.
				cursor.close();
			}
		}
		if (searchFolderId == -1) {
			ContentValues folder = new ContentValues();
			folder.put("folder_id", "moxier:search_folder");
			folder.put("parent_id", "0");
			folder.put("display_name", "_search_result_");
			folder.put("folder_type", 12);
			folder.put("folder_kind", 2);
			folder.put("auto_sync", 0);
			// The new folder row has auto_sync set to 0 and reuses the same fixed folder_id that
			// the lookup and buildMessageValues use.
			final Uri u = contentResolver.insert(FolderHelper.CONTENT_URI, folder);
			if (u != null) 
				searchFolderId = ContentUris.parseId(u);		
		}
		return searchFolderId;
	}
	
	@Override
	protected AbstractRequest createRequest(boolean smartFolderSyncRequest) throws AccountNotFoundException {
		AbstractRequest command;
		// A null query is rejected before anything is deleted or built.
		if (query == null) throw new IllegalArgumentException("Query should not be NULL.");
		Assert.assertTrue(searchFolderId != -1);
		// Clearing happens each time a request is built and before it is sent, so old rows are
		// gone even if this search then fails.
		if (clearFirst) // Clear any old results from the same folder.
			context.getContentResolver().delete(
					MailContract.MESSAGE_URI, 
					"folder_id=?", 
					new String[] {"moxier:search_folder"}
			);

		CollectionId selectedFolders[] = null;
		// With folder ids "a" and "b", selectedFolders becomes two CollectionId values in that
		// order; a null or empty array leaves it null.
		if (this.searchTerms != null && this.searchTerms.length > 0) {
			selectedFolders = new CollectionId[this.searchTerms.length];
			int i = 0;
			for (String s:searchTerms) {
				selectedFolders[i++] = CollectionId.of(s);
			}
		}
		// Restricts the query to the email class, the selected folders, the free-text query and
		// the optional date bounds. The options ask for a plain-text and an HTML body preference,
		// the paging range, deep traversal when fetchResults is set and rebuilt results when
		// clearFirst is set.
		Search search = new Search(Store.of(Name.MAILBOX,
		    new Query(new And(null, null,
		    new SyncClass[] {SyncClass.EMAIL}, // Class
		    selectedFolders, //  folderIds
		    new FreeText(query), // FreeText 
		    null,
		    GreaterThan.of(startDate), 
		    LessThan.of(endDate)
		    ), 
		    null,
		    null,
		    null,
		    null,
		    null,
		    null,
		    null),
		    new Options(
		    		new SortOrder[] {
		    				SortOrder.of(Integer.valueOf(Policy.PLAIN_TEXT.getCode()), Integer.valueOf(5120), Integer.valueOf(0)), 
		    				SortOrder.of(Integer.valueOf(Policy.HTML.getCode()), Integer.valueOf(5120), Integer.valueOf(0)) 
		    		}, // SortOrder
		    Range.of(rangeStart, rangeEnd), // Range
		    fetchResults ? new DeepTraversal(): null, // DeepTraversal
		    clearFirst ? new RebuildResults() : null // RebuildResults
		    )));
		
		final AccountProvider provider = AccountProvider.getInstance(context);

		command = new SearchCommand(context, provider.buildProperties(smartFolderSyncRequest), search);
		
		return command;
	}

	@Override
	protected int handleResponse(ActiveSyncRequest request, HermesResponse response) {
		SearchRequest searchRequest = (SearchRequest)request;
		SearchResponse searchResponse = (SearchResponse)response;
		
		// A null request or response stops here with AssertionFailedError, and a wrong type fails
		// the casts above with ClassCastException.
		Assert.assertNotNull(searchRequest);
		Assert.assertNotNull(searchResponse);
		
		Status status = null;
		
		// Missing search data, store response or status is an error and throws EngineException
		// rather than returning a code.
		if (searchResponse.getSearchData() == null) {
			throw new EngineException("Empty Search response.");
		}
		if (searchResponse.getStoreResponse() == null) {
			throw new EngineException("Null Search status.");
		}
		// The status is read from the range element returned by getRange.
		status = searchResponse.getRange().status;
		if (status == null) {
			throw new EngineException("Null Search store status.");
		}
		// Any other status returns its code with nothing stored and with the paging fields
		// unchanged.
		if (status == Status.SUCCESS) { // Only get the results of a successful search.
			Result[] results = searchResponse.getResults();
			if (results != null) {
				ContentResolver contentResolver = context.getContentResolver();

				for (Result result : results) {
					// Cancelling mid-loop returns -99 immediately. Rows already inserted stay, but
					// the paging fields are not updated and no broadcast is sent.
					if (cancelled) return -99;
					if (result == null) continue;
					final ContentValues messageValues = buildMessageValues(result);
					// A result is skipped when its properties are missing or its message row fails
					// to insert; attachment, calendar and task rows are written only after a valid
					// message row id exists.
					if (messageValues == null || messageValues.size() <= 0) continue;
					// insert the message.
					final Uri uri = MailContract.CONTENT_URI;
					final Uri inserted = contentResolver.insert(uri, messageValues);
					final long messageRowId = inserted == null ? -1 : ContentUris.parseId(inserted);
					if (messageRowId <= 0) continue;
					ContentValues[] attachmentValues = null;
					// insert the attachments if any.
					attachmentValues = buildAttachmentsValues(result);
					if (attachmentValues != null) {
						for (ContentValues values : attachmentValues) {
							if (values != null) {
								// Each child row is linked to its message through message_id, and
								// null attachment entries from buildAttachmentsValues are skipped.
								values.put("message_id", messageRowId);
								contentResolver.insert(AttachmentContract.CONTENT_URI, values);
							}
						}
					}
					// insert the calender data
					final ContentValues calendarValues = buildCalendarValues(result);
					if (calendarValues != null) {
						calendarValues.put("message_id", messageRowId);
						final Uri url = MeetingRequestsContract.CONTENT_URI;
						contentResolver.insert(url, calendarValues);							
					}
					// insert the task data
					final ContentValues taskValues = buildTaskValues(result);
					if (taskValues != null) {
						taskValues.put("message_id", messageRowId);
						final Uri url = FlagsContract.CONTENT_URI;
						contentResolver.insert(url, taskValues);
					}
				}
				// The server's reply replaces the window sent in the request, which a later page
				// request can reuse; a missing range keeps the old values.
				Range theRange = searchResponse.getTotal();
				if (theRange != null) {
					rangeStart = theRange.getStart();
					rangeEnd = theRange.getEnd();
				}
				Total t = searchResponse.getStatus();
				if (t != null)
					totalItems = Integer.parseInt(t.getValue());
				if (results.length > 0) {						
					Intent intent = new Intent("com.dorrezo.hermes.intent.action.ITEM_CHANGES_OCCURRED");
		    	intent.putExtra("FolderKind", 2);
		    	intent.putExtra("FolderRowId", searchFolderId);
		    	// The added count is the full results array length, including entries skipped
		    	// above.
		    	intent.putExtra("nAddedItems", results.length);
		    	intent.putExtra("nUpdatedItems", 0);
		    	intent.putExtra("nDeletedItems", 0);
		    	context.sendBroadcast(intent);
				}
			}
		}
		return status.getCode();
	}
	
	/**
	 * Attachments are read from the calendarOptions element of the result properties. The array
	 * matches the attachment list in length, and it holds null wherever the AttachmentInfo is
	 * null.
	 */
	private ContentValues[] buildAttachmentsValues(Result result) {
		Assert.assertNotNull(result);

		if (result.properties == null) return null;
		CalendarOptions calendarOptions = result.properties.calendarOptions;
		if (calendarOptions == null || calendarOptions.attachments == null) return null;
		ContentValues[] values = new ContentValues[calendarOptions.attachments.length];
		int i = 0;
		for (AttachmentInfo attachmentInfo:calendarOptions.attachments) {
			values[i++] = buildAttachmentValues(attachmentInfo);
		}
		return values;
	}

	private ContentValues buildAttachmentValues(AttachmentInfo attachmentInfo) {
		ContentValues values = null;
		if (attachmentInfo != null) {
			values = new ContentValues();
			if (attachmentInfo.serverPath != null) {
				values.put("server_path", attachmentInfo.serverPath.getValue());
			}
			if (attachmentInfo.size != null) {
				values.put("_size", attachmentInfo.size.getValue());
			}
			if (attachmentInfo.method != null) {
				values.put("method", attachmentInfo.method.getValue());
			}
			if (attachmentInfo.displayName != null) {
				values.put("_display_name", attachmentInfo.displayName.getValue());
			}
			if (attachmentInfo.contentId != null) {
				values.put("content_id", attachmentInfo.contentId.getValue());
			}
			if (attachmentInfo.contentLocation != null) {
				values.put("content_location", attachmentInfo.contentLocation.getValue());
			}
			// Only code 1 marks the attachment as inline: code 1 gives 1, while 0 or 2 give 0.
			if (attachmentInfo.inline != null) {
				values.put("is_inline", attachmentInfo.inline.getCode() 
						!= 1 ? 0 : 1);
			}
		}
		return values;
	}
	
	/**
	 * Returns null when the result has no calendar data, otherwise a row holding only the fields
	 * the server sent.
	 */
	private ContentValues buildCalendarValues(Result result) {
		Assert.assertNotNull(result);

		if (result.properties == null || result.properties.applicationData == null) return null;
		CalendarItem calendarItem = result.properties.applicationData.calendar;
		if (calendarItem == null) return null;
		
		ContentValues values = new ContentValues();
		if (calendarItem.allDayEvent != null) {
			values.put("all_day_event", calendarItem.allDayEvent.getCode());
		}
		if (calendarItem.startTime != null) {
			values.put("start_time", calendarItem.startTime.getValue());
		}
		if (calendarItem.dtStamp != null) {
			values.put("dt_stamp", calendarItem.dtStamp.getValue());
		}
		if (calendarItem.endTime != null) {
			values.put("end_time", calendarItem.endTime.getValue());
		}
		if (calendarItem.instanceType != null) {
			values.put("instance_type", calendarItem.instanceType.getValue());
		}
		if (calendarItem.location != null) {
			values.put("location", calendarItem.location.getValue());
		}
		if (calendarItem.organizer != null) {
			values.put("organizer", calendarItem.organizer.getValue());
		}
		if (calendarItem.recurrenceId != null) {
			values.put("recurrence_id", calendarItem.recurrenceId.getValue());
		}
		if (calendarItem.reminder != null) {
			values.put("reminder", calendarItem.reminder.getValue());
		}
		if (calendarItem.responseRequested != null) {
			values.put("response_requested", calendarItem.responseRequested.getCode());
		}
		if (calendarItem.sensitivity != null) {
			values.put("sensitivity", calendarItem.sensitivity.getValue());
		}
		if (calendarItem.busyStatus != null) {
			values.put("busy_status", calendarItem.busyStatus.getValue());
		}
		if (calendarItem.timeZone != null) {
			values.put("time_zone", calendarItem.timeZone.getValue());
		}
		if (calendarItem.globalObjId != null) {
			values.put("global_obj_id", calendarItem.globalObjId.getValue());
		}
		// Only the first recurrence entry is stored; a missing list or a null first entry returns
		// the row without recurrence columns.
		if (calendarItem.recurrenceList == null || calendarItem.recurrenceList.items == null) 
			return values;
		Recurrence recurrence = calendarItem.recurrenceList.items[0];
		if (recurrence == null)
			return values;
		if (recurrence.type != null) {
			values.put("recurrence_type", recurrence.type.getValue());
		}
		if (recurrence.occurrences != null) {
			values.put("recurrence_occurrences", recurrence.occurrences.getValue());
		}
		if (recurrence.interval != null) {
			values.put("recurrence_interval", recurrence.interval.getValue());
		}
		if (recurrence.dayOfWeek != null) {
			values.put("recurrence_day_of_week", recurrence.dayOfWeek.getValue());
		}
		if (recurrence.dayOfMonth != null) {
			values.put("recurrence_day_of_month", recurrence.dayOfMonth.getValue());
		}
		if (recurrence.weekOfMonth != null) {
			values.put("recurrence_week_of_month", recurrence.weekOfMonth.getValue());
		}
		if (recurrence.monthOfYear != null) {
			values.put("recurrence_month_of_year", recurrence.monthOfYear.getValue());
		}
		if (recurrence.until != null) {
			values.put("recurrence_until", recurrence.until.getValue());
		}
		return values;
	}
	
	/**
	 * Returns null without task data; a task with no fields set still yields an empty, non-null
	 * row, which handleResponse inserts with only message_id.
	 */
	private ContentValues buildTaskValues(Result result) {
		Assert.assertNotNull(result);

		if (result.properties == null || result.properties.applicationData == null) return null;
		TaskProperties taskItem = result.properties.applicationData.task;
		if (taskItem == null) return null;
		
		ContentValues values = new ContentValues();
		if (taskItem.subject != null) {
			values.put("subject", taskItem.subject.getValue());
		}
		if (taskItem.status != null) {
			values.put("status", taskItem.status.getValue());
		}
		if (taskItem.flagType != null) {
			values.put("flag_type", taskItem.flagType.getValue());
		}
		if (taskItem.dateCompleted != null) {
			values.put("date_completed", taskItem.dateCompleted.getValue());
		}
		if (taskItem.completeTime != null) {
			values.put("complete_time", taskItem.completeTime.getValue());
		}
		if (taskItem.startDate != null) {
			values.put("start_date", taskItem.startDate.getValue());
		}
		if (taskItem.dueDate != null) {
			values.put("due_date", taskItem.dueDate.getValue());
		}
		if (taskItem.utcStartDate != null) {
			values.put("utc_start_date", taskItem.utcStartDate.getValue());
		}
		if (taskItem.utcEndDate != null) {
			values.put("utc_end_date", taskItem.utcEndDate.getValue());
		}
		if (taskItem.reminderSet != null) {
			values.put("reminder_set", taskItem.reminderSet.getCode());
		}
		if (taskItem.reminderTime != null) {
			values.put("reminder_time", taskItem.reminderTime.getValue());
		}
		if (taskItem.ordinalDate != null) {
			values.put("ordinal_date", taskItem.ordinalDate.getValue());
		}
		if (taskItem.subOrdinalDate != null) {
			values.put("sub_ordinal_date", taskItem.subOrdinalDate.getValue());
		}
		return values;
	}

	/**
	 * Returns null only when the result has no properties; otherwise the row always carries the
	 * search folder's row id and folder_id.
	 */
	private ContentValues buildMessageValues(Result result) {
		Assert.assertNotNull(result);

		if (result.properties == null) return null;
		
		ContentValues values = new ContentValues();
		values.put("folder_rowid", searchFolderId);
		values.put("folder_id", "moxier:search_folder");

		if (result.longId != null)
			values.put("item_id", result.longId.getValue());
		
		// When applicationData is null, bodyProperties and nativeBodyType are not read either,
		// because both are handled inside this block.
		EmailItemData applicationData = result.properties.applicationData;
		if (applicationData != null) {
			if (applicationData.body != null) {
				values.put("body", applicationData.body.getValue());
			}
			if (applicationData.bodyTruncated != null) {
				values.put("body_truncated", applicationData.bodyTruncated.getCode());
			} else {
				// Without a truncation flag the body is treated as complete.
				values.put("body_truncated", 0); // Assume full message
			}
			if (applicationData.estimatedSize != null) {
				values.put("estimated_size", applicationData.estimatedSize.getValue());
			}			
			if (applicationData.cc != null) {
				values.put("cc", applicationData.cc.getValue());
			}
			if (applicationData.dateReceived != null) {
				Date dateReceived;
	      try {
	        dateReceived = UTC_DATE_FORMAT.parse(applicationData.dateReceived.getValue());
	      } catch (ParseException e) {
	        // An unparseable date falls back to the current time, so the row still gets a
	        // date_received value.
	        dateReceived = new Date(System.currentTimeMillis()); 
	        e.printStackTrace();
	      }
	      values.put("date_received", dateReceived.getTime());
			}
			if (applicationData.displayTo != null) {
				values.put("display_to", applicationData.displayTo.getValue());
			}
			if (applicationData.from != null) {
				// The raw from value is stored as is, and a display name is extracted from it for
				// display_from.
				values.put("from_message", applicationData.from.getValue());
				values.put("display_from", 
				    AddressUtils.extractDisplayName(applicationData.from.getValue()));
			}
			if (applicationData.importance != null) {
				values.put("importance", applicationData.importance.getCode());
			}
			if (applicationData.messageClass != null) {
				String messageClass = applicationData.messageClass.getValue();
				values.put("message_class", messageClass);
				// The message class string also sets the message_type and report_type columns,
				// through MailContract.
				values.put("message_type", MailContract.getMessageType(messageClass));
				values.put("report_type", MailContract.getReportType(messageClass));
			}
			if (applicationData.read != null) {
				values.put("read", applicationData.read.getCode());
			}
			if (applicationData.replyTo != null) {
				values.put("reply_to", applicationData.replyTo.getValue());
			}
			if (applicationData.subject != null) {
				values.put("subject", applicationData.subject.getValue());
			}
			if (applicationData.toMessage != null) {
				values.put("to_message", applicationData.toMessage.getValue());
			}
			// A reply action of -1 is stored as 0.
			if (applicationData.getReplyAction() == -1) {
				values.put("reply_action", 0);
			} else {
				values.put("reply_action", applicationData.getReplyAction());
			}
			values.put("reply_time", applicationData.getReplyTime());
			Properties2 bodyProperties = result.properties.bodyProperties;
			// These puts replace body, estimated_size and body_truncated set above. Here
			// body_truncated is 1 whenever a truncated element is present, whatever its value, and
			// 0 otherwise.
			if (bodyProperties != null) {
				if (bodyProperties.body != null) {
					values.put("body", bodyProperties.body.getValue());
				}
				if (bodyProperties.bodyType != null) {
					values.put("body_type", bodyProperties.bodyType.getCode());
				}
				values.put("body_truncated", 
			  		(bodyProperties.truncated != null) ? 1 : 0);
				if (bodyProperties.estimatedSize != null) {
					values.put("estimated_size", bodyProperties.estimatedSize.getValue());
				}
			}
			if (result.properties.nativeBodyType != null) {
				values.put("native_body_type", result.properties.nativeBodyType.getValue());
			}
		}
		return values;
	}
}
