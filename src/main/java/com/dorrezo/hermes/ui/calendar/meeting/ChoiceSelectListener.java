/*
 * Records the item tapped in the dialog's single-choice list so the apply handler can read it
 * later.
 */
package com.dorrezo.hermes.ui.calendar.meeting;

import android.content.DialogInterface;

/**
 * Store selected index in field for Apply.
 */
class ChoiceSelectListener implements DialogInterface.OnClickListener {
  final MeetingDialog md;

  ChoiceSelectListener(MeetingDialog md) {
    this.md = md;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    md.selectedIndex = which;
  }
}
