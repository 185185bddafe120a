package com.dorrezo.hermes.engine.eas.command;

import android.content.Context;

import com.dorrezo.hermes.engine.command.ProvisionAwareRequest;
import com.dorrezo.hermes.engine.command.RequestListener;
import com.dorrezo.hermes.engine.protocol.CertificateLoadException;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.protocol.http.request.ActivateRequest;
import com.dorrezo.hermes.engine.response.ActivateResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the licence server to activate this device: a form with the device id and type is posted
 * to /activate/activesync, and the text reply is handed on as it is.
 */
public final class LicenseCommand extends ProvisionAwareRequest {

    private static final Log log = LogFactory.getLog(LicenseCommand.class);

    /**
     * Address of the licence server, "http[s]://host[:port]"; the system property
     * hermes.activation.url sets another one (a server on this machine for tests and local runs).
     */
    public static String getServer() {
        return System.getProperty("hermes.activation.url", "https://service.ssl.vendor.example");
    }

    @SneakyThrows
    public LicenseCommand(final Context context,
                          final Properties configuration) {
        super(context, configuration);
        try {
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("DeviceId", connectionManager.deviceId));
            form.add(new BasicNameValuePair("DeviceType", connectionManager.deviceType));
            request = new ActivateRequest(connectionManager, form);
            log.debug(request);
        } catch (CertificateLoadException ce) {
            throw new SyncException(ce);
        }
    }

    @Override
    @SneakyThrows
    protected void performRequest(final RequestListener listener) {
        HttpResponse httpResponse = send(listener);
        response = new ActivateResponse(httpResponse);
        log.debug(response);
        listener.onResponse(request, response);
    }
}
