package com.dorrezo.hermes.ui;

import static com.dorrezo.hermes.ui.common.UiFixture.ALICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.start.ImplicitServiceIntents;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.stubs.eas.EasStore;
import com.dorrezo.hermes.ui.common.UiFixture;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.FolderKinds;
import com.dorrezo.hermes.util.Messages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceIntents.class)
public class SyncSettingsTest {

    private EasServer server;
    private AndroidHost host;

    @Before
    public void setUp() {
        server = UiFixture.startServer();
        server.addMessage(ALICE, "Inbox", EasStore.rfc822("bob@example.com", ALICE, "First", "one"));
        host = new AndroidHost(null);
        WizardSteps.setUpAccount(host, server);
        assertTrue("the first sync", host.waitUntil(() -> hasMessage("First"), 90000));
        host.start(new Intent(host.app, SyncActivity.class));
    }

    @After
    public void tearDown() {
        UiFixture.stop(server);
    }

    private boolean hasMessage(String subject) {
        return UiFixture.rowId(host, Messages.messagesUri, "subject=?", subject) != -1;
    }

    private void syncNow() {
        shadowOf(host.top()).clickMenuItem(1);
        host.settle();
    }

    @Test
    public void kindSwitchesStartAndStopItsSyncAndSyncNowSyncs() {
        ContentResolver cr = host.app.getContentResolver();
        assertTrue(hasMessage("First"));

        host.click("email_chk");
        assertFalse(FolderKinds.isSyncEnabled(cr, 2));
        server.addMessage(ALICE, "Inbox", EasStore.rfc822("bob@example.com", ALICE, "Second", "two"));
        long start = System.currentTimeMillis() + 3600000L;
        server.addEvent(ALICE, "Review", new Date(start), new Date(start + 3600000L), "Room 1");
        syncNow();
        // the engine syncs mail before the calendar: once the event is in, mail was left out
        assertTrue(host.waitUntil(() -> UiFixture.rowId(host, EasCalendars.calendarsUri, "title=?", "Review") != -1, 30000));
        assertFalse("mail sync is off", hasMessage("Second"));

        host.click("email_chk");
        assertTrue(FolderKinds.isSyncEnabled(cr, 2));
        assertTrue("turning mail on syncs it", host.waitUntil(() -> hasMessage("Second"), 30000));

        server.addMessage(ALICE, "Inbox", EasStore.rfc822("bob@example.com", ALICE, "Third", "three"));
        syncNow();
        assertTrue("sync now", host.waitUntil(() -> hasMessage("Third"), 30000));
    }

    @Test
    public void aTimeAddedAfterALateEndRunsToMidnight() {
        // today's last time ends at 23:30 instead of midnight; a time added after it fills the rest
        ListView ranges = openTodaysCustomTimes();
        int last = ranges.getAdapter().getCount() - 1;
        ranges.getAdapter().getView(last, null, ranges).findViewById(R.id.sync_end_selector).performClick();
        ((TimePickerDialog) host.shownDialog()).updateTime(23, 30);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.click("add_sync_time");
        SyncTimeRange added = (SyncTimeRange) ranges.getAdapter().getItem(last + 1);
        assertEquals(23 * 60 + 30, added.getStart());
        assertEquals(24 * 60, added.getEnd());
    }

    private int startsOf(String action, int from) {
        int n = 0;
        List<Intent> starts = host.serviceStarts();
        for (int i = from; i < starts.size(); i++) {
            if (action.equals(starts.get(i).getAction())) {
                n++;
            }
        }
        return n;
    }

    // the custom profile's times of today, as the sync settings list them
    private ListView openTodaysCustomTimes() {
        host.click("profile_setting");
        ((Spinner) host.find("profile_spinner")).setSelection(3);
        host.settle();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        host.top().findViewById(DayViewIds.getDayViewId(today)).findViewById(R.id.day_button)
                .performClick();
        host.settle();
        return (ListView) host.find("sync_time_list_view");
    }

    /** Opens the profile screen, picks a profile (spinner position) and saves; returns the mark of the restart. */
    private int saveProfile(int position, int intervalPosition) {
        host.click("profile_setting");
        assertEquals(GeneralSettings.class, host.top().getClass());
        ((Spinner) host.find("profile_spinner")).setSelection(position);
        host.settle();
        if (intervalPosition >= 0) {
            ((Spinner) host.find("interval_spinner")).setSelection(intervalPosition);
        }
        int mark = host.serviceStarts().size();
        host.click("save");
        return mark;
    }

    private int profileId() {
        return Accounts.getActiveAccountValues(host.app.getContentResolver(), new String[] { "sync_profile_id" })
                .getAsInteger("sync_profile_id");
    }

    private boolean wakeupAlarmSet() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) host.app
                .getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (alarm.operation != null && "com.dorrezo.hermes.intent.action.TRIGGER_WAKEUP"
                    .equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void profileScreenSavesTheSchedulesAndTheEngineFollowsThem() {
        final String ping = "com.dorrezo.hermes.intent.action.START_PING";

        // manual: the restarted engine runs what is pending and schedules nothing
        final int manual = saveProfile(0, -1);
        assertEquals(1, profileId());
        assertTrue(host.waitUntil(() -> startsOf("com.dorrezo.hermes.intent.action.RUN_PENDING_REQUESTS", manual) > 0, 30000));
        assertEquals(0, startsOf(ping, manual));

        // polling every 15 minutes: a sync now and a wakeup alarm
        final int polling = saveProfile(2, 1);
        assertEquals(3, profileId());
        assertEquals(900, (int) Accounts.getActiveAccountValues(host.app.getContentResolver(),
                new String[] { "polling_interval" }).getAsInteger("polling_interval"));
        assertTrue(host.waitUntil(() -> wakeupAlarmSet(), 30000));
        assertEquals(0, startsOf(ping, polling));

        // direct push: the engine pings
        final int push = saveProfile(1, -1);
        assertEquals(2, profileId());
        assertTrue(host.waitUntil(() -> startsOf(ping, push) > 0, 30000));

        // custom: today pushed all day, the rest of the week by the other mode
        // the rows as the list shows them (a removed row's view stays in a list that is not laid out)
        ListView ranges = openTodaysCustomTimes();
        while (!ranges.getAdapter().isEmpty()) {
            ranges.getAdapter().getView(0, null, ranges).findViewById(R.id.delete_sync_time).performClick();
        }
        host.click("add_sync_time");
        ranges.getAdapter().getView(0, null, ranges).findViewById(R.id.sync_end_selector).performClick();
        ((TimePickerDialog) host.shownDialog()).updateTime(0, 0);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.shownDialog().cancel();
        host.settle();
        final int custom = host.serviceStarts().size();
        host.click("save");
        assertEquals(4, profileId());
        assertTrue(host.waitUntil(() -> startsOf(ping, custom) > 0, 30000));
    }
}
