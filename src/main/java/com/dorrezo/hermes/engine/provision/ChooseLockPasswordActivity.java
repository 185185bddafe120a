/*
 * Lets the user choose a new password or PIN under the policy stored in PasswordPreferences,
 * moving through Introduction, NeedToConfirm and ConfirmWrong stages. onCreate reads the policy
 * and, when a password already exists and the screen was not opened from settings, first runs
 * ConfirmLockPasswordActivity with request 58; a failed or cancelled check closes this screen.
 * Typing drives afterTextChanged and updateUi, which check the entry live, while Next or Enter
 * goes through handleNext, which checks the history and then compares the second entry. On a match
 * the password is saved, and onPasswordSaved clears the lock flag and, on first provisioning,
 * starts a folder fetch. The stage and the first entry are kept across recreation through the
 * saved instance state.
 */
package com.dorrezo.hermes.engine.provision;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.ui.common.LockTimeActivity;

public class ChooseLockPasswordActivity extends LockTimeActivity implements
		TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

	EditText passwordEntry;

	/**
	 * Static, so every instance shares it; it runs the delayed stage resets and is also handed to
	 * SyncControllerService.startFolderFetch.
	 */
	private static Handler uiHandler = new Handler();
	private boolean fromSettings = false;
	private boolean fromExpiration = false;

	private TextView headerText;
	private Button cancelButton;
	private Button nextButton;
	private KeyboardView keyboardView;
	private PasswordPreferences passwordStore;
	private PasswordKeyboardHelper keyboardHelper;
	private CheckBox showPasswordCheck;
	private String firstPin;
	private PasswordPolicy policy;
	private int minLength;
	private int complexity;
	private boolean passwordMode;
	private boolean simpleSequenceAllowed;
	/**
	 * Saved by name in onSaveInstanceState and restored with Enum.valueOf, so renaming a constant
	 * breaks restoring older saved state.
	 */
	private PasswordStage stage = PasswordStage.Introduction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			fromSettings = intent.getBooleanExtra("Settings", false);
			fromExpiration = intent.getBooleanExtra("Expiration", false);
		}
		passwordStore = PasswordPreferences.getInstance(this);
		policy = passwordStore.loadPolicy();
		// Type values above 1 mean password mode, which needs letters and uses keyboard mode 0;
		// otherwise PIN mode is used. Example: type 3 gives password mode with simple sequences
		// allowed, type 2 password mode without them, type 1 a PIN with them, type 0 a PIN
		// without.
		passwordMode = policy.passwordType > 1;
		// Only the low bit matters here: an odd passwordType turns off the repeat and sequence
		// check in isSimpleSequence.
		simpleSequenceAllowed = (policy.passwordType & 1) > 0;
		minLength = policy.minLength;
		complexity = policy.complexCharCount;
		initViews();

		if (savedInstanceState == null) {
			setStage(PasswordStage.Introduction);
			// The old password must be confirmed only when one is set, is not flagged as unset,
			// and the caller is not the settings screen; the result arrives in onActivityResult
			// under code 58.
			if (passwordStore.isPasswordSet() && !passwordStore.isPasswordUnset()
					&& !fromSettings)
				startActivityForResult(new Intent(this,
						ConfirmLockPasswordActivity.class), 58);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the current stage so the header and the Next button match the entry text
		// after returning from another screen.
		setStage(stage);
		keyboardView.requestFocus();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ui_stage", stage.name());
		// firstPin is needed in the NeedToConfirm stage to compare the second entry after
		// recreation; it is null while still in Introduction.
		outState.putString("first_pin", firstPin);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String state = savedInstanceState.getString("ui_stage");
		firstPin = savedInstanceState.getString("first_pin");
		if (state != null) {
			stage = PasswordStage.valueOf(state);
			setStage(stage);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 58: {
			// Any result other than OK is passed on and this screen closes, so a new password
			// cannot be chosen without first confirming the old one.
			if (resultCode != RESULT_OK) {
				setResult(resultCode);
				finish();
			} else {
				// Carries the show-password choice made on the confirmation screen over to this
				// one.
				if (showPasswordCheck != null && data != null) {
					boolean show = data.getBooleanExtra("show_password", false);
					if (showPasswordCheck.isChecked() != show)
						showPasswordCheck.setChecked(show);
				}
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	protected void setStage(final PasswordStage stage) {
		this.stage = stage;
		updateUi();
	}

	/**
	 * In Introduction with text present, the header shows the live check result, and Next is
	 * enabled only for an entry that passes. Otherwise the header shows the stage's password or
	 * PIN text, and any non-empty entry enables Next. In the confirm stages the entry is not
	 * checked here; handleNext does the comparison.
	 */
	private void updateUi() {
		final String entry = passwordEntry.getText().toString();
		final int length = entry.length();
		if (stage == PasswordStage.Introduction && length > 0) {
			if (length < minLength) {
				headerText.setText(getString(
						R.string.lockpassword_pin_too_short, minLength));
				nextButton.setEnabled(false);
			} else {
				String error = validatePassword(entry);
				if (error != null) {
					headerText.setText(error);
					nextButton.setEnabled(false);
				} else {
					headerText.setText(R.string.lockpassword_press_continue);
					nextButton.setEnabled(true);
				}
			}
		} else {
			headerText
					.setText(passwordMode ? stage.headerResId : stage.pinHeaderResId);
			nextButton.setEnabled(length > 0);
		}
		nextButton.setText(stage.buttonLabelResId);
	}

	/**
	 * Returns null when the entry is acceptable, otherwise a localized message, checking in order:
	 * length, simple sequence, per-character legality and class counts, then the mode and
	 * complexity rules.
	 */
	private String validatePassword(String password) {
		if (password.length() < minLength) {
			return getString(R.string.lockpassword_pin_too_short, minLength);
		}
		if (isSimpleSequence(password)) {
			return getString(R.string.lockpassword_password_not_allow_simple);
		}

		int letters = 0;
		int numbers = 0;
		int lowercase = 0;
		int uppercase = 0;
		int symbols = 0;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			// only printable ASCII characters other than space are allowed
			if (c <= 32 || c > 127) {
				return getString(R.string.lockpassword_illegal_character);
			}
			// Digits count as numbers, A-Z as uppercase letters, a-z as lowercase letters, and any
			// other printable character as a symbol.
			if (c < '0' || c > '9') {
				if (c >= 'A' && c <= 'Z') {
					letters++;
					uppercase++;
				} else if (c >= 'a' && c <= 'z') {
					letters++;
					lowercase++;
				} else {
					symbols++;
				}
			} else {
				numbers++;
			}
		}
		if (passwordMode) {
			if (letters <= 0) {
				return getString(R.string.lockpassword_password_requires_alpha);
			}
			// higher complexity levels also require everything the lower ones do
			switch (complexity) {
			case 4:
				if (lowercase <= 0 || uppercase <= 0)
					return getString(R.string.lockpassword_password_requires_character);
			case 3:
				if (symbols <= 0)
					return getString(R.string.lockpassword_password_requires_symbol);
			case 1:
			case 2:
				if (numbers <= 0)
					return getString(R.string.lockpassword_password_requires_digit);
				break;
			default:
				return null;
			}
		} else {
			// In PIN mode only letters cause an error; symbols are not checked here.
			if (letters > 0) {
				return getString(R.string.lockpassword_pin_contains_non_digits);
			}
		}
		return null;
	}

	// Detects passwords made of one repeated character or of a constant-step sequence.
	private boolean isSimpleSequence(String password) {
		// The check runs only when the policy does not allow simple sequences. Flagging a repeat
		// needs at least 2 characters and a constant step needs at least 3; the step may be zero
		// or negative.
		if (!simpleSequenceAllowed) {
			boolean repeated = password.length() > 1;
			boolean ascending = password.length() > 2;
			int ascendingStep = 0;
			char previousChar = 0;
			for (int i = 0; i < password.length(); i++) {
				char c = password.charAt(i);
				if (previousChar != 0) {
					repeated = repeated && previousChar == c;
					// The first difference only sets ascendingStep; comparing starts at the third
					// character. Example "1357": the steps are 2, 2, 2, so ascending stays true.
					if (i > 1) {
						ascending = ascending && (c - previousChar) == ascendingStep;
					}
					ascendingStep = c - previousChar;
				}
				previousChar = c;
			}
			// A constant-step result is dropped when a '0' appears after the first character
			// anywhere except the last position. Example "7890": indexOf returns 3, which is the
			// last index, so the entry is still flagged.
			int sequenceZeroIndex = password.indexOf('0', 1);
			if (ascending && sequenceZeroIndex != password.length() - 1
					&& sequenceZeroIndex > 0) {
				ascending = false;
			}
			if (repeated || ascending)
				return true;
		}
		return false;
	}

	private void initViews() {
		setContentView(R.layout.password_lock_activity);
		// With this flag the window does not take input from the system input method, so entry
		// goes through the on-screen KeyboardView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		cancelButton = ((Button) this
				.findViewById(R.id.cancel_button));
		cancelButton.setOnClickListener(this);
		nextButton = ((Button) this.findViewById(R.id.next_button));
		nextButton.setOnClickListener(this);

		keyboardView = ((PasswordEntryKeyboardView) this
				.findViewById(R.id.keyboard));
		passwordEntry = ((EditText) findViewById(R.id.password_entry));
		passwordEntry.setOnEditorActionListener(this);
		passwordEntry.addTextChangedListener(this);
		keyboardHelper = new PasswordKeyboardHelper(this,
				keyboardView, passwordEntry);
		keyboardHelper.setVibratePattern(R.array.config_virtualKeyVibePattern);
		keyboardHelper
				.setKeyboardMode(passwordMode ? 0 : 1);
		headerText = ((TextView) findViewById(R.id.headerText));
		keyboardView.requestFocus();

		showPasswordCheck = (CheckBox) findViewById(R.id.show_password);
		showPasswordCheck
				.setOnCheckedChangeListener(new PasswordVisibilityListener(passwordEntry));
	}

	/**
	 * Empty input is ignored. In Introduction the entry must pass validatePassword and must not be
	 * in the stored history before it becomes firstPin. In NeedToConfirm it must equal firstPin
	 * before it is saved.
	 */
	private void handleNext() {
		String pin = passwordEntry.getText().toString();
		if (TextUtils.isEmpty(pin)) {
			return;
		}
		if (stage == PasswordStage.Introduction) {
			String error = validatePassword(pin);
			if (error != null) {
				showError(error, stage);
				return;
			}
			if (!passwordStore.isPasswordInHistory(pin)) {
				this.firstPin = pin;
				setStage(PasswordStage.NeedToConfirm);
				// Clearing the text fires afterTextChanged, so the new stage's header shows and
				// Next is disabled until the user types again.
				passwordEntry.setText(""); // clear for confirmation
			} else {
				showError(getString(R.string.lockPassword_need_to_new_password), stage);
			}
		} else if (stage == PasswordStage.NeedToConfirm) {
			if (firstPin.equals(pin)) {
				passwordStore.savePassword(pin);
				passwordStore.setPasswordSet(true);
				setResult(RESULT_OK);
				onPasswordSaved();
				finish();
			} else {
				// On a mismatch the text is fully selected so the next keystroke replaces it;
				// afterTextChanged then moves back to NeedToConfirm.
				setStage(PasswordStage.ConfirmWrong);
				CharSequence str = passwordEntry.getText();
				if (str != null) {
					Selection.setSelection((Spannable) str, 0, str.length());
				}
			}
		}
	}

	/**
	 * Shows the message now and, 3000 ms later, posts a ResetStageRunnable for the given stage on
	 * the shared static handler.
	 */
	private void showError(final String message, final PasswordStage afterwardStage) {
		headerText.setText(message);
		uiHandler.postDelayed(new ResetStageRunnable(this, afterwardStage),
				3000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_button:
			handleNext();
			break;
		case R.id.cancel_button:
			finish();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Enter key-down counts; editor actions with a null event return false and are
		// left to the default handling.
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			handleNext();
			return true;
		}
		return false;
	}

	/**
	 * Clears the password lock flag and cancels notification 4. Only when launched from neither
	 * settings nor expiration does it start a folder fetch with the stored temp_policy_key and
	 * broadcast COMMAND_QUEUED. A missing account skips the fetch, but the broadcast is still
	 * sent.
	 */
	private void onPasswordSaved() {
		passwordStore.setPasswordLock(false);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(4);

		if (!fromSettings && !fromExpiration) {
			try {
				SyncControllerService.startFolderFetch(
						this,
						AccountProvider.getInstance(this).getStringValue("temp_policy_key"),
						uiHandler);
			} catch (AccountNotFoundException e) {
				// ignored
			}
			sendBroadcast(new Intent(
					"com.dorrezo.hermes.intent.action.COMMAND_QUEUED"));
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit after a mismatch returns to NeedToConfirm so the error header stops showing.
		if (stage == PasswordStage.ConfirmWrong) {
			stage = PasswordStage.NeedToConfirm;
		}
		updateUi();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
