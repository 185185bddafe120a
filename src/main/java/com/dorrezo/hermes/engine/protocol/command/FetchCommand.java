package com.dorrezo.hermes.engine.protocol.command;

import android.content.Context;

import com.dorrezo.hermes.engine.command.ProvisionAwareRequest;
import com.dorrezo.hermes.engine.command.RequestListener;
import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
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
import org.apache.http.client.HttpResponseException;

/**
 * Fetches one message through Sync and streams its MIME data into the local file of the given
 * tag (ItemSyncResponse).
 */
public final class FetchCommand extends ProvisionAwareRequest {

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
        HttpResponse httpResponse = send(listener);
        try {
            response = new ItemSyncResponse(httpResponse, context, fileTag);
            // A global status of 140-144 asks for provisioning, so such a reply is not delivered.
            deliverResponse(listener, SpecialCodes.isSpecialCode(((ItemSyncResponse) response).getStatus()));
        } catch (ProtocolException pe) {
            throw new SyncException(pe, pe.getCode());
        } catch (HttpResponseException re) {
            throw provisionError(httpResponse, re, "Sync (Fetch)");
        }
    }
}
