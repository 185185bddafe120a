package com.dorrezo.hermes.engine.provision;

import android.content.Intent;
import android.view.View;

/**
 * Continue on the "a password is required" screen: choose the password.
 */
class ProvisionContinueListener implements View.OnClickListener {

  final ProvisionLockActivity activity;

  ProvisionContinueListener(ProvisionLockActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.startActivity(new Intent(activity, ChooseLockPasswordActivity.class)
        .putExtra("Expiration", activity.expired));
  }
}
