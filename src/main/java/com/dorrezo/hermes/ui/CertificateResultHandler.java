/*
 * Handler that receives the outcome of certificate work and updates the CertificateDialogHolder's
 * dialog. Message 100 carries an info string and fills in and shows the dialog. Any other what
 * carries a Boolean result, which is passed to onCertificateResult, and the dialog closes on
 * success. The progress indicator is hidden first in both cases.
 */
package com.dorrezo.hermes.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.protocol.http.ClientCertManager;

// shows fetched certificate info or the result of a certificate operation
class CertificateResultHandler extends
        Handler
{
    final CertificateDialogHolder owner;
    
    public CertificateResultHandler(CertificateDialogHolder holder)
    {
        owner = holder;
    }

    public void handleMessage(Message msg)
    {
        int reason = msg.what;
        
        owner.hideProgress();
        if (reason == 100) {
            String info = (String) msg.obj;
            ClientCertManager ccm = ClientCertManager
                    .getInstance();
            
            owner.infoText.setText(info);
            owner.passwordText.setText(ccm
                    .getPassword(owner.alias));
            Button btn = (Button) owner.dialogView
                    .findViewById(R.id.cert_remove);
            // The remove button is only offered when ClientCertManager already holds a certificate
            // for this alias.
            if (ccm.hasCertificate(owner.alias)) {
                btn.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.GONE);
            }
            btn = (Button) owner.dialogView
                    .findViewById(R.id.cert_install);
            btn.setEnabled(true);
            
            owner.dialog.show();
        } else {
            // Here obj is a Boolean and arg1 is forwarded unchanged; the dialog stays open when rc
            // is false.
            Boolean rc = (Boolean) msg.obj;
            owner
                    .onCertificateResult(owner.alias, rc, false, msg.arg1);
            if (rc && owner.dialog != null) {
                owner.dialog.dismiss();
            }
        }
    }
}
