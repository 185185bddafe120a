package com.dorrezo.hermes.ui.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrezo.hermes.R;

import java.util.Calendar;

/**
 * The month grid: six weeks of seven days from the first day of the week set in the preferences.
 * Each day of the month shows a bar for its busy hours and a mark for all-day events. A vertical
 * fling moves to the next or previous month, a tap opens the day, a long press the context menu.
 */
public class MonthFragment extends View {

    final MonthActivity controller;
    boolean pressed;
    /** 0 none, 1 press, 2 click, 3 long click. */
    int touchMode;
    Time tempTime = new Time();
    Time currentTime = new Time();
    int rowHeight = 1;
    int gridLeft;
    int timeColumnWidth;
    int dayWidth = 1;
    MonthGridCursor cursor;
    boolean dirty = true;
    /** Opened by a tap: the day view, or the agenda when that is the default view. */
    String className;
    long folderRowId;
    PopupWindow popup;

    /** Busy hours (bit n = hour n) and all-day events per day of the month, from index 0 = day 1. */
    int[] busyBits = new int[31];
    int[] allDayCounts = new int[31];

    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView popupView;
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            dirty = true;
            invalidate();
        }
    };

    public MonthFragment(MonthActivity controller) {
        super(controller);
        this.controller = controller;
        folderRowId = controller.folderRowId;
        String defaultView = PreferenceManager.getDefaultSharedPreferences(controller)
                .getString(LaunchActivity.DEFAULT_VIEW_KEY, null);
        className = AgendaActivity.class.getName().equals(defaultView) ? AgendaActivity.class.getName()
                : DayActivity.class.getName();
        gestures = new GestureDetector(controller, new CalendarGestureListener(this));
        popupView = new TextView(controller);
        popupView.setBackgroundColor(Color.DKGRAY);
        popupView.setTextColor(Color.WHITE);
        popup = new PopupWindow(popupView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        paint.setTextSize(14 * controller.getResources().getDisplayMetrics().density);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setLongClickable(true);
    }

    /** Shows the month holding t with t's day selected, and loads the month's busy days. */
    void setSelectedTime(Time t) {
        currentTime.set(t);
        currentTime.normalize(true);
        int firstDay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                "preferences_start_day", String.valueOf(Calendar.getInstance().getFirstDayOfWeek())));
        cursor = new MonthGridCursor(currentTime.year, currentTime.month, currentTime.monthDay, firstDay);
        loadEvents();
    }

    void loadEvents() {
        Time first = new Time(currentTime);
        first.monthDay = 1;
        first.hour = 0;
        first.minute = 0;
        first.second = 0;
        long millis = first.normalize(true);
        int startDay = Time.getJulianDay(millis, first.gmtoff);
        controller.eventLoader.enqueueBusyBits(startDay, cursor.getNumberOfDaysInMonth(), busyBits, allDayCounts,
                redraw);
    }

    /** The time of the cell's day (the current time of day), months before and after included. */
    long getTimeFromPosition(int x, int y) {
        int row = y / rowHeight;
        int column = (x - gridLeft - timeColumnWidth) / (dayWidth + 1);
        if (row > 5) row = 5;
        if (column > 6) column = 6;
        return timeOfCell(row, column);
    }

    long getSelectedTime() {
        return timeOfCell(currentRow(), currentColumn());
    }

    private int currentRow() {
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 7; column++) {
                if (cursor.isAt(row, column)) {
                    return row;
                }
            }
        }
        return 0;
    }

    private int currentColumn() {
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 7; column++) {
                if (cursor.isAt(row, column)) {
                    return column;
                }
            }
        }
        return 0;
    }

    private long timeOfCell(int row, int column) {
        Time t = new Time(currentTime);
        t.monthDay = cursor.dayAt(row, column);
        if (!cursor.isValid(row, column)) {
            t.month += row == 0 ? -1 : 1;
        }
        return t.normalize(true);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        MenuItem.OnMenuItemClickListener listener = new MonthMenuItemClickListener(this);
        menu.setHeaderTitle(DateUtils.formatDateTime(getContext(), getSelectedTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
        menu.add(0, 3, 0, R.string.day_view).setOnMenuItemClickListener(listener);
        menu.add(0, 2, 0, R.string.agenda_view).setOnMenuItemClickListener(listener);
        menu.add(0, 6, 0, R.string.event_create).setOnMenuItemClickListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * The arrows move the selection a day or a week, into the next or previous month when they
     * leave this one; enter opens the day.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean monthMoved;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            monthMoved = cursor.previousDay();
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            monthMoved = cursor.nextDay();
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            monthMoved = cursor.previous();
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            monthMoved = cursor.next();
            break;
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            CalendarUtils.launchActivity(getContext(), className, getSelectedTime(), folderRowId);
            controller.finish();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
        Time t = new Time(currentTime);
        t.year = cursor.getYear();
        t.month = cursor.getMonth();
        t.monthDay = cursor.getDayOfMonth();
        t.normalize(true);
        if (monthMoved) {
            controller.goTo(t);
        } else {
            currentTime.set(t);
            dirty = true;
            invalidate();
        }
        showPopup();
        return true;
    }

    /** The selected date, shown for a moment. */
    private void showPopup() {
        if (getWindowToken() == null) {
            return;
        }
        popupView.setText(DateUtils.formatDateTime(getContext(), getSelectedTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
        popup.showAtLocation(this, Gravity.CENTER, 0, 0);
        postDelayed(new DismissRunnable(this), 1000);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rowHeight = Math.max(1, h / 6);
        dayWidth = Math.max(1, (w - gridLeft - timeColumnWidth) / 7 - 1);
        dirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < 7; column++) {
                float left = gridLeft + timeColumnWidth + column * (dayWidth + 1);
                float top = row * rowHeight;
                boolean inMonth = cursor.isValid(row, column);
                boolean selected = cursor.isAt(row, column);
                paint.setColor(selected ? (touchMode == 1 ? Color.CYAN : Color.LTGRAY) : Color.WHITE);
                canvas.drawRect(left, top, left + dayWidth, top + rowHeight - 1, paint);
                int day = cursor.dayAt(row, column);
                paint.setColor(inMonth ? Color.BLACK : Color.GRAY);
                canvas.drawText(String.valueOf(day), left + 2 * density, top + paint.getTextSize(), paint);
                if (inMonth) {
                    // the busy hours as a bar down the cell's right edge
                    int bits = busyBits[day - 1];
                    paint.setColor(Color.BLUE);
                    for (int hour = 0; hour < 24; hour++) {
                        if ((bits & (1 << hour)) != 0) {
                            float y = top + hour * (rowHeight - 1) / 24f;
                            canvas.drawRect(left + dayWidth - 4 * density, y, left + dayWidth - density,
                                    y + (rowHeight - 1) / 24f, paint);
                        }
                    }
                    if (allDayCounts[day - 1] > 0) {
                        canvas.drawRect(left + 2 * density, top + rowHeight - 5 * density, left + dayWidth - 6 * density,
                                top + rowHeight - 2 * density, paint);
                    }
                }
            }
        }
        dirty = false;
    }
}
