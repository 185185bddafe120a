/*
 * Sends an item-operations request built from filter clauses and an options string, and parses the
 * reply as a file download tied to the given collection id. The constructor builds the request
 * into the inherited field, and performRequest executes it. The listener gets the raw HTTP
 * response and then, if nothing fails, the parsed one. Protocol errors become SyncException, a
 * special file size or HTTP 449 become ProvisionException, and other HTTP errors are rethrown.
 */
package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClauseList;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.ItemOperationsRequest;
import com.dorrezo.hermes.engine.response.FileDownloadResponse;
import com.dorrezo.hermes.util.SpecialCodes;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public class ItemOperationsCommand extends AbstractRequest {

    private static final Log log = LogFactory.getLog(ItemOperationsCommand.class);

    /**
     * Kept only so performRequest can pass it to FileDownloadResponse; the request is built
     * without it.
     */
    private String collectionId;

    public ItemOperationsCommand(final Context context,
                                 final Properties configuration,
                                 final FilterClauseList filterClauses,
                                 final String collectionId,
                                 final String options) throws SyncException {
        super(context, configuration);

        this.collectionId = collectionId;
        try {

            request = new ItemOperationsRequest(connectionManager, filterClauses, options);
            log.debug(request);

        } catch (CertificateLoadException ce) {

            throw new SyncException(ce);

        } catch (ProtocolException pe) {

            log.warn(" === ItemOperations request === \n" + filterClauses);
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
            response = new FileDownloadResponse(collectionId, httpResponse);
            log.debug(response);
            // A file size that SpecialCodes recognises is treated as a provisioning failure rather
            // than a real size, so the listener's second onResponse call is skipped.
            if (SpecialCodes.isSpecialCode(((FileDownloadResponse) response).getFileSize()))
                throw new ProvisionException("Provision exception occured.");

            listener.onResponse(request, response);
        } catch (ProtocolException pe) {
            throw new SyncException(pe);
        } catch (HttpResponseException re) {
            StatusLine status = httpResponse.getStatusLine();
            log.error(" === ItemOperations response === \n" + status);

            switch (status.getStatusCode()) {
                // A 449 reply is turned into ProvisionException carrying the server's reason
                // phrase; any other status rethrows the original exception.
                case 449: {
                    throw new ProvisionException(status.getReasonPhrase());
                }
                default:
                    throw re;
            }
        }
    }
}
