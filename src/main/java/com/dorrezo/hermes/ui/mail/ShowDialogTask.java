package com.dorrezo.hermes.ui.mail;

/**
 * Task used to show the progress dialog again if it is not showing.
 */
class ShowDialogTask implements Runnable 
{
	final AttachmentOpenTask owner;
	
	ShowDialogTask(AttachmentOpenTask owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		// Shows the dialog again only if it exists, is hidden and still has a context.
		if (MailDetailView.progressDialog != null && false == MailDetailView.progressDialog.isShowing() && MailDetailView.progressDialog.getContext() != null)
		{
			MailDetailView.progressDialog.show();
		}
	}
}
