package com.dorrezo.hermes.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Results of the engine for the setup wizard: 0 the account was verified (obj the account
 * properties), 2 the account was created, -1 a step failed (arg1 the status, obj the server
 * certificates for -4), 103 activation was cancelled.
 */
class WelcomeHandler extends Handler {

    final Welcome welcome;

    WelcomeHandler(Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void handleMessage(Message msg) {
        if (welcome.isFinishing()) {
            return;
        }
        switch (msg.what) {
        case 0:
            welcome.onSyncResult(msg);
            break;
        case -1:
            welcome.handleVerifyResult(msg);
            break;
        case 2:
            welcome.finishActivation();
            break;
        case 103:
            welcome.showActivationFailure();
            break;
        }
    }
}
