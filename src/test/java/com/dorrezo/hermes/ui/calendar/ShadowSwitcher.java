package com.dorrezo.hermes.ui.calendar;

import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * Robolectric's ViewAnimator keeps the shown child in its shadow, while ViewSwitcher.getNextView
 * reads Android's own field, so the "next" view would always be the second one; here it is the
 * one not shown, as on a device.
 */
@Implements(ViewSwitcher.class)
public class ShadowSwitcher extends ShadowViewAnimator {

    @RealObject
    private ViewSwitcher switcher;

    @Implementation
    protected View getNextView() {
        return switcher.getChildAt(switcher.getDisplayedChild() == 0 ? 1 : 0);
    }
}
