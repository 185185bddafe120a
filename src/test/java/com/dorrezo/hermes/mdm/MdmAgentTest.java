package com.dorrezo.hermes.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.util.FolderKinds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MdmAgentTest {

    private Application app;
    private ContentResolver cr;
    private MdmAgent agent;
    /** Service requests the MDM handlers made of the engine. */
    private final List<Intent> engineRequests = new ArrayList<Intent>();

    @Before
    public void activatedAccount() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        agent = new MdmAgent(cr);
        ContentValues account = new ContentValues();
        account.put("account_uuid", "0c5f7a4e-mdm");
        account.put("activated", 1);
        account.put("email_address", "user@example.com");
        account.put("user_id", "user");
        account.put("host", "127.0.0.1");
        cr.insert(Accounts.accountsUri, account);
    }

    @After
    public void tearDown() throws Exception {
        MdmAgent.endProcess();
    }

    /** Runs what the provider handed to MdmIntentService, as Android would. */
    private void runPushes() {
        engineRequests.clear();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && MdmIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(MdmIntentService.class, intent).create().handleIntent();
            } else {
                engineRequests.add(intent);
            }
        }
    }

    private boolean requested(String action, String extra, int value) {
        for (Intent i : engineRequests) {
            if (action.equals(i.getAction()) && (extra == null || i.getIntExtra(extra, -1) == value)) {
                return true;
            }
        }
        return false;
    }

    private int accountInt(String column) {
        Cursor c = cr.query(Accounts.accountsUri, new String[] { column }, "activated=1", null, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void agentRowsChangeSettingsSyncKindsAndAccount() throws Exception {
        agent.insertStatus();
        runPushes();

        // sync data: mail off, calendar on, the rest left to the user
        ContentValues sync = new ContentValues();
        sync.put("email_sync", 0);
        sync.put("calendar_sync", 1);
        agent.insert("sync_data", sync);
        runPushes();
        assertFalse(FolderKinds.isSyncEnabled(cr, 2));
        assertTrue(FolderKinds.isSyncEnabled(cr, 4));
        assertTrue(requested("com.dorrezo.hermes.intent.action.SYNC_ITEMS", "FolderKind", 2));
        assertTrue(requested("com.dorrezo.hermes.intent.action.SYNC_ITEMS", "FolderKind", 4));

        // settings
        ContentValues settings = new ContentValues();
        settings.put("settings_data_json_string",
                "{\"mail_settings\":{\"ask_delete\":false,\"read_sync_on_server\":true,\"account_notify\":false}}");
        agent.insert("settings_data", settings);
        runPushes();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ask_delete", true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("read_sync_on_server", false));
        assertEquals(0, accountInt("notify_new_mail"));

        // profile: polling every 15 minutes
        ContentValues profile = new ContentValues();
        profile.put("sync_profile_id", 3);
        profile.put("polling_interval", 900);
        profile.put("custom_time_data", "");
        agent.insert("profile_data", profile);
        runPushes();
        assertEquals(3, accountInt("sync_profile_id"));
        assertEquals(900, accountInt("polling_interval"));
        assertTrue(requested("com.dorrezo.hermes.intent.action.RESTART_SYNC_ENGINE", null, 0));

        // delete data: contacts
        ContentValues delete = new ContentValues();
        delete.put("contacts_data_delete", 1);
        agent.insert("delete_data", delete);
        runPushes();
        assertFalse(FolderKinds.isSyncEnabled(cr, 3));
        assertTrue(requested("com.dorrezo.hermes.intent.action.STOP_SYNC_ENGINE", null, 0));
        assertTrue(requested("com.dorrezo.hermes.intent.action.MDM_DELETE_DATA", "MdmDeleteStatus", 4));

        // licence: a changed row is revoked until the licence service accepts it
        ContentValues licence = new ContentValues();
        licence.put("license_key", MdmAgent.encrypt("1234-5678-9012"));
        licence.put("license_mail_address", MdmAgent.encrypt("admin@example.com"));
        licence.put("license_valid_value", 1);
        agent.insert("license_data", licence);
        runPushes();
        Cursor c = cr.query(LicenseDataColumns.LICENSE_CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow("license_valid_value")));
        c.close();

        // account: the user is asked to set the account up again
        ContentValues account = new ContentValues();
        account.put("email_address", "user2@example.com");
        account.put("user_id", "user2");
        account.put("password", MdmAgent.encrypt("secret"));
        account.put("host", "127.0.0.1");
        account.put("device_type", "Android");
        account.put("certificate_file_name", "");
        account.put("certificate_password", "");
        agent.insert("account", account);
        runPushes();
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertNotNull(popup);
        assertEquals(MdmPopupDialog.class.getName(), popup.getComponent().getClassName());

        // the status rows report back
        ContentValues pushed = new ContentValues();
        pushed.put("pushed_profile_status", 1);
        assertEquals(1, cr.update(MdmStatusColumns.CONTENT_URI, pushed, null, null));
        runPushes();
        String report = MdmDataQuery.describePushStatus(app);
        assertTrue(report, report.contains("PushedSync: 1") && report.contains("PushedProfile : 1"));
        assertTrue(report, report.contains("com.example.mdmagent"));
    }

    @Test
    public void profileWithWorkdaySyncTimesOnlyIsApplied() throws Exception {
        agent.insertStatus();
        runPushes();

        // a custom schedule for Monday to Friday; the weekend has no section
        StringBuilder days = new StringBuilder("{");
        for (String day : new String[] { "mon", "tue", "wed", "thur", "fri" }) {
            days.append(days.length() > 1 ? "," : "").append('"').append(day)
                    .append("\":[{\"begin\":540,\"end\":1020,\"sync_method\":1}]");
        }
        ContentValues profile = new ContentValues();
        profile.put("sync_profile_id", 4);
        profile.put("polling_interval", 600);
        profile.put("custom_time_data", days.append('}').toString());
        agent.insert("profile_data", profile);
        runPushes();
        assertEquals(4, accountInt("sync_profile_id"));
        assertEquals(600, accountInt("polling_interval"));
        assertTrue(requested("com.dorrezo.hermes.intent.action.RESTART_SYNC_ENGINE", null, 0));
    }

    @Test
    public void settingsSectionWithoutItsFirstKeyStillSetsTheOthers() throws Exception {
        agent.insertStatus();
        runPushes();

        ContentValues settings = new ContentValues();
        settings.put("settings_data_json_string", "{\"mail_settings\":{\"read_sync_on_server\":true}}");
        agent.insert("settings_data", settings);
        runPushes();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("read_sync_on_server", false));
    }
}
