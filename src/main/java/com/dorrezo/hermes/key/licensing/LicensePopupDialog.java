/*
 * Screen shown when the license check fails, with a buy button and an exit button. The exit button
 * and the back key both go through exitToHome. That method starts the home activity, finishes this
 * one and calls ActivityManager.restartPackage on the app's own package.
 */
package com.dorrezo.hermes.key.licensing;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Button;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.ui.common.LockActivity;

public class LicensePopupDialog extends LockActivity {
	private Button buyButton;
	private Button exitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.unlicensed_dialog_title);
		setContentView(LayoutInflater.from(this).inflate(R.layout.unlicensed_dialog, null));

		buyButton = (Button) findViewById(R.id.buyBtn);
		buyButton.setOnClickListener(new BuyButtonListener(this));

		exitButton = (Button) findViewById(R.id.exitBtn);
		exitButton.setOnClickListener(new ExitButtonListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitToHome();
			break;
		default:
			break;
		}
		// The back key still reaches the superclass after exitToHome, so default back handling
		// also runs.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * インテントを使ってホーム画面に移行させる。
	 */
	final void exitToHome() {
		// The isFinishing guard stops a second press from repeating the home launch and the
		// package restart.
		if (!isFinishing()) {
			// インテント登録
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);

			finish();

			ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			mActivityManager.restartPackage(getPackageName());
		}
	}

}
