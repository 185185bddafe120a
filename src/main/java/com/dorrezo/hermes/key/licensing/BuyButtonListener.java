package com.dorrezo.hermes.key.licensing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

/**
 * Opens the market page of the key app.
 */
class BuyButtonListener implements View.OnClickListener {

	final LicensePopupDialog dialog;

	BuyButtonListener(LicensePopupDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorrezo.hermes.key"));
		try {
			dialog.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("MLSR", "no market app");
		}
	}
}
