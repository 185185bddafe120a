/*
 * Runs a recipient-resolution job and reports it by broadcast: STARTED with StatusCode 1 before
 * execute, then DONE if execute returns 1, or FAILED otherwise.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;
import android.content.Intent;

final class ResolveRecipientsBroadcaster implements Runnable {
  final Context context;
  final ResolveRecipientJob recipientTask;

  ResolveRecipientsBroadcaster(Context context, ResolveRecipientJob job) {
    this.context = context;
    this.recipientTask = job;
  }

  @Override
  public void run() {
    Intent intent = new Intent("com.dorrezo.hermes.intent.action.RESOLVE_RECIPIENTS_STARTED");
    context.sendBroadcast(intent.putExtra("StatusCode", 1));
    int statusCode = recipientTask.execute();
    // The STARTED intent is reused, so the StatusCode extra is overwritten with the real code
    // before the action changes.
    intent.putExtra("StatusCode", statusCode);
    if (statusCode == 1) {
      context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.RESOLVE_RECIPIENTS_DONE"));
    }
    else {
      context.sendBroadcast(intent.setAction("com.dorrezo.hermes.intent.action.RESOLVE_RECIPIENTS_FAILED"));
    }
  }
}
