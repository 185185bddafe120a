package com.dorrezo.hermes.ui;

import android.content.DialogInterface;

class ReportLogsListener implements DialogInterface.OnClickListener {

    final Welcome welcome;

    ReportLogsListener(Welcome welcome) {
        this.welcome = welcome;
    }

    public void onClick(DialogInterface dialog, int which) {
        welcome.sendEventLog();
    }
}
