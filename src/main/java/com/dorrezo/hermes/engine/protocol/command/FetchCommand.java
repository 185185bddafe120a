package com.dorrezo.hermes.engine.protocol.command;

import android.content.Context;

import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.command.RequestListener;
import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.SyncRequest;
import com.dorrezo.hermes.engine.response.ItemSyncResponse;
import com.dorrezo.hermes.engine.sync.command.Sync;
import com.dorrezo.hermes.util.SpecialCodes;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

/**
 * Fetches one message through Sync and streams its MIME data into the local file of the given
 * tag (ItemSyncResponse).
 */
public final class FetchCommand extends AbstractRequest {

    private static final Log log = LogFactory.getLog(FetchCommand.class);

    private final Context context;

    private final String fileTag;

    @SneakyThrows
    public FetchCommand(final Context context,
                        final Properties configuration,
                        final Sync sync,
                        final String fileTag) {
        super(context, configuration);
        this.context = context;
        this.fileTag = fileTag;
        try {
            request = new SyncRequest(connectionManager, sync);
            log.debug(request);
        } catch (CertificateLoadException ce) {
            throw new SyncException(ce);
        } catch (ProtocolException pe) {
            log.warn(" === Sync (Fetch) request === \n" + sync);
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
            response = new ItemSyncResponse(httpResponse, context, fileTag);
            log.debug(response);
            // A global status of 140-144 asks for provisioning, so such a reply is not delivered.
            if (SpecialCodes.isSpecialCode(((ItemSyncResponse) response).getStatus())) {
                throw new ProvisionException("Provision exception occured.");
            }
            listener.onResponse(request, response);
        } catch (ProtocolException pe) {
            throw new SyncException(pe, pe.getCode());
        } catch (HttpResponseException re) {
            StatusLine status = httpResponse.getStatusLine();
            log.error(" === Sync (Fetch) response === \n" + status);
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
