package com.dorrezo.hermes.engine.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountProvider;

/**
 * This class is an implementation of AbstractAccountAuthenticator for
 * authenticating accounts in the com.dorrezo.hermes domain.
 */
public class HermesAccountAuthenticator extends AbstractAccountAuthenticator {
    // Authentication Service context
    private final Context context;

    public HermesAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * With both a password and a "username" option, the account is added directly. Its contacts
     * autosync follows the optional "contacts" flag, which is false when absent. Otherwise the
     * reply carries an intent for the wizard UI, along with the response it reports back to.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        final Bundle reply;
        if (options != null && options.containsKey(AccountManager.KEY_PASSWORD)
                && options.containsKey("username")) {
            // if password is included, skip activity and add account explicitly
            Account account = new Account(options.getString("username"), "com.dorrezo.hermes");
            AccountManager am = AccountManager.get(context);
            am.addAccountExplicitly(account, options.getString(AccountManager.KEY_PASSWORD), null);
            // Signal SyncManager to get contacts synced
            ContentResolver
                    .setSyncAutomatically(account,"com.android.contacts",
                            options.containsKey("contacts") && options.getBoolean("contacts"));
            reply = new Bundle();
            reply.putString(AccountManager.KEY_ACCOUNT_NAME, options.getString("username"));
            reply.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.dorrezo.hermes");
        } else {
            // Otherwise, create an intent to start our wizard UI
            reply = new Bundle();
            Intent intent = new Intent();
            intent.setAction("com.dorrezo.hermes.intent.action.START_WIZARD_UI");
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            reply.putParcelable(AccountManager.KEY_INTENT, intent);
        }

        return reply;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        // If a password exists in the options, return whether the credentials
        // are valid. Otherwise, notify the AccountManager that
        // activity is needed in order to confirm credentials.
        final Bundle reply;
        if (options != null && options.containsKey(AccountManager.KEY_PASSWORD)) {
            final String password = options.getString(AccountManager.KEY_PASSWORD);
            // Checked against the stored account settings, not against the AccountManager
            // password.
            final boolean validCredentials = checkCredentials(account.name,
                    password);
            reply = new Bundle();
            reply.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, validCredentials);
        } else {
            reply = new Bundle();
            final Intent intent = new Intent();
            intent.setAction("com.dorrezo.hermes.intent.action.START_WIZARD_UI");
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            reply.putParcelable(AccountManager.KEY_INTENT, intent);
        }

        return reply;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Editing properties is not supported; callers get an exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle loginOptions) {
        // Check that the authTokenType is what we expect, if not return an
        // error
        Bundle reply;
        // authTokenType must not be null. Only the app's own type is accepted.
        if (!authTokenType.equals("com.dorrezo.hermes")) {
            reply = new Bundle();
            reply.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return reply;
        }
        // If we don't have valid stored credentials, launch our intent to start the
        // wizard UI, otherwise return those credentials
        final AccountManager am = AccountManager.get(context);
        // If the stored password matches the settings, it is returned as the auth token. A missing
        // or stale password sends the caller to the wizard instead.
        final String password = am.getPassword(account);
        if (password != null && checkCredentials(account.name, password)) {
            reply = new Bundle();
            reply.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            reply.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.dorrezo.hermes");
            reply.putString(AccountManager.KEY_AUTHTOKEN, password);
        } else {
            reply = new Bundle();
            Intent intent = new Intent();
            intent.setAction("com.dorrezo.hermes.intent.action.START_WIZARD_UI");
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            reply.putParcelable(AccountManager.KEY_INTENT, intent);
        }

        return reply;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {

        // Only the app's own token type has a label, which is the app name.
        if (authTokenType.equals("com.dorrezo.hermes"))
            return context.getString(R.string.app_name);
        else
            return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {

        // No features are supported, so every query answers false.
        final Bundle reply = new Bundle();
        reply.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return reply;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        // Updating credentials is not supported; callers get an exception.
        throw new UnsupportedOperationException();
    }

    /**
     * Validates user credentials against the stored account settings.
     *
     * @param userName the user name or account name to validate.
     * @param password the password to validate.
     * @return true if the credentials are valid; false otherwise.
     */
    private boolean checkCredentials(String userName, String password) {
        // Any exception while reading the settings counts as invalid credentials. TextUtils.equals
        // treats two nulls as equal.
        try {
            AccountProvider provider = AccountProvider.getInstance(context);
            String name = provider.getStringValue("email_address");
            String pass = provider.getStringValue("password");
            if (TextUtils.equals(name, userName) && TextUtils.equals(pass, password))
                return true;
        } catch (Exception ex) {

        }
        return false;
    }
}
