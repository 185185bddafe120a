/*
 * Sends the user's meeting reply through the dialog's response sender. The delete type and the
 * accept and tentative flags are fixed when the listener is built.
 */
package com.dorrezo.hermes.ui.calendar.meeting;

import android.content.DialogInterface;

/**
 * Handles response choices.
 */
class ResponseChoiceListener implements DialogInterface.OnClickListener {
  final MeetingDialog md;
  final int deleteType;
  final boolean accept;
  final boolean tentatively;

  ResponseChoiceListener(MeetingDialog md, int deleteType, boolean accept, boolean tentatively) {
    this.md = md;
    this.deleteType = deleteType;
    this.accept = accept;
    this.tentatively = tentatively;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    md.responseSender.setResponse(deleteType, accept, tentatively);
    // The subject is set before branching, so all three paths use it.
    md.responseSender.setSubject(md.responseSender.appendStatus(md.eventUid));

    // Item 0 sends a reply mail, item 1 opens the composer in the dialog's mode, and any other
    // item sends the response alone.
    if (which == 0) {
      md.responseSender.sendReplyMail();
    } else if (which == 1) {
      md.responseSender.openComposer(md.mode);
    } else {
      md.responseSender.sendResponseOnly();
    }
    // Completion is reported after whichever path ran.
    md.responseListener.onComplete();
  }
}
