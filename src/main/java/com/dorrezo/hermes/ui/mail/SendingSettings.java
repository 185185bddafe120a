/*
 * Builds the sending settings screen in code instead of XML, in this order: an always-BCC
 * checkbox, an out-of-office sub-screen only when the account's protocol version is at least
 * MIN_OUT_OF_OFFICE_VERSION, and a signature entry. onCreate installs that screen first and then
 * attaches click listeners, guarding the out-of-office lookup because that entry may be absent.
 */
package com.dorrezo.hermes.ui.mail;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.ui.GeneralSettings;
import com.dorrezo.hermes.ui.common.LockPreferenceActivity;

public class SendingSettings extends LockPreferenceActivity {
    public static final String TAG = GeneralSettings.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(buildPreferenceScreen());

        // The signature entry is added unconditionally in buildPreferenceScreen, so this lookup is
        // not null-checked.
        final Preference sigPreference = (Preference)findPreference("signature");
        sigPreference.setOnPreferenceClickListener(new SignatureClickListener(this));

        Preference preferenceOutOfOffice = findPreference("out_of_office");
        // Null when the account lookup failed or the protocol version is too old for
        // out-of-office.
        if (preferenceOutOfOffice != null)
            preferenceOutOfOffice.setOnPreferenceClickListener(new OutOfOfficeClickListener(this));
    } 

    private PreferenceScreen buildPreferenceScreen() {
        final PreferenceScreen outPrefs = this.getPreferenceManager().createPreferenceScreen(this);

        CheckBoxPreference p5 = new CheckBoxPreference(this);

        p5.setTitle(R.string.title_always_bcc_preference);
        // With a key set, the checkbox persists its state in the default shared preferences, and
        // false is the initial value until the user changes it.
        p5.setKey("always_bcc");
        p5.setDefaultValue(false);
        outPrefs.addPreference(p5);

        // If no account is found, the exception is caught and the screen is built without the
        // out-of-office entry, keeping the signature entry.
        try {
            AccountProvider accountProvider = AccountProvider.getInstance(this);

            ProtocolVersion protocolVersion = accountProvider.getProtocolVersion();
            if(protocolVersion.compareTo(ProtocolVersion.MIN_OUT_OF_OFFICE_VERSION) >= 0) {
                PreferenceScreen oof = this.getPreferenceManager().createPreferenceScreen(this);

                oof.setTitle(R.string.out_of_office);
                oof.setKey("out_of_office");
                outPrefs.addPreference(oof);
            }
        } catch (AccountNotFoundException aenfe) {
            aenfe.printStackTrace();
        }

        PreferenceScreen sig = this.getPreferenceManager().createPreferenceScreen(this);

        sig.setTitle(R.string.signature);
        sig.setKey("signature");
        outPrefs.addPreference(sig);

        return outPrefs;
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
