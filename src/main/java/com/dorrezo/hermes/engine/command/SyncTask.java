package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.SyncRequest;
import com.dorrezo.hermes.engine.response.SyncResponse;
import com.dorrezo.hermes.engine.sync.command.Sync;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

/**
 * Sends a Sync request (a Fetch of one message, below protocol 12.0) and parses the reply as a
 * streamed SyncResponse.
 */
public final class SyncTask extends ProvisionAwareRequest {

    private static final Log log = LogFactory.getLog(SyncTask.class);

    private final Context context;

    @SneakyThrows
    public SyncTask(final Context context,
                    final Properties configuration,
                    final Sync sync) {
        super(context, configuration);
        this.context = context;
        try {
            request = new SyncRequest(connectionManager, sync);
            log.debug(request);
        } catch (CertificateLoadException ce) {
            throw new SyncException(ce);
        } catch (ProtocolException pe) {
            log.debug(" === Sync request === \n" + sync);
            throw new SyncException(pe);
        }
    }

    @Override
    @SneakyThrows
    protected void performRequest(final RequestListener listener) {
        HttpResponse httpResponse = send(listener);
        try {
            response = new SyncResponse(httpResponse, context);
            log.debug(response);
            listener.onResponse(request, response);
        } catch (ProtocolException pe) {
            throw new SyncException(pe, pe.getCode());
        } catch (HttpResponseException re) {
            throw provisionError(httpResponse, re, "Sync");
        }
    }
}
