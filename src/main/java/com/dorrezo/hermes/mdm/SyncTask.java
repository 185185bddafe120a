/*
 * Removes the account through the handler's dialog, then always sends the handler message 102.
 */
package com.dorrezo.hermes.mdm;

class SyncTask implements Runnable {
	final MdmPopupHandler handler;

	SyncTask(MdmPopupHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			handler.dialog.syncService.handleRemoveAccount();
		} finally {
			handler.sendEmptyMessage(102);
		}
	}
}
