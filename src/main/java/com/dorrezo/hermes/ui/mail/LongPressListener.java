/*
 * Gesture listener for a GestureFilterWebView that turns a long press into text selection.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.Context;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.dorrezo.hermes.R;

final class LongPressListener extends GestureDetector.SimpleOnGestureListener{
        final GestureFilterWebView view;

        LongPressListener( GestureFilterWebView view) {
            this.view = view;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            super.onLongPress(e);
            // Feedback comes first, as a 100 ms vibration and a short toast with the select-text
            // hint. Then sendShiftKey on the web view starts the selection.
            Vibrator mVibrator = (Vibrator)view.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            mVibrator.vibrate(100);
            Toast.makeText(view.getContext().getApplicationContext(), view.getContext().getResources()
                    .getString(R.string.webview_select_text), Toast.LENGTH_SHORT).show();

            view.sendShiftKey();
        }
    }
