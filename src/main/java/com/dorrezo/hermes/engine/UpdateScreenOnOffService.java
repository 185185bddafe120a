/*
 * Registers the screen on and off receiver while the service exists, and on each start with a true
 * "screen_state" extra turns the screen lock back on when a password is set.
 */
package com.dorrezo.hermes.engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dorrezo.hermes.engine.provision.PasswordPreferences;
import com.dorrezo.hermes.ui.common.ScreenOnBroadcastReceiver;

/**
 * Listens for screen on/off broadcasts and re-enables the screen lock when a
 * password is set and the screen state extra is true.
 */
public class UpdateScreenOnOffService extends Service {

    private BroadcastReceiver screenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        // Both actions go in one filter, and the receiver is registered in code because these
        // screen broadcasts are only delivered to receivers registered at run time.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenOnBroadcastReceiver();
        registerReceiver(screenReceiver, intentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is used only through start intents.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent or a missing extra counts as screen off, and nothing changes.
        if (intent != null) {
            boolean isScreenOn = intent.getBooleanExtra("screen_state", false);
            if (isScreenOn) {
                PasswordPreferences pwPrefs = PasswordPreferences.getInstance(this);
                if (pwPrefs.isPasswordSet()) {
                    pwPrefs.setScreenLockEnabled(true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, which always sets screenReceiver before this
        // runs.
        unregisterReceiver(screenReceiver);
    }

}
