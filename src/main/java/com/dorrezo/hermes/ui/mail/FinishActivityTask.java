/*
 * Runnable that finishes the activity held by the given ClosingTask when it is run.
 */
package com.dorrezo.hermes.ui.mail;

class FinishActivityTask implements Runnable 
{
	final ClosingTask task;
	
	FinishActivityTask(ClosingTask task)
	{
		this.task = task;
	}
	
	@Override
	public void run()
	{
		task.activity.finish();
	}
}
