/*
 * Renders the next seven days of calendar instances into the widget rows. queryItems builds an
 * instances URI from the request time, and bindRow formats each event's title, date range and
 * location. scheduleRefresh re-arms a 15-minute alarm that sends the provider's update broadcast
 * again, so the list keeps up with the clock. createConfig marks calendar as the selected center
 * tab.
 */
package com.dorrezo.hermes.widget.list;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.providers.calendar.CalendarInstances;
import com.dorrezo.hermes.ui.calendar.CalendarPreferenceActivity;
import com.dorrezo.hermes.ui.calendar.LaunchActivity;
import com.dorrezo.hermes.widget.MoxierAppWidgetProvider;
import com.dorrezo.hermes.widget.MoxierAppWidgetService;

import java.util.Locale;

public class CalendarWidgetRenderer extends BaseWidgetRenderer {
	/**
	 * bindRow reads by position (0 allday, 1 utc_begin, 2 utc_end, 4 title, 7 eventLocation), so
	 * reordering this array breaks the rows.
	 */
	static final String[] EVENT_PROJECTION = new String[] 
	    {
	            "allday",
	            "utc_begin",
	            "utc_end",
	            "folder_rowid",
	            "title",
	            "rrule",
	            "reminder",
	            "eventLocation",	           
	            "event_id",
	            "start_day"
	    };
	
	private Context context;
	private Resources resources;
	/**
	 * The request time from WidgetState.lastUpdateMillis, used as the start of the window.
	 */
	private long startMillis;
	
	public CalendarWidgetRenderer(Context context, long startMillis){
		super(context);
		this.context = context;
		resources = context.getResources();
		this.startMillis = startMillis;
	}
	
	@Override
	protected void bindRow(Cursor cursor, RemoteViews rv, int i) {
		int senderId = resources.getIdentifier("sender" + i, "id", "com.dorrezo.hermes");
		int subjectId = resources.getIdentifier("subject" + i, "id", "com.dorrezo.hermes");
		
		String title = cursor.getString(4);		
		String location = cursor.getString(7);
		String locationString = (TextUtils.isEmpty(location) ? "" :  " / " + location);
		long beginTime = cursor.getLong(1);
		long endTime = cursor.getLong(2);
		boolean allDay = cursor.getInt(0) != 0;
		String when;
		int flags;
        // All-day events show only the date, formatted in UTC; timed events show time and date in
        // local time, in 24-hour form when the device uses it.
        if (allDay) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_UTC;
        } else {
            flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
        }
        if (DateFormat.is24HourFormat(context)) {
            flags |= DateUtils.FORMAT_24HOUR;
        }
        when = DateUtils.formatDateRange(context, beginTime, endTime, flags);
        rv.setTextViewText(senderId, title);
        rv.setTextViewText(subjectId, when + locationString);
	}

	@Override
	protected Cursor queryItems(ContentResolver resolver) {
		// The span is in milliseconds: 7*86400*1000-1 = 604,799,999, one millisecond short of
		// seven days, and it fits in int.
		return queryEvents(resolver, 7 * 86400 * 1000 - 1, startMillis);
	}
	
	private Cursor queryEvents(ContentResolver resolver, long days, long startMillis)
    {
        long timeZone = CalendarPreferenceActivity.getEasCalendarRow(getContext());
        // Locale.US keeps the digits ASCII; a startMillis of 1,000,000 gives
        // "1000000/605799999/<row>", with the value from getEasCalendarRow last.
        Uri query = Uri.withAppendedPath(CalendarInstances.instancesUri, String.format(Locale.US, "%d/%d/%d", new Object[] {
            Long.valueOf(startMillis), Long.valueOf(startMillis + days), Long.valueOf(timeZone)
        }));
        
        // Sorted by day, with all-day events first and then by start time, so the three slots show
        // the earliest items.
        return resolver.query(query, EVENT_PROJECTION, null, null, "start_day ASC, allday DESC, utc_begin ASC");
    }

	@Override
	protected WidgetConfig createConfig() {
		WidgetConfig config = new WidgetConfig(this);	
		 
		config.leftType = MoxierAppWidgetService.taskType;
		config.centerType = MoxierAppWidgetService.calendarType;
		config.rightType = MoxierAppWidgetService.mailType;
		
		config.leftIconRes = R.drawable.ic_widget_tasks_unselected;
		config.centerIconRes = R.drawable.ic_widget_calendar_selected;
		config.rightIconRes = R.drawable.ic_widget_mail_unselected;
		
		// With no action or category, createLaunchIntent opens LaunchActivity as a MAIN/LAUNCHER
		// intent.
		config.contentActivity = LaunchActivity.class;
		config.contentAction = null;
		config.contentCategory = null;
		config.folderRowId = 0L;
		   
	   return config;
	}

	@Override
	protected void scheduleRefresh(Context context) {		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    PendingIntent pendingUpdate = MoxierAppWidgetProvider.createUpdatePendingIntent(context);

	    // Cancelling first keeps at most one refresh alarm pending; RTC does not wake the device,
	    // so the alarm fires at the first wake after 15 minutes.
	    alarmManager.cancel(pendingUpdate);
	    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS * 15, pendingUpdate);		
	}
}
