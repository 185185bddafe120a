/*
 * A WebView that feeds every touch to a GestureDetector built on LongPressListener before normal
 * dispatch, and installs a WebViewTouchListener as its touch listener. All three constructors set
 * both up the same way. sendShiftKey simulates a held Shift key through a path chosen by the
 * platform version.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class GestureFilterWebView extends WebView {
    
    private static final String TAG = GestureFilterWebView.class.getName();
    
    /**
     * Field initializers run before each constructor body, so setOnTouchListener always receives
     * this non-null listener.
     */
    public View.OnTouchListener touchListener = new WebViewTouchListener(this);
    
    GestureDetector gestureDetector;
    
    public GestureFilterWebView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(new LongPressListener(this));
        this.setOnTouchListener(touchListener);
    }
    
    public GestureFilterWebView(Context context, AttributeSet attr) {
        super(context, attr);
       
        gestureDetector = new GestureDetector(new LongPressListener(this));
        this.setOnTouchListener(touchListener);
    }
    
    public GestureFilterWebView(Context context, AttributeSet attr, int arg) {
        super(context, attr, arg);
        gestureDetector = new GestureDetector(new LongPressListener(this));
        this.setOnTouchListener(touchListener);
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {

        // The detector sees each event first, but its result is ignored; the WebView always
        // handles the event as well.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public void sendShiftKey() {
        int osVersion = Integer.parseInt(Build.VERSION.SDK);
        // Below FROYO (API 8) a left-Shift ACTION_DOWN key event is dispatched. On FROYO itself,
        // WebView.emulateShiftHeld is invoked by reflection, falling back to the key event if that
        // fails. Above FROYO nothing is sent.
        if (osVersion < Build.VERSION_CODES.FROYO) {
            new KeyEvent(
                    0L,0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT,
                    0, 0).dispatch(this);
        } else if (osVersion <= Build.VERSION_CODES.FROYO) {
            try {
                Method shiftPressedMethod = WebView.class.getMethod("emulateShiftHeld", (Class[]) null);
                shiftPressedMethod.invoke(this, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
                new KeyEvent(
                        0L,0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT,
                        0, 0).dispatch(this);
            }
        }
    }
}
