/*
 * Fills a dashboard row for each calendar instance in the cursor. createViewHolder caches the
 * row's text views, and bindItemView reads columns by fixed position. It puts the title in the
 * first text view and the formatted date range, plus any location, in the second.
 */
package com.dorrezo.hermes.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.hermes.R;

/**
 * Cursor adapter for calendar rows; shows the title, the time range and the
 * location of each event
 * 

 */
public class CalendarListAdapter extends ItemCursorAdapter {

	public static final String TAG = CalendarListAdapter.class.getSimpleName();

	public CalendarListAdapter(Context context, int layout, Cursor cursor) {
		super(context, layout, cursor);
	}

	@Override
	ItemViewHolder createViewHolder(View view) {
		ItemViewHolder orgViewHolder = new ItemViewHolder();

		orgViewHolder.unreadIcon = (ImageView) view.findViewById(R.id.unread1);
		orgViewHolder.senderText = (TextView) view.findViewById(R.id.sender1);
		orgViewHolder.subjectText = (TextView) view.findViewById(R.id.subject1);

		return orgViewHolder;
	}

	/**
	 * Cursor projection starts at 0 , UI is directly mapped to cursor
	 * */
	@Override
	void bindItemView(View view, Context context, Cursor cursor, int position) {
		ItemViewHolder orgHolder = (ItemViewHolder) view.getTag();

		// Column positions follow the calendar projection: 5 is the title, 8 the location, 2 and 3
		// the begin and end times in millis, and 1 the all-day flag.
		String title = cursor.getString(5);
		String userlocation = "";
		String fullLocation = cursor.getString(8);
		if (!TextUtils.isEmpty(fullLocation)) {
			// A location of "Room 4" becomes " / Room 4"; a null or empty location adds nothing
			// after the time text.
			userlocation = " / " + fullLocation;
		}

		long beginTime = cursor.getLong(2);
		long endTime = cursor.getLong(3);		
		String when;
		int flags = DateUtils.FORMAT_SHOW_DATE;

		boolean allDay = cursor.getInt(1) != 0;

		if (allDay) {			
			// All-day rows are formatted in UTC and show only the date, with no time of day.
			flags |= DateUtils.FORMAT_UTC;
		} else {
			flags |= DateUtils.FORMAT_SHOW_TIME;
		}

		if (DateFormat.is24HourFormat(context)) {
			flags |= DateUtils.FORMAT_24HOUR;
		}

		when = DateUtils.formatDateRange(context, beginTime, endTime, flags);
		// A null or empty title falls back to the no-title string resource.
		if (TextUtils.isEmpty(title)) {
			title = this.getResources().getString(R.string.no_title_label);
		}

		orgHolder.senderText.setText(title);
		orgHolder.subjectText.setText(when + userlocation);
	}

}
