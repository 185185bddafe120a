/*
 * Runnable that, when run, asks the activity held by its LicenseVerifyThread to show the success
 * dialog.
 */
package com.dorrezo.hermes.paypal;

class SuccessDisplayTask implements Runnable {

	final LicenseVerifyThread owner;
	
	SuccessDisplayTask(LicenseVerifyThread owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run() {
		this.owner.activity.showSuccessDialog();
	}
}
