/*
 * Dialog button handler that collects device brand, SDK, release, model and the app's version
 * string into a text buffer. It appends the event log to that buffer, then opens Composer with the
 * text as the body of a support email.
 */
package com.dorrezo.hermes.paypal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.mail.Composer;
import com.dorrezo.hermes.util.EventLog;

class EventLogMailListener implements DialogInterface.OnClickListener {
    
    final PaypalPaymentActivity activity;
    
    EventLogMailListener(PaypalPaymentActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        final StringBuffer buffer = new StringBuffer();
        buffer.append("\n\n");
        // Each value is wrapped separately. A NullPointerException while formatting one field only
        // writes a short marker for it, with no newline, and the remaining fields are still
        // collected.
        try {
            buffer.append(String.format("Brand : %s\n", Build.BRAND));
        } catch(NullPointerException e) {
            buffer.append("Brand exception");
        }
        try {
            buffer.append(String.format("SDK Version : %s\n", Build.VERSION.SDK));
        } catch(NullPointerException e) {
            buffer.append("SDK Version exception");
        }
        try {
            buffer.append(String.format("Release Version : %s\n", Build.VERSION.RELEASE));
        } catch(NullPointerException e) {
            buffer.append("Release Version exception");
        }
        try {
            buffer.append(String.format("Model : %s\n", Build.MODEL));
        } catch(NullPointerException e) {
            buffer.append("Model exception");
        }
        try {
            buffer.append(String.format("Moxier version : %s\n", this.activity.getString(R.string.version)));
        } catch(NullPointerException e) {
            buffer.append("Moxier version exception");
        }
        // The buffer goes to EventLog.dumpEventLog before toString is taken, so whatever it adds
        // ends up in the mail body after the device lines.
        EventLog.dumpEventLog(this.activity, buffer);
        this.activity.startActivity(
                new Intent(this.activity, Composer.class)
                .setAction(Composer.ACTION_COMPOSE)
                .putExtra("body", buffer.toString())
                .putExtra("To", "support@mail.example")
                .putExtra("Subject", "[Moxier Mail] Event Logs"));
    }

}
