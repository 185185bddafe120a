/*
 * Tab screen base: on resume it checks the password lock, then refreshes the lock timestamp; on
 * pause it refreshes the timestamp again.
 */
package com.dorrezo.hermes.ui.common;

import android.app.TabActivity;

public class LockTabActivity extends TabActivity {
    @Override
    protected void onResume() {
        PasswordLockHelper.checkPasswordLock(this);
        PasswordLockHelper.updatePasswordTimestamp(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        PasswordLockHelper.updatePasswordTimestamp(this);
        super.onPause();
    }
}
