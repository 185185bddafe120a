package com.dorrezo.hermes.engine.provision;

import android.view.View;

/**
 * Close on the "a password is required" screen.
 */
class ProvisionCloseListener implements View.OnClickListener {

  final ProvisionLockActivity activity;

  ProvisionCloseListener(ProvisionLockActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.leaveProvision();
  }
}
