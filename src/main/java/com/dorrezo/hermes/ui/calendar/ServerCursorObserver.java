/*
 * Watches content behind a ViewObserveFromServer cursor. On a change it does nothing if the cursor
 * is null, the activity is finishing or canObserve is false. Otherwise an empty cursor sends
 * message 0 to the activity's handler, and a non-empty one updates the activity when shouldUpdate
 * accepts the cursor.
 */
package com.dorrezo.hermes.ui.calendar;

import android.database.ContentObserver;
import android.os.Handler;

class ServerCursorObserver extends ContentObserver {
    final ViewObserveFromServer server;

    ServerCursorObserver(ViewObserveFromServer server, Handler handler) {
        super(handler);
        this.server = server;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (server.cursor != null && !server.isFinishing() && server.canObserve()) {
            // moveToFirst fails only when the cursor has no rows, which is reported as message 0.
            if (!server.cursor.moveToFirst()) {
                server.handler.sendEmptyMessage(0);
            } else if (server.shouldUpdate(server.cursor)) {
                // The cursor is left on its first row when it is handed over.
                server.updateFromCursor(server.cursor);
            }
        }
    }
}
