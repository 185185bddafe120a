package com.dorrezo.hermes.paypal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.provider.Settings;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.paypal.util.PayPalUseController;
import com.dorrezo.hermes.verify.licensekey.LicenseKeyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SerialEntryTest {

    private Application app;
    private PaypalInputSNActivity screen;

    @Before
    public void openSerialEntry() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a6b7c8d9e0f1a2b");
        screen = Robolectric.buildActivity(PaypalInputSNActivity.class).setup().get();
        screen.marketAddressField.setText("buyer@example.com");
    }

    private String submit(String serial) {
        screen.snField.setText(serial);
        screen.findViewById(R.id.check_paypal_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void madeUpSerialIsRefusedAndUnlocksNothing() {
        assertEquals(app.getString(R.string.sn_fail), submit("3F2A-9C41-77D0-E5B8"));

        // the refused serial does not count as a purchase: still the trial
        assertTrue(PayPalUseController.verifyLicense(app));
        assertFalse(PayPalUseController.getInstance().isPurchased());
        assertFalse(new LicenseKeyManager(app).isKeyStillValid(app));
    }

    @Test
    public void emptySerialIsRefused() {
        assertEquals(app.getString(R.string.plz_check_sn), submit(""));
        assertFalse(screen.isFinishing());
    }
}
