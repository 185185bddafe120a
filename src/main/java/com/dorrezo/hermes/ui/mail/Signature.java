/*
 * Edits the mail signature kept in the private preference file preference_signature under
 * preference_signature_content. onCreate loads the stored text, or the account_settings_signature
 * string when none is stored, into the edit field and wires the save and cancel buttons to their
 * listeners. saveSignature, which is package-visible, writes the field's current text back.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockActivity;

public class Signature extends LockActivity {
    public static final String TAG = Signature.class.getSimpleName();

    private EditText signatureEditText;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.signature);

        loadSignature();

        final Button doneButton = (Button)findViewById(R.id.save);
        final Button cancelButton = (Button)findViewById(R.id.cancel);

        doneButton.setOnClickListener(new SignatureDoneListener(this));
        cancelButton.setOnClickListener(new SignatureCloseListener(this));
    }

    /**
     * Load signature value from preference storage.
     */
    private void loadSignature() {
        final SharedPreferences signature = getSharedPreferences(
                "preference_signature", MODE_PRIVATE);
        final String signatureValue = signature.getString(
                "preference_signature_content", 
                getResources().getString(R.string.account_settings_signature));
        signatureEditText = ((EditText)findViewById(R.id.signature));

        signatureEditText.setText(signatureValue);
        // Puts the cursor after the last character so typing continues the existing signature.
        signatureEditText.setSelection(signatureEditText.length());
    }

    /**
     * Save signature into preference storage.
     */
    final void saveSignature() {
        SharedPreferences prefSignature = getSharedPreferences(
            "preference_signature", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefSignature.edit();

        // Clearing first drops every other key in this file, so after the commit only the content
        // key remains; commit writes synchronously.
        editor.clear();
        editor.putString("preference_signature_content", signatureEditText.getText().toString());
        editor.commit();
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
