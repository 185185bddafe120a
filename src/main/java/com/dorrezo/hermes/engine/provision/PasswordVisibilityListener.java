package com.dorrezo.hermes.engine.provision;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Change the visibility of the password.
 *
 */
class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
  
  final EditText passwordEntry;
  
  PasswordVisibilityListener(EditText passwordEntry) {
    this.passwordEntry = passwordEntry;
  }
  
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (passwordEntry != null) {
      if (isChecked) {
        passwordEntry.setInputType(InputType.TYPE_CLASS_TEXT);
      } else {
        passwordEntry.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
      }
      passwordEntry.setSelection(passwordEntry.getText().length());
    }
  }

}
