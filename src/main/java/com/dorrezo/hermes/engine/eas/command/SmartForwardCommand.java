package com.dorrezo.hermes.engine.eas.command;

import android.content.Context;

import com.dorrezo.hermes.engine.command.ProvisionAwareRequest;
import com.dorrezo.hermes.engine.command.RequestListener;
import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.eas.model.compose.SmartForward;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.SmartForwardWbxmlRequest;
import com.dorrezo.hermes.engine.response.SmartForwardResponse;

import java.io.File;
import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

/**
 * Forwards a message from protocol 14.0 on: the RFC 822 file is wrapped into a ComposeMail
 * SmartForward WBXML body (with the source message), written to wbxmlFile.
 */
public final class SmartForwardCommand extends ProvisionAwareRequest {

    private static final Log log = LogFactory.getLog(SmartForwardCommand.class);

    @SneakyThrows
    public SmartForwardCommand(final Context context,
                           final Properties configuration,
                           final SmartForward message,
                           final File rfc822File,
                           final File wbxmlFile) {
        super(context, configuration);
        try {
            request = new SmartForwardWbxmlRequest(connectionManager, message, rfc822File, wbxmlFile);
            log.debug(request);
        } catch (CertificateLoadException ce) {
            throw new SyncException(ce);
        } catch (ProtocolException pe) {
            log.warn(" === SmartForward request === \n" + message);
            throw new SyncException(pe);
        }
    }

    @Override
    @SneakyThrows
    protected void performRequest(final RequestListener listener) {
        HttpResponse httpResponse = send(listener);
        try {
            response = new SmartForwardResponse(httpResponse);
            deliverResponse(listener, ((SmartForwardResponse) response).isStatusError());
        } catch (ProtocolException pe) {
            throw new SyncException(pe, pe.getErrorCode());
        } catch (HttpResponseException re) {
            throw provisionError(httpResponse, re, "SmartForward");
        }
    }
}
