package com.dorrezo.hermes.engine.provision;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.dorrezo.hermes.R;

/**
 * Handler for password confirmations.
 * 
 */
class ConfirmHandler extends Handler {
  
  final ConfirmLockPasswordActivity activity;
  
  ConfirmHandler(ConfirmLockPasswordActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg) {
    if (!activity.isFinishing()) {
      switch (msg.what) {
      case 101:
        // Wait for the sync service, retrying every second up to 10 times.
        if (activity.syncService == null) {
          activity.bindSyncService();
          if (msg.arg1 < 10) {
            sendMessageDelayed(obtainMessage(101, msg.arg1 + 1, 0), 1000L);
          } else {
            activity.unbindSyncService();
            activity.finish();
          }
        } else {
          new Thread(new LocalWipeRunnable(this)).start();
        }
        break;
      case 102:
        // Done: release the service and close the screen.
        activity.unbindSyncService();
        activity.setResult(Activity.RESULT_FIRST_USER);
        activity.finish();
        break;
      case 103:
        // Restore the header text.
        activity.headerText.setText(activity.passwordMode
            ? R.string.lockpassword_confirm_your_password_header
            : R.string.lockpassword_confirm_your_pin_header);
        break;
      default:
        break;
      }
      super.handleMessage(msg);
    }
  }
}
