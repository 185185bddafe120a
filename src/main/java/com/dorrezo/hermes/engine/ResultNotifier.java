/*
 * Runs provision on a worker thread and posts its result to the handler as arg1 of a message whose
 * what is 0; no message is sent when the handler is null.
 */
package com.dorrezo.hermes.engine;

import android.os.Handler;
import android.os.Message;

final class ResultNotifier implements Runnable {

    final ProvisionJob syncRunner;

    final Handler handler;

    ResultNotifier(final ProvisionJob provisionJob, final Handler handler) {

        this.syncRunner = provisionJob;

        this.handler = handler;

    }

    @Override
    public void run() {

        final int result = syncRunner.provision();

        final Message message = new Message();

        message.what = 0;

        message.arg1 = result;

        if (handler != null) handler.sendMessage(message);

    }

}
