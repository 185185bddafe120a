/*
 * An agenda fragment set to week mode, with seven days and zero layout padding, applied after the
 * base constructor.
 */
package com.dorrezo.hermes.ui.calendar;

public class WeekView2 extends AgendaFragment
{
    private void configure()
    {
        weekMode = true;
        numDays = 7;
        layoutHelper.setPadding(0);
    }

    public WeekView2(CalendarActivity calendarActivity)
    {
        super(calendarActivity);
        configure();
    }
}
