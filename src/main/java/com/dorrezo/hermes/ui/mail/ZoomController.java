package com.dorrezo.hermes.ui.mail;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ZoomControls;

/**
 * Shows and fades out {@code ZoomControls} for a {@code WebView}.
 */
public class ZoomController {
    /** The time to display the zoom controls. */
    public static final int ZOOM_TIMEOUT = (int) ViewConfiguration.getZoomControlsTimeout();
    
    /**
     * enabled is never changed in this class, so scheduleHide always takes effect.
     */
    boolean enabled = true;
    private boolean visible = false;

    ZoomControls zoomControls;
    private Handler handler = new ZoomControllerHandler(this);

    /** The {@code Runnable} used to show the zoom controls. */
    private Runnable showRunnable;
    WebView webView;

    /**
     * Instantiates a new {@code ZoomController} instance. 
     * @param context the {@code Context} this view is running in
     */
    public ZoomController(Context context, WebView wv) {
        // The controls start hidden, and both zoom buttons report to this controller's listeners.
        zoomControls = new ZoomControls(context);
        webView = wv;
        zoomControls.setVisibility(View.GONE);
        zoomControls.setOnZoomInClickListener(new ZoomInClickListener(this));
        zoomControls.setOnZoomOutClickListener(new ZoomOutClickListener(this));
    }

    /**
     * Whether to show the zoom controls.
     * @param show true to show the zoom controls; false to hide them
     * @param animate true to use a fade in effect; false for no animation
     */
    public void setZoomVisible(boolean show, boolean animate) {
        // Don't do anything if we are already in the state.
        if ((visible == show)
                && ((show && (zoomControls.getVisibility() == View.VISIBLE))
                        || ((!show && (zoomControls.getVisibility() == View.GONE))))) {
            return;
        }
        this.visible = show;
        if (show) {
            // The runnable is created once, so the animate flag of the first show applies to all
            // later shows.
            if (showRunnable == null) {
                showRunnable = new ZoomControllerRunnable(this, animate);
            }
            handler.post(showRunnable);
        } else {
            // A pending hide (message 1) is cancelled before hiding now.
            handler.removeMessages(1);
            // Both branches hide at once, and the fade-out below runs either way.
            if (animate) {
                zoomControls.setVisibility(View.GONE);
            } else {
                zoomControls.setVisibility(View.GONE);
            }
            animateVisibility(View.GONE, 1.0f, 0.0f);
        }
    }
    
    /**
     * Starts a 500 ms alpha animation and sets the final visibility at once.
     */
    final void animateVisibility(int newVisibility, float fromAlpha, float toAlpha) {
        AlphaAnimation a = new AlphaAnimation(fromAlpha, toAlpha);
        a.setDuration(500);
        zoomControls.startAnimation(a);
        zoomControls.setVisibility(newVisibility);
    }

    /**
     * Schedule the zoom controls to be faded out after the specified amount of
     * time.
     * @param delay the delay to use before fading out the controls after they
     * have been displayed
     */
    public void scheduleHide(int delay) {
        // Each call restarts the timer, so a second call within delay ms pushes the hide back.
        if ( enabled ) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(
                1, delay);
        }
    }
    
    /**
     * Whether the zoom controls are visible.
     * @return true if visible; otherwise false
     */
    public boolean isVisible() {
        // Reports the view's actual visibility, which can lag the requested state while a show is
        // still posted.
        return (zoomControls.getVisibility() == View.VISIBLE);
    }

    /**
     * Gets the zoom controls.
     * @return the inner View containing the zoom controls
     */
    public View getView() {
        return zoomControls;
    }

    /**
     * Enables both zoom buttons.
     */
    public void enableZoom() {
        // Re-enables both buttons regardless of the current zoom level.
        zoomControls.setIsZoomInEnabled(true);
        zoomControls.setIsZoomOutEnabled(true);
    }
}
