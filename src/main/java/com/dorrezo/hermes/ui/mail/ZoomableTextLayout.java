/*
 * Layout that holds a scroll view, a text view and a zoom control. It can hide the zoom controls,
 * clear the text while scrolling back to the top, and compute a scaled text size from a percentage
 * of a base size and the screen density.
 */
package com.dorrezo.hermes.ui.mail;

import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Layout holding a scrollable text view with zoom controls.
 */
public class ZoomableTextLayout extends RelativeLayout 
{
    private ScrollView scrollView;
    
    private TextView textView;    
    private TextViewZoomControl zoomControl;
    
    private float baseSize;
    /**
     * baseSize is the starting size that setZoomPercent scales; scaledSize holds the last result.
     */
    private float scaledSize;
    
    private void enableZoomButtons()
    {
        if (zoomControl != null)
        {
            zoomControl.setIsZoomInEnabled(true);
            zoomControl.setIsZoomOutEnabled(true);
        }        
    }
    
    /**
     * Resets the state of the zoom control
     */
    public void resetZoom()
    {
        if (zoomControl != null)
        {
            zoomControl.setControlsVisible(false, false);
        }
    }

    /**
     * Resets the zoom control, clears the text and scrolls back to the top
     */
    public void clearText()
    {
        if (zoomControl != null)
        {
            zoomControl.setControlsVisible(false, false);
            // Both zoom buttons are enabled again after the controls are hidden, so new text
            // starts with zoom in and zoom out available.
            enableZoomButtons();
        }
        
        textView.setText(null);
        // Scrolling to the top means new text is shown from its start.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    public void release()
    {
    }
    
    public void setZoomPercent(int scaledSizePercentage)
    {
        // This local shadows the field and holds the screen density, not a text size.
        float scaledSize = ((float)getContext().getResources().getDisplayMetrics().density);
        
        // The percentage is applied to baseSize and the result is divided by density. For example,
        // base 16 at 150 percent with density 2 gives 16 * 1.5 / 2 = 12. The value is stored in
        // the field and not applied to the text view here.
        this.scaledSize = baseSize * (((float)scaledSizePercentage)/((float)100.0)) / scaledSize;
    }
    
    protected ZoomableTextLayout()
    {
        super(null);
    }
}
