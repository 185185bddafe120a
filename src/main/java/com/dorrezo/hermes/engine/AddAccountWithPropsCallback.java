package com.dorrezo.hermes.engine;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Properties;

/**
 * Outcome of adding the system account for a new mail account: once the AccountManager has it,
 * SyncJobThread creates the account itself and reports to the handler (what 2, or -1). A failed
 * or cancelled addAccount reports what -1 at once.
 */
final class AddAccountWithPropsCallback implements AccountManagerCallback<Bundle> {

    final Context context;

    final Properties properties;

    final Handler handler;

    AddAccountWithPropsCallback(Context context, Properties properties, Handler handler) {
        this.context = context;
        this.properties = properties;
        this.handler = handler;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            future.getResult();
            new SyncJobThread(this).start();
        } catch (Exception e) {
            Log.w(AccountSetup.TAG, "addAccount failed: " + e);
            if (handler != null) {
                Message msg = new Message();
                msg.what = -1;
                handler.sendMessage(msg);
            }
        }
    }
}
