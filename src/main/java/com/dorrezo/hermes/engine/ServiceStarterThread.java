/*
 * Named thread that adds the default account for the service, but only when
 * HermesUtils.isSdkAtLeast(true, 5) returns true.
 */
package com.dorrezo.hermes.engine;

class ServiceStarterThread extends Thread {
		final SyncEngineService service;
		
		ServiceStarterThread(SyncEngineService inService, String threadName) {
			super(threadName);
			service = inService;
		}
		@Override
		public void run() {
	    	if (HermesUtils.isSdkAtLeast(true, 5)) {
	    		AccountSetup.addDefaultAccount(service);
	    	}
		}
	}
