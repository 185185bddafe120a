package com.dorrezo.hermes.engine.protocol.command;

import android.content.Context;

import com.dorrezo.hermes.engine.command.ProvisionAwareRequest;
import com.dorrezo.hermes.engine.command.RequestListener;
import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.data.sendmail.SendMailParams;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.SendMailWbxmlRequest;
import com.dorrezo.hermes.engine.response.SendMailResponse;

import java.io.File;
import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

/**
 * Sends a new message from protocol 14.0 on: the RFC 822 file is wrapped into a ComposeMail
 * SendMail WBXML body, written to wbxmlFile.
 */
public final class SendMailCommand extends ProvisionAwareRequest {

    private static final Log log = LogFactory.getLog(SendMailCommand.class);

    @SneakyThrows
    public SendMailCommand(final Context context,
                           final Properties configuration,
                           final SendMailParams message,
                           final File rfc822File,
                           final File wbxmlFile) {
        super(context, configuration);
        try {
            request = new SendMailWbxmlRequest(connectionManager, message, rfc822File, wbxmlFile);
            log.debug(request);
        } catch (CertificateLoadException ce) {
            throw new SyncException(ce);
        } catch (ProtocolException pe) {
            log.warn(" === SendMail request === \n" + message);
            throw new SyncException(pe);
        }
    }

    @Override
    @SneakyThrows
    protected void performRequest(final RequestListener listener) {
        HttpResponse httpResponse = send(listener);
        try {
            response = new SendMailResponse(httpResponse);
            deliverResponse(listener, ((SendMailResponse) response).isStatusError());
        } catch (ProtocolException pe) {
            throw new SyncException(pe, pe.getErrorCode());
        } catch (HttpResponseException re) {
            throw provisionError(httpResponse, re, "SendMail");
        }
    }
}
