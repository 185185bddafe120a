/*
 * Runnable that, when run, asks the activity held by its LicenseVerifyThread to show an error
 * dialog with the stored message.
 */
package com.dorrezo.hermes.paypal;

class ErrorDisplayTask implements Runnable {

	final LicenseVerifyThread owner;
	final String message;

	ErrorDisplayTask(LicenseVerifyThread owner, String message)
	{
		this.owner = owner;
		this.message = message;
	}
	
	@Override
	public void run() {
		this.owner.activity.showErrorDialog(this.message);
	}
}
