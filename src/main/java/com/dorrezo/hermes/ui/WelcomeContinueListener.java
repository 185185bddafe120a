/*
 * On click, sets serverReturnedNoMessage on Welcome and then posts message 103 to its handler. The
 * flag is set first so it is already in place when the handler processes the message.
 */
package com.dorrezo.hermes.ui;

import android.content.DialogInterface;

class WelcomeContinueListener implements
        DialogInterface.OnClickListener {

    final Welcome welcome;

    WelcomeContinueListener(Welcome welcome) {
        this.welcome = welcome;
    }

    public void onClick(DialogInterface dialog, int which) {
        welcome.serverReturnedNoMessage = true;
        welcome.handler.sendEmptyMessage(103);
    }
}
