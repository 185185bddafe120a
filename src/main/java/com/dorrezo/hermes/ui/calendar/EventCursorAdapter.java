/*
 * Binds rows of an event cursor to list item views: repeat icon, folder color stripe, title, time
 * range and location. bindView reads fixed column indexes and passes the values to the static
 * bindEventDetails, which callers can also use with plain values. The adapter starts without a
 * cursor, so one must be supplied later, for example through changeCursor, before any row is
 * shown.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.providers.helper.FolderColorCache;

public class EventCursorAdapter extends ResourceCursorAdapter {

    private FolderColorCache colorHelper;

    public EventCursorAdapter(Context context, int resourceId, FolderColorCache colorHelper) {
        super(context, resourceId, null);
        this.colorHelper = colorHelper;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#bindView(android.view.View,
     * android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ContentResolver resolver = context.getContentResolver();
        View recurringView = view.findViewById(R.id.repeat_icon);

        // A non-null value in column 7 shows the repeat icon. Visibility is set in both branches
        // because list item views are reused and may carry the previous row's state.
        if (cursor.getString(7) != null) {
            recurringView.setVisibility(View.VISIBLE);
        } else {
            recurringView.setVisibility(View.GONE);
        }

        String title = cursor.getString(1);
        String location = cursor.getString(2);
        long start = cursor.getLong(4);
        long end = cursor.getLong(5);
        long folderRowId = cursor.getLong(11);
        boolean allDay = cursor.getInt(3) != 0;

        View stripeView = view.findViewById(R.id.vertical_stripe);
        // The stripe color is looked up for each row from the folder row id in column 11, through
        // the shared color cache.
        stripeView.setBackgroundColor(colorHelper.getColor(resolver, folderRowId));

        bindEventDetails(context, view, title, location, start, end, allDay);
    }

    public static void bindEventDetails(Context context, View view, String title, String location, long start, long end, boolean allDay) {

        Resources res = context.getResources();

        String titleString = null;
        boolean hasTitle = (title != null);
        boolean hasLocation = (location != null);

        // Set title
        if (hasTitle && title.length() != 0) {
            titleString = title;
        } else {
            titleString = res.getString(R.string.no_title_label);
        }

        TextView titleView = (TextView) view.findViewById(R.id.event_title);
        titleView.setText(titleString);

        // Set time
        int flags;
        // All-day events show weekday and date without a time of day; timed events show time and
        // date. The 24-hour flag follows the device's clock setting.
        if (allDay) {
            flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE;
        } else {
            flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
        }
        if (DateFormat.is24HourFormat(context)) {
            flags |= DateUtils.FORMAT_24HOUR;
        }
        String when = DateUtils.formatDateRange(context, start, end, flags);

        TextView timeView = (TextView) view.findViewById(R.id.when);
        timeView.setText(when);

        // Set where
        if (hasLocation && location.length() != 0) {
            TextView whereView = (TextView) view.findViewById(R.id.where);
            whereView.setText(location);
            whereView.setVisibility(View.VISIBLE);
        } else {
            TextView whereView = (TextView) view.findViewById(R.id.where);
            whereView.setVisibility(View.GONE);
        }
    }
}
