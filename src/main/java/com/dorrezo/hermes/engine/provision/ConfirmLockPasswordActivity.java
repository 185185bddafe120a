/*
 * Asks for the current password or PIN and returns RESULT_OK, with a show_password extra, once
 * PasswordPreferences.checkPassword accepts it. In check mode a successful check also turns off
 * the screen lock flag, and Back or Cancel send the user to the home screen. Failed attempts are
 * counted in a preference. When local wipe is enabled and the allowed count is between 4 and 16,
 * reaching the limit disables the buttons and sends message 101 to ConfirmHandler. A recovery
 * button appears when the policy allows it, and its result broadcasts are received only between
 * onResume and onPause.
 */
package com.dorrezo.hermes.engine.provision;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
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
import com.dorrezo.hermes.engine.SyncControllerService;
import com.dorrezo.hermes.ui.common.LockTimeActivity;

public class ConfirmLockPasswordActivity extends LockTimeActivity implements
		TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

	TextView headerText;
	EditText passwordEntry;
	SyncControllerService syncService;
	ProgressDialog progressDialog;

	private Button cancelButton;
	private Button nextButton;
	private Button recoveryButton;
	private PasswordEntryKeyboardView keyboardView;
    private PasswordPreferences passwordStore;
    private PasswordPreferences recoveryStore;
    private PasswordKeyboardHelper keyboardHelper;
    private CheckBox showPasswordCheck;
    /**
     * Set from the "mode_check" extra; it changes what Back, Cancel and a successful check do.
     */
    private boolean checkMode = false;
    private boolean bound;
    boolean recoveryAvailable = false;
    boolean passwordMode = false;
    /**
     * Once set, submitPassword ignores every further entry.
     */
    private boolean wipeTriggered = false;
    
    /**
     * submitPassword posts message 101 and showError posts message 103 here; what they do is
     * decided in ConfirmHandler.
     */
    private final Handler handler = new ConfirmHandler(this);
    private ServiceConnection serviceConnection = new ServiceLinkConnection(this);
    private BroadcastReceiver recoveryReceiver = new PasswordRecoveryReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Intent intent = getIntent();
    	if (intent != null)
    		checkMode = intent.getBooleanExtra("mode_check", false);
        
        passwordStore = PasswordPreferences.getInstance(this);
        recoveryStore = PasswordPreferences.getInstance(this);
		progressDialog = new ProgressDialog(this);
		// The progress dialog cannot be dismissed by the user and carries the recovery-sending
		// message.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.password_recovery_sending));
        initViews();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In check mode Back opens the home screen and the key is consumed; otherwise the BACK
		// case falls through to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (checkMode) {
				startActivity(new Intent(Intent.ACTION_MAIN)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.addCategory(Intent.CATEGORY_HOME));
				break;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void initViews() {
    	setContentView(R.layout.password_lock_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        nextButton = (Button) findViewById(R.id.next_button);
        recoveryButton = (Button) findViewById(R.id.recovery_button);
        cancelButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        recoveryButton.setOnClickListener(this);
        
        passwordEntry = ((EditText) findViewById(R.id.password_entry));
		passwordEntry.setOnEditorActionListener(this);
		passwordEntry.addTextChangedListener(this);
        
        keyboardView = ((PasswordEntryKeyboardView) findViewById(R.id.keyboard));
        headerText = ((TextView) findViewById(R.id.headerText));
        
        PasswordPolicy policy = passwordStore.getPolicyFromPrefs();
        passwordMode = policy.passwordType > 1;
        headerText.setText(passwordMode ? R.string.lockpassword_confirm_your_password_header : 
        	R.string.lockpassword_confirm_your_pin_header);
        keyboardHelper = new PasswordKeyboardHelper(this, 
        		keyboardView, passwordEntry);
		keyboardHelper.setVibratePattern(R.array.config_virtualKeyVibePattern);
        keyboardHelper.setKeyboardMode(passwordMode ? 0 : 1);
        keyboardView.requestFocus();
        
        showPasswordCheck = (CheckBox) findViewById(R.id.show_password);
        showPasswordCheck.setOnCheckedChangeListener(new PasswordVisibilityListener(passwordEntry));
    }

    @Override 
    protected void onPause() {
    	super.onPause();
    	// Unregisters the receiver registered in onResume, keeping the registrations paired.
    	keyboardView.requestFocus();
    	if (recoveryReceiver != null) {
    		unregisterReceiver(recoveryReceiver);
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	keyboardView.requestFocus();
    	// Recovery availability is read again on each resume, so a policy change made while paused
    	// updates the button.
    	if (recoveryStore != null) {
    		PasswordPolicy policy = recoveryStore.loadPolicy();
    		if (policy != null && policy.passwordRecovery) {
    			recoveryAvailable = true;
    		} else {
    			recoveryAvailable = false;
    		}
    	}
    	if (recoveryAvailable) {
    		recoveryButton.setVisibility(View.VISIBLE);
    	} else {
    		recoveryButton.setVisibility(View.GONE);
    	}
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("com.dorrezo.hermes.intent.action.SEND_RECOVERY_DONE");
    	filter.addAction("com.dorrezo.hermes.intent.action.SEND_RECOVERY_FAIL");
    	registerReceiver(recoveryReceiver, filter);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The dialog is dismissed only when the activity is destroyed without finishing, such as
    	// on recreation.
    	if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
    }

    private void submitPassword() {
    	String pin = passwordEntry.getText().toString();
    	if (TextUtils.isEmpty(pin) || wipeTriggered) {
    		return;
    	}
    	// fail count stored after this attempt; reset on success or once the wipe is triggered
    	int storedFailCount = 0;
    	int failCount = passwordStore
						.getIntPref("pref_password_fail_count");
    	int failAllowed = passwordStore
						.getIntPref("policy_password_fail");
    	// Success leaves storedFailCount at 0, so the line at the end resets the counter.
    	if (passwordStore.checkPassword(pin)) {
    		if (checkMode) {
    			passwordStore.setScreenLockEnabled(false);
    		}
    		Intent intent = new Intent();
    		intent.putExtra("show_password", showPasswordCheck.isChecked());
    		setResult(RESULT_OK, intent);
    		finish();
    	} else if (passwordStore.getBooleanPref("pref_local_device_wipe") &&
    			failAllowed >= 4 && failAllowed <= 16) {
    		if (++failCount >= failAllowed) {
    			passwordStore.setScreenLockEnabled(false);
    			nextButton.setEnabled(false);
    			cancelButton.setEnabled(false);
    			// Removes any pending delayed 103 from an earlier error before sending 101, so it
    			// does not arrive after the wipe has started.
    			handler.removeMessages(103);
    			handler.sendEmptyMessage(101);
    			wipeTriggered = true;
    			headerText.setText(getString(R.string.lockpassword_need_to_unlock_wrong_for_attempt, 0));
    		} else {
    			showError(getString(R.string.lockpassword_need_to_unlock_wrong_for_attempt, failAllowed - failCount));
    			storedFailCount = failCount;
    		}
    	} else {
    		// Without the wipe rule the counter is stored back as read, not incremented.
    		showError(getString(R.string.lockpassword_need_to_unlock_wrong));
    		storedFailCount = failCount;
    	}
		passwordStore.setIntPref("pref_password_fail_count", storedFailCount);
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.next_button:
			submitPassword();
			break;
		case R.id.recovery_button:
			if (recoveryAvailable) {
				showRecoveryDialog();
			}
			break;
		case R.id.cancel_button:
			// RESULT_CANCELED makes ChooseLockPasswordActivity finish as well when it started this
			// screen with request 58.
			setResult(RESULT_CANCELED);
			if (checkMode)
				startActivity(new Intent(Intent.ACTION_MAIN)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.addCategory(Intent.CATEGORY_HOME));
			finish();
			break;
		}
	}

	/**
	 * Clears the entry at once and sends message 103 to the handler 3 seconds later.
	 */
	private void showError(String message) {
		headerText.setText(message);
		passwordEntry.setText(null);
		handler.sendEmptyMessageDelayed(103, 
    			3000L);   	
	}

    private void showRecoveryDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.password_recovery_send);
        builder.setTitle(R.string.password_recovery);
        builder.setPositiveButton(android.R.string.yes, new RecoveryClickListener(this));
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();

    }

    /**
     * Reads the policy again and reapplies the header and keyboard mode, so a policy change shows
     * without recreating the screen.
     */
    final void updatePasswordMode() {
        final PasswordPolicy policy = passwordStore.getPolicyFromPrefs();
        passwordMode = policy.passwordType > 1;
        headerText.setText(passwordMode ? R.string.lockpassword_confirm_your_password_header : 
        	R.string.lockpassword_confirm_your_pin_header);
        keyboardHelper
				.setKeyboardMode(passwordMode ? 0 : 1);
        keyboardView.requestFocus();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
				event.getAction() == KeyEvent.ACTION_DOWN) {
			submitPassword();
			return true;
		}
		return false;
	}

	final void bindSyncService() {
		// The bound flag keeps bindService and unbindService paired, so repeated calls neither
		// bind twice nor unbind an unbound connection.
		if (!bound) {
			bindService(new Intent(this, SyncControllerService.class),
					serviceConnection, Context.BIND_AUTO_CREATE);
			bound = true;
		}
	}
	
	final void unbindSyncService() {
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Next is enabled only while the entry has text.
		nextButton.setEnabled(passwordEntry.getText().toString().length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
