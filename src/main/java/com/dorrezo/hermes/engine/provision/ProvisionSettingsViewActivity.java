package com.dorrezo.hermes.engine.provision;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockActivity;

import java.util.ArrayList;

/**
 * Lists the security policies in force for the account (as stored by provisioning), read only.
 */
public class ProvisionSettingsViewActivity extends LockActivity {

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.policy_view_title);
		listView = new ListView(this);
		setContentView(listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PasswordPolicy policy = PasswordPreferences.getInstance(this).loadPolicy();
		ArrayList<String> rows = new ArrayList<String>();
		rows.add(getString(R.string.policy_view_password_required, yesNo(policy.provisionLock)));
		if (policy.provisionLock) {
			// A passwordType above 1 is an alphanumeric password (as ChooseLockPasswordActivity reads it).
			rows.add(getString(R.string.policy_view_password_type, getString(policy.passwordType > 1
					? R.string.policy_view_alphanumeric : R.string.policy_view_numeric)));
			rows.add(getString(R.string.policy_view_min_length, policy.minLength));
			rows.add(getString(R.string.policy_view_complex_chars, policy.complexCharCount));
			rows.add(getString(R.string.policy_view_max_failed, policy.maxFailedAttempts));
			rows.add(getString(R.string.policy_view_lock_time, policy.lockTime));
			rows.add(getString(R.string.policy_view_expire_time, policy.expireTime));
		}
		rows.add(getString(R.string.policy_view_device_encryption, yesNo(policy.deviceEncryption)));
		rows.add(getString(R.string.policy_view_storage_encryption, yesNo(policy.storageEncryption)));
		rows.add(getString(R.string.policy_view_password_recovery, yesNo(policy.passwordRecovery)));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private String yesNo(boolean value) {
		return getString(value ? R.string.policy_view_yes : R.string.policy_view_no);
	}
}
