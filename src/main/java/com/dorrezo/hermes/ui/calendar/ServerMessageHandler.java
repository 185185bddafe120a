/*
 * Handles messages for a ViewObserveFromServer on the thread that built the handler. Message 0
 * calls onServerMessage unless the activity is finishing; any exception in handling is printed and
 * swallowed.
 */
package com.dorrezo.hermes.ui.calendar;

import android.os.Handler;
import android.os.Message;

class ServerMessageHandler extends Handler {
    final ViewObserveFromServer server;

    ServerMessageHandler(ViewObserveFromServer server) {
        super();
        this.server = server;
    }

    @Override
    public void handleMessage(Message msg) {
        try{
            // The flag is set for every message, before its type is checked.
            server.messageSeen = true;
            switch (msg.what) {
                case 0:
                    if (!server.isFinishing()) {
                        server.onServerMessage();
                        break;
                    }
                    // While the activity is finishing, message 0 returns without reaching the base
                    // handler.
                    return;
                default:
                    break;
            }
            super.handleMessage(msg);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
