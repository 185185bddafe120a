package com.dorrezo.hermes.key.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.stubs.license.KeyAppLicensingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyAppLicensingTest {

    @Test
    public void keyAppThatSaysNotLicensedBringsUpUnlicensedDialog() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(KeyAppLicensingStandIn.ACTION),
                new ComponentName("com.dorrezo.hermes.key", "com.dorrezo.hermes.key.LicensingService"),
                new KeyAppLicensingStandIn());

        // started as PayPalUseUtil does for status 3 (key app present)
        Robolectric.buildService(MoxierMailLicensingService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Intent popup = shadowOf(app).getNextStartedActivity();
        assertNotNull(popup);
        assertEquals(LicensePopupDialog.class.getName(), popup.getComponent().getClassName());
        LicensePopupDialog dialog = Robolectric.buildActivity(LicensePopupDialog.class, popup).setup().get();
        assertEquals(app.getString(R.string.unlicensed_dialog_title), dialog.getTitle().toString());

        // its exit button leaves the app
        dialog.findViewById(R.id.exitBtn).performClick();
        assertEquals(Intent.CATEGORY_HOME, shadowOf(app).getNextStartedActivity().getCategories().iterator().next());
    }
}
