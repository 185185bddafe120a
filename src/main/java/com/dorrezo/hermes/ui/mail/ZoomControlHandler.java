/*
 * Handles delayed zoom-control messages for a TextViewZoomControl: what 1 hides the controls and
 * what 2 shows them, both animated. Other codes are ignored.
 */
package com.dorrezo.hermes.ui.mail;

import android.os.Handler;
import android.os.Message;

class ZoomControlHandler extends Handler {
    final TextViewZoomControl control;

    ZoomControlHandler(TextViewZoomControl control) {
        this.control = control;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            control.setControlsVisible(false, true);
            break;
        case 2:
            control.setControlsVisible(true, true);
            break;
        }
    }
}
