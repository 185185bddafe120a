/*
 * Dialog button listener that holds the edit screen it was built for and does nothing when
 * clicked.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.DialogInterface;

class EditEventCancelListener implements DialogInterface.OnClickListener {
  final EditEvent editEvent;

  EditEventCancelListener(EditEvent editEvent) {
    this.editEvent = editEvent;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {}
}
