package com.dorrezo.hermes.viewer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dorrezo.hermes.R;

/**
 * Holds the message web view and a full-screen button over it. Pressing the button reports the
 * mode wanted next (1 full screen, 0 normal) to the callback; the activity then calls
 * enterFullscreen or leaveFullscreen.
 */
public class BodyView extends RelativeLayout {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_FULLSCREEN = 1;

    private ImageButton controls;
    private ViewModeCallback callback;
    private WebView webView;
    private boolean fullscreen;

    public BodyView(Context context) {
        super(context);
    }

    public BodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attach(ViewModeCallback callback, WebView webView) {
        this.callback = callback;
        this.webView = webView;
        controls = new ImageButton(getContext());
        controls.setImageResource(R.drawable.btn_full_screen);
        controls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BodyView.this.callback != null) {
                    BodyView.this.callback.onModeChanged(fullscreen ? MODE_NORMAL : MODE_FULLSCREEN);
                }
            }
        });
    }

    public View getControlsView() {
        return controls;
    }

    public void enterFullscreen() {
        fullscreen = true;
        if (webView != null) {
            webView.requestFocus();
        }
    }

    public void leaveFullscreen() {
        fullscreen = false;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }
}
