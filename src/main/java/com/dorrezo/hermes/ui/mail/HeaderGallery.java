/*
 * A Gallery that ignores touches in a thin strip at its right edge and replaces fling speeds, so
 * that only moderate swipes move it, by a fixed width-based velocity.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.dorrezo.hermes.ui.ErrorMessages;

public class HeaderGallery extends Gallery {
    
    private static final String TAG = HeaderGallery.class.getSimpleName();
    private int edgeMargin = 0;

    public HeaderGallery(Context context) {
        super(context, null);
        // Only this constructor sets a margin; with the others edgeMargin stays 0, and only
        // touches at x equal to or beyond the width are refused.
        edgeMargin = (int) ErrorMessages.dpToPx(2);
    }


    public HeaderGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public HeaderGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getX() >= getWidth() - edgeMargin) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int sw = getWidth();
        int MIN_FLING_TOUCH_DELTA = 40;
        // e2 is the release of fling, e1 is the pressed time.
        float delta = Math.abs(e2.getX() - e1.getX());
        // Swipes of 40 pixels or less, or of half the width or more, are passed on with zero
        // velocity; on a 480-wide gallery only deltas strictly between 40 and 240 count.
        if (delta <= MIN_FLING_TOUCH_DELTA || delta >= sw / 2) {
            return super.onFling(e1, e2, 0, 0);
        }
        final float DEFAULT_MOTION_VELOCITY = 200f;
        if (Math.abs(velocityX) <= DEFAULT_MOTION_VELOCITY) return super.onFling(e1, e2, 0, 0);

        // Integer math: a width of 480 gives 480*524/320 = 786, so ±786 replaces velocityX,
        // keeping the swipe's direction.
        float moveTo = sw * 524 / 320;
        return super.onFling(e1, e2, velocityX > 0 ? moveTo: -moveTo, velocityY);
    }

}
