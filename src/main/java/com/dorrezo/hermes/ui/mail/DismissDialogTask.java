package com.dorrezo.hermes.ui.mail;

/**
 * Task used to dismiss the progress dialog if it is showing.
 */
class DismissDialogTask implements Runnable 
{
	final AttachmentOpenTask owner;
	
	DismissDialogTask(AttachmentOpenTask owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Does nothing when the shared dialog is absent or already hidden, so running this twice is
	 * harmless.
	 */
	@Override
	public void run()
	{
		if (MailDetailView.progressDialog != null && MailDetailView.progressDialog.isShowing())
		{
			MailDetailView.progressDialog.dismiss();
		}		
	}
}
