/*
 * Builds an autodiscover request from the supplied data when constructed, then sends it through
 * the inherited connection manager and parses the reply into an AutodiscoverResponse. The
 * constructor fills the inherited request field and performRequest reads it and fills the
 * inherited response field, so construction must finish first. The listener hears about the
 * request before sending, then the raw HttpResponse, then the parsed response. Parse failures
 * become SyncException, and HTTP errors are logged and rethrown unchanged.
 */
package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.EngineException;
import com.dorrezo.hermes.engine.protocol.eas.autodiscover.AutodiscoverData;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.AutodiscoverRequest;
import com.dorrezo.hermes.engine.response.AutodiscoverResponse;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public final class AutodiscoverCommand extends AbstractRequest {

    private static final Log log = LogFactory.getLog(AutodiscoverCommand.class);

    public AutodiscoverCommand(final Context context,
                               final Properties configuration,
                               final AutodiscoverData data
    ) throws SyncException {
        super(context, configuration);

        try {

            // If the request body cannot be encoded, the input data is logged and the exception is
            // wrapped in SyncException, which the constructor declares.
            request = new AutodiscoverRequest(connectionManager, data);
            log.debug(request);

        } catch (UnsupportedEncodingException e) {

            log.error(" === Autodiscover request === \n" + data);

            throw new SyncException(e);
        }

    }

    /**
     * SneakyThrows lets checked exceptions from execute, and the rethrown HttpResponseException,
     * leave without a throws clause.
     */
    @Override
    @SneakyThrows
    protected void performRequest(final RequestListener listener) {
        listener.onRequest(request);
        HttpResponse httpResponse;
        httpResponse = connectionManager.execute(request);
        listener.onResponse(request, httpResponse);
        try {
            response = new AutodiscoverResponse(httpResponse);
            log.debug(response);
            listener.onResponse(request, response);
        } catch (EngineException pe) {
            throw new SyncException(pe);
        } catch (HttpResponseException re) {
            StatusLine status = httpResponse.getStatusLine();
            log.error(" === Autodiscover response === \n" + status);

            // Every status code reaches default, so after logging the status line the original
            // HttpResponseException is rethrown as it was.
            switch (status.getStatusCode()) {
                default:
                    throw re;
            }
        }
    }
}
