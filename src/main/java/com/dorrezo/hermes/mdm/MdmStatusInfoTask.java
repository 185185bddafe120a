/*
 * Handles the MDM status-information intents. The delete override only reports its boolean extra.
 * The change override also opens MdmPopupDialog for an account-change command.
 */
package com.dorrezo.hermes.mdm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class MdmStatusInfoTask extends MdmChangeHandler
{
	final MdmIntentService service;

	public MdmStatusInfoTask(MdmIntentService service, Context context, Intent intent)
	{
		super(service, context, intent);
		this.service = service;
	}

	/* (non-Javadoc)
	 * @see com.dorrezo.hermes.mdm.MdmChangeHandler#processSyncDataDelete()
	 */
	@Override
	public boolean processSyncDataDelete()
	{
		boolean result = false;
		if (intent != null)
		{
			result = intent.getBooleanExtra("mdm_status_infomation_delete", false);
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.dorrezo.hermes.mdm.MdmChangeHandler#processDataChange()
	 */
	@Override
	public boolean processDataChange()
	{
		boolean result = false;
		if(intent != null)
		{
			result = intent.getBooleanExtra("mdm_status_infomation_change",false);
			if( result )
			{
				String cmd = intent.getStringExtra("mdm_status_change_cmd_key");
				// A missing data extra reads as 0, so an account-change command without it still
				// opens the popup.
				int data = intent.getIntExtra("mdm_status_change_data_key", 0);
				
				// isEmpty also covers a null command, so equals runs only on a real string.
				if( !TextUtils.isEmpty(cmd) && cmd.equals( "mdm_status_account_change_cmd" ))
				{
					//Popup Creation
					if(data == 0)
					{
						Intent popup_intent = new Intent(context, MdmPopupDialog.class);
						popup_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						service.startActivity(popup_intent);
					}
				}
			}
		}
		return result;
	}
}
