package com.dorrezo.hermes.engine.protocol.command;

import android.content.Context;

import com.dorrezo.hermes.engine.command.ProvisionAwareRequest;
import com.dorrezo.hermes.engine.command.RequestListener;
import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.ItemOperationsDataRequest;
import com.dorrezo.hermes.engine.protocol.http.request.ItemOperationsRequest;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClauseList;
import com.dorrezo.hermes.engine.response.ItemOperationsResponse;
import com.dorrezo.hermes.engine.response.ItemOperationsResponse2;
import com.dorrezo.hermes.util.SpecialCodes;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

/**
 * ItemOperations (Fetch, Move). Without a file reference the reply is parsed whole
 * (ItemOperationsResponse2); with one, the fetched data is streamed into the local file of that
 * tag (ItemOperationsResponse).
 */
public final class ItemOperationsCommand extends ProvisionAwareRequest {

    private static final Log log = LogFactory.getLog(ItemOperationsCommand.class);

    private final Context context;

    private final String fileReference;

    public ItemOperationsCommand(final Context context,
                                 final Properties configuration,
                                 final FilterClauseList operations,
                                 final String target) {
        this(context, configuration, operations, target, null);
    }

    @SneakyThrows
    public ItemOperationsCommand(final Context context,
                                 final Properties configuration,
                                 final FilterClauseList operations,
                                 final String target,
                                 final String fileReference) {
        super(context, configuration);
        this.context = context;
        this.fileReference = fileReference;
        try {
            if (fileReference == null) {
                request = new ItemOperationsDataRequest(connectionManager, operations, target);
            } else {
                request = new ItemOperationsRequest(connectionManager, operations, target);
            }
            log.debug(request);
        } catch (CertificateLoadException ce) {
            throw new SyncException(ce);
        } catch (ProtocolException pe) {
            log.warn(" === ItemOperations request === \n" + operations);
            throw new SyncException(pe);
        }
    }

    @Override
    @SneakyThrows
    protected void performRequest(final RequestListener listener) {
        HttpResponse httpResponse = send(listener);
        try {
            final boolean provisionError;
            if (fileReference == null) {
                response = new ItemOperationsResponse2(httpResponse);
                provisionError = ((ItemOperationsResponse2) response).isStatusError();
            } else {
                response = new ItemOperationsResponse(httpResponse, context, fileReference);
                provisionError = SpecialCodes.isSpecialCode(((ItemOperationsResponse) response).getStatus());
            }
            deliverResponse(listener, provisionError);
        } catch (ProtocolException pe) {
            throw new SyncException(pe, pe.getCode());
        } catch (HttpResponseException re) {
            throw provisionError(httpResponse, re, "ItemOperations");
        }
    }
}
