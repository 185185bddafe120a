/*
 * Dialog button listener that, when clicked, sends an empty message with code 0 to the handler
 * given at construction.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.DialogInterface;
import android.os.Handler;

class EditEventRetryListener implements DialogInterface.OnClickListener {
  final EditEvent editEvent;
  final Handler handler;

  EditEventRetryListener(EditEvent editEvent, Handler handler) {
    this.editEvent = editEvent;
    this.handler = handler;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // What code 0 triggers is decided by the handler's own message handling.
    handler.sendEmptyMessage(0);
  }
}
