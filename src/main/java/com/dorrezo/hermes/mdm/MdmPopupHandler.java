/*
 * Runs the OK-button sequence of MdmPopupDialog. A Handler built without a Looper uses the
 * creating thread, which here is the dialog's main thread through its field initializer.
 */
package com.dorrezo.hermes.mdm;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorrezo.hermes.ui.Welcome;

class MdmPopupHandler extends Handler
{
	final MdmPopupDialog dialog;

	MdmPopupHandler(MdmPopupDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// guard against processing incoming messages after the activity finishes
		if (dialog.isFinishing())
		{
			Log.w(MdmPopupDialog.TAG, "isFinishing - msg discarded");
			return;
		}

		switch (msg.what)
		{
		case 101:
			if (dialog.syncService == null)
			{
				dialog.bindSyncService();
				// arg1 counts retries. PopupOkListener starts it at 0, and the message is resent
				// once a second until arg1 reaches 10. Binding therefore gets about ten seconds
				// before the dialog closes.
				if (msg.arg1 < 10)
				{
					sendMessageDelayed(obtainMessage(101, msg.arg1 + 1, 0), 1000);
				}
				else
				{
					Log.w(MdmPopupDialog.TAG, "Service binding timeouted");
					if (dialog.progressDialog != null)
					{
						dialog.progressDialog.dismiss();
					}

					dialog.finish();
				}
			}
			else
			{
				new Thread(new SyncTask(this)).start();
			}
			break;
			
		case 102:
		{
			dialog.unbindSyncService();

			dialog.resetVersionCheck();
			
			Intent welcome = new Intent(dialog, Welcome.class);
			dialog.startActivity(welcome);
			dialog.finish();
			break;
		}

		}

		super.handleMessage(msg);
	}
}
