package com.dorrezo.hermes.ui.calendar;

import org.junit.After;
import org.junit.Before;

/**
 * What the calendar tests share: a CalendarFixture made before each test and stopped after it.
 * (Abstract, so it is no test of its own.)
 */
public abstract class AbstractCalendarTest {

    protected CalendarFixture f;

    @Before
    public void startFixture() {
        f = new CalendarFixture();
    }

    @After
    public void stopFixture() {
        f.stop();
    }
}
