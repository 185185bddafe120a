package com.dorrezo.hermes.ui.calendar;

import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;

class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MonthFragment view;

    CalendarGestureListener(MonthFragment view) {
        super();
        this.view = view;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        view.pressed = false;
        view.touchMode = 0;

        // If we fling not too much to the left/right and somewhat strongly to the top/bottom
        // then switch the month.
        int distX = Math.abs((int) e2.getX() - (int) e1.getX());
        int distY = Math.abs((int) e2.getY() - (int) e1.getY());
        // Flings under 50 pixels vertically, or wider than they are tall, are not consumed.
        if (distY < 50 || distY < distX) return false;

        // tempTime is shared scratch space; it is reset from currentTime on every fling.
        Time time = view.tempTime;
        time.set(view.currentTime);
        Time pagingTime = new Time(time);

        // If the velocity is negative we move to the next month, otherwise
        // to the previous.
        if (vY < 0) {
            // pagingTime shows whether a plain month step overflows. Jan 31 plus a month
            // normalizes to Feb 31, which is Mar 3, month 2 rather than 1. The day is then reset
            // to 1, so the jump lands on Feb 1.
            pagingTime.month++;
            pagingTime.normalize(true);

            int day = 1;
            int month = time.month + 1;
            // December wraps to 0 so the comparison matches the normalized month.
            if (month > 11) {
                month = 0;
            }

            if (pagingTime.month != month) {
                time.monthDay = day;
            }
            time.month++;
        } else {
            // Same check backwards: Mar 31 minus a month normalizes to Mar 3, so the day resets to
            // 1 and the jump lands on Feb 1.
            pagingTime.month--;
            pagingTime.normalize(true);

            int day = 1;
            int month = time.month - 1;
            if (month < 0) {
                month = 11;
            }

            if (pagingTime.month != month) {
                time.monthDay = day;
            }
            time.month--;
        }
        time.normalize(true);
        view.controller.goTo(time);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        view.pressed = false;
        return true;
    }

    /**
     * The row comes from the vertical
     * position, and the day from the horizontal offset past the grid and time column. Example:
     * rowHeight 100 and Y 250 give row 2. gridLeft 0, timeColumnWidth 40, dayWidth 99 and X 240
     * give day 2. Results are capped at row 5 and column 6.
     */
    public void selectCellAt(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        int row = touchY / view.rowHeight;
        int day = (touchX - view.gridLeft - view.timeColumnWidth) / (view.dayWidth + 1);
        if (row > 5) row = 5;
        if (day > 6) day = 6;
        view.cursor.setPosition(row, day);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        view.pressed = true;
        selectCellAt(e);
        view.touchMode = 1; // show press
        view.dirty = true;
        view.invalidate();
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press counts only while pressed is set; onDown, scroll and fling clear it.
        if (!view.pressed) {
            return;
        }

        view.pressed = false;
        view.touchMode = 3; // long clicked
        view.dirty = true;
        view.invalidate();
        view.performLongClick();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        view.pressed = false;
        if (view.touchMode != 0) {
            view.touchMode = 0;
            view.dirty = true;
            view.invalidate();
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap opens the day only after onShowPress has set pressed. A tap released before the
        // press shows does nothing.
        if (view.pressed) {
            view.touchMode = 2; // single click
            view.dirty = true;
            view.invalidate();
            view.pressed = false;

            // Switch on that day.
            int x = (int) e.getX();
            int y = (int) e.getY();
            long time = view.getTimeFromPosition(x, y);
            CalendarUtils.launchActivity(view.getContext(), view.className, time, view.folderRowId);
            // The new day screen is started first, then the current controller finishes.
            view.controller.finish();
        }
        return true;
    }
}
