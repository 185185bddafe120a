/*
 * Runs SyncControllerService.modifyAccount off the calling thread with the stored context and
 * properties, then reports the outcome to the optional handler as one Message.
 */
package com.dorrezo.hermes.engine;

import android.os.Handler;
import android.os.Message;

import java.util.Properties;

class CheckSyncThread extends Thread {

	final EngineLauncher controller;
	final Properties properties;
	final Handler handler;

	CheckSyncThread(EngineLauncher controller, Properties properties, Handler handler){
		this.controller = controller;
		this.properties = properties;
		this.handler = handler;
	}

	@Override
	public void run(){
		int result = SyncControllerService.modifyAccount(controller.context, properties);

		if (handler != null){
			Message msg = new Message();
			// what is 3 only for result 1; any other result becomes -1, and the raw code stays in
			// arg1.
			msg.what = (result == 1 ? 3 : -1);
			msg.arg1 = result;
			handler.sendMessage(msg);
		}

	}
};
