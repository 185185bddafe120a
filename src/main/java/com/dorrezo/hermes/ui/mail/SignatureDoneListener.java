package com.dorrezo.hermes.ui.mail;

import android.view.View;

class SignatureDoneListener implements View.OnClickListener {

    /**
     * Reference to the activity
     */
    final Signature activity;
    
    /**
     * The constructor
     * @param activity the activity
     */
    SignatureDoneListener(Signature activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The signature is saved before finish, so it is stored even though the activity closes
        // right after.
        activity.saveSignature();
        activity.finish();
    }
    
}
