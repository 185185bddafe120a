/*
 * Base for requests that are built, run and retried at most once, with failures turned into
 * numeric status codes. Subclasses supply createRequest, which builds the command, and
 * handleResponse, which turns the server reply into a status. execute() builds the request with
 * isFull false and runs it with a BroadcastingListener. On ProvisionException it provisions and
 * tries the same request again. HTTP status and abort errors are not retried, and any other
 * exception triggers one more attempt with a fully built request. Every failure passes through
 * handleException, which maps it to a code and forwards the code to the optional callback.
 */
package com.dorrezo.hermes.engine;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.dorrezo.hermes.engine.protocol.AuthException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.SyncFailureException;
import com.dorrezo.hermes.engine.protocol.VersionMismatchException;
import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.command.Callback;
import com.dorrezo.hermes.engine.protocol.http.RequestAbortedException;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;
import com.dorrezo.hermes.util.EventLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLException;

import junit.framework.Assert;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public abstract class RetryingRequestTask {
	private static final String TAG = RetryingRequestTask.class.getSimpleName();

	protected final ProgressListener callback;
	
	protected final Context context;

	/**
	 * lock guards the response field; executeRequest signals condition each time it stores a newly
	 * built request.
	 */
	final Lock lock;
    final Condition condition;

    /**
     * Holds the AbstractRequest last built by createRequest; each retry replaces it.
     */
    protected AbstractRequest response;
	
	protected boolean cancelled;

	/**
	 * Both constructors set this to null, and it is passed as given to every execute call.
	 */
	private final Callback sessionKey;

	RetryingRequestTask(final Context context2,
			final ProgressListener callback) {
		context = context2;
		this.callback = callback;
		cancelled = false;
		response = null;
		lock = new ReentrantLock();
		condition = lock.newCondition();
		sessionKey = null;
	}

	RetryingRequestTask(final Context ctx) {
		this(ctx, null);
	}
	
	protected abstract int handleResponse(final ActiveSyncRequest request, HermesResponse response) throws Exception;

	protected abstract AbstractRequest createRequest(final boolean isFull) throws Exception;

	/**
	 * Builds and stores the request under lock, then signals condition so a thread waiting on it
	 * sees the new value; the return value is the same object as the field.
	 */
	private AbstractRequest executeRequest(final boolean isFull) throws Exception {
		lock.lock();
		try {
			response = createRequest(isFull);
			condition.signal();
		} finally {
			lock.unlock();
		}
		return response;
	}

	public int execute() {
		// request stays null when createRequest itself fails, so handleException then receives
		// null.
		ActiveSyncRequest request = null;
		final BroadcastingListener listener = new BroadcastingListener(this);
		try {
			executeRequest(false);
		} catch (final Exception e) {
			return handleException(request, e);
		}
		try {
			// assertNotNull throws junit's AssertionFailedError, which is an Error and not an
			// Exception, so none of the catch blocks below handles it.
			Assert.assertNotNull(response);
			request = response.getRequest();
			return handleResponse(request,
					response.execute(sessionKey, listener));
		} catch (final ProvisionException e) {
			// Provision the device, then try the request once more.
			try {
				// Any provision status other than 1 becomes a SyncFailureException, which
				// handleException maps to -7.
				final int status = new Provisioner(context).provision();
				if (status != 1) {
					throw new SyncFailureException(
							"Provision failed..." + status);
				}

				executeRequest(false);
				Assert.assertNotNull(response);
				request = response.getRequest();
				return handleResponse(request, response.execute(sessionKey,
						listener));
			} catch (final Exception e2) {
				return handleException(request, e2);
			}
		} catch (HttpResponseException e) {
			return handleException(request, e);
		} catch (RequestAbortedException e) {
			return handleException(request, e);
		} catch (Exception e) {
			// Retry once with a fully built request.
			try {
				// Failures of this second attempt are not retried again, whatever their type,
				// ProvisionException included.
				executeRequest(true);
				Assert.assertNotNull(response);
				request = response.getRequest();
				return handleResponse(request, response.execute(sessionKey,
						listener));
			} catch (Exception e2) {
				return handleException(request, e2);
			}
		}
	}

	/**
	 * Returns at once; the work runs on a new thread built around a RequestWaiter given this task.
	 */
	public void cancel() {
		(new Thread(new RequestWaiter(this))).start();
	}

	/**
	 * HTTP failures keep their HTTP code, the listed types get fixed codes (0 for
	 * IllegalStateException, negative for the rest), and SyncException or any unknown type keeps
	 * -999.
	 */
	protected int handleException(final ActiveSyncRequest request,
			final Exception e) {
		int status = -999;

		if (e instanceof HttpResponseException) {
			status = ((HttpResponseException) e).getStatusCode();
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof IllegalStateException) {
			status = 0;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof SocketException) {
			status = -1;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof SocketTimeoutException) {
			status = -2;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof InterruptedIOException) {
			status = -12;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof UnknownHostException) {
			status = -3;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof SSLException) {
			status = -4;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof AuthException) {
			status = -5;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof VersionMismatchException) {
			status = -6;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof SyncFailureException) {
			status = -7;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof ProvisionException) {
			status = -8;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof MalformedURLException) {
			status = -13;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof ProtocolException) {
			status = -14;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof ClientProtocolException) {
			status = -15;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof IOException) {
			status = -16;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof ExternalStorageNotReadyException) {
			status = -100;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof StorageFullException) {
			status = -101;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof AccountNotFoundException) {
			status = -102;
			EventLog.logError(context, TAG, e.toString());

		} else if (e instanceof MailboxNotReadyException) {
			status = -103;
			EventLog.logError(context, TAG, e.toString());
			
		} else if (e instanceof RequestAbortedException) {
			status = -99;
			EventLog.logError(context, TAG, e.toString());
			
		} else if (e instanceof SyncException) {
			// Nothing to handle here.
			EventLog.logError(context, TAG, e.toString());

		} else {
			EventLog.logError(context, TAG,
					"Unexpected exception occurred... " + e.toString());
		}

		// callback is null when the single-argument constructor was used, and then the status is
		// only returned.
		if (callback != null) {
			callback.onProgress(status);
		}

		return status;
	}

}
