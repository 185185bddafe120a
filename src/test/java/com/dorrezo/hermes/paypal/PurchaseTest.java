package com.dorrezo.hermes.paypal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.paypal.util.PayPalUseController;
import com.dorrezo.hermes.verify.licensekey.LicenseKeyManager;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @After
    public void resetLibrary() {
        PayPal.setLibraryInitializedForTest(false);
    }

    /** Lets PaymentCheckThread finish and its message reach the screen. */
    private static void awaitLibraryAnswer(BooleanSupplier shown) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 90000; !shown.getAsBoolean() && System.currentTimeMillis() < end;) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertNothingUnlocked(Application app) {
        LicenseKeyManager keys = new LicenseKeyManager(app);
        assertEquals(0, keys.getKeyType());
        assertNull(keys.loadKeyInfo(5));
        assertTrue(PayPalUseController.verifyLicense(app)); // still the trial
        assertFalse(PayPalUseController.getInstance().isPurchased());
    }

    @Test
    public void checkoutRunsToStandInWhichAnswersUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PayPal.setLibraryInitializedForTest(true);
        PaypalPaymentActivity screen = Robolectric.buildActivity(PaypalPaymentActivity.class).setup().get();
        awaitLibraryAnswer(() -> screen.checkoutButton != null);
        assertNotNull(screen.checkoutButton);

        ((EditText) screen.findViewById(R.id.edit_email_address)).setText("buyer@example.com");
        screen.checkoutButton.performClick();
        Intent checkout = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PayPalActivity.class.getName(), checkout.getComponent().getClassName());

        // the PayPal checkout (stand-in) runs and answers
        ShadowActivity payPal = shadowOf(Robolectric.buildActivity(PayPalActivity.class, checkout).setup().get());
        assertEquals(Activity.RESULT_CANCELED, payPal.getResultCode());
        shadowOf(screen).receiveResult(checkout, payPal.getResultCode(), payPal.getResultIntent());

        assertEquals(app.getString(R.string.paypal_canceled),
                ((TextView) screen.findViewById(R.id.ResultsTitle)).getText().toString());
        assertNothingUnlocked(app);
    }

    @Test
    public void libraryThatDoesNotStartShowsFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PaypalPaymentActivity screen = Robolectric.buildActivity(PaypalPaymentActivity.class).setup().get();
        awaitLibraryAnswer(() -> screen.findViewById(R.id.ResultsTitle) != null);

        assertEquals(app.getString(R.string.failure),
                ((TextView) screen.findViewById(R.id.ResultsTitle)).getText().toString());
        assertEquals(app.getString(R.string.fail_lib),
                ((TextView) screen.findViewById(R.id.ResultsText1)).getText().toString());
        assertNothingUnlocked(app);
    }
}
