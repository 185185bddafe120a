/*
 * AgendaFragment constructed in week mode, with numDays 1 and layout padding 10.
 */
package com.dorrezo.hermes.ui.calendar;

public class WeekView extends AgendaFragment {

    public WeekView(CalendarActivity controller) {
        super(controller);
        initialize();
    }

    private void initialize(){
        weekMode = true;
        numDays = 1;
        layoutHelper.setPadding(10);
    }

}
