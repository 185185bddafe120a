/*
 * Drives account removal for the sync manager. Message 101 binds the controller and re-posts
 * itself after 1000 ms until the controller connects, then starts removal on a new thread.
 */
package com.dorrezo.hermes.engine.authenticator;

import android.os.Handler;
import android.os.Message;

class SyncHandler extends Handler {
    final EasSyncManagerService service;

    SyncHandler(EasSyncManagerService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                // arg1 counts attempts starting from 0, so at most ten delayed retries follow the
                // first message. After arg1 reaches 10, handling stops without any removal.
                if (service.controllerService == null) {
                    // we're not bound yet, let's try binding and delay the message
                    service.bindController();
                    // only try a few times
                    if (msg.arg1 < 10) {
                        this.sendMessageDelayed(this.obtainMessage(101, msg.arg1 + 1, 0), 1000);
                    }
                } else {
                    Thread t = new Thread(new RetrySyncTask(this));
                    t.start();
                }
                break;
        }
        super.handleMessage(msg);
    }
}
