/*
 * Sends OK clicks on the license popup to its routine that leaves for the home screen.
 */
package com.dorrezo.hermes.mdm.license;

import android.view.View;

class DialogOkClickListener implements View.OnClickListener {

    final MdmLicensePopupDialog m;
    
    DialogOkClickListener(MdmLicensePopupDialog map) { m = map; }

    @Override
    public void onClick(View v) {
        m.returnToHome();
    }
}
