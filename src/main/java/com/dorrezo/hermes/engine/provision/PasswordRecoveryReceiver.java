package com.dorrezo.hermes.engine.provision;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorrezo.hermes.R;

/**
 * Receiver for password recovery broadcasts.
 * 
 */
class PasswordRecoveryReceiver extends BroadcastReceiver {
  final ConfirmLockPasswordActivity activity;
  
  /**
   * The Constructor.
   * @param activity holds the {@link ConfirmLockPasswordActivity} instance.
   */
  PasswordRecoveryReceiver(final ConfirmLockPasswordActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(final Context context, final Intent intent) {
    if (!activity.isFinishing()) {
      final String action = intent.getAction();
      String message = null;
      if ("com.dorrezo.hermes.intent.action.SEND_RECOVERY_DONE".equals(action)) {
        message = activity.getString(R.string.password_recovery_send_done);
      } else if ("com.dorrezo.hermes.intent.action.SEND_RECOVERY_FAIL".equals(action)) {
        final int fail = intent.getIntExtra("StatusCode", -1);
        message = activity.getString(R.string.error_eas_client_error)
        + " (" + fail + ")";
      } else {
        return;
      }
      
      if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
        activity.progressDialog.dismiss();
      }
      
      if (activity.recoveryAvailable) {
        if (!TextUtils.isEmpty(message)) {
          final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setTitle(R.string.password_recovery);
          builder.setPositiveButton(android.R.string.ok, null);
          builder.setMessage(message);
          builder.show();
        }
        activity.updatePasswordMode();
      }
    }
  }
}
