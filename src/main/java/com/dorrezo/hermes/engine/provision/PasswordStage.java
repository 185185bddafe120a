package com.dorrezo.hermes.engine.provision;

import com.dorrezo.hermes.R;

/**
 * The password stage.
 * 
 */
public enum PasswordStage {
  
  Introduction(R.string.lockpassword_choose_your_password_header,
      R.string.lockpassword_choose_your_pin_header, R.string.button_continue),
  NeedToConfirm(R.string.lockpassword_reenter_your_password_header,
      R.string.lockpassword_reenter_your_pin_header, R.string.lockpassword_ok_label),
  ConfirmWrong(R.string.lockpassword_confirm_passwords_dont_match,
      R.string.lockpassword_confirm_pins_dont_match, R.string.button_continue);
  
  PasswordStage(int headerIds, int pinHeaderIds, int buttonTextId) {
    this.headerResId = headerIds;
    this.pinHeaderResId = pinHeaderIds;
    this.buttonLabelResId = buttonTextId;
  }

  public final int headerResId;
  public final int pinHeaderResId;
  public final int buttonLabelResId;
}
