package com.dorrezo.hermes.ui.mail;

import android.view.View;

/**
 * A {@code Runnable} that shows the specified zoom control, scheduling its
 * fade-out when animated.
 */
class ZoomControlShowRunnable implements Runnable {
    final TextViewZoomControl control;
    final boolean animate;

    ZoomControlShowRunnable(TextViewZoomControl button, boolean animate) {
        control = button;
        this.animate = animate;
    }

    @Override
    public void run() {
        // The animated path shows the control and restarts its fade-out timer. The plain path only
        // makes it visible, with no timer set.
        if (animate) {
            control.scheduleAutoHide(TextViewZoomControl.zoomControlsTimeout);
            control.show();
        } else {
            control.setVisibility(View.VISIBLE);

        }
    }    
}
