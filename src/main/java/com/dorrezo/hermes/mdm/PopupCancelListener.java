/*
 * Closes the MDM popup dialog without binding or starting any work.
 */
package com.dorrezo.hermes.mdm;

import android.view.View;

class PopupCancelListener implements View.OnClickListener 
{
	final MdmPopupDialog dialog;

	PopupCancelListener(MdmPopupDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.finish();
	}
}
