package com.dorrezo.hermes.ui.calendar;

/**
 * What the calendar menu asks of the view showing it.
 */
public interface EventActions {
	long getSelectedTime();

	void goToToday();

	void goToDate();

	boolean isAllDay();

	void onChoiceSelected();
}
