/*
 * Checks the password lock on resume, then lets the parent refresh the lock timestamp.
 */
package com.dorrezo.hermes.ui.common;

public class LockActivity extends LockTimeActivity {
    @Override
    protected void onResume() {
        PasswordLockHelper.checkPasswordLock(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
