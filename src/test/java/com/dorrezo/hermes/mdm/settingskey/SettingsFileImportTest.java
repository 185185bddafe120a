package com.dorrezo.hermes.mdm.settingskey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.GeneralOptionsPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsFileImportTest {

    @Test
    public void pickedSettingsFileIsApplied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "Moxier_Mail/Settings");
        assertTrue(dir.mkdirs());
        FileOutputStream out = new FileOutputStream(new File(dir, "office.json"));
        out.write(("{\"mail_settings\":{\"ask_delete\":false,\"read_sync_on_server\":true,"
                + "\"delete_sync_on_server\":true,\"viewer_scale\":\"150\",\"exclude_attachments\":false,"
                + "\"always_bcc\":true,\"preference_mail_sort\":2,\"account_notify\":true},"
                + "\"general_settings\":{\"pref_category_enable_mail\":true,\"pref_category_enable_calendar\":false,"
                + "\"pref_category_enable_contacts\":true,\"pref_category_enable_tasks\":false,"
                + "\"pref_category_enable_notes\":true,\"webview_background_color\":-1,"
                + "\"webview_text_color\":-16777216}}").getBytes("UTF-8"));
        out.close();

        // reached from the general options screen of the settings
        GeneralOptionsPreferenceActivity options = Robolectric.buildActivity(GeneralOptionsPreferenceActivity.class).setup().get();
        PreferenceScreen screen = options.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == options.findPreference("settings_import")) {
                screen.onItemClick(options.getListView(), null, i, i);
            }
        }
        Intent opened = shadowOf(options).getNextStartedActivity();
        assertEquals(SettingsFileListActivity.class.getName(), opened.getComponent().getClassName());
        SettingsFileListActivity list = Robolectric.buildActivity(SettingsFileListActivity.class, opened).setup().get();
        ListView files = (ListView) list.findViewById(R.id.list);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals("office.json", files.getAdapter().getItem(0).toString());

        files.performItemClick(null, 0, 0);
        for (long end = System.currentTimeMillis() + 90000; list.progressDialog.isShowing() && System.currentTimeMillis() < end;) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(list.progressDialog.isShowing());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.getBoolean("ask_delete", true));
        assertTrue(prefs.getBoolean("always_bcc", false));
        assertEquals("150", prefs.getString("viewer_scale", "100"));
        assertEquals(2, prefs.getInt("preference_mail_sort", 0));
        assertFalse(prefs.getBoolean("pref_category_enable_calendar", true));
        assertEquals(-16777216, prefs.getInt("webview_text_color", 0));
    }
}
