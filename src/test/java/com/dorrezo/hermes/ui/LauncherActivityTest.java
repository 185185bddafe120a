package com.dorrezo.hermes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.EmailProvider;
import com.dorrezo.hermes.ui.calendar.LaunchActivity;
import com.dorrezo.hermes.ui.contacts.ContactsListActivity;
import com.dorrezo.hermes.ui.mail.MainView;
import com.dorrezo.hermes.ui.tasks.TasksListActivity;
import com.dorrezo.hermes.start.ImplicitServiceIntents;
import com.dorrezo.hermes.util.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceIntents.class)
public class LauncherActivityTest {

    @Test
    public void itsFiveButtonsOpenMailContactsCalendarTasksAndSyncSettings() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(EmailProvider.class, "com.dorrezo.hermes.providers.email");
        ContentValues account = new ContentValues();
        account.put("account_uuid", "a1");
        account.put("email_address", "alice@example.com");
        account.put("activated", 1);
        app.getContentResolver().insert(Accounts.accountsUri, account);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertFalse(launcher.isFinishing());
        int[] buttons = { R.id.mail, R.id.contacts, R.id.calendar, R.id.tasks, R.id.sync };
        Class<?>[] screens = { MainView.class, ContactsListActivity.class, LaunchActivity.class,
                TasksListActivity.class, SyncActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            launcher.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(Intent.ACTION_VIEW, started.getAction());
        }
    }
}
