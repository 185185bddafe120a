package com.dorrezo.hermes.ui.calendar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.providers.helper.FolderColorCache;
import com.dorrezo.hermes.util.EasCalendars;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The time grid of the day and week views: numDays columns of 24 hours with an all-day row on
 * top. The events of the range come from the activity's EventLoader. A tap selects an event or a
 * time (a tap on the selected event opens it), a long press opens the context menu, a horizontal
 * fling moves to the next or previous range and a vertical one scrolls the hours.
 */
public class AgendaFragment extends View {

	final CalendarActivity activity;
	ArrayList events = new ArrayList();
	boolean needsRemeasure = true;
	boolean needsRedraw = true;
	boolean needsSelectionUpdate = true;
	ProgressDialog progressDialog;
	CalendarEvent selectedEvent;
	long folderRowId;
	/** The selection is in the all-day row. */
	boolean allDay;
	DeleteEventHelper eventActions;
	int scrollPosition;
	int maxScrollPosition;
	boolean flinging;
	boolean redrawPending;
	boolean weekMode;
	int numDays = 7;
	EventPositioner layoutHelper = new EventPositioner();

	/** Midnight of the first day shown. */
	Time baseDate = new Time();
	private int firstJulianDay;
	private int selectionDay;
	private int selectionHour;

	private final FolderColorCache colorCache = new FolderColorCache();
	private final FlingScroller scroller = new FlingScroller(this);
	private final GestureDetector gestures;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int hourHeight;
	private final int headerHeight;
	private final int allDayHeight;
	private final int hourLabelWidth;
	private final float textSize;

