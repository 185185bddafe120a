/*
 * Sends a list of items to move and parses the reply into a MoveItemsResponse. The constructor
 * stores the built request in the inherited field, and performRequest later executes it through
 * the same connection manager. The listener sees the request, the raw reply and, only on success,
 * the parsed reply. Status errors in the body and HTTP 403 or 449 raise ProvisionException,
 * protocol failures are wrapped in SyncException, and remaining HTTP errors are rethrown.
 */
package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.data.move.MoveItemList;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.MoveItemsRequest;
import com.dorrezo.hermes.engine.response.MoveItemsResponse;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public final class MoveItemsCommand extends AbstractRequest {

    private static final Log log = LogFactory.getLog(MoveItemsCommand.class);

    @SneakyThrows
    public MoveItemsCommand(final Context context,
                            final Properties configuration,
                            final MoveItemList data) {
        super(context, configuration);
        try {

            // Certificate problems are wrapped at once, while protocol problems also log the move
            // list so the failing input can be seen.
            request = new MoveItemsRequest(connectionManager, data);
            log.debug(request);

        } catch (CertificateLoadException ce) {

            throw new SyncException(ce);

        } catch (ProtocolException pe) {

            log.warn(" === MoveItems request === \n" + data);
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
            response = new MoveItemsResponse(httpResponse);
            log.debug(response);
            // The status is checked before the listener is notified, so a listener never receives
            // a MoveItemsResponse that reports an error.
            if (((MoveItemsResponse) response).isStatusError()) {
                throw new ProvisionException("Provision exception occured.");
            }

            listener.onResponse(request, response);
        } catch (ProtocolException pe) {
            throw new SyncException(pe);
        } catch (HttpResponseException re) {
            StatusLine status = httpResponse.getStatusLine();
            log.error(" === MoveItems response === \n" + status);

            // Only 403 and 449 are mapped, to ProvisionException with the reason phrase; other
            // codes keep the original exception.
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
