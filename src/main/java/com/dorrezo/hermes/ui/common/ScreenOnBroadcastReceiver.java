/*
 * Receives screen on and off broadcasts and starts UpdateScreenOnOffService with a boolean
 * screen_state extra.
 */
package com.dorrezo.hermes.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrezo.hermes.engine.UpdateScreenOnOffService;

public class ScreenOnBroadcastReceiver extends BroadcastReceiver {

    private boolean screenOn;

    private final String TAG = "ScreenOnBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive");
        // Screen off.
        if (intent.getAction().equals(
                        Intent.ACTION_SCREEN_OFF)) {
                // Screen off sets the flag to true and screen on sets it to false; any other
                // action leaves the field at its previous value, which is false in a new instance.
                screenOn = true;
        // Screen on.
        } else if (intent.getAction().equals(
                        Intent.ACTION_SCREEN_ON)) {
                screenOn = false;
        }

        Intent i = new Intent(context, UpdateScreenOnOffService.class);

        i.putExtra("screen_state", screenOn);
        context.startService(i);
    }
}
