package com.dorrezo.hermes.ui.calendar;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dorrezo.hermes.ui.common.UiFixture;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** Open calendar: the default view, each view's range, switching by menu, next and previous range. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSwitcher.class)
public class CalendarViewsTest extends AbstractCalendarTest {

    @Test
    public void viewsShowTheEventsOfTheirRangeSwitchAndMove() {
        f.server.addEvent(CalendarFixture.ALICE, "Planning", new Date(CalendarFixture.at(0, 10)),
                new Date(CalendarFixture.at(0, 11)), "Room 1");
        f.server.addEvent(CalendarFixture.ALICE, "Review", new Date(CalendarFixture.at(7, 14)),
                new Date(CalendarFixture.at(7, 15)), null);
        f.setUp();
        f.await("Planning");
        f.await("Review");

        // the dashboard's calendar button: the default view, the month, with today busy at 10
        final MonthActivity month = (MonthActivity) f.host.start(
                new Intent("com.dorrezo.hermes.intent.action.START_CALENDAR_UI").setPackage(f.host.app.getPackageName()));
        final int today = new android.text.format.Time(month.currentView().currentTime).monthDay;
        UiFixture.await(f.host, "today busy in the month", () -> (month.currentView().busyBits[today - 1] & (1 << 10)) != 0);

        // week view by the menu; it shows this week's event, the next week shows the other one
        month.onOptionsItemSelected(new RoboMenuItem(4));
        f.host.settle();
        final WeekActivity week = (WeekActivity) f.host.top();
        UiFixture.await(f.host, "this week", () -> titles(week.currentView()).contains("Planning"));
        week.switchViews(true);
        UiFixture.await(f.host, "next week", () -> titles(week.currentView()).contains("Review")
                && !titles(week.currentView()).contains("Planning"));

        // day view of that day, and back one day
        week.onOptionsItemSelected(new RoboMenuItem(3));
        f.host.settle();
        final DayActivity day = (DayActivity) f.host.top();
        UiFixture.await(f.host, "the day of Review", () -> titles(day.currentView()).equals("[Review]"));
        day.switchViews(false);
        UiFixture.await(f.host, "the day before", () -> titles(day.currentView()).equals("[]"));

        // the agenda from today lists the week's event
        day.goToToday();
        day.onOptionsItemSelected(new RoboMenuItem(2));
        f.host.settle();
        final AgendaActivity agenda = (AgendaActivity) f.host.top();
        UiFixture.await(f.host, "the agenda from today", () -> agendaText(agenda).contains("Planning"));
        assertTrue(!agendaText(agenda).contains("Review"));
        agenda.moveRange(true);
        UiFixture.await(f.host, "the next agenda range", () -> agendaText(agenda).contains("Review"));
    }

    /** The titles of the events on the days the grid shows. */
    static String titles(AgendaFragment view) {
        java.util.ArrayList<String> titles = new java.util.ArrayList<String>();
        int first = android.text.format.Time.getJulianDay(view.baseDate.toMillis(true), view.baseDate.gmtoff);
        for (Object o : view.events) {
            CalendarEvent e = (CalendarEvent) o;
            if (e.startDay < first + view.numDays && e.endDay >= first) {
                titles.add(e.title.toString());
            }
        }
        return titles.toString();
    }

    static String agendaText(AgendaActivity agenda) {
        AgendaActivity.AgendaListView list = (AgendaActivity.AgendaListView) agenda.viewSwitcher.getCurrentView();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            android.view.View row = list.adapter.getView(i, null, list);
            TextView text = (TextView) (row instanceof TextView ? row : row.findViewById(com.dorrezo.hermes.R.id.event_title));
            sb.append(text.getText()).append('\n');
        }
        return sb.toString();
    }
}
