package com.dorrezo.hermes.engine.protocol.command;

import android.content.Context;

import com.dorrezo.hermes.engine.command.ProvisionAwareRequest;
import com.dorrezo.hermes.engine.command.RequestListener;
import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.ResolveRecipientsRequest;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.ResolveRecipients;
import com.dorrezo.hermes.engine.response.ResolveRecipientsResponse;

import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;

/**
 * Resolves recipient addresses against the server's directory (ResolveRecipients), optionally with
 * their certificates.
 */
public final class ResolveCommand extends ProvisionAwareRequest {

    private static final Log log = LogFactory.getLog(ResolveCommand.class);

    @SneakyThrows
    public ResolveCommand(final Context context,
                          final Properties configuration,
                          final ResolveRecipients recipients) {
        super(context, configuration);
        try {
            request = new ResolveRecipientsRequest(connectionManager, recipients);
            log.debug(request);
        } catch (CertificateLoadException ce) {
            throw new SyncException(ce);
        } catch (ProtocolException pe) {
            log.warn(" === ResolveRecipients request === \n" + recipients);
            throw new SyncException(pe);
        }
    }

    @Override
    @SneakyThrows
    protected void performRequest(final RequestListener listener) {
        HttpResponse httpResponse = send(listener);
        try {
            response = new ResolveRecipientsResponse(httpResponse);
            deliverResponse(listener, ((ResolveRecipientsResponse) response).isStatusError());
        } catch (ProtocolException pe) {
            throw new SyncException(pe);
        } catch (HttpResponseException re) {
            throw provisionError(httpResponse, re, "ResolveRecipients");
        }
    }
}
