/*
 * Forwards every account-list change from AccountManager to the service's account-existence check,
 * on the handler given at registration.
 */
package com.dorrezo.hermes.engine.authenticator;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;

public class AccountsUpdateListener implements OnAccountsUpdateListener {
    final EasSyncManagerService service;

    public AccountsUpdateListener(EasSyncManagerService service) {
        this.service = service;
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        service.checkAccountExists();
    }
}
