/*
 * License controller created reflectively by PayPalUseController.getInstance. init stores the
 * application context and resets the cached status. checkLicense asks LicenseStatusChecker for a
 * status code, saves it to default preferences and maps it to allow or deny, starting a follow-up
 * licensing service for some codes. isPurchased, isTrialExpired and openPurchaseScreen read the
 * status cached by the last checkLicense call, so they are meaningful only after init and
 * checkLicense. isTrialActive implements a 14-day trial from a stored first-run time and is
 * reached through TrialCheckCallback.
 */
package com.dorrezo.hermes.paypal.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorrezo.hermes.key.licensing.MoxierMailLicensingService;
import com.dorrezo.hermes.mdm.appbooster.AppBoosterCheckLicenseKeyService;
import com.dorrezo.hermes.mdm.license.MoxierMailMdmLicensingService;
import com.dorrezo.hermes.paypal.PayPalSettings;
import com.dorrezo.hermes.paypal.TrialExpireActivity;
import com.dorrezo.hermes.ui.ErrorMessages;
import com.dorrezo.hermes.util.Accounts;
import com.dorrezo.hermes.verify.LicenseConfig;
import com.dorrezo.hermes.verify.LicenseStatusChecker;

import java.util.Calendar;
import java.util.TimeZone;

public class PayPalUseUtil extends PayPalUseController {
    private static final String TAG = PayPalUseUtil.class.getSimpleName();
    
    private LicenseConfig licenseConfig;
    /**
     * Holds -2 after init, which matches none of the codes tested below, so isPurchased and
     * isTrialExpired return false until checkLicense runs.
     */
    private int licenseStatus;
    private Context context;
    
    @Override
    public void init(Context ctx) {
        // The application context rather than the caller's activity, so this long-lived singleton
        // does not hold an activity.
        this.context = ctx.getApplicationContext();
        licenseStatus = -2;
    }
    
    /**
     * Stores the code under license_status in default shared preferences; commit writes
     * synchronously before returning.
     */
    public void saveLicenseStatus(int status) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("license_status", status);
        editor.commit();
    }

    @Override
    public boolean checkLicense() {
        // A new config and callback are built on every check; the callback lets the checker ask
        // isTrialActive for the trial state.
        licenseConfig = new LicenseConfig("com.dorrezo.hermes.key", "com.dorrezo.hermes.license.providers.moxier_key",
                new TrialCheckCallback(this));

        licenseStatus = LicenseStatusChecker.getLicenseStatus(this.context, licenseConfig);
        
        Log.i(TAG, "is status : " + licenseStatus);
        // Saved before the switch, so the raw code is stored for every result, including denials.
        saveLicenseStatus(licenseStatus);

        // Codes 0, 1, 2 and 5 allow use directly. Codes 3, 4 and 6 also allow use but first start
        // the key, MDM or AppBooster licensing service respectively. Any other code, including -2,
        // denies.
        switch (licenseStatus) {
        case 0:
        case 1:
        case 2:
        case 5:
            return true;
        case 3: {
            Intent i = new Intent(this.context, MoxierMailLicensingService.class);
            this.context.startService(i);
            break;
        }            
        case 4: {
            Intent i = new Intent(this.context, MoxierMailMdmLicensingService.class);
            this.context.startService(i);
            break;
        }
        case 6: {
            Intent i = new Intent(this.context, AppBoosterCheckLicenseKeyService.class);
            i.putExtra("last_retry_license_check", true);
            this.context.startService(i);
            Log.d(TAG, "Last Retry AppBooster license check");
            break;
        }    
        default:
            return false;
        }
        // Reached only from the three service cases, which break instead of returning.
        return true;
    }

    @Override
    public void showTrialExpired() {
        final ContentResolver cr = this.context.getContentResolver();
        // When error state 2 reads 1, the profile switch and sync restart are skipped; the expire
        // screen below is shown in both cases.
        if (ErrorMessages.getErrorState(cr, 2) != 1) {
            // Switch to sync profile 1 and flag the profile change
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("PREF_IS_CHANGED_PROFILE", true);
            editor.commit();
            
            ContentValues cv = new ContentValues();
            cv.put("sync_profile_id", Integer.valueOf(1));
            if (cv != null) {
                // A null selection asks the accounts provider to set sync_profile_id 1 on all rows
                // it covers.
                cr.update(Accounts.accountsUri, cv, null, null);
                // Restart the sync engine
                Intent i = new Intent("com.dorrezo.hermes.intent.action.RESTART_SYNC_ENGINE");
                this.context.startService(i);
            }
        }
        Intent i = new Intent(this.context, TrialExpireActivity.class);
        i.setAction("com.dorrezo.hermes.intent.action.EXPIRE_TRIAL_VIEW");
        // NEW_TASK is needed because the stored context is an application context, not an
        // activity; SINGLE_TOP avoids stacking a second expire screen already on top.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.context.startActivity(i);
    }

    @Override
    public boolean isPurchased() {
        return licenseStatus == 2;
    }

    @Override
    public boolean isTrialExpired() {
        return licenseStatus == 1;
    }

    @Override
    public void openPurchaseScreen(Context ctx) {
        // Status 1 opens the purchase-option view and status 2 opens PayPalSettings; any other
        // status does nothing.
        if (licenseStatus == 1) {
            Intent i = new Intent(ctx, TrialExpireActivity.class);
            i.setAction("com.dorrezo.hermes.intent.action.PURCHASE_OPTION");
            ctx.startActivity(i);
        } else if (licenseStatus == 2) {
            ctx.startActivity(new Intent(ctx, PayPalSettings.class));
        }
    }
    
    public boolean isTrialActive() {
        boolean isActive = false;
        SharedPreferences trialPrefs = context.getSharedPreferences("com.dorrezo.hermes", Context.MODE_PRIVATE);
        // 0 means no start time has been saved yet, i.e. the first call.
        final long preferenceStartTime = trialPrefs.getLong("install_current_time", 0);
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        final long currentTime = calendar.getTimeInMillis();

        long trialStartTime;
        long trialExpireTime;
        
        // On the first call, the current UTC time truncated to the minute becomes the trial start
        // and is saved. For example, 10:15:42.500 is stored as 10:15:00.000, and later calls
        // measure from it.
        if (preferenceStartTime == 0) {
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            
            trialStartTime = calendar.getTimeInMillis();
            
            final SharedPreferences.Editor trialEditor = trialPrefs.edit(); 
            trialEditor.putLong("install_current_time", trialStartTime);
            trialEditor.commit();
        } else {
            trialStartTime = preferenceStartTime;
        }
        
        //Add 14 days in milliseconds
        trialExpireTime = trialStartTime + (14 * 86400000L);
        // Example: a start of 1,000,000 ms gives an expiry of 1,000,000 + 1,209,600,000 =
        // 1,210,600,000. The trial is active only while the current time is strictly earlier.
        if (trialExpireTime > currentTime) {
            isActive = true;
        } else {
            isActive = false;
        }
        
        return isActive;
    }
}
