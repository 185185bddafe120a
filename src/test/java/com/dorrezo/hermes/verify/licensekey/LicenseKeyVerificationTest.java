package com.dorrezo.hermes.verify.licensekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.mdm.MdmAgent;
import com.dorrezo.hermes.mdm.MdmIntentService;
import com.dorrezo.hermes.mdm.license.MdmLicensePopupDialog;
import com.dorrezo.hermes.mdm.license.MoxierMailMdmLicensingService;
import com.dorrezo.hermes.paypal.PaypalInputSNActivity;
import com.dorrezo.hermes.paypal.util.PayPalUseController;
import com.dorrezo.hermes.stubs.license.LicenseServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LicenseKeyVerificationTest {

    private final LicenseServerStandIn server = new LicenseServerStandIn();
    private Application app;

    @Before
    public void startServer() throws Exception {
        MdmAgent.endProcess(); // what an earlier test class left
        app = RuntimeEnvironment.getApplication();
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        MdmAgent.endProcess();
    }

    /** The app's next start of this service (other starts, such as the sync engine's, passed over). */
    private Intent nextStart(Class<?> service) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && service.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** Lets the app's threads and the main looper work until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 90000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void mdmLicenceKeyRefusedByServerShowsUnlicensedDialog() throws Exception {
        MdmAgent agent = new MdmAgent(app.getContentResolver());
        agent.insertStatus();
        ContentValues licence = new ContentValues();
        licence.put("license_key", MdmAgent.encrypt("1234-5678-9012"));
        licence.put("license_mail_address", MdmAgent.encrypt("admin@example.com"));
        agent.insert("license_data", licence);
        Intent pushed = nextStart(MdmIntentService.class);
        assertEquals("com.dorrezo.hermes.intent.action.MDM.LICENSEDATA", pushed.getAction());
        Robolectric.buildIntentService(MdmIntentService.class, pushed).create().handleIntent();
        // (the revocation this push makes reaches the service too, and changes nothing more)
        Robolectric.buildIntentService(MdmIntentService.class, nextStart(MdmIntentService.class)).create().handleIntent();

        // the licence row is checked (status 4) by the MDM licensing service
        assertTrue(PayPalUseController.verifyLicense(app));
        Intent check = nextStart(MoxierMailMdmLicensingService.class);
        ServiceController<MoxierMailMdmLicensingService> licensing =
                Robolectric.buildService(MoxierMailMdmLicensingService.class, check).create().startCommand(0, 1);

        final Intent[] popup = new Intent[1];
        await(() -> (popup[0] = shadowOf(app).getNextStartedActivity()) != null);
        licensing.destroy(); // its check thread ends
        assertEquals(MdmLicensePopupDialog.class.getName(), popup[0].getComponent().getClassName());
        assertTrue(server.getRequests().get(0).contains("lk=123456789012"));
        MdmLicensePopupDialog dialog = Robolectric.buildActivity(MdmLicensePopupDialog.class, popup[0]).setup().get();
        assertEquals(app.getString(R.string.mdm_license_popup_msg, LicenseServerStandIn.REFUSAL),
                ((TextView) dialog.findViewById(R.id.mdm_msg)).getText().toString());
        assertEquals(0, new LicenseKeyManager(app).getKeyType());
    }

    @Test
    public void madeUpTwelveCharacterKeyIsRefusedWithServerText() throws Exception {
        PaypalInputSNActivity screen = Robolectric.buildActivity(PaypalInputSNActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.edit_market_address)).setText("buyer@example.com");
        ((TextView) screen.findViewById(R.id.edit_sn_number)).setText("1111-2222-3333");
        screen.findViewById(R.id.check_paypal_btn).performClick();

        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(LicenseServerStandIn.REFUSAL, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, new LicenseKeyManager(app).getKeyType());
        assertTrue(PayPalUseController.verifyLicense(app)); // still only the trial
        assertFalse(PayPalUseController.getInstance().isPurchased());
    }

    @Test
    public void unconfirmedMdmLicenceDoesNotOutlastTheTrial() throws Exception {
        assertTrue(PayPalUseController.verifyLicense(app)); // the trial starts
        SharedPreferences trial = app.getSharedPreferences("com.dorrezo.hermes", Context.MODE_PRIVATE);
        trial.edit().putLong("install_current_time", trial.getLong("install_current_time", 0) - 15 * 86400000L).commit();
        MdmAgent agent = new MdmAgent(app.getContentResolver());
        agent.insertStatus();
        ContentValues licence = new ContentValues();
        licence.put("license_key", MdmAgent.encrypt("1234-5678-9012"));
        licence.put("license_mail_address", MdmAgent.encrypt("admin@example.com"));
        licence.put("license_valid_value", 1);
        agent.insert("license_data", licence);

        assertFalse(PayPalUseController.verifyLicense(app));
        // its check is started all the same
        assertNotNull(nextStart(MoxierMailMdmLicensingService.class));
    }
}
