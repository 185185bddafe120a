package com.dorrezo.hermes.ui.calendar;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ViewSwitcher;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.FolderKinds;

/**
 * Base of the day and week views: two time grids in a switcher, so a move to the next or previous
 * range loads the other grid and switches to it. Extras: beginTime (the selected time) and
 * FolderRowId (the calendar shown; -1 for all).
 */
public abstract class CalendarActivity extends LockActivity implements EventActions {

	ViewSwitcher viewSwitcher;
	EventLoader eventLoader;
	long folderRowId;
	Time selectedTime;
	private final Handler handler = new Handler();
	private final ContentObserver observer = new ContentObserver(handler) {
		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			handler.post(new ViewRefreshRunnable(currentView()));
		}
	};
	private final BroadcastReceiver syncReceiver = new CalendarSyncReceiver(this, this);

	/** The grid of this view. */
	protected abstract AgendaFragment createView();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.calendar_activity);
		folderRowId = getIntent().getLongExtra("FolderRowId", CalendarPreferenceActivity.getEasCalendarRow(this));
		selectedTime = CalendarUtils.getTimeFromIntent(getIntent());
		eventLoader = new EventLoader(this, folderRowId);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
		viewSwitcher.addView(createView());
		viewSwitcher.addView(createView());
		currentView().requestFocus();
	}

	AgendaFragment currentView() {
		return (AgendaFragment) viewSwitcher.getCurrentView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		eventLoader.startLoader();
		currentView().setSelectedTime(selectedTime);
		getContentResolver().registerContentObserver(EasCalendars.calendarsUri, true, observer);
		registerReceiver(syncReceiver, CalendarSyncReceiver.filter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		selectedTime.set(currentView().getSelectedTime());
		eventLoader.stopLoader();
		getContentResolver().unregisterContentObserver(observer);
		unregisterReceiver(syncReceiver);
	}

	/** Moves to the next (or previous) range: the other grid loads it and is switched in. */
	void switchViews(boolean forward) {
		AgendaFragment current = currentView();
		Time t = new Time();
		t.set(current.getSelectedTime());
		t.monthDay += forward ? current.numDays : -current.numDays;
		t.normalize(true);
		goTo(t);
	}

	private void goTo(Time t) {
		selectedTime.set(t);
		AgendaFragment next = (AgendaFragment) viewSwitcher.getNextView();
		next.setSelectedTime(t);
		viewSwitcher.showNext();
		next.requestFocus();
	}

	/** The date picked in the go-to-date dialog. */
	void goToDate(long millis) {
		Time t = new Time();
		t.set(millis);
		goTo(t);
	}

	/** The title shows the range of the grid once its events are there. */
	void onEventsChanged() {
		AgendaFragment view = currentView();
		long start = view.baseDate.toMillis(true);
		Time end = new Time(view.baseDate);
		end.monthDay += view.numDays - 1;
		setTitle(DateUtils.formatDateRange(this, start, end.normalize(true),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL));
	}

	@Override
	public long getSelectedTime() {
		return currentView().getSelectedTime();
	}

	@Override
	public void goToToday() {
		goToDate(System.currentTimeMillis());
	}

	@Override
	public void goToDate() {
		Time t = new Time();
		t.set(getSelectedTime());
		new DatePickerDialog(this, new CalendarDatePickerListener(this), t.year, t.month, t.monthDay).show();
	}

	@Override
	public boolean isAllDay() {
		return currentView().allDay;
	}

	@Override
	public void onChoiceSelected() {
		currentView().refresh();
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
		return CalendarMenuHelper.handleMenuItem(this, item, this, folderRowId) || super.onOptionsItemSelected(item);
	}
}
