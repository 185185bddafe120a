package com.dorrezo.hermes.engine.provision;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dorrezo.hermes.R;

/**
 * Drives the on-screen password keyboard: letters (mode 0) or digits (mode 1), typing into the
 * password field, with a short vibration per key press.
 */
class PasswordKeyboardHelper implements KeyboardView.OnKeyboardActionListener {

  private final Activity activity;

  private final KeyboardView keyboardView;

  private final EditText target;

  private long[] vibratePattern;

  PasswordKeyboardHelper(Activity activity, KeyboardView keyboardView, EditText target) {
    this.activity = activity;
    this.keyboardView = keyboardView;
    this.target = target;
    keyboardView.setOnKeyboardActionListener(this);
  }

  /**
   * @param mode 0 letters and symbols, 1 digits only.
   */
  void setKeyboardMode(int mode) {
    Keyboard keyboard = new Keyboard(activity, (mode == 0)
        ? R.xml.password_kbd_qwerty : R.xml.password_kbd_numeric);
    keyboardView.setKeyboard(keyboard);
    keyboardView.setPreviewEnabled(mode == 0);
  }

  void setVibratePattern(int arrayResId) {
    int[] pattern = activity.getResources().getIntArray(arrayResId);
    vibratePattern = new long[pattern.length];
    for (int i = 0; i < pattern.length; i++) {
      vibratePattern[i] = pattern[i];
    }
  }

  private void sendKey(int keyCode) {
    long now = SystemClock.uptimeMillis();
    target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
    target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
  }

  @Override
  public void onKey(int primaryCode, int[] keyCodes) {
    if (primaryCode == Keyboard.KEYCODE_DELETE) {
      sendKey(KeyEvent.KEYCODE_DEL);
    } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
      keyboardView.setShifted(!keyboardView.isShifted());
    } else if (primaryCode == Keyboard.KEYCODE_DONE || primaryCode == '\n') {
      sendKey(KeyEvent.KEYCODE_ENTER);
    } else if (primaryCode > 0) {
      char c = (char) primaryCode;
      if (keyboardView.isShifted()) {
        c = Character.toUpperCase(c);
      }
      Editable text = target.getText();
      int start = Math.max(Selection.getSelectionStart(text), 0);
      int end = Math.max(Selection.getSelectionEnd(text), 0);
      text.replace(Math.min(start, end), Math.max(start, end), String.valueOf(c));
    }
  }

  @Override
  public void onPress(int primaryCode) {
    if (vibratePattern != null) {
      Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
      if (vibrator != null) {
        vibrator.vibrate(vibratePattern, -1);
      }
    }
  }

  @Override
  public void onRelease(int primaryCode) {
  }

  @Override
  public void onText(CharSequence text) {
    target.getText().append(text);
  }

  @Override
  public void swipeLeft() {
  }

  @Override
  public void swipeRight() {
  }

  @Override
  public void swipeDown() {
  }

  @Override
  public void swipeUp() {
  }
}
