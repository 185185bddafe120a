/*
 * Runnable that reloads the month view's events, marks it dirty, refreshes its controller and
 * invalidates it.
 */
package com.dorrezo.hermes.ui.calendar;

class RedrawRunnable implements Runnable {
    final MonthFragment view;
    final long time;

    RedrawRunnable(MonthFragment view, long time) {
        this.view = view;
        this.time = time;
    }

    @Override
    public void run() {
        view.loadEvents();
        view.dirty = true;
        view.controller.refresh();
        view.invalidate();
    }
}
