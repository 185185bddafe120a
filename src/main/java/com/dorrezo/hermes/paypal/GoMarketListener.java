package com.dorrezo.hermes.paypal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

/**
 * Opens the market page of the key app.
 */
class GoMarketListener implements View.OnClickListener {

    final TrialExpireActivity activity;

    GoMarketListener(TrialExpireActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorrezo.hermes.key"));
        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("TrialExpireActivity", "no market app");
        }
    }

}
