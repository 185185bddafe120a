/*
 * Handles a completed Ping request. It first broadcasts PING_DONE with status 1 and the current
 * failure count, then stops the ping period. When a default account exists and a response arrived,
 * it dispatches on the response's PingResult to the matching SyncControllerService callback and
 * returns that result's status code. A null response returns -6 and asks the service to resume
 * ping, and a missing account returns 1.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrezo.hermes.engine.command.RequestData;
import com.dorrezo.hermes.engine.protocol.model.ping.PingResult;
import com.dorrezo.hermes.engine.protocol.http.request.PingRequest;
import com.dorrezo.hermes.engine.response.PingResponse;
import com.dorrezo.hermes.util.EventLog;

class PingResponseHandler implements RequestData {
	final SyncControllerService service;

	final Context context;

	PingResponseHandler(final SyncControllerService service,
			final Context context) {
		super();
		this.service = service;
		this.context = context;
	}

	@Override
	public int handlePingResponse(final Object req, final Object res) {
		// The casts throw ClassCastException for other request or response types.
		return handlePingResponse((PingRequest) req, (PingResponse) res);
	}

	public int handlePingResponse(final PingRequest req, final PingResponse res) {
		int status = 1;

		// http command execution is done.
		final Intent intent = new Intent("com.dorrezo.hermes.intent.action.PING_DONE");
		intent.putExtra("TryCount",
				PingScheduler.getFailureCount());
		intent.putExtra("StatusCode", 1);
		context.sendBroadcast(intent);

		PingScheduler.stopPing(context, true);

		if (!AccountProvider.hasDefaultAccount(context)) {
			Log.w(SyncControllerService.LOG_TAG,
					"Ping response ignored - Account is not ready");
			return 1;
		}

		if (res != null) {
			final PingResult result = res.getResultInfo();
			status = result.getStatusCode();

			EventLog.logInfo(context, PingScheduler.TAG,
					"Ping has finished - " + result);

			// Each PingResult constant is compared with equals, and any result not listed goes to
			// onPingStopped; in every branch the returned status is the result's own code.
			if (result.equals(PingResult.INTERVAL_EXPIRED)) {
				service.onPingIntervalExpired(req, res);
			} else if (result.equals(PingResult.FOLDERS)) {
				service.onPingFolders(req, res);
			} else if (result.equals(PingResult.EMPTY)) {
				service.onPingEmpty(req, res);
			} else if (result.equals(PingResult.SYNTAX_ERROR)) {
				service.onPingSyntaxError(req, res);
			} else if (result.equals(PingResult.INTERVAL_CHANGED)) {
				service.onPingIntervalChanged(req, res);
			} else if (result.equals(PingResult.TOO_MANY_FOLDERS)) {
				service.onPingTooManyFolders(req, res);
			} else if (result.equals(PingResult.FOLDER_SYNC)) {
				service.onPingFolderSync(req, res);
			} else if (result.equals(PingResult.ERROR)) {
				service.onPingError(req, res);
			} else {
				// Other failure from Ping engine.
				service.onPingStopped(req, res);
			}
		} else {
			status = -6;
			EventLog.logError(context, PingScheduler.TAG,
					"Null Ping response...");

			service.resumePingIfAllowed("pingFolders.ResponseHandler");
		}

		return status;
	}
}
