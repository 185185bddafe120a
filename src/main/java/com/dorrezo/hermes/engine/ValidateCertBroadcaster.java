/*
 * Runs a certificate validation job and broadcasts STARTED with StatusCode 1, then DONE or FAILED
 * with the code the job returned.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;
import android.content.Intent;

final class ValidateCertBroadcaster implements Runnable {
  final Context context;
  final SettingsFetchTask certTask;

  ValidateCertBroadcaster(Context context, SettingsFetchTask job) {
    this.context = context;
    this.certTask = job;
  }

  @Override
  public void run() {
    Intent intent = new Intent("com.dorrezo.hermes.intent.action.VALIDATE_CERT_STARTED");
    context.sendBroadcast(intent.putExtra("StatusCode", 1));
    int statusCode = certTask.execute();
    if (statusCode == 1 && statusCode == 1) {
      // The job's integer results list is attached only when the status is 1, so FAILED broadcasts
      // carry no ValidateCertificate extra.
      intent.putIntegerArrayListExtra("ValidateCertificate", certTask.results);
    }
    intent.putExtra("StatusCode", statusCode);
    if (statusCode == 1) {
      context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.VALIDATE_CERT_DONE"));
    }
    else {
      context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.VALIDATE_CERT_FAILED"));
    }
  }
}
