/*
 * On apply, shows the response choices for the index the choice listener recorded. Nothing happens
 * while that index is still -1.
 */
package com.dorrezo.hermes.ui.calendar.meeting;

import android.content.DialogInterface;

/**
 * Handle apply button click.
 */
class ApplyChoiceListener implements DialogInterface.OnClickListener {
  final MeetingDialog md;

  ApplyChoiceListener(MeetingDialog md) {
    this.md = md;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (md.selectedIndex != -1) {
      md.showResponseChoices(false, false, md.selectedIndex);
    }
  }
}
