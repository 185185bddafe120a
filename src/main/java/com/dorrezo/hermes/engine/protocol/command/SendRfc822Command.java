package com.dorrezo.hermes.engine.protocol.command;

import android.content.Context;

import com.dorrezo.hermes.engine.command.ProvisionAwareRequest;
import com.dorrezo.hermes.engine.command.RequestListener;
import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.SendMailRequest;
import com.dorrezo.hermes.engine.response.SendMailResponse2;

import java.io.File;
import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

/**
 * Sends a new message as a raw RFC 822 body (SendMail before protocol 14.0).
 */
public final class SendRfc822Command extends ProvisionAwareRequest {

    private static final Log log = LogFactory.getLog(SendRfc822Command.class);

    public SendRfc822Command(final Context context,
                             final Properties configuration,
                             final File rfc822File,
                             final boolean saveInSent) {
        super(context, configuration);
        try {
            request = new SendMailRequest(connectionManager, rfc822File, saveInSent);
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
            response = new SendMailResponse2(httpResponse);
            log.debug(response);
            listener.onResponse(request, response);
        } catch (HttpResponseException re) {
            throw provisionError(httpResponse, re, "SendMail");
        }
    }
}
