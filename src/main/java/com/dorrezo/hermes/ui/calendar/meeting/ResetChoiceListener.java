/*
 * Shows the response choices again with index -1 and both flags false. This is the same call apply
 * makes, but with no selection.
 */
package com.dorrezo.hermes.ui.calendar.meeting;

import android.content.DialogInterface;

/**
 * Handles reset choice.
 */
class ResetChoiceListener implements DialogInterface.OnClickListener {
  final MeetingDialog md;

  ResetChoiceListener(MeetingDialog md) {
    this.md = md;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    md.showResponseChoices(false, false, -1);
  }
}
