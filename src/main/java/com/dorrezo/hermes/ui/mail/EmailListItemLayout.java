/*
 * Draws a narrow green gradient bar along the left edge of a mail list row, above its children,
 * unless the row's MailListViewHolder tag sets hideIndicator or there is no tag.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EmailListItemLayout extends LinearLayout {

    /**
     * GradientDrawable reads radii as x,y pairs for top-left, top-right, bottom-right and
     * bottom-left, so only the right corners are rounded by 2 pixels.
     */
    private static final float[] CORNER_RADII = new float[] {
        0, 0,
        2, 2,
        2, 2,
        0, 0
    };

    Drawable indicator;

    public EmailListItemLayout(Context context) {
        super(context);
        setupIndicator();
    }

    public EmailListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupIndicator();
    }

    private void setupIndicator() {
        indicator = createIndicator(0x00FF00);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        
        MailListViewHolder holder = (MailListViewHolder)(getTag());
        if (holder != null && holder.hideIndicator == false && indicator != null) {
            // Painted after super.dispatchDraw so it sits on top; the bounds are 4 pixels wide and
            // inset 2 pixels at top and bottom.
            indicator.setBounds(0, 2, 4, getHeight() - 2);
            indicator.draw(canvas);
        }
    }

    public Drawable createIndicator(int color) {
        // The input alpha is replaced: 0x00FF00 gives stops 0xff00FF00, 0xb400FF00 and 0x9600FF00,
        // fading left to right from opaque to alpha 150.
        int basecol = 0xffffff & color;
        int midcol  = basecol | 0xb4000000;
        int endcol  = basecol | 0x96000000;
        basecol = basecol | 0xff000000;
        int [] colors = { basecol, midcol, endcol };

        GradientDrawable gradDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradDrawable.setCornerRadii(CORNER_RADII);
        return gradDrawable;
    }

}
