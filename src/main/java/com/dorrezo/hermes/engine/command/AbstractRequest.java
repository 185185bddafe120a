/*
 * Base class for one ActiveSync HTTP request whose network work is done by a subclass's
 * performRequest, which is expected to set request in its constructor and response while running.
 * execute wraps that call with optional start and finish callbacks and marks the request finished.
 * It rethrows every failure unwrapped, so checked exceptions such as ProvisionException reach the
 * caller even though only IOException is declared. abort sets a flag and aborts the connection,
 * and execute reports the resulting I/O failure as RequestAbortedException.
 */
package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.protocol.http.RequestAbortedException;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.net.ssl.SSLException;

import junit.framework.Assert;

import org.apache.http.client.HttpResponseException;

/**
 * Basic request functionalities
 */
public abstract class AbstractRequest {

	protected static final org.apache.commons.logging.Log logger = org.apache.commons.logging.LogFactory.getLog(AbstractRequest.class);

	protected final ActiveSyncConnection connectionManager;

	protected ActiveSyncRequest request;
	protected HermesResponse response; 
	
	/**
	 * Set only by executeAsync; it stays null for synchronous calls.
	 */
	protected Thread worker;
	
	/**
	 * Set in execute's finally block, so it becomes true after a failed run as well as a
	 * successful one.
	 */
	boolean finished;
	boolean aborted;

	/**
	 * Shared NoOpListener used by the overloads that take no listener, so performRequest can call
	 * the listener without null checks.
	 */
	static RequestListener defaultListener = new NoOpListener();

	public AbstractRequest(Context context, Properties environment) {
		this.connectionManager = new ActiveSyncConnection(context, environment);
		this.worker = null;
		this.finished = false;
		this.aborted = false;
	}
	
	public ActiveSyncRequest getRequest() {
		return this.request;
	}

	public boolean isFinished() {
		return this.finished;
	}
	
	public HermesResponse execute(Callback callback, RequestListener listener) throws IOException {
		try {

			// A null listener fails here with a junit AssertionFailedError; the outer catch
			// rethrows it unchanged.
			Assert.assertNotNull(listener);
			
			// A request aborted before it starts never runs performRequest or the callbacks.
			if(this.aborted) {
				throw new RequestAbortedException("Request aborted");
			}
			
			try {
				
				// Callback exceptions are swallowed, so a faulty callback cannot stop the request
				// or replace its real failure.
				if(callback != null) {
					try { callback.onStart(); } catch (Exception _ex) {}
				}
				
				performRequest(listener);
				
			} catch (HttpResponseException _ex) {
				// These IOException subtypes and ProvisionException are rethrown unchanged and are
				// caught before the generic IOException clause, so an abort relabels only other
				// IOExceptions.
				throw _ex;
			} catch (SocketException _ex) {
				throw _ex;
			} catch (SocketTimeoutException _ex) {
				throw _ex;
			} catch (SSLException _ex) {
				throw _ex;
			} catch (UnknownHostException _ex) {
				throw _ex;
			} catch (ProvisionException _ex) {
				throw _ex;
			} catch (InterruptedIOException _ex) {
				throw _ex;
			} catch (IOException _ex) {
				
				// Aborting closes the connection under performRequest, and the plain IOException
				// this causes is reported as RequestAbortedException.
				if(this.aborted) {
					throw new RequestAbortedException("Request aborted");
				}
				throw _ex;
			} finally {
				if(callback != null) {
					try { callback.onFinish(); } catch (Exception _ex) {}
				}
				// Set even when performRequest threw, so isFinished means the run has ended, not
				// that it succeeded.
				this.finished = true;
			}
			
			return this.response;
		} catch (Throwable _ex) {
			// Any Throwable, checked or not, leaves this method as itself rather than wrapped.
			throw rethrowUnchecked(_ex);
		}
	}
	
	public HermesResponse execute(Callback callback) throws IOException {
		return execute(callback, defaultListener);
	}
	
	public HermesResponse executeWithDefaults() throws IOException {
		return execute(null, defaultListener);
	}

	public HermesResponse execute() throws IOException {
		return executeWithDefaults();
	}
	
	public void executeAsync(RequestData data, FailureHandler handler) throws IOException {
		// Passes this request, the data and the handler to an AsyncExecutor thread; start returns
		// at once without waiting for the request.
		this.worker = new AsyncExecutor(this, data, handler);
		this.worker.start();
	}
	
	/**
	 * The flag is set before the connection is aborted, so when the blocked execute sees the I/O
	 * failure, aborted is already true and it throws RequestAbortedException.
	 */
	public void abort() {
		// Mark request as aborted
		this.aborted = true;
		
		// Abort request's http connection
		this.connectionManager.abort(this.request);
	}
	
	/**
	 * Implementations must assign response before returning, because execute returns that field.
	 */
	protected abstract void performRequest(RequestListener listener) throws IOException, ProvisionException;

	// Passes checked exceptions on to the caller without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Generics erase T, so the cast is not checked at run time and the original throwable is
		// thrown as is; the declared RuntimeException return only lets callers write throw.
		throw (T) thrown;
	}
}
