/*
 * Forwards a click to performProfileAction on the ProfileEditor's owner; the clicked view is not
 * used.
 */
package com.dorrezo.hermes.ui;

import android.view.View;

class ProfileActionClickListener implements View.OnClickListener {

    final ProfileEditor profile;

    ProfileActionClickListener(ProfileEditor profile) {
        this.profile = profile;
    }
    
    public void onClick(View v) {
        profile.owner.performProfileAction();
    }
}
