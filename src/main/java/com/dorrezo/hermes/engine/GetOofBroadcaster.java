/*
 * Fetches out-of-office settings on the calling thread and reports the outcome through broadcasts.
 * A STARTED broadcast with StatusCode 1 is sent first, then DONE or FAILED with the final code.
 * When the state is 1, the reply settings are attached as extras.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;
import android.content.Intent;

final class GetOofBroadcaster implements Runnable {
  final Context context;
  final OofSettingsJob settings;

  GetOofBroadcaster(Context context, OofSettingsJob job) {
    this.context = context;
    this.settings = job;
  }

  @Override
  public void run() {
    Intent intent = new Intent("com.dorrezo.hermes.intent.action.GET_OOF_STARTED");
    context.sendBroadcast(intent.putExtra("StatusCode", 1));
    // A successful execute returns 1. In that case the job's oofState replaces the code, so a
    // state other than 1 is broadcast as FAILED with that state as StatusCode.
    int statusCode = settings.execute();
    if (statusCode == 1) {
      statusCode = settings.oofState;
      if (statusCode == 1) {
        intent.putExtra("OofState", settings.oofDuration);
        intent.putExtra("OofStartTime", settings.startTime);
        intent.putExtra("OofEndTime", settings.endTime);
        intent.putExtra("InternalUserMessageEnabled", settings.internalEnabled);
        intent.putExtra("ExternalKnownUserMessageEnabled", settings.externalKnownEnabled);
        intent.putExtra("ExternalUnknownUserMessageEnabled", settings.externalUnknownEnabled);
        intent.putExtra("InternalUserReplyMessage", settings.internalMessage);
        intent.putExtra("ExternalKnownUserReplyMessage", settings.externalKnownMessage);
        intent.putExtra("ExternalUnknownUserReplyMessage", settings.externalUnknownMessage);
      }
    }
    // The STARTED intent is reused: this overwrites its StatusCode, and setAction below turns it
    // into the result broadcast.
    intent.putExtra("StatusCode", statusCode);
    if (statusCode == 1) {
      context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.GET_OOF_DONE"));
    }
    else {
      context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.GET_OOF_FAILED"));
    }
  }
}
