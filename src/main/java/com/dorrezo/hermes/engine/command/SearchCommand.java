/*
 * Sends a search request built from the given parameters and parses the reply into a
 * SearchResponse. The constructor places the request in the inherited field, and performRequest
 * executes it and stores the parsed reply in the inherited response field. The listener is called
 * before sending, on the raw reply and, only on success, on the parsed reply. A status error in
 * the body or HTTP 403 or 449 raise ProvisionException, protocol errors become SyncException, and
 * other HTTP errors are rethrown.
 */
package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.element.search.Search;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.SearchRequest;
import com.dorrezo.hermes.engine.response.SearchResponse;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public final class SearchCommand extends AbstractRequest {

    private static final Log log = LogFactory.getLog(SearchCommand.class);

    @SneakyThrows
    public SearchCommand(final Context context,
                         final Properties configuration,
                         final Search searchParams) {
        super(context, configuration);
        try {

            // Certificate failures are wrapped without logging, and protocol failures log the
            // search parameters before wrapping.
            request = new SearchRequest(connectionManager, searchParams);
            log.debug(request);

        } catch (CertificateLoadException ce) {

            throw new SyncException(ce);

        } catch (ProtocolException pe) {

            log.warn(" === Search request === \n" + searchParams);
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
            response = new SearchResponse(httpResponse);
            log.debug(response);
            // A search reply flagged as a status error is raised as ProvisionException, so the
            // listener's parsed-response call is skipped.
            if (((SearchResponse) response).isStatusError()) {
                throw new ProvisionException("Provision exception occured.");
            }

            listener.onResponse(request, response);
        } catch (ProtocolException pe) {
            throw new SyncException(pe);
        } catch (HttpResponseException re) {
            StatusLine status = httpResponse.getStatusLine();
            log.error(" === Search response === \n" + status);

            // 403 and 449 become ProvisionException with the reason phrase; any other code
            // rethrows the original exception.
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
