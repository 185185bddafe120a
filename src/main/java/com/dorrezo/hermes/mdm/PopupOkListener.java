/*
 * Starts the OK sequence only when an account is active. It shows the progress message and sends
 * message 101 with arg1 0; with no active account the click does nothing.
 */
package com.dorrezo.hermes.mdm;

import android.view.View;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.Accounts;

class PopupOkListener implements View.OnClickListener 
{
	final MdmPopupDialog dialog;

	PopupOkListener(MdmPopupDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		if (Accounts.hasActiveAccount(dialog.getContentResolver()))
		{
			if (dialog.progressDialog != null)
			{
				dialog.progressDialog.setMessage(dialog.getString(R.string.remove_account_progress_msg));
				dialog.progressDialog.show();
			}

			dialog.handler.sendEmptyMessage(101);
		}
	}
}
