/*
 * Runs SyncControllerService.createAccount in the background. When a handler is set, it posts what
 * 2 for result 1 or -1 otherwise, with the raw result in arg1.
 */
package com.dorrezo.hermes.engine;

import android.os.Handler;
import android.os.Message;

import com.dorrezo.hermes.engine.protocol.http.TrustStore;

import java.util.Properties;

class StopSyncThread extends Thread {

	final EngineLauncher controller;
	final Properties properties;
	final Handler handler;

	StopSyncThread(EngineLauncher controller, Properties properties, Handler handler){
		this.controller = controller;
		this.properties = properties;
		this.handler = handler;
	}

	@Override
	public void run(){
		int result = SyncControllerService.createAccount(controller.context, properties);

		if (handler != null){
			Message msg = new Message();
			msg.what = (result == 1 ? 2 : -1);
			msg.arg1 = result;
			// For result -4 obj holds the server certificates from TrustStore; otherwise it stays
			// null.
			if (result == -4){
				msg.obj = TrustStore.getServerCertificates();
			}
			handler.sendMessage(msg);
		}

	}
}
