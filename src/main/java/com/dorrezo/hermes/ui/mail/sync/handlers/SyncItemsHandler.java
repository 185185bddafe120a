/*
 * Handles sync progress, meeting-response and item-change broadcasts for the mail list. Sync
 * started, done and failed each post a ProgressUpdateTask. Meeting responses delete the matching
 * server message and re-query in search mode, and item changes go straight to the controller.
 */
package com.dorrezo.hermes.ui.mail.sync.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.dorrezo.hermes.ui.mail.list.MailListController;
import com.dorrezo.hermes.ui.mail.sync.MailSyncHelper;

public class SyncItemsHandler extends SyncIntentHandler
{

	private MailListController controller;
	private Handler handler;
		
	public SyncItemsHandler(Activity activity, 
			                Handler handler,  
			                MailListController controller) 
	{
		super(activity);
		this.handler = handler;
		this.controller = controller;
	}
	
    @Override
	public boolean handleIntent(Intent intent, String action) 
	{
    	boolean handled = false;
    	/* progress bar 
    	 */
		if ("com.dorrezo.hermes.intent.action.SYNC_ITEMS_STARTED".equals(action) ||
				"com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE".equals(action) ||
				"com.dorrezo.hermes.intent.action.SYNC_ITEMS_FAILED".equals(action))
		{
			// Posting defers the progress update to the handler's thread; the task reads the
			// activity when it runs, not when posted.
			this.handler.post(new ProgressUpdateTask(this));            
			handled = true;
		}
        else if ("com.dorrezo.hermes.intent.action.MEETING_RESPONSES_DONE".equals(action))
        {
            onMeetingResponsesDone(intent);
        }
		else if ("com.dorrezo.hermes.intent.action.ITEM_CHANGES_OCCURRED".equals(action))
		{
			this.controller.onIntentReceived(intent);
		}
		
		// True only for the three sync-item actions; the meeting and item-change branches act but
		// return false.
		return handled;
	}
    
    private void onMeetingResponsesDone(Intent intent)
    {
        long rowId = intent.getLongExtra("ItemRowId", -1);
        // -1 marks a broadcast without an ItemRowId extra, so nothing is deleted.
        if (rowId != -1)
        {
            MailSyncHelper.deleteMessagesForActivity(getActivity(),
                "_id=" + rowId, null);
            
            if (this.controller.isSearchMode())
            {
                this.controller.refreshCursor();
            }
        }
    }
}
