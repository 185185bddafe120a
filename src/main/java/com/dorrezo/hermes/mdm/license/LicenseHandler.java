/*
 * Runs each license check on the service's background looper, then asks the service to stop for
 * that start's ID.
 */
package com.dorrezo.hermes.mdm.license;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class LicenseHandler extends Handler {
    public final static int MSG_CHECK_LICENSE_KEY = 0;   

    final MoxierMailMdmLicensingService service;
    
    public LicenseHandler(MoxierMailMdmLicensingService service,
            Looper looper) {
        super(looper);
        this.service = service;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
        case MSG_CHECK_LICENSE_KEY:
            service.checkLicense();
            Log.i(MoxierMailMdmLicensingService.logTag,"has message ("+hasMessages(msg.what)+")remove queue message");
            // Dropping checks still queued lets several quick starts collapse into this single
            // check.
            removeMessages(msg.what);
            break;
        default:
            super.handleMessage(msg);
            break;
        }
        // Runs for every message; stopSelf with an ID stops the service only if no later start has
        // arrived.
        service.stopSelf(msg.arg1);
    }
}
