package com.dorrezo.hermes.engine.protocol.command;

import android.content.Context;

import com.dorrezo.hermes.engine.command.ProvisionAwareRequest;
import com.dorrezo.hermes.engine.command.RequestListener;
import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.ValidateCertRequest;
import com.dorrezo.hermes.engine.protocol.model.settings.SettingsQuery;
import com.dorrezo.hermes.engine.response.ValidateCertResponse;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

/**
 * Has the server check certificates (ValidateCert): each certificate's trust chain and, when asked,
 * its revocation. Its callers know it under this name.
 */
public final class SettingsRequest extends ProvisionAwareRequest {

    private static final Log log = LogFactory.getLog(SettingsRequest.class);

    @SneakyThrows
    public SettingsRequest(final Context context,
                          final Properties configuration,
                          final SettingsQuery certificates) {
        super(context, configuration);
        try {
            request = new ValidateCertRequest(connectionManager, certificates);
            log.debug(request);
        } catch (CertificateLoadException ce) {
            throw new SyncException(ce);
        } catch (ProtocolException pe) {
            log.warn(" === ValidateCert request === \n" + certificates);
            throw new SyncException(pe);
        }
    }

    @Override
    @SneakyThrows
    protected void performRequest(final RequestListener listener) {
        HttpResponse httpResponse = send(listener);
        try {
            response = new ValidateCertResponse(httpResponse);
            deliverResponse(listener, ((ValidateCertResponse) response).isStatusError());
        } catch (ProtocolException pe) {
            throw new SyncException(pe);
        } catch (HttpResponseException re) {
            throw provisionError(httpResponse, re, "ValidateCert");
        }
    }
}
