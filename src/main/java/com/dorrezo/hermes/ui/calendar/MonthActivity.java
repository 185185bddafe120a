package com.dorrezo.hermes.ui.calendar;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ViewSwitcher;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockActivity;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.FolderKinds;

/**
 * The month view: two month grids in a switcher, so a move to another month loads the other grid
 * and switches to it. Extras: beginTime and FolderRowId.
 */
public class MonthActivity extends LockActivity implements EventActions {

	ViewSwitcher viewSwitcher;
	EventLoader eventLoader;
	long folderRowId;
	private Time selectedTime;
	private final Handler handler = new Handler();
	private final ContentObserver observer = new MonthContentObserver(this, handler, true);
	private final BroadcastReceiver syncReceiver = new CalendarSyncReceiver(this, this);

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.calendar_activity);
		folderRowId = getIntent().getLongExtra("FolderRowId", CalendarPreferenceActivity.getEasCalendarRow(this));
		selectedTime = CalendarUtils.getTimeFromIntent(getIntent());
		eventLoader = new EventLoader(this, folderRowId);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
		viewSwitcher.addView(new MonthFragment(this));
		viewSwitcher.addView(new MonthFragment(this));
		currentView().requestFocus();
	}

	MonthFragment currentView() {
		return (MonthFragment) viewSwitcher.getCurrentView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		eventLoader.startLoader();
		currentView().setSelectedTime(selectedTime);
		refresh();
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

	/** The busy days of the shown month again, after the events changed. */
	void reloadEvents() {
		handler.post(new RedrawRunnable(currentView(), System.currentTimeMillis()));
	}

	/** Selects t; another month is loaded into the other grid, which is switched in. */
	void goTo(Time t) {
		MonthFragment current = currentView();
		selectedTime.set(t);
		if (t.year == current.currentTime.year && t.month == current.currentTime.month) {
			current.setSelectedTime(t);
		} else {
			MonthFragment next = (MonthFragment) viewSwitcher.getNextView();
			next.setSelectedTime(t);
			viewSwitcher.showNext();
			next.requestFocus();
		}
		refresh();
	}

	/** The title shows the month. */
	void refresh() {
		setTitle(CalendarUtils.formatMonthYear(currentView().currentTime));
	}

	@Override
	public long getSelectedTime() {
		return currentView().getSelectedTime();
	}

	@Override
	public void goToToday() {
		Time now = new Time();
		now.set(System.currentTimeMillis());
		goTo(now);
	}

	@Override
	public void goToDate() {
		Time t = new Time();
		t.set(getSelectedTime());
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int monthDay) {
				Time picked = new Time(currentView().currentTime);
				picked.set(monthDay, month, year);
				goTo(picked);
			}
		}, t.year, t.month, t.monthDay).show();
	}

	@Override
	public boolean isAllDay() {
		return false;
	}

	@Override
	public void onChoiceSelected() {
		reloadEvents();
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
