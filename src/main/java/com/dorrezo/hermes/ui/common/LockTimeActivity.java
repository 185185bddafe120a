/*
 * Activity base that refreshes the password lock timestamp on both resume and pause, without
 * checking the lock itself.
 */
package com.dorrezo.hermes.ui.common;

import android.app.Activity;

public class LockTimeActivity extends Activity {
    @Override
    protected void onResume() {
        PasswordLockHelper.updatePasswordTimestamp(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        PasswordLockHelper.updatePasswordTimestamp(this);
        super.onPause();
    }
}
