/*
 * A ZoomControls widget that starts hidden and changes visibility through a ZoomControlHandler.
 * Showing is posted as a reusable ZoomControlShowRunnable, and auto-hide is a delayed message with
 * what = 1, so pending show and hide work can be cancelled as a pair.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ZoomControls;

public class TextViewZoomControl extends ZoomControls {
    /**
     * System default delay for zoom controls, cast to int for use as a message delay.
     */
    public static final int zoomControlsTimeout = (int) ViewConfiguration.getZoomControlsTimeout();
    private boolean autoHideEnabled = true;
    private boolean visibleRequested = false;
    private Runnable showRunnable;
    private Handler handler;

    public TextViewZoomControl(Context context) {
        super(context);
        handler = new ZoomControlHandler(this);
        setVisibility(View.GONE);
    }

    public void setControlsVisible(boolean visible, boolean autoHide) {
        // Acts on a change of requested state, or when the actual visibility no longer matches the
        // request; for example, if the control is requested visible but is now GONE, it is shown
        // again.
        if (visibleRequested != visible || (visibleRequested && getVisibility() != View.VISIBLE)
            || (!visibleRequested && getVisibility() != View.GONE)) {
            visibleRequested = visible;
            if (visible) {
                if (showRunnable == null) {
                    // Created once with the first call's autoHide value; later calls reuse it, so
                    // their autoHide does not affect showing.
                    showRunnable = new ZoomControlShowRunnable(this, autoHide);
                }
                handler.post(showRunnable);
            } else {
                // Hiding cancels both a pending auto-hide message and a pending show so neither
                // fires after this.
                handler.removeMessages(1);
                handler.removeCallbacks(showRunnable);
                if (autoHide) {
                    // ZoomControls.hide() fades the control out, while the other branch makes it
                    // disappear at once.
                    hide();
                } else {
                    setVisibility(View.GONE);
                }
            }
        }
    }

    public void scheduleAutoHide(int timeout) {
        if (autoHideEnabled) {
            // Removing first means each call restarts the countdown rather than adding another
            // hide message.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, timeout);
        }
    }
}
