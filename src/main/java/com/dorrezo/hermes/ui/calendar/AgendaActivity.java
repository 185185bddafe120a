package com.dorrezo.hermes.ui.calendar;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.providers.calendar.CalendarInstances;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.FolderKinds;

import java.util.Locale;

/**
 * The agenda: the events of a week from the selected day, by day. Left and right move a week.
 * Extras: beginTime and FolderRowId.
 */
public class AgendaActivity extends LockActivity implements EventActions {

	static final int AGENDA_DAYS = 7;

	/**
	 * Read by position: AgendaItemClickListener reads 5 begin, 6 end and 7 event id; the adapter 1
	 * title, 2 location, 3 all day, 4 rrule, 8 calendar row and 9 start day.
	 */
	private static final String[] PROJECTION = new String[] {
		"cal_instances._id", "title", "eventLocation", "allday", "rrule", "utc_begin", "utc_end", "event_id",
		"folder_rowid", "start_day"
	};

	ViewSwitcher viewSwitcher;
	boolean queryPending;
	long folderId;
	Time selectedTime;
	private AgendaQueryHandler queryHandler;
	private final Handler handler = new Handler();
	private final ContentObserver observer = new AgendaChangeObserver(this, handler, true);
	private final BroadcastReceiver syncReceiver = new CalendarSyncReceiver(this, this);

	/** A list of the agenda; the switcher holds two. */
	public static class AgendaListView extends ListView {
		final AgendaActivity activity;
		Cursor cursor;
		final AgendaByDayAdapter adapter;

		public AgendaListView(AgendaActivity activity) {
			super(activity);
			this.activity = activity;
			adapter = new AgendaByDayAdapter(activity);
			setAdapter(adapter);
			setOnItemClickListener(new AgendaItemClickListener(this));
		}

		void setCursor(Cursor cursor) {
			this.cursor = cursor;
			adapter.changeCursor(cursor);
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.calendar_activity);
		folderId = getIntent().getLongExtra("FolderRowId", CalendarPreferenceActivity.getEasCalendarRow(this));
		selectedTime = CalendarUtils.getTimeFromIntent(getIntent());
		queryHandler = new AgendaQueryHandler(this, getContentResolver());
		viewSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
		viewSwitcher.addView(new AgendaListView(this));
		viewSwitcher.addView(new AgendaListView(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		getContentResolver().registerContentObserver(EasCalendars.calendarsUri, true, observer);
		registerReceiver(syncReceiver, CalendarSyncReceiver.filter());
		reloadAgenda();
		new AgendaSyncTask(this).execute((Void[]) null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(observer);
		unregisterReceiver(syncReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < viewSwitcher.getChildCount(); i++) {
			((AgendaListView) viewSwitcher.getChildAt(i)).setCursor(null);
		}
	}

	private long rangeStart() {
		Time t = new Time(selectedTime);
		t.hour = 0;
		t.minute = 0;
		t.second = 0;
		return t.normalize(true);
	}

	private long rangeEnd() {
		Time t = new Time(selectedTime);
		t.hour = 0;
		t.minute = 0;
		t.second = 0;
		t.monthDay += AGENDA_DAYS;
		return t.normalize(true) - 1;
	}

	/** Queries the week's instances into the list that is not shown; AgendaQueryHandler shows it. */
	void reloadAgenda() {
		if (queryPending) {
			return;
		}
		queryPending = true;
		Uri uri = Uri.withAppendedPath(CalendarInstances.instancesUri,
				String.format(Locale.US, "%d/%d/%d", rangeStart(), rangeEnd(), folderId));
		String selection = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_hide_declined",
				false) ? "meeting_status<=3" : null;
		queryHandler.startQuery(0, null, uri, PROJECTION, selection, null, "utc_begin ASC, title ASC");
	}

	void redraw() {
		((AgendaListView) viewSwitcher.getCurrentView()).invalidateViews();
	}

	/** The title shows the week now listed. */
	void onViewSwitched() {
		setTitle(DateUtils.formatDateRange(this, rangeStart(), rangeEnd(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
	}

	/** The next (or previous) week. */
	void moveRange(boolean forward) {
		selectedTime.monthDay += forward ? AGENDA_DAYS : -AGENDA_DAYS;
		selectedTime.normalize(true);
		reloadAgenda();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			moveRange(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public long getSelectedTime() {
		return selectedTime.toMillis(true);
	}

	@Override
	public void goToToday() {
		selectedTime.set(System.currentTimeMillis());
		reloadAgenda();
	}

	@Override
	public void goToDate() {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int monthDay) {
				selectedTime.set(monthDay, month, year);
				reloadAgenda();
			}
		}, selectedTime.year, selectedTime.month, selectedTime.monthDay).show();
	}

	@Override
	public boolean isAllDay() {
		return false;
	}

	@Override
	public void onChoiceSelected() {
		reloadAgenda();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CalendarMenuHelper.createMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		CalendarMenuHelper.setMenuVisibility(this, menu, FolderKinds.isSyncEnabled(getContentResolver(), 4));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return CalendarMenuHelper.handleMenuItem(this, item, this, folderId) || super.onOptionsItemSelected(item);
	}
}
