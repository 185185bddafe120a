package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.FolderSyncRequest;
import com.dorrezo.hermes.engine.protocol.model.foldersync.FolderSyncData;
import com.dorrezo.hermes.engine.response.FolderSyncResponse2;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

/**
 * Fetches the folder hierarchy (FolderSync) from the given sync key and hands on the changed,
 * added and deleted folders as FolderSyncResponse2.
 */
public final class FolderSyncCommand extends ProvisionAwareRequest {

    private static final Log log = LogFactory.getLog(FolderSyncCommand.class);

    @SneakyThrows
    public FolderSyncCommand(final Context context,
                             final Properties configuration,
                             final FolderSyncData data) {
        super(context, configuration);
        try {
            request = new FolderSyncRequest(connectionManager, data);
            log.debug(request);
        } catch (CertificateLoadException ce) {
            throw new SyncException(ce);
        } catch (ProtocolException pe) {
            log.warn(" === FolderSync request === \n" + data);
            throw new SyncException(pe);
        }
    }

    @Override
    @SneakyThrows
    protected void performRequest(final RequestListener listener) {
        HttpResponse httpResponse = send(listener);
        try {
            response = new FolderSyncResponse2(httpResponse);
            deliverResponse(listener, ((FolderSyncResponse2) response).isStatusError());
        } catch (ProtocolException pe) {
            throw new SyncException(pe, pe.getCode());
        } catch (HttpResponseException re) {
            throw provisionError(httpResponse, re, "FolderSync");
        }
    }
}
