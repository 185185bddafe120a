package com.dorrezo.hermes.ui.mail;

import android.content.Context;
import android.os.Handler;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;

/**
 * An {@code ImageButton} that fades in and out and hides itself after a
 * timeout.
 *
 */
public class ZoomControlButton extends ImageButton {
    /** The time to display the zoom controls. */
    public static final int ZOOM_TIMEOUT = (int) ViewConfiguration.getZoomControlsTimeout();
    
    /**
     * showEnabled is never changed in this class, so fade-out scheduling always runs.
     */
    private boolean showEnabled = true;
    private boolean zoomVisible = false;

    /** The handler to use for posting tasks to the main thread. */
    private Handler handler = new ZoomControlButtonHandler(this);

    /** The {@code Runnable} used to show the button. */
    private Runnable showRunnable;

    /**
     * Instantiates a new {@code ZoomControlButton} instance. 
     * @param context the {@code Context} this view is running in
     */
    public ZoomControlButton(Context context) {
        super(context);
        // Starts hidden until setZoomVisible(true, ...) is called.
        setVisibility(GONE);
    }

    /**
     * Whether to show the button.
     * @param show true to show the button; false to hide it
     * @param animate true to use a fade in effect; false for no animation
     */
    public void setZoomVisible(boolean show, boolean animate) {
        // Don't do anything if we are already in the state.
        if ((zoomVisible == show)
                && (show && (getVisibility() == VISIBLE)
                        || (!show && (getVisibility() == GONE)))) {
            return;
        }
        this.zoomVisible = show;
        if (show) {
            // The runnable is created once, so the animate flag of the first show applies to all
            // later shows.
            if (showRunnable == null) {
                showRunnable = new ZoomControlButtonRunnable(this, animate);
            }
            
            handler.post(showRunnable);
        } else {
            // A pending fade-out (message 1) is cancelled so it cannot fire after the hide.
            handler.removeMessages(1);
            setVisibility(GONE);
            // The fade-out animation runs on every hide, whatever animate is.
            animateVisibility(GONE, 1.0f, 0.0f);
        }
    }
    
    /**
     * Starts a 500 ms alpha animation and sets the final visibility at once.
     */
    final void animateVisibility(int newVisibility, float fromAlpha, float toAlpha) {
        AlphaAnimation a = new AlphaAnimation(fromAlpha, toAlpha);
        a.setDuration(500);
        startAnimation(a);
        setVisibility(newVisibility);
    }

    /**
     * Schedule the button to be faded out after the specified amount of
     * time.
     * @param delay the delay to use before fading out the button after it
     * has been displayed
     */
    public void scheduleFadeOut(int delay) {
        // Each call replaces the pending fade-out, so repeated calls push the hide back by delay
        // ms.
        if ( showEnabled ) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(
                1, delay);
        }
    }
}
