package com.dorrezo.hermes.engine.command;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.ProvisionException;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;

/**
 * The steps the commands share around their own request and response: sending with the listener
 * told before and given the raw reply, and the HTTP errors that ask for provisioning.
 */
public abstract class ProvisionAwareRequest extends AbstractRequest {

    public ProvisionAwareRequest(Context context, Properties environment) {
        super(context, environment);
    }

    /**
     * The listener is notified before sending and gets the raw response before parsing, so it
     * sees it even when parsing fails.
     */
    protected HttpResponse send(final RequestListener listener) throws IOException {
        listener.onRequest(request);
        HttpResponse httpResponse;
        httpResponse = connectionManager.execute(request);
        listener.onResponse(request, httpResponse);
        return httpResponse;
    }

    /**
     * Logs the parsed response and hands it to the listener; checked before delivery, so a response
     * flagged as asking for provisioning never reaches the listener.
     */
    protected void deliverResponse(final RequestListener listener, final boolean provisionError) throws IOException {
        LogFactory.getLog(getClass()).debug(response);
        if (provisionError) {
            throw new ProvisionException("Provision exception occured.");
        }
        listener.onResponse(request, response);
    }

    /**
     * For an HTTP error reply, logged with its status line under the command's name: 403 and 449
     * give a ProvisionException with the reason phrase to throw; others rethrow re unchanged.
     */
    protected ProvisionException provisionError(final HttpResponse httpResponse,
                                                final HttpResponseException re,
                                                final String name) throws HttpResponseException {
        StatusLine status = httpResponse.getStatusLine();
        LogFactory.getLog(getClass()).error(" === " + name + " response === \n" + status);
        switch (status.getStatusCode()) {
            case 403:
            case 449: {
                return new ProvisionException(status.getReasonPhrase());
            }
            default:
                throw re;
        }
    }
}
