/*
 * Broadcast receiver that hands each intent and its action to every listener of its
 * SyncEventRouter in list order, ignoring their return values, so one action can reach several
 * handlers.
 */
package com.dorrezo.hermes.ui.mail.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrezo.hermes.ui.mail.sync.handlers.SyncIntentHandler;

class SyncReceiver extends BroadcastReceiver
{
	final SyncEventRouter owner;
	SyncReceiver(SyncEventRouter eventRouter)
	{
		this.owner = eventRouter;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		int count = owner.listeners.size();
		for (int i = 0; i < count; i++)
		{
			((SyncIntentHandler)owner.listeners.get(i)).handleIntent(intent, action);
		}
	}

}
