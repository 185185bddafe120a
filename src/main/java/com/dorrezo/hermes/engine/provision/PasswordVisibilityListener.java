package com.dorrezo.hermes.engine.provision;

import android.text.InputType;
import android.widget.CompoundButton;

/**
 * Change the visibility of the password.
 *
 */
class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
  
  final ConfirmLockPasswordActivity activity;
  
  PasswordVisibilityListener(ConfirmLockPasswordActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (activity.passwordEntry != null) {
      if (isChecked) {
        activity.passwordEntry.setInputType(InputType.TYPE_CLASS_TEXT);
      } else {
        activity.passwordEntry.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
      }
      activity.passwordEntry.setSelection(activity.passwordEntry.getText().length());
    }
  }

}
