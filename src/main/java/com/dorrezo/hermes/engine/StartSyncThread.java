/*
 * Runs SyncControllerService.verifyAccount in the background and posts the result to the optional
 * handler. what is 0 for result 1 and -1 otherwise, and the raw result stays in arg1.
 */
package com.dorrezo.hermes.engine;

import android.os.Handler;
import android.os.Message;

import com.dorrezo.hermes.engine.protocol.http.TrustStore;

import java.util.Properties;

class StartSyncThread extends Thread {

	final EngineLauncher controller;
	final Properties properties;
	final Handler handler;

	StartSyncThread(EngineLauncher controller, Properties properties, Handler handler){
		this.controller = controller;
		this.properties = properties;
		this.handler = handler;
	}

	@Override
	public void run(){
		int result = SyncControllerService.verifyAccount(controller.context, properties);

		if (handler != null){
			Message msg = new Message();
			msg.what = (result == 1 ? 0 : -1);
			msg.arg1 = result;
	        // On success obj carries the same properties; on -4 it carries the server certificates
	        // from TrustStore; otherwise it stays null.
	        if(result == 1){
	            msg.obj = properties;
	        }
	        else if(result == -4){
	            msg.obj = TrustStore.getServerCertificates();
	        }
			handler.sendMessage(msg);
		}

	}
}
