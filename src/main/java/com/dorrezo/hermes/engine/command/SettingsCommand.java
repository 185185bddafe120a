/*
 * Sends a settings request built from the given settings object and parses the reply into a
 * SettingsResponse. Construction builds the request into the inherited field, and performRequest
 * later executes it through the inherited connection manager. The listener hears about the
 * request, the raw HTTP reply and, if parsing passes and no status error is set, the parsed reply.
 * Status errors and HTTP 403 or 449 raise ProvisionException, protocol errors become
 * SyncException, and other HTTP errors are rethrown.
 */
package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.eas.model.settings.Settings;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.SettingsRequest;
import com.dorrezo.hermes.engine.response.SettingsResponse;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public final class SettingsCommand extends AbstractRequest {

    private static final Log log = LogFactory.getLog(SettingsCommand.class);

    @SneakyThrows
    public SettingsCommand(final Context context,
                           final Properties configuration,
                           final Settings files) {
        super(context, configuration);
        try {

            // Certificate failures are wrapped directly; protocol failures also log the settings
            // object that was passed in.
            request = new SettingsRequest(connectionManager, files);
            log.debug(request);

        } catch (CertificateLoadException ce) {

            throw new SyncException(ce);

        } catch (ProtocolException pe) {

            log.warn(" === Settings request === \n" + files);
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
            response = new SettingsResponse(httpResponse);
            log.debug(response);
            // The parsed status is checked before the listener sees the reply, so an error status
            // never reaches onResponse.
            if (((SettingsResponse) response).isStatusError()) {
                throw new ProvisionException("Provision exception occured.");
            }

            listener.onResponse(request, response);
        } catch (ProtocolException pe) {
            throw new SyncException(pe);
        } catch (HttpResponseException re) {
            StatusLine status = httpResponse.getStatusLine();
            log.error(" === Settings response === \n" + status);

            // Only 403 and 449 are mapped, to ProvisionException with the server's reason phrase;
            // other codes rethrow the original exception.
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
