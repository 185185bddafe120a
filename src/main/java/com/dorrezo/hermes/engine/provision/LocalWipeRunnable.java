package com.dorrezo.hermes.engine.provision;

/**
 * Too many failed password attempts: removes the account's data locally through the bound sync
 * service, then tells the handler it is done (102).
 */
class LocalWipeRunnable implements Runnable {

  final ConfirmHandler handler;

  LocalWipeRunnable(ConfirmHandler handler) {
    this.handler = handler;
  }

  @Override
  public void run() {
    handler.activity.syncService.handleRemoveAccount();
    handler.sendEmptyMessage(102);
  }
}
