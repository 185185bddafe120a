/*
 * Runnable that, when run, shows or hides its owning handler's activity progress indicator
 * according to whether pending commands remain.
 */
package com.dorrezo.hermes.ui.mail.sync.handlers;

import com.dorrezo.hermes.ui.mail.sync.MailSyncHelper;

class ProgressUpdateTask implements Runnable
{
	final SyncItemsHandler owner;
	
	ProgressUpdateTask(SyncItemsHandler updateHandler)
	{
        this.owner = updateHandler;
	}
	
	@Override
	public void run() 
	{
		MailSyncHelper.updateProgressBar(this.owner.getActivity());
	}
}
