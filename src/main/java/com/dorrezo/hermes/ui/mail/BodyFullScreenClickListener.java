/*
 * Toggles the body view's full-screen flag when its button is clicked. Each click swaps the
 * button's icon, shows the button briefly and schedules its fade-out after
 * ZoomControlButton.ZOOM_TIMEOUT, then reports the new state to the header listener when one is
 * set.
 */
package com.dorrezo.hermes.ui.mail;

import android.view.View;

import com.dorrezo.hermes.R;

class BodyFullScreenClickListener implements android.view.View.OnClickListener {
    final BodyView view;
    BodyFullScreenClickListener(BodyView body) {
        view = body;
    }

    @Override
    public void onClick(View v) {
        view.fullScreenButton.setZoomVisible(true, true);
        view.fullScreenButton.scheduleFadeOut(ZoomControlButton.ZOOM_TIMEOUT);

        if (!view.fullScreen) {
            view.fullScreen = true;
            view.fullScreenButton.setImageResource(R.drawable.btn_default_screen);
        } else {
            view.fullScreen = false;
            view.fullScreenButton.setImageResource(R.drawable.btn_full_screen);
        }

        if (null != view.headerListener) {
            view.headerListener.onFullScreenChanged(view.fullScreen);
        }
    }
}
