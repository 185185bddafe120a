/*
 * Linear layout that swallows touches landing in a strip of fixed width at its right edge, so
 * touches there never reach the layout's own touch handling.
 */
package com.dorrezo.hermes.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class RangeClickableLinearLayout extends LinearLayout {

    private final int rangeWidth;

    private int clickStartX = 0;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputed on every layout pass because the width can change; before the first layout it
        // is 0.
        clickStartX = getWidth() - rangeWidth;
    }

    public RangeClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = Resources.getSystem();
        // Uses system display density; at density 1.5, 8 dp gives 12.5, cast to 12, and 50 dp
        // gives 75, so the strip is 87 px.
        int buttonPadding = (int) dpToPx(res, 8);
        int buttonWidth = (int) dpToPx(res, 50);
        rangeWidth = buttonPadding + buttonWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getX() > clickStartX) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    private static float dpToPx(Resources res, int dp) {
        return (dp * res.getDisplayMetrics().density) + 0.5f;
    }
}
