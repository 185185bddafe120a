package com.dorrezo.hermes.engine.provision;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's device administrator: when the user activates it, the stored device policy is
 * applied by ProvisionManager.
 */
public class PolicyAdminReceiver extends DeviceAdminReceiver {

  @Override
  public void onEnabled(Context context, Intent intent) {
    ProvisionManager.setEnabled(true);
    new ProvisionManager(context, false).start();
  }

  @Override
  public void onDisabled(Context context, Intent intent) {
    ProvisionManager.setEnabled(false);
  }
}
