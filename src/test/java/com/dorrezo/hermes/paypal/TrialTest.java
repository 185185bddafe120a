package com.dorrezo.hermes.paypal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.paypal.util.PayPalUseController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {

    @Test
    public void newInstallIsInTrialAndExpiredTrialShowsBlockingScreen() {
        Application app = RuntimeEnvironment.getApplication();

        // a new install: the first check starts the trial and lets the app open
        assertTrue(PayPalUseController.verifyLicense(app));
        assertTrue(PayPalUseController.getInstance().isTrialExpired()); // status 1: trial running ("buy" menu)
        assertFalse(PayPalUseController.getInstance().isPurchased());
        assertNull(shadowOf(app).getNextStartedActivity());

        // the trial's end has passed: 14 days and one minute after the stored start
        SharedPreferences trial = app.getSharedPreferences("com.dorrezo.hermes", Context.MODE_PRIVATE);
        long start = trial.getLong("install_current_time", 0);
        assertTrue(start > 0);
        trial.edit().putLong("install_current_time", start - 14 * 86400000L - 60000L).commit();

        assertFalse(PayPalUseController.verifyLicense(app));
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("license_status", 0));

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(TrialExpireActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("com.dorrezo.hermes.intent.action.EXPIRE_TRIAL_VIEW", shown.getAction());
        TrialExpireActivity screen = Robolectric.buildActivity(TrialExpireActivity.class, shown).setup().get();
        assertEquals(app.getString(R.string.trial_expire_title), screen.getTitle().toString());

        // going to PayPal from the expired screen closes it (nothing to return to)
        screen.findViewById(R.id.btn_go_paypal).performClick();
        assertTrue(screen.isFinishing());
    }
}
