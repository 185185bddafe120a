/*
 * Turns data-change and system broadcasts into widget updates through the shared provider
 * instance, skipping item changes whose folder kind differs from the type on display.
 */
package com.dorrezo.hermes.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetChangeReceiver extends BroadcastReceiver{

	MoxierAppWidgetProvider provider;
		
	public WidgetChangeReceiver()
	{
		provider = MoxierAppWidgetProvider.getInstance();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.dorrezo.hermes.intent.action.ITEM_CHANGES_OCCURRED".equals(action) 
				|| "com.dorrezo.hermes.intent.action.COMMAND_QUEUED".equals(action))
		{
			// A missing extra gives 0, which equals none of the service's type codes.
			int kind = intent.getIntExtra("FolderKind", 0);
			int currentType;
			synchronized (WidgetState.lock) 
            {
                currentType = WidgetState.getCurrentType();
            }
            if(kind == currentType){
            	provider.updateIfWidgetsExist(context, false);
            }
		}
		else
		{
		    // Time-change broadcasts pass true, so performUpdate drops them if they come within 60
		    // s of the last update.
		    boolean ignoreTime = Intent.ACTION_TIME_CHANGED.equals(intent.getAction());
		    provider.updateIfWidgetsExist(context, ignoreTime);
		}
	}
	
}
