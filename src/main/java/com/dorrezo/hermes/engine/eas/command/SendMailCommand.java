package com.dorrezo.hermes.engine.eas.command;

import android.content.Context;

import com.dorrezo.hermes.engine.command.ProvisionAwareRequest;
import com.dorrezo.hermes.engine.command.RequestListener;
import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.SmartForwardMailRequest;
import com.dorrezo.hermes.engine.response.SmartForwardResponse2;

import java.io.File;
import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

/**
 * Forwards a message before protocol 14.0: the forward is sent as a raw RFC 822 body, and the
 * original message is named by its folder and item id, or by the long id of a search result.
 */
public final class SendMailCommand extends ProvisionAwareRequest {

    private static final Log log = LogFactory.getLog(SendMailCommand.class);

    public SendMailCommand(final Context context,
                           final Properties configuration,
                           final File rfc822File,
                           final String folderId,
                           final String itemId,
                           final String longId,
                           final String occurrence,
                           final boolean saveInSent) {
        super(context, configuration);
        try {
            request = new SmartForwardMailRequest(connectionManager, rfc822File, longId, folderId, itemId, occurrence, saveInSent);
            log.debug(request);
        } catch (CertificateLoadException ce) {
            throw new SyncException(ce);
        }
    }

    @Override
    @SneakyThrows
    protected void performRequest(final RequestListener listener) {
        HttpResponse httpResponse = send(listener);
        try {
            response = new SmartForwardResponse2(httpResponse);
            log.debug(response);
            listener.onResponse(request, response);
        } catch (HttpResponseException re) {
            throw provisionError(httpResponse, re, "SmartForward");
        }
    }
}
