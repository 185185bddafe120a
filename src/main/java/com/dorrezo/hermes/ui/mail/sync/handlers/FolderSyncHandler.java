/*
 * Reacts only to the folder-sync-done broadcast by re-querying the mail list controller's cursor,
 * and calls the controller's onExit with 0 when that re-query reports failure.
 */
package com.dorrezo.hermes.ui.mail.sync.handlers;

import android.app.Activity;
import android.content.Intent;

import com.dorrezo.hermes.ui.mail.list.MailListController;

public class FolderSyncHandler extends SyncIntentHandler
{
	private MailListController controller;

	public FolderSyncHandler(Activity activity, MailListController controller) 
	{
		super(activity);
		this.controller = controller;
	}
	
	@Override
	public boolean handleIntent(Intent intent, String action) 
	{
	    boolean handled = false;

	    // Any other action returns false and is left to other handlers.
	    if ("com.dorrezo.hermes.intent.action.SYNC_FOLDERS_DONE".equals(action)) 
	    {
	        if (!this.controller.refreshCursor()) 
	        {
	            this.controller.onExit(0);
	        }
	          
	        handled = true;
	    }   
		return handled;
	}

}
