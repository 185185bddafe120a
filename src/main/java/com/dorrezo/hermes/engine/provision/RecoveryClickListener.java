package com.dorrezo.hermes.engine.provision;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.ErrorMessages;

/**
 * Click listener for password recovery.
 * 
 */
class RecoveryClickListener implements DialogInterface.OnClickListener {
  
  final ConfirmLockPasswordActivity activity;
  
  RecoveryClickListener(ConfirmLockPasswordActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    if (!ErrorMessages.isNetworkAvailable(activity)) {
      Toast.makeText(activity,
          activity.getString(R.string.error_network_disconnect), Toast.LENGTH_SHORT).show();
    } else {
      if (activity.progressDialog.isShowing()) {
        activity.progressDialog.dismiss();
      }
      activity.progressDialog.show();
      Intent intent = new Intent("com.dorrezo.hermes.intent.action.SEND_RECOVERY");
      activity.startService(intent);
    }
  }
}
