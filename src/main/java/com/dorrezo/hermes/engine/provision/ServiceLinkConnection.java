package com.dorrezo.hermes.engine.provision;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorrezo.hermes.engine.SyncBinder;

/**
 * Connection to the sync service.
 * 
 */
class ServiceLinkConnection implements ServiceConnection {
  
  final ConfirmLockPasswordActivity activity;
  
  ServiceLinkConnection(ConfirmLockPasswordActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onServiceConnected(final ComponentName className, final IBinder binder) {
    activity.syncService = ((SyncBinder)binder).getService();
  }
  
  @Override
  public void onServiceDisconnected(final ComponentName className) {
    activity.syncService = null;
  }
  
}
