/*
 * Calendar list for the dashboard. initialize builds an instances URI covering one week from
 * windowStart in the chosen calendar folder, then starts an async query tagged with list type 1. A
 * CalendarObserver registered on the calendars URI calls refreshIfFocused, which re-runs
 * initialize only while this list has focus. Clicking a row opens EventInfoActivity for that event
 * instance.
 */
package com.dorrezo.hermes.dashboard.listview;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.providers.calendar.CalendarInstances;
import com.dorrezo.hermes.ui.calendar.CalendarPreferenceActivity;
import com.dorrezo.hermes.ui.calendar.EventInfoActivity;
import com.dorrezo.hermes.util.EasCalendars;

import java.util.Locale;

/**
 * Uses a queryHandler for async loading of the calendar list view
 * 
 */
public class CalendarListView extends DashBoardList  {

	private static final String LOG_TAG = CalendarListView.class.getSimpleName();

	private Long folderRowId;
	private CalendarObserver calendarObserver = new CalendarObserver(this, new Handler());
	/**
	 * Start of the query window, set at construction and moved only by resetWindowStart.
	 */
	private long windowStart = System.currentTimeMillis();
	private ContentResolver mResolver =  context.getContentResolver();

	final static String[] CALENDAR_COLUMNS = {
			"cal_instances._id", // 0
			"allday", // 1
			"utc_begin", // 2
			"utc_end", // 3
			"folder_rowid", // 4
			"title", // 5
			"rrule", // 6
			"reminder", // 7
			"eventLocation", // 8
			"event_id", // 9
			"start_day", // 10
	};

	public CalendarListView(Context context, AsyncQueryHandler queryHandler) {
		super(context, queryHandler);
	}

		
	@Override
	public int getListType() {
		return 1;
	}

	public void initialize() {
		long start = windowStart;
		// The URI path is begin/end/folder row; for example, a start of 1000 gives an end of
		// 604800999. Locale.ENGLISH keeps the formatted digits ASCII whatever the device locale.
		folderRowId = CalendarPreferenceActivity.getEasCalendarRow(getContext());
		// window of one week minus one millisecond
		Uri uri = Uri.withAppendedPath(CalendarInstances.instancesUri,String.format(Locale.ENGLISH, "%d/%d/%d",start, 604799999L + start,folderRowId ));
		// Cancels a pending query with token 1 before queuing the new one, so only the latest
		// request remains.
		queryHandler.cancelOperation(getListType());
		// always query since we need an updated cursor after an add edit or delete
		queryHandler.startQuery(getListType(), null, uri, CALENDAR_COLUMNS, null,
				null, "start_day ASC, allday DESC, utc_begin ASC");
	}

	public void resetWindowStart() {
		this.windowStart = System.currentTimeMillis();
		
	}

	@Override
	public void registerObserver() {
		// notifyForDescendants is true, so a change to any URI under the calendars URI also
		// triggers a refresh.
		mResolver.registerContentObserver(EasCalendars.calendarsUri, true, calendarObserver);		
	}
	
	@Override
	public void unregisterObserver(){
		mResolver.unregisterContentObserver(calendarObserver);
	}


	@Override
	public String getEmptyText() {
		return this.getResources().getString(R.string.calendar_no_data);
	}



	public void refreshIfFocused() {
		if (this.isFocused()) {
			initialize();
		}
	}
	
	@Override
	public void onItemClick( AdapterView parent , View view , int position , long rowId ) {

		// Moves the shared cursor to the clicked row. Column 9 is the event id used for the event
		// URI, and columns 2 and 3 give this instance's begin and end times.
		cursor.moveToPosition(position);

		long calId = cursor.getLong(9);
		Uri uriEventId = ContentUris.withAppendedId(EasCalendars.calendarsUri,calId);
		Intent intent = new Intent(Intent.ACTION_VIEW,
				uriEventId);

		intent.setClass(activity, EventInfoActivity.class);
		intent.putExtra("beginTime", cursor.getLong(2));
		intent.putExtra("endTime", cursor.getLong(3));
		intent.putExtra("FolderRowId", folderRowId);
		
		context.startActivity(intent);

	}


}
