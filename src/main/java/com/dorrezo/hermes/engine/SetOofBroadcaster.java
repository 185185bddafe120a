/*
 * Runs an out-of-office update job and broadcasts STARTED with StatusCode 1, then DONE or FAILED
 * with the resulting code.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;
import android.content.Intent;

final class SetOofBroadcaster implements Runnable {
  final Context context;
  final SettingsOofRequest oofTask;

  SetOofBroadcaster(Context context, SettingsOofRequest job) {
    this.context = context;
    this.oofTask = job;
  }

  @Override
  public void run() {
    Intent intent = new Intent("com.dorrezo.hermes.intent.action.SET_OOF_STARTED");
    context.sendBroadcast(intent.putExtra("StatusCode", 1));
    int statusCode = oofTask.execute();
    // A successful execute is checked again against the job's oofState. Only a state of 1 yields
    // DONE; any other value is sent as the failure code.
    if (statusCode == 1) {
      statusCode = oofTask.oofState;
    }
    intent.putExtra("StatusCode", statusCode);
    if (statusCode == 1) {
      context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.SET_OOF_DONE"));
    }
    else {
      context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.SET_OOF_FAILED"));
    }
  }
}
