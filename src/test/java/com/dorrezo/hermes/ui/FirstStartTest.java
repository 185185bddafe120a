package com.dorrezo.hermes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.start.ImplicitServiceIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceIntents.class)
public class FirstStartTest {

    @Test
    public void withoutAccountTheLauncherOpensTheWizardWhoseLicenceIsAcceptedOnce() {
        AndroidHost host = new AndroidHost(null);
        host.launch();
        assertEquals(Welcome.class, host.top().getClass());
        Dialog licence = host.shownDialog();
        assertNotNull("licence agreement shown", licence);
        assertTrue(host.describe(host.top()).contains(host.app.getString(R.string.license_agreement_title)));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("preference_license_agreement", false));

        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("preference_license_agreement", false));
        assertNotNull("the welcome screen", host.find("NextButton"));

        // the next start goes to the wizard again, without the agreement
        host.back();
        host.launch();
        assertEquals(Welcome.class, host.top().getClass());
        assertNull(host.shownDialog());
    }
}
