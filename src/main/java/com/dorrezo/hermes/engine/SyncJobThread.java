/*
 * Worker thread that creates an account from the callback's context and properties, reports the
 * outcome to the callback's handler if one exists, and removes all accounts after any result other
 * than 1.
 */
package com.dorrezo.hermes.engine;

import android.os.Message;

import com.dorrezo.hermes.engine.protocol.http.TrustStore;

class SyncJobThread extends Thread {
  final AddAccountWithPropsCallback request;

  SyncJobThread(AddAccountWithPropsCallback request) {
    this.request = request;
  }
  /** {@inheritDoc} */
  public void run() {
    int result = -1;
    try {
      result = SyncControllerService.createAccount(request.context, request.properties);
      if (request.handler != null) {
        Message msg = new Message();
        // Result 1 is reported as what 2 and any other code as what -1, with the code always in
        // arg1 and, for -4, the server certificates in obj.
        if (result == 1) {
          msg.what = 2;
        } else {
          msg.what = -1;
        }
        msg.arg1 = result;
        if (result == -4) {
          msg.obj = TrustStore.getServerCertificates();
        }

        request.handler.sendMessage(msg);
      }
    } catch (Exception e) {
      // An exception is reported as what -1 with arg1 -100.
      if (request.handler != null) {
        Message msg = new Message();
        msg.what = -1;
        msg.arg1 = -100;
        request.handler.sendMessage(msg);
      }
    } finally {
      // Anything but a successful setup removes the partly created account
      if (result != 1) {
        try {
          Thread.sleep(1000L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        AccountSetup.removeAllAccounts(request.context);
      }
    }
  }
}
