/*
 * Sends a provision request built from the given policy data and parses the reply into a
 * ProvisionResponse. The constructor builds the request into the inherited field and
 * performRequest executes it, notifying the listener before sending, on the raw reply and on the
 * parsed reply. Protocol errors become SyncException. HTTP 403 and 449 become ProvisionException,
 * HTTP 451 becomes ErrorDetailException with a redirect location, and other HTTP errors are
 * rethrown.
 */
package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.ErrorDetailException;
import com.dorrezo.hermes.engine.HermesUtils;
import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.eas.model.provision.Provision;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.ProvisionRequest;
import com.dorrezo.hermes.engine.response.ProvisionResponse;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

public final class ProvisionCommand extends AbstractRequest {

    private static final Log log = LogFactory.getLog(ProvisionCommand.class);

    @SneakyThrows
    public ProvisionCommand(final Context context,
                            final Properties configuration,
                            final Provision policyKey) {
        super(context, configuration);
        try {

            // A certificate failure is wrapped straight away; a protocol failure logs the policy
            // data before wrapping.
            request = new ProvisionRequest(connectionManager, policyKey);
            log.debug(request);

        } catch (CertificateLoadException ce) {

            throw new SyncException(ce);

        } catch (ProtocolException pe) {

            log.warn(" === Provision request === \n" + policyKey);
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
            response = new ProvisionResponse(httpResponse);
            log.debug(response);
            // Unlike most commands here, no status flag in the parsed body is checked; only HTTP
            // errors and parse failures stop the listener call.
            listener.onResponse(request, response);
        } catch (ProtocolException pe) {
            throw new SyncException(pe);
        } catch (HttpResponseException re) {
            StatusLine status = httpResponse.getStatusLine();
            log.error(" === Provision response === \n" + status);
            switch (status.getStatusCode()) {
                case 403:
                case 449: {
                    throw new ProvisionException(status.getReasonPhrase());
                }
                // For 451 the redirect location is pulled from the same HttpResponse and attached,
                // together with the original exception, to ErrorDetailException.
                case 451: {
                    throw new ErrorDetailException(re, HermesUtils.extractRedirectLocation(httpResponse));
                }
                default:
                    throw re;
            }
        }
    }
}
