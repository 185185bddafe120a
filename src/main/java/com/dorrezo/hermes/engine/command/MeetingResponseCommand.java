/*
 * Sends a meeting response body to the server and parses the reply into a MeetingResponse. The
 * constructor builds the request into the inherited request field and performRequest reads it, so
 * they must run in that order. The listener is told of the request, then the raw HttpResponse, and
 * then the parsed response, but only if parsing succeeds and no status error is flagged. A status
 * error, HTTP 403 or HTTP 449 become ProvisionException, protocol errors become SyncException, and
 * other HTTP errors are rethrown.
 */
package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.data.meeting.MeetingResponseBody;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.MeetingResponseRequest;
import com.dorrezo.hermes.engine.response.MeetingResponse;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public final class MeetingResponseCommand extends AbstractRequest {

    private static final Log log = LogFactory.getLog(MeetingResponseCommand.class);

    /**
     * SneakyThrows lets the SyncException thrown from the catch blocks leave the constructor
     * without a throws clause.
     */
    @SneakyThrows
    public MeetingResponseCommand(final Context context,
                            final Properties configuration,
                            final MeetingResponseBody data) {
        super(context, configuration);
        try {

            request = new MeetingResponseRequest(connectionManager, data);
            log.debug(request);

        } catch (CertificateLoadException ce) {

            throw new SyncException(ce);

        } catch (ProtocolException pe) {

            log.warn(" === MeetingResponse request === \n" + data);
            throw new SyncException(pe);
        }
    }

    @Override
    @SneakyThrows
    protected void performRequest(final RequestListener listener) {
        listener.onRequest(request);
        HttpResponse httpResponse;
        httpResponse = connectionManager.execute(request);
        listener.onResponse(request, httpResponse);
        try {
            response = new MeetingResponse(httpResponse);
            log.debug(response);
            // A parsed reply that reports a status error ends the call with ProvisionException
            // before the listener receives the parsed response.
            if (((MeetingResponse) response).isStatusError()) {
                throw new ProvisionException("Provision exception occured.");
            }

            listener.onResponse(request, response);
        } catch (ProtocolException pe) {
            throw new SyncException(pe);
        } catch (HttpResponseException re) {
            StatusLine status = httpResponse.getStatusLine();
            log.error(" === MeetingResponse response === \n" + status);

            // 403 and 449 both map to ProvisionException with the server's reason phrase; for
            // example, a 449 reply ends the call with that exception instead of the
            // HttpResponseException.
            switch (status.getStatusCode()) {
                case 403:
                case 449: {
                    throw new ProvisionException(status.getReasonPhrase());
                }
                default:
                    throw re;
            }
        }
    }
}
