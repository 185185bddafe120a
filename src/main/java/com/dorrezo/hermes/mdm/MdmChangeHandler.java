/*
 * Base for MDM change handlers. It keeps the service, context and intent given at construction,
 * and processAll runs the delete check before the change check, ignoring both results.
 */
package com.dorrezo.hermes.mdm;

import android.content.Context;
import android.content.Intent;

public abstract class MdmChangeHandler {
	final MdmIntentService mdmService;
	protected Context context;
	protected Intent intent;

	public MdmChangeHandler(MdmIntentService mdmIntentService, Context context, Intent intent) {
		this.mdmService = mdmIntentService;
		this.context = context;
		this.intent = intent;
	}
	
	public void processAll() {
		processSyncDataDelete();
		processDataChange();
	}
	
	public abstract boolean processSyncDataDelete();

	public abstract boolean processDataChange();
	
}
