/*
 * Starts the sync engine on a background thread, choosing the thread class by entry point. Each
 * method only constructs and starts a thread with this launcher, the credentials and the caller's
 * event handler.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;
import android.os.Handler;

import java.util.Properties;

public class EngineLauncher {

	final Context		context;
	

	public EngineLauncher(Context context) {

		this.context = context;
	}

	public void startInBackground(Properties credentials, Handler eventHandler) {

		StartSyncThread	initializer = new StartSyncThread(this, credentials, eventHandler);
		initializer.start();
	}

	public void startWhenReady(Properties credentials, Handler eventHandler) {

		// On SDK level 5 or later, the account is added directly from the credential properties
		// and no thread is started.
		if (HermesUtils.isSdkAtLeast(true, 5)) {

			AccountSetup.addAccountFromProperties(this.context, credentials, eventHandler);

		} else {

			StopSyncThread	launcher = new StopSyncThread(this, credentials, eventHandler);
			launcher.start();
		}
	}

	public void startWithSettings(final AccountProvider settingsDb, Properties credentials, Handler eventHandler) {

		CheckSyncThread	configurer = new CheckSyncThread(this, credentials, eventHandler);
		configurer.start();
	}
}
