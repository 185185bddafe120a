/*
 * Turns a failed Ping request into a status code, changes to the ping interval, and a decision on
 * what push does next. It stops the current ping period and returns 1 without further work when
 * there is no default account or ping was canceled. Otherwise it maps the exception to an HTTP
 * status or a negative code and adjusts the interval for timeouts and dropped connections. A 403
 * notifies the user and stops the sync engine; any other failure is recorded and either restarts
 * ping or leaves resuming to the service. It ends by broadcasting PING_FAILED with the try count
 * and status.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;
import android.content.Intent;

import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.command.FailureHandler;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.PingRequest;
import com.dorrezo.hermes.util.EventLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

class PingFailureHandler implements FailureHandler {

	final SyncControllerService service;

	final Context context;

	PingFailureHandler(final SyncControllerService service,
			final Context context) {
		super();
		this.service = service;
		this.context = context;
	}

	@Override
	public int handleFailure(final Object req, final Exception e) {
		// The cast throws ClassCastException when the request is not a PingRequest.
		return handlePingFailure((PingRequest) req, e);
	}

	public int handlePingFailure(final PingRequest req, final Exception e) {
		// Stop the current Ping period.
		PingScheduler.stopPing(context, false);

		// Both early returns report 1 and skip the interval changes, the failure count and the
		// PING_FAILED broadcast.
		if (!AccountProvider.hasDefaultAccount(context)) {
			EventLog.logWarning(context,
					SyncControllerService.LOG_TAG,
					"Ping exception response ignored - Account is not ready");
			return 1;
		}

		boolean syncEngineStopped = PingScheduler.isPingCanceled();
		if (syncEngineStopped)
			return 1;

		String errMsg = "";
		if (e != null && e.getMessage() != null) {
			errMsg = e.getMessage();
		}

		int statusCode = -999;

		EventLog.logError(context, SyncControllerService.LOG_TAG,
				e.toString());

		boolean notifyUser = false;
		boolean decreasePingInterval = false;
		// HTTP failures keep their own status code: 504 and 408 shorten the ping interval, 403
		// leads to notifying the user and stopping the engine, and any other code takes the normal
		// retry path.
		if (e instanceof HttpResponseException) {
			statusCode = ((HttpResponseException) e).getStatusCode();
			switch (statusCode) {
			case 504:
			case 408:
				decreasePingInterval = true;
				break;
			case 403:
				// Access denied: stop the sync engine.
				notifyUser = true;
				break;
			}

		} else if (e instanceof SocketException) {
			statusCode = -1;
		} else if (e instanceof SocketTimeoutException) {
			statusCode = -2;
			decreasePingInterval = true;
		} else if (e instanceof InterruptedIOException) {
			statusCode = -12;
			decreasePingInterval = true;
		} else if (e instanceof UnknownHostException) {
			statusCode = -3;
		} else if (e instanceof SSLException) {
			statusCode = -4;
		} else if (e instanceof ProvisionException) {
			statusCode = -8;
		} else if (e instanceof MalformedURLException) {
			statusCode = -13;
		} else if (e instanceof ProtocolException) {
			statusCode = -14;
		} else if (e instanceof ClientProtocolException) {
			statusCode = -15;
		} else if (e instanceof IOException) {
			statusCode = -16;
		} else if (e instanceof SyncException) {
			// Nothing to handle here.
		}

		// A connection reset by the peer is treated as a temporary network error.
		if (errMsg.contains("reset by peer")) {
			statusCode = -12;
			decreasePingInterval = true;
		}
		if (errMsg.contains("roken pipe")) {
			// This sets the interval to 60 directly; if decreasePingInterval is also true, the
			// decrease below runs after it.
			SyncEngineService.setPingInterval(context, 60);
		}

		if (decreasePingInterval) {
			SyncEngineService.decreasePingInterval(context);
		}

		PingScheduler.setPushEnabled(true);

		// The count is read before recordFailure runs below, so TryCount shows the value from
		// before any update recordFailure makes.
		int blockId = PingScheduler.getFailureCount();
		EventLog.logWarning(context, PingScheduler.TAG,
				"Ping failed... status: " + statusCode);

		if (notifyUser) {
			service.notifySyncFailed(context, statusCode);
			SyncEngineService.stopSyncEngine(context);
		} else {
			// The result of recordFailure picks the next step: true restarts ping at once, and
			// false hands resuming to the service.
			if (PingScheduler.recordFailure(true))
				PingScheduler.startPing(context);
			else
				service.resumePingIfAllowed("pingFolders.ExceptionHandler");
		}

		final Intent intent = new Intent("com.dorrezo.hermes.intent.action.PING_FAILED");
		intent.putExtra("TryCount", blockId);
		intent.putExtra("StatusCode", statusCode);
		context.sendBroadcast(intent);
		return statusCode;
	}

}
