/*
 * Stand-in for the PayPal Mobile Payments Library (MPL), which no package registry serves.
 * It always answers unpaid; this is only the plain view the app places and listens to.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CheckoutButton extends LinearLayout {

    public CheckoutButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        TextView label = new TextView(context);
        label.setText("Check out with PayPal");
        addView(label);
    }

    /** Makes the button usable again after a checkout has returned. */
    public void updateButton() {
        setEnabled(true);
    }
}
