package com.dorrezo.hermes.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.dorrezo.hermes.providers.contract.FolderColors;
import com.dorrezo.hermes.providers.helper.FolderColorCache;
import com.dorrezo.hermes.util.EasCalendarFolders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choose calendars and colours; the default view and the week start take effect. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSettingsTest extends AbstractCalendarTest {

    @Test
    public void calendarColourDefaultViewAndWeekStart() {
        f.server.addFolder(CalendarFixture.ALICE, "Work", 13);
        f.setUp();
        com.dorrezo.hermes.ui.common.UiFixture.await(f.host, "the Work calendar", () -> com.dorrezo.hermes.ui.common.UiFixture
                .rowId(f.host, EasCalendarFolders.foldersUri, "display_name=?", "Work") != -1);
        long workRow = com.dorrezo.hermes.ui.common.UiFixture.rowId(f.host, EasCalendarFolders.foldersUri,
                "display_name=?", "Work");

        // choose the Work calendar: it is kept and the calendar opens on it
        SelectCalendarsActivity select = (SelectCalendarsActivity) f.host.start(
                new Intent(Intent.ACTION_VIEW).setClass(f.host.app, SelectCalendarsActivity.class));
        ListView list = select.getListView();
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        f.host.settle();
        assertEquals(workRow, CalendarPreferenceActivity.getEasCalendarRow(f.host.app));
        assertEquals(workRow, ((MonthActivity) f.host.top()).folderRowId);

        // its colour
        SelectCalendarsColorActivity colors = (SelectCalendarsColorActivity) f.host.start(
                new Intent().setClass(f.host.app, SelectCalendarsColorActivity.class));
        colors.getListView().performItemClick(null, 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Cursor c = f.cr.query(FolderColors.CONTENT_URI, new String[] { "color" }, "folder_rowid=?",
                new String[] { String.valueOf(workRow) }, null);
        assertTrue(c.moveToFirst());
        assertEquals(FolderColorCache.PALETTE[3], c.getInt(0));
        c.close();

        // preferences: the agenda as default view, weeks from Monday
        CalendarPreferenceActivity prefs = (CalendarPreferenceActivity) f.host.start(
                new Intent().setClass(f.host.app, CalendarPreferenceActivity.class));
        choose(prefs, "preferences_default_view", AgendaActivity.class.getName());
        choose(prefs, "preferences_start_day", "2");
        assertTrue(f.host.start(new Intent("com.dorrezo.hermes.intent.action.START_CALENDAR_UI")
                .setPackage(f.host.app.getPackageName())) instanceof AgendaActivity);
        WeekActivity week = (WeekActivity) f.host.start(new Intent().setClass(f.host.app, WeekActivity.class));
        assertEquals(1, week.currentView().baseDate.weekDay);
    }

    /** As the preference's dialog does: the change listener, then the stored value. */
    @SuppressWarnings("deprecation")
    static void choose(CalendarPreferenceActivity prefs, String key, String value) {
        ListPreference p = (ListPreference) prefs.findPreference(key);
        if (p.getOnPreferenceChangeListener() == null || p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) {
            p.setValue(value);
        }
        assertEquals(value, PreferenceManager.getDefaultSharedPreferences(prefs).getString(key, null));
    }
}
