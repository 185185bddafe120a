/*
 * Sends a reply message whose content is read from a file, along with the collection, server id,
 * source, target collection and a save-in-sent flag, and parses the reply into a
 * SmartReplyLegacyResponse. The constructor builds the request into the inherited field and
 * performRequest executes it, notifying the listener before sending, on the raw reply and on the
 * parsed reply. HTTP 403 and 449 become ProvisionException and other HTTP errors are rethrown.
 */
package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.SmartReplyRequest;
import com.dorrezo.hermes.engine.response.SmartReplyLegacyResponse;

import java.io.File;
import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public final class SmartReplyCommand extends AbstractRequest {

    private static final Log log = LogFactory.getLog(SmartReplyCommand.class);

    @SneakyThrows
    public SmartReplyCommand(final Context context,
                       final Properties configuration,
                       final File replyData,
                       final String collectionId,
                       final String serverId,
                       final String source,
                       final String targetCollectionId,
                       final boolean saveInSentItems) {
        super(context, configuration);
        try {
            // Only certificate load failures are caught here; any other checked exception from
            // building the request leaves through SneakyThrows unwrapped.
            request = new SmartReplyRequest(connectionManager, replyData, collectionId, serverId, source, targetCollectionId, saveInSentItems);
            log.debug(request);
        } catch (CertificateLoadException ce) {
            throw new SyncException(ce);
        }
    }

    @Override
    @SneakyThrows
    protected void performRequest(final RequestListener listener) {
        listener.onRequest(request);
        HttpResponse httpResponse;
        httpResponse = connectionManager.execute(request);
        listener.onResponse(request, httpResponse);
        // No ProtocolException handler exists here, so any exception from building the response
        // other than HttpResponseException leaves as it is, without being wrapped in
        // SyncException.
        try {
            response = new SmartReplyLegacyResponse(httpResponse);
            log.debug(response);
            listener.onResponse(request, response);
        } catch (HttpResponseException re) {
            StatusLine status = httpResponse.getStatusLine();
            log.error(" === SmartReply response === \n" + status);

            // 403 and 449 map to ProvisionException with the reason phrase; all other codes
            // rethrow the original exception.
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
