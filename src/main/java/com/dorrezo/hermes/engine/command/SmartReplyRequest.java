/*
 * Builds a SmartReplyWbxmlRequest from the message, sync folder and message file, turning build
 * failures into SyncException. performRequest reports the outgoing request to the listener, sends
 * it through the shared connection, reports the raw HTTP response, then parses it as a
 * SmartReplyResponse. A status error in the parsed response, or HTTP 403 or 449, becomes
 * ProvisionException, which AbstractRequest.execute passes on unchanged.
 */
package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.element.NotesProperties.CertificateConfig;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.SmartReplyWbxmlRequest;
import com.dorrezo.hermes.engine.response.SmartReplyResponse;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

/**
 * Defines Smart Reply request
 */
public final class SmartReplyRequest extends AbstractRequest {

	private static final org.apache.commons.logging.Log smartReplyLogger = org.apache.commons.logging.LogFactory.getLog(SmartReplyRequest.class);

	
	public SmartReplyRequest(Context context, Properties environment, CertificateConfig msg, File syncFolder, File msgFile) {
		super(context, environment);
		
		// SyncException must be unchecked, because this constructor declares no throws; the
		// message is logged only on the ProtocolException path.
		try {
			this.request = new SmartReplyWbxmlRequest(this.connectionManager, msg, syncFolder, msgFile);
			this.smartReplyLogger.debug(this.request);
		} catch (CertificateLoadException _ex_cl) {
			throw new SyncException(_ex_cl);
		} catch (ProtocolException _ex_tc) {
			smartReplyLogger.debug((new StringBuffer(" === SmartReply (2010 and later)request === \n")).append(msg).toString());
			throw new SyncException(_ex_tc);
		}
	}
	
	@Override
	protected void performRequest(RequestListener listener) throws IOException, ProvisionException {

		listener.onRequest(this.request);
		
		HttpResponse httpResponse = connectionManager.execute(this.request);
		listener.onResponse(this.request, httpResponse);
		
		try {
			this.response = new SmartReplyResponse(httpResponse); 
			smartReplyLogger.debug(this.response);
			
			// The cast holds because response was just assigned a SmartReplyResponse. A status
			// error throws before the second onResponse, so the listener never receives the parsed
			// response in that case.
			if (((SmartReplyResponse) this.response).isStatusError()) {
				throw new ProvisionException("Provision exception occured.");
			}
			
			listener.onResponse(this.request, this.response);
			
		} catch (HttpResponseException _ex_re) {
			
			StatusLine httpStatus = httpResponse.getStatusLine();
			smartReplyLogger.error((new StringBuffer(" === SmartReply (2010 and later) response === \n")).append(httpStatus).toString());

			// Example: status 449 becomes ProvisionException carrying the server's reason phrase,
			// while status 500 falls through and rethrows the original HttpResponseException.
			switch (httpStatus.getStatusCode()) {
			case 403 :
			case 449 :
				throw new ProvisionException(httpStatus.getReasonPhrase());
			}
			throw _ex_re;
		} catch (ProtocolException _ex_tc) {
			// Keeps the protocol error code on the SyncException so callers can see the server's
			// reason.
			throw new SyncException(_ex_tc, _ex_tc.getErrorCode());
		}
	}
}
