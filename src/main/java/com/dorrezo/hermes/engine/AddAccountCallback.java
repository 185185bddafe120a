package com.dorrezo.hermes.engine;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Outcome of registering the existing account with the system AccountManager (upgrade path):
 * on success the account's contacts are made visible; the setup is marked done either way.
 */
final class AddAccountCallback implements AccountManagerCallback<Bundle> {

    private final Context context;

    private final String accountName;

    AddAccountCallback(Context context, String accountName) {
        this.context = context;
        this.accountName = accountName;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            future.getResult();
            AccountSetup.ensureContactsVisible(context, accountName);
        } catch (Exception e) {
            Log.w(AccountSetup.TAG, "addAccount failed: " + e);
        } finally {
            HermesUtils.markAccountSetupDone(context);
        }
    }
}
