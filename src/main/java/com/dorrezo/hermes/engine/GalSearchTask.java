/*
 * Runs one directory search on a worker thread and reports its progress by broadcast. It first
 * sends SEARCH_GAL_STARTED with StatusCode 1, then waits for
 * SyncControllerService.handleSearchStatus. Finally it sends SEARCH_GAL_DONE when the search
 * returned 1, or SEARCH_GAL_FAILED for any other value.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;
import android.content.Intent;

final class GalSearchTask implements Runnable {

    /**
     * Value the caller gets back unchanged in the ExtraParam extra.
     */
    final int extraParam;

    final Context context;

    final ContactSearchTask searchRequest;

    GalSearchTask(final int extraParam, final Context context, final ContactSearchTask searchRequest) {

        this.extraParam = extraParam;

        this.context = context;

        this.searchRequest = searchRequest;

    }

    @Override
    public void run() {

        final Intent intent = new Intent();

        intent.putExtra("StatusCode", 1);

        intent.putExtra("ExtraParam", extraParam);

        intent.setAction("com.dorrezo.hermes.intent.action.SEARCH_GAL_STARTED");

        context.sendBroadcast(intent);

        final int searchStatus = SyncControllerService.handleSearchStatus(context, searchRequest);

        // The same intent is reused, so ExtraParam carries over and StatusCode is overwritten with
        // the search result.
        intent.putExtra("StatusCode", searchStatus);

        if (searchStatus == 1) {

            intent.setAction("com.dorrezo.hermes.intent.action.SEARCH_GAL_DONE");

            context.sendBroadcast(intent);

        } else {

            intent.setAction("com.dorrezo.hermes.intent.action.SEARCH_GAL_FAILED");

            context.sendBroadcast(intent);

        }

    }

}
