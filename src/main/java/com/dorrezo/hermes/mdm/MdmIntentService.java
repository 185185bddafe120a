/*
 * Receives MDM intents on an IntentService worker thread and hands each one to the task or handler
 * that matches its action string; that object then runs processAll. Every handler gets the service
 * twice, once as the service and once as its Context. Actions that match none of the seven strings
 * are only logged.
 */
package com.dorrezo.hermes.mdm;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorrezo.hermes.util.EventLog;

public class MdmIntentService extends IntentService
{
	public final static String TAG = MdmIntentService.class.getSimpleName();
	
	public MdmIntentService()
	{
		// IntentService uses this name for its worker thread.
		super(MdmIntentService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// IntentService handles one intent at a time on its single worker thread, so these
		// handlers never run at the same time as each other.
		if(intent != null && intent.getAction() != null)
		{
			String action = intent.getAction();

			if(!TextUtils.isEmpty(action))
			{
				String account_type = intent.getStringExtra("account_type");
				EventLog.logInfo(this, TAG, "MDM receive " + action + " / " + account_type);
			}	
				
			if(action.equals("com.dorrezo.hermes.intent.action.MDM.ACCOUNTINFO"))
			{
				//MDM Account Information 
				AccountInfoTask task = new AccountInfoTask(this, this, intent);
				task.processAll();
			}
			else if ( action.equals("com.dorrezo.hermes.intent.action.MDM.SYNCDATA"))
			{
				SyncDataTask task = new SyncDataTask(this, this, intent);
				task.processAll();
			}
			else if ( action.equals("com.dorrezo.hermes.intent.action.MDM.DELETEDATA"))
			{
				DeleteDataHandler handler = new DeleteDataHandler(this, this, intent);
				handler.processAll();
			}
			else if ( action.equals("com.dorrezo.hermes.intent.action.MDM.LICENSEDATA"))
			{
				LicenseDataHandler handler = new LicenseDataHandler(this, this, intent);
				handler.processAll();
			}
			else if ( action.equals("com.dorrezo.hermes.intent.action.MDM.SETTINGSDATA"))
			{
				SettingsDataHandler handler = new SettingsDataHandler(this, this, intent);
				handler.processAll();
			}
			else if ( action.equals("com.dorrezo.hermes.intent.action.MDM.PROFILEDATA"))
			{
				ProfileDataHandler handler = new ProfileDataHandler(this, this, intent);
				handler.processAll();
			}
			else if ( action.equals("com.dorrezo.hermes.intent.action.MDM.MDMSTATUSINFO"))
			{
				MdmStatusInfoTask handler = new MdmStatusInfoTask(this, this, intent);
				handler.processAll();
			}
		}
		
	}

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

}
