/*
 * Runs account removal on the controller service off the main thread, swallowing any exception,
 * and always unbinds the controller afterwards.
 */
package com.dorrezo.hermes.engine.authenticator;

class RetrySyncTask implements Runnable {

    final SyncHandler handler;

    RetrySyncTask(SyncHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            handler.service.controllerService.handleRemoveAccount();
        } catch (Exception o) {
        } finally {
            handler.service.unbindController();
        }
    }

}
