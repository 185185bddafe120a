/*
 * Reacts to the account-change and account-delete intents sent to the MDM service. Each check
 * reads one boolean extra and, when it is true, opens MdmPopupDialog. The two overrides only
 * forward to these checks, so each returns the extra's value, or false when the intent is null.
 */
package com.dorrezo.hermes.mdm;

import android.content.Context;
import android.content.Intent;

public class AccountInfoTask extends MdmChangeHandler
{
	/**
	 * Typed as MdmIntentService so the popup can be started from the service itself.
	 */
	final MdmIntentService service;

	public AccountInfoTask(MdmIntentService service, Context context, Intent intent)
	{
		super(service, context, intent);
		this.service = service;
	}

	//Account Information Table Delete Event
	private boolean checkAccountDelete()
	{
		boolean result = false;

		if(intent != null)
		{
			result = intent.getBooleanExtra("account_delete",false);
			if( result )
			{
				//Popup Creation
				Intent popup_intent = new Intent(context, MdmPopupDialog.class);
				// A service is not an activity, so starting one from it needs NEW_TASK; CLEAR_TOP
				// removes any activities above an existing MdmPopupDialog in that task.
				popup_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				service.startActivity(popup_intent);
			}
		}

		return result;
	}

	//Account Information Table Change Event
	private boolean checkAccountChange()
	{
		boolean result = false;
		if(intent != null)
		{
			result = intent.getBooleanExtra("account_change",false);
			if( result )
			{
				//Popup Creation
				Intent popup_intent = new Intent(context, MdmPopupDialog.class);
				popup_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				service.startActivity(popup_intent);
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.dorrezo.hermes.mdm.MdmChangeHandler#processSyncDataDelete()
	 */
	@Override
	public boolean processSyncDataDelete()
	{
		return checkAccountDelete();
	}

	/* (non-Javadoc)
	 * @see com.dorrezo.hermes.mdm.MdmChangeHandler#processDataChange()
	 */
	@Override
	public boolean processDataChange()
	{
		return checkAccountChange();
	}
}
