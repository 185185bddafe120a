/*
 * A settings screen with three actions. Change Password opens ChooseLockPasswordActivity in
 * settings mode, and Reset writes default policy values to the account and resets the password
 * preferences. A toggle flips the password-set flag and relabels itself from that flag.
 */
package com.dorrezo.hermes.engine.provision;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.engine.AccountNotFoundException;
import com.dorrezo.hermes.engine.AccountProvider;
import com.dorrezo.hermes.ui.common.LockActivity;

public class PolicySettingsActivity extends LockActivity implements View.OnClickListener {

	private Button passwordToggleButton;
	private PasswordPreferences policyStore;

	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it already exists when LockActivity's
		// onCreate runs.
		setContentView(R.layout.policy_settings_activity);

		super.onCreate(savedInstanceState);
		policyStore = PasswordPreferences.getInstance(this);
		Button btnReset = (Button) findViewById(R.id.Reset);
		Button btnChange = (Button) findViewById(R.id.Change_Password);
		passwordToggleButton = (Button) findViewById(R.id.Password_Use);
		btnReset.setOnClickListener(this);
		btnChange.setOnClickListener(this);
		passwordToggleButton.setOnClickListener(this);
		updatePasswordStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Change_Password:
			Intent intent = new Intent(this, ChooseLockPasswordActivity.class);
			intent.putExtra("Settings", true);
			// Request code 100 makes onActivityResult refresh the status label, whatever the
			// result.
			startActivityForResult(intent, 100);
			break;

		case R.id.Reset:
			try {
				AccountProvider provider = AccountProvider
						.getInstance(this);
				// Clears the policy key and the provision lock, then writes defaults: type 0,
				// complexity 0, minimum length 4, 10 failed attempts, lock time 300. If no account
				// is found, nothing is written and the preferences are not reset.
				provider.updateString("policy_key", null);
				provider.updateBoolean("provision_lock", false);
				provider.updateInt("password_type", 0);
				provider.updateInt("password_complex_char", 0);
				provider.updateInt("policy_pass_minlength", 4);
				provider.updateInt("policy_pass_max_failedAttempts", 10);
				provider.updateInt("policy_lock_time", 300);
				policyStore.resetPreferences();

			} catch (AccountNotFoundException e) {
				// ignored.
			}
			break;

		case R.id.Password_Use:
			// The toggle decides by comparing the button text, so these strings must match the
			// ones set in updatePasswordStatus exactly.
			if (passwordToggleButton.getText().equals("Password status : Enable")) {
				policyStore.setPasswordSet(false);
			} else if (passwordToggleButton.getText().equals("Password status : Disable")) {
				policyStore.setPasswordSet(true);
			}
			updatePasswordStatus();
			break;

			
		}

	}

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100)
			updatePasswordStatus();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void updatePasswordStatus() {
		if (policyStore.isPasswordSet())
			passwordToggleButton.setText("Password status : Enable");
		else
			passwordToggleButton.setText("Password status : Disable");
	}
}
