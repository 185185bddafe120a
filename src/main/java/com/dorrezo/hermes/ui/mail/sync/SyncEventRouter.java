/*
 * Collects sync-related broadcasts for a screen and passes them to a list of SyncIntentHandler
 * listeners. register builds an IntentFilter from a fixed set of sync actions plus a set chosen by
 * mode, and registers a SyncReceiver that reads this router's listener list on every broadcast.
 * The expected order is register, then unregister. addListener may be called before or after
 * register, and notifyListeners detaches each handler from its activity.
 */
package com.dorrezo.hermes.ui.mail.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.dorrezo.hermes.ui.mail.sync.handlers.SyncIntentHandler;

import java.util.ArrayList;

import junit.framework.Assert;

public class SyncEventRouter
{
	/**
	 * Non-null exactly between register and unregister; register asserts it is null, so a second
	 * register without an unregister fails.
	 */
	private BroadcastReceiver receiver = null;
	
	/* Types of actions that we want to receive for the various
	 * types of activities.
	 */
	private static final int HANDLE_ATTACHMENT_ACTIONS = 2;
	/**
	 * Adds the three mailbox search actions in register; create passes the attachment mode, so
	 * only the private constructor could pick this one.
	 */
	private static final int HANDLE_SEARCH_ACTIONS = 1;
	
	/**
	 * Raw list of SyncIntentHandler objects, read directly by SyncReceiver in insertion order; no
	 * method removes entries.
	 */
	ArrayList listeners = null;
	
	/* What we should listen for depends on the
	 * mode we're created with.
	 */
	private int mode;
	
    private SyncEventRouter(int mode)
    {
    	this.listeners = new ArrayList();
    	this.mode = mode;
    }
    
    /**
     * Builds a router in attachment mode, so register adds the attachment, item, MIME and S/MIME
     * fetch actions and leaves out the search actions.
     */
    public static SyncEventRouter create()
    {
    	return new SyncEventRouter(HANDLE_ATTACHMENT_ACTIONS);
    }
    
    public void register(Context context)
    {
        Assert.assertNull(this.receiver);    	
    	// The receiver holds this router rather than a copy of the list, so handlers added after
    	// register still get later broadcasts.
    	this.receiver = new SyncReceiver(this);
    	   
        IntentFilter filter = new IntentFilter();
        
        /* Always add these messages...
         */
        filter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_STARTED");
        filter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_FAILED");
        filter.addAction("com.dorrezo.hermes.intent.action.SYNC_ITEMS_DONE");   
        filter.addAction("com.dorrezo.hermes.intent.action.SYNC_FOLDERS_DONE");
        filter.addAction("com.dorrezo.hermes.intent.action.ITEM_CHANGES_OCCURRED");
        filter.addAction("com.dorrezo.hermes.intent.action.MEETING_RESPONSES_DONE");
        
        /* Add these depending on what we want to
         * register for...
         */
        if (mode == HANDLE_SEARCH_ACTIONS)
        {
        	filter.addAction("com.dorrezo.hermes.intent.action.SEARCH_MAILBOX_STARTED");
        	filter.addAction("com.dorrezo.hermes.intent.action.SEARCH_MAILBOX_FAILED");
        	filter.addAction("com.dorrezo.hermes.intent.action.SEARCH_MAILBOX_DONE");
        }
        else if (mode == HANDLE_ATTACHMENT_ACTIONS)
        {
            filter.addAction("com.dorrezo.hermes.intent.action.GET_ATTACHMENT_STARTED");
            filter.addAction("com.dorrezo.hermes.intent.action.GET_ATTACHMENT_FAILED");
            filter.addAction("com.dorrezo.hermes.intent.action.GET_ATTACHMENT_DONE");
 
            // Got item
            filter.addAction("com.dorrezo.hermes.intent.action.FETCH_ITEM_STARTED");
            filter.addAction("com.dorrezo.hermes.intent.action.FETCH_ITEM_DONE");
            filter.addAction("com.dorrezo.hermes.intent.action.FETCH_ITEM_FAILED");
            
            // Got MIME
            filter.addAction("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_STARTED");
            filter.addAction("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_DONE");
            filter.addAction("com.dorrezo.hermes.intent.action.FETCH_MIME_ITEM_FAILED");
 
            // S/MIME
            filter.addAction("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_STARTED");
            filter.addAction("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_DONE");
            filter.addAction("com.dorrezo.hermes.intent.action.FETCH_SMIME_ITEM_FAILED");
        }
                
        // From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
        // are not delivered to it; older versions use the call without that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            context.registerReceiver(this.receiver, filter);
        }
    }
    
    public void unregister(Context context)
    {
    	// The null check makes a second unregister, or one before register, do nothing; clearing
    	// the field lets register be called again.
    	if (this.receiver != null)
    	{    	
    		context.unregisterReceiver(this.receiver);
    		this.receiver = null;
    	}
    }
    
    public void addListener(SyncIntentHandler handler)
    {
    	this.listeners.add(handler);
    }
    
    /**
     * Only detaches each handler from its activity, so their getActivity then returns null; the
     * handlers stay in the list and still receive broadcasts while registered.
     */
    public void notifyListeners()
    {
    	int count = this.listeners.size();
    	for (int i = 0; i < count; i++)
    	{
    		((SyncIntentHandler)listeners.get(i)).detach();
    	}
    }
}
