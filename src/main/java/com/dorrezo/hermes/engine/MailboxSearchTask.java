/*
 * Runs one mailbox search on a worker thread and broadcasts its progress. After
 * SEARCH_MAILBOX_STARTED, it calls SyncControllerService.handleSearchResultStatus. A result of 1
 * sends SEARCH_MAILBOX_DONE with the start index, end index and total count of searchRange. Any
 * other result sends SEARCH_MAILBOX_FAILED.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;
import android.content.Intent;

final class MailboxSearchTask implements Runnable {

    final Context context;

    final SearchJob searchRange;

    MailboxSearchTask(final Context context, final SearchJob searchRange) {

        this.context = context;

        this.searchRange = searchRange;

    }

    @Override
    public void run() {

        final Intent intent = new Intent();

        intent.putExtra("StatusCode", 1);

        intent.setAction("com.dorrezo.hermes.intent.action.SEARCH_MAILBOX_STARTED");

        context.sendBroadcast(intent);

        final int searchStatus = SyncControllerService.handleSearchResultStatus(context, searchRange);

        intent.putExtra("StatusCode", searchStatus);

        if (searchStatus == 1) {

            // The range and count are read after the search returns, so they reflect searchRange
            // as it stands at that point.
            intent.putExtra("SearchStartIndex", searchRange.rangeStart);

            intent.putExtra("SearchEndIndex", searchRange.rangeEnd);

            intent.putExtra("SearchTotalCount", searchRange.totalItems);

            intent.setAction("com.dorrezo.hermes.intent.action.SEARCH_MAILBOX_DONE");

            context.sendBroadcast(intent);

        } else {

            intent.setAction("com.dorrezo.hermes.intent.action.SEARCH_MAILBOX_FAILED");

            context.sendBroadcast(intent);

        }

    }

}
