/*
 * Closes the month fragment's popup whenever this runnable is run.
 */
package com.dorrezo.hermes.ui.calendar;

class DismissRunnable implements Runnable {

    final MonthFragment owner;

    DismissRunnable(MonthFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.popup.dismiss();
    }
}
