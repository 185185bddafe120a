/*
 * Sends a ping request built from the given data and parses the reply into a PingResponse. The
 * constructor fills the inherited request field, and performRequest executes it and fills the
 * inherited response field. The listener is called before sending, after the raw HTTP reply
 * arrives and after parsing. Protocol errors become SyncException, and HTTP errors are logged and
 * rethrown with no status-specific handling.
 */
package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.model.ping.PingData;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.PingRequest;
import com.dorrezo.hermes.engine.response.PingResponse;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public final class PingCommand extends AbstractRequest {

    private static final Log log = LogFactory.getLog(PingCommand.class);

    public PingCommand(final Context context,
                       final Properties configuration,
                       final PingData data) throws SyncException {
        super(context, configuration);
        try {

            // Certificate load failures are wrapped without logging; protocol failures log the
            // ping data first.
            request = new PingRequest(connectionManager, data);
            log.debug(request);

        } catch (CertificateLoadException ce) {

            throw new SyncException(ce);

        } catch (ProtocolException pe) {

            log.warn(" === Ping request === \n" + data);
            throw new SyncException(pe);
        }
    }

    @Override
    @SneakyThrows
    protected void performRequest(final RequestListener listener) {
        listener.onRequest(request);
        HttpResponse httpResponse;
        httpResponse = connectionManager.execute(request);
        // The raw reply reaches the listener before parsing, so it is seen even when parsing later
        // throws.
        listener.onResponse(request, httpResponse);
        try {
            response = new PingResponse(httpResponse);
            log.debug(response);
            listener.onResponse(request, response);
        } catch (ProtocolException pe) {
            throw new SyncException(pe);
        } catch (HttpResponseException he) {
            StatusLine status = httpResponse.getStatusLine();
            log.error(" === Ping response === \n" + status);

            // All status codes fall to default, so the HttpResponseException is rethrown unchanged
            // after the status line is logged.
            switch (status.getStatusCode()) {
                default:
                    throw he;
            }
        }
    }
}