	public AgendaFragment(CalendarActivity activity) {
		super(activity);
		this.activity = activity;
		folderRowId = activity.folderRowId;
		eventActions = new DeleteEventHelper(activity, false);
		float density = activity.getResources().getDisplayMetrics().density;
		hourHeight = (int) (48 * density);
		headerHeight = (int) (24 * density);
		allDayHeight = (int) (24 * density);
		hourLabelWidth = (int) (36 * density);
		textSize = 12 * density;
		layoutHelper.setHourHeight(hourHeight);
		layoutHelper.setMinHeight(12 * density);
		layoutHelper.setHourSpacing(1);
		layoutHelper.setPadding(2);
		gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				stopFling();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				CalendarEvent before = selectedEvent;
				selectAt(e.getX(), e.getY());
				if (selectedEvent != null && selectedEvent == before) {
					openSelectedEvent();
				}
				invalidate();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				selectAt(e.getX(), e.getY());
				invalidate();
				performLongClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceY) > Math.abs(distanceX)) {
					scrollPosition += (int) distanceY;
					updateScroll();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					AgendaFragment.this.activity.switchViews(velocityX < 0);
				} else {
					flinging = true;
					scroller.fling((int) (velocityY / 100));
					post(scroller);
				}
				return true;
			}
		});
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);
	}

	/** Shows the range holding t and loads its events. */
	void setSelectedTime(Time t) {
		selectionDay = Time.getJulianDay(t.toMillis(true), t.gmtoff);
		selectionHour = t.hour;
		baseDate.set(t);
		baseDate.hour = 0;
		baseDate.minute = 0;
		baseDate.second = 0;
		if (numDays == 7) {
			int firstDay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
					"preferences_start_day", String.valueOf(Calendar.getInstance().getFirstDayOfWeek()))) - 1;
			baseDate.monthDay -= (t.weekDay - firstDay + 7) % 7;
		}
		long millis = baseDate.normalize(true);
		firstJulianDay = Time.getJulianDay(millis, baseDate.gmtoff);
		scrollPosition = Math.max(0, (selectionHour - 1) * hourHeight);
		needsSelectionUpdate = true;
		reloadEvents();
	}

	long getSelectedTime() {
		Time t = new Time();
		t.setJulianDay(selectionDay);
		t.hour = selectionHour;
		return t.normalize(true);
	}

	private void reloadEvents() {
		ArrayList list = new ArrayList();
		activity.eventLoader.enqueueEvents(numDays, list, baseDate.toMillis(true), colorCache,
				new ArrayAssignRunnable(this, list), new DismissProgressTask(this));
	}

	void refresh() {
		reloadEvents();
	}

	/** Keeps the selection on an event of the selected day after new events came in. */
	void recalculate() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (needsSelectionUpdate) {
			selectedEvent = null;
			for (int i = 0; i < events.size(); i++) {
				CalendarEvent e = (CalendarEvent) events.get(i);
				if (e.startDay <= selectionDay && e.endDay >= selectionDay) {
					selectedEvent = e;
					break;
				}
			}
			needsSelectionUpdate = false;
		}
		needsRemeasure = true;
		updateScroll();
	}

	void updateScroll() {
		maxScrollPosition = Math.max(0, 24 * (hourHeight + 1) - (getHeight() - headerHeight - allDayHeight));
		if (scrollPosition > maxScrollPosition) {
			scrollPosition = maxScrollPosition;
		}
		if (scrollPosition < 0) {
			scrollPosition = 0;
		}
		invalidate();
	}

	void stopFling() {
		flinging = false;
		removeCallbacks(scroller);
	}

	private int columnWidth() {
		return Math.max(1, (getWidth() - hourLabelWidth) / numDays);
	}

	/** Selects the event under the point, or else the day and hour there. */
	private void selectAt(float x, float y) {
		int column = (int) ((x - hourLabelWidth) / columnWidth());
		if (column < 0) {
			column = 0;
		}
		if (column >= numDays) {
			column = numDays - 1;
		}
		selectionDay = firstJulianDay + column;
		selectedEvent = null;
		allDay = y < headerHeight + allDayHeight;
		if (allDay) {
			for (int i = 0; i < events.size(); i++) {
				CalendarEvent e = (CalendarEvent) events.get(i);
				if (e.allDay && e.startDay <= selectionDay && e.endDay >= selectionDay) {
					selectedEvent = e;
					break;
				}
			}
			return;
		}
		float gridY = y - headerHeight - allDayHeight + scrollPosition;
		selectionHour = Math.min(23, Math.max(0, (int) (gridY / (hourHeight + 1))));
		int left = hourLabelWidth + column * columnWidth();
		for (int i = 0; i < events.size(); i++) {
			CalendarEvent e = (CalendarEvent) events.get(i);
			if (layoutHelper.layoutInDay(selectionDay, left, 0, columnWidth(), e)
					&& layoutHelper.distanceTo(x, gridY, e) == 0) {
				selectedEvent = e;
				return;
			}
		}
	}

	private void openSelectedEvent() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				ContentUris.withAppendedId(EasCalendars.calendarsUri, selectedEvent.eventId));
		intent.setClass(activity, EventInfoActivity.class);
		intent.putExtra("beginTime", selectedEvent.utcBegin);
		intent.putExtra("endTime", selectedEvent.utcEnd);
		intent.putExtra("FolderRowId", folderRowId);
		activity.startActivity(intent);
	}

	/** Asks whether the change is for this occurrence or the whole series. */
	void showRecurringChoice() {
		CharSequence[] items = new CharSequence[] {
			activity.getText(R.string.modify_event), activity.getText(R.string.modify_all)
		};
		new AlertDialog.Builder(activity).setTitle(R.string.edit_event_label)
				.setItems(items, new EditEventClickListener(this))
				.setOnCancelListener(new EventCancelListener(this)).show();
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		MenuItem.OnMenuItemClickListener listener = new ViewMenuItemClickListener(this);
		if (selectedEvent != null) {
			menu.setHeaderTitle(selectedEvent.getDisplayTitle());
			menu.add(0, 5, 0, R.string.event_view).setOnMenuItemClickListener(listener);
			menu.add(0, 7, 0, R.string.edit_event_label).setOnMenuItemClickListener(listener);
			menu.add(0, 8, 0, R.string.event_duplicate).setOnMenuItemClickListener(listener);
			menu.add(0, 9, 0, R.string.delete_event_label).setOnMenuItemClickListener(listener);
		}
		menu.add(0, 6, 0, R.string.event_create).setOnMenuItemClickListener(listener);
		if (numDays > 1) {
			menu.add(0, 3, 0, R.string.day_view).setOnMenuItemClickListener(listener);
		}
		menu.add(0, 2, 0, R.string.agenda_view).setOnMenuItemClickListener(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			int day = selectionDay + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
			if (day < firstJulianDay || day >= firstJulianDay + numDays) {
				activity.switchViews(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
			} else {
				selectionDay = day;
				needsSelectionUpdate = true;
				recalculate();
			}
			return true;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (selectedEvent != null) {
				openSelectedEvent();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DEL:
			if (selectedEvent != null) {
				eventActions.deleteEventById(selectedEvent.utcBegin, selectedEvent.utcEnd, selectedEvent.eventId, -1);
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateScroll();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = columnWidth();
		paint.setTextSize(textSize);

		// hours, scrolled under the header
		int gridTop = headerHeight + allDayHeight;
		canvas.save();
		canvas.clipRect(0, gridTop, getWidth(), getHeight());
		canvas.translate(0, gridTop - scrollPosition);
		paint.setColor(Color.LTGRAY);
		for (int hour = 0; hour <= 24; hour++) {
			int y = hour * (hourHeight + 1);
			canvas.drawLine(0, y, getWidth(), y, paint);
		}
		paint.setColor(Color.DKGRAY);
		for (int hour = 0; hour < 24; hour++) {
			canvas.drawText(String.valueOf(hour), 2, hour * (hourHeight + 1) + textSize, paint);
		}
		for (int column = 0; column < numDays; column++) {
			int left = hourLabelWidth + column * width;
			for (int i = 0; i < events.size(); i++) {
				CalendarEvent e = (CalendarEvent) events.get(i);
				if (layoutHelper.layoutInDay(firstJulianDay + column, left, 0, width, e)) {
					drawEvent(canvas, e, e == selectedEvent);
				}
			}
		}
		canvas.restore();

		// day headers and all-day events
		Time day = new Time(baseDate);
		for (int column = 0; column < numDays; column++) {
			int left = hourLabelWidth + column * width;
			paint.setColor(firstJulianDay + column == selectionDay ? Color.BLUE : Color.BLACK);
			canvas.drawText(DateUtils.formatDateTime(getContext(), day.toMillis(true),
					DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE), left + 2, textSize + 2, paint);
			day.monthDay++;
			day.normalize(true);
			for (int i = 0; i < events.size(); i++) {
				CalendarEvent e = (CalendarEvent) events.get(i);
				if (e.allDay && e.startDay <= firstJulianDay + column && e.endDay >= firstJulianDay + column) {
					e.left = left + 1;
					e.right = left + width - 1;
					e.top = headerHeight;
					e.bottom = headerHeight + allDayHeight - 1;
					drawEvent(canvas, e, e == selectedEvent);
				}
			}
		}
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, gridTop, getWidth(), gridTop, paint);
		needsRedraw = false;
		redrawPending = false;
	}

	private void drawEvent(Canvas canvas, CalendarEvent e, boolean selected) {
		paint.setColor(e.color);
		canvas.drawRect(e.left, e.top, e.right, e.bottom, paint);
		paint.setColor(selected ? getResources().getColor(R.color.calendar_event_selected_text_color) : Color.BLACK);
		canvas.save();
		canvas.clipRect(new Rect((int) e.left, (int) e.top, (int) e.right, (int) e.bottom));
		canvas.drawText(e.getDisplayTitle(), e.left + 2, e.top + textSize, paint);
		canvas.restore();
	}
}
