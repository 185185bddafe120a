/*
 * Receives license result broadcasts and opens LicensePopupDialog through a PendingIntent whenever
 * the code is non-zero.
 */
package com.dorrezo.hermes.key.licensing;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LicenseServiceReceiver extends BroadcastReceiver {

	static public final String TAG = LicenseServiceReceiver.class.getName();

	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceiver()");

		// ライセンス結果コードを取得する。0 はライセンス済みを示す。
		int rc = intent.getIntExtra("LICENSE", 2);

		// A missing extra defaults to 2, so a broadcast that carries no code also shows the
		// dialog.
		if (rc != 0) {
			PendingIntent pi = PendingIntent.getActivity(context, 0,
					new Intent(context, LicensePopupDialog.class), 0);

			try {
				pi.send();
			} catch (Exception e) {
			}
		}else{
		    Log.v(TAG, "LVL check, LICENSED");
		}
	}

}
