/*
 * Sends a sync request built from the given Sync object and parses the reply as a
 * FolderSyncResponse. The constructor builds the request into the inherited field, and
 * performRequest executes it and notifies the listener before sending, on the raw reply and, on
 * success, on the parsed reply. A status error or HTTP 403 or 449 raise ProvisionException.
 * Protocol errors become SyncException, carrying the error code unless the message is one specific
 * parsing error, and other HTTP errors are rethrown.
 */
package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.sync.command.Sync;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.SyncRequest;
import com.dorrezo.hermes.engine.response.FolderSyncResponse;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public final class SyncCommand extends AbstractRequest {

    private static final Log log = LogFactory.getLog(SyncCommand.class);

    @SneakyThrows
    public SyncCommand(final Context context,
                       final Properties configuration,
                       final Sync sync) {
        super(context, configuration);
        try {

            request = new SyncRequest(connectionManager, sync);
            log.debug(request);

        } catch (CertificateLoadException ce) {

            throw new SyncException(ce);

        } catch (ProtocolException pe) {
            // This failure is logged at debug level, while the other commands log the same case as
            // a warning.
            log.debug(" === Sync request === \n" + sync);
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
            response = new FolderSyncResponse(httpResponse);
            log.debug(response);
            // A flagged status error ends the call with ProvisionException before the listener
            // receives the parsed reply.
            if (((FolderSyncResponse) response).isStatusError()) {
                throw new ProvisionException("Provision exception occured.");
            }

            listener.onResponse(request, response);
        } catch (ProtocolException pe) {
            // A null message is replaced with an empty string, so the comparison below always gets
            // a non-null value.
            String errorMessage = null;
            if (pe != null) errorMessage = pe.getMessage();
            if (errorMessage == null) errorMessage = "";

            // Only the exact message "wbxml_parsing_error(undef)" gives a message-only
            // SyncException. Any other message, including an empty one, wraps the exception and
            // passes pe.getCode() along, so callers can tell the cases apart.
            if ("wbxml_parsing_error(undef)".equals(errorMessage)) {
                throw new SyncException(errorMessage);
            } else {
                throw new SyncException(pe, pe.getCode());
            }
        } catch (HttpResponseException re) {
            StatusLine status = httpResponse.getStatusLine();
            log.error(" === Sync response === \n" + status);

            // 403 and 449 become ProvisionException with the reason phrase; other codes rethrow
            // the original exception.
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
