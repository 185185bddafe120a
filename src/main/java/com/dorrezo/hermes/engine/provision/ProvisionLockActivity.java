/*
 * Shows the provisioning screen, with an extra expiry notice when started with the "Expiration"
 * extra. Its continue and close buttons are handled by separate listener classes. While the
 * password lock flag is set, Back and leaveProvision send the user to the home screen rather than
 * closing, and onResume closes the screen once the flag has been cleared.
 */
package com.dorrezo.hermes.engine.provision;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockTimeActivity;

public class ProvisionLockActivity extends LockTimeActivity {

	boolean expired = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provision_activity);
		
        Intent intent = getIntent();
        if (intent != null )
        	expired = intent.getBooleanExtra("Expiration", false);
        Button btnContinue = (Button) findViewById(R.id.Provision_Continue);
        Button btnCancel = (Button) findViewById(R.id.Provision_Close);
        if (expired) {
            TextView expireText = (TextView) findViewById(R.id.Pwd_Expire);
            expireText.setVisibility(View.VISIBLE);
        }
        
        btnContinue.setOnClickListener(new ProvisionContinueListener(this));
        btnCancel.setOnClickListener(new ProvisionCloseListener(this));
	}
	
	protected void onResume() {
		PasswordPreferences preferences = PasswordPreferences.getInstance(this);
		// Closes the screen once the lock flag is cleared, which ChooseLockPasswordActivity does
		// after saving a password.
		if (!preferences.isPasswordLock()) {
			finish();
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back runs leaveProvision and consumes the key so the default handling does not finish.
			leaveProvision();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	final void leaveProvision() {
		// While the lock is still set, this opens the home screen instead of finishing, so the
		// screen stays in its task and returns later.
		if (PasswordPreferences.getInstance(this).isPasswordLock()) {
			startActivity(new Intent(Intent.ACTION_MAIN)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
			.addCategory(Intent.CATEGORY_HOME));
		} else {
			finish();
		}
	}
}
