package com.dorrezo.hermes.ui.calendar;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.providers.alerts.CalendarAlerts;
import com.dorrezo.hermes.providers.helper.FolderColorCache;

/**
 * The fired reminders: snooze all (5 minutes), dismiss all, or tap one to open the event.
 */
public class AlertActivity extends Activity {

	/**
	 * Read by position: 0 alert id, 1 title, 2 location, 3 all day, 4 begin, 5 end, 6 event id, 7
	 * rrule, 11 calendar row, 12 exception id, 13 original event id (EventCursorAdapter reads 1-5,
	 * 7 and 11).
	 */
	private static final String[] ALERT_PROJECTION = new String[] {
		"cal_alerts._id", "title", "eventLocation", "allday", "begin", "end", "event_id", "rrule",
		"state", "alarmTime", "minutes", "folder_rowid", "exception_id", "original_event_id"
	};

	Cursor alertCursor;
	EventCursorAdapter adapter;
	Button primaryButton;
	Button secondaryButton;
	ContentResolver resolver;
	private ListView listView;
	private AlertQueryHandler queryHandler;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.alert_activity);
		setTitle(R.string.alert_title);
		resolver = getContentResolver();
		queryHandler = new AlertQueryHandler(this, resolver);
		adapter = new EventCursorAdapter(this, R.layout.alert_item, new FolderColorCache());
		listView = (ListView) findViewById(R.id.alert_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AlertItemClickListener(this));
		primaryButton = (Button) findViewById(R.id.snooze_all);
		primaryButton.setOnClickListener(new AlertSnoozeListener(this));
		secondaryButton = (Button) findViewById(R.id.dismiss_all);
		secondaryButton.setOnClickListener(new AlertDismissListener(this));
		primaryButton.setEnabled(false);
		secondaryButton.setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		queryHandler.startQuery(0, null, CalendarAlerts.alertsUri, ALERT_PROJECTION, "state=?",
				new String[] { "1" }, "begin ASC,title ASC");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (alertCursor != null) {
			alertCursor.close();
		}
	}

	/** The cursor positioned on the row of this list item. */
	Cursor cursorAt(View view) {
		alertCursor.moveToPosition(listView.getPositionForView(view));
		return alertCursor;
	}
}
