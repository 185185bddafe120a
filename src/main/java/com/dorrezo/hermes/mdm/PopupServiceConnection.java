/*
 * Stores the bound SyncControllerService in the dialog's syncService, which MdmPopupHandler polls.
 * It clears the field on disconnect, so the handler waits again.
 */
package com.dorrezo.hermes.mdm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorrezo.hermes.engine.SyncBinder;

class PopupServiceConnection implements ServiceConnection
{
	final MdmPopupDialog dialog;

	PopupServiceConnection(MdmPopupDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// The cast requires the binder to be a SyncBinder from this process.
		dialog.syncService = ((SyncBinder) service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		dialog.syncService = null;
	}
}
