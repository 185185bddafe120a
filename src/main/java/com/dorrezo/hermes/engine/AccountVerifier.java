package com.dorrezo.hermes.engine;

import android.content.Context;
import android.text.TextUtils;

import com.dorrezo.hermes.engine.protocol.AuthException;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.util.EventLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpResponseException;

/**
 * Checks the settings the setup wizard collected against the server: the connection's OPTIONS
 * request proves host and credentials, and its answer (protocol version, server version, whether
 * Provision and Settings are offered) is written back into the wizard's Properties for
 * createAccount.
 */
final class AccountVerifier {

    private static final String TAG = AccountVerifier.class.getSimpleName();

    private final Context context;

    private final Properties wizardProps;

    AccountVerifier(Context context, Properties wizardProps) {
        this.context = context;
        this.wizardProps = wizardProps;
    }

    private Properties toConnectionProperties() {
        Properties props = new Properties();
        props.setProperty("Host", wizardProps.getProperty("host", ""));
        props.setProperty("EmailAddress", wizardProps.getProperty("email_address", ""));
        props.setProperty("User", wizardProps.getProperty("user_id", ""));
        props.setProperty("Password", wizardProps.getProperty("password", ""));
        String domain = wizardProps.getProperty("domain");
        if (!TextUtils.isEmpty(domain)) {
            props.setProperty("Domain", domain);
        }
        // use_ssl / use_client_cert count by presence, as in createAccount
        props.setProperty("UseSSL", wizardProps.getProperty("use_ssl") != null ? "T" : "F");
        props.setProperty("UseClientCertificate",
                wizardProps.getProperty("use_client_cert") != null ? "T" : "F");
        String deviceType = wizardProps.getProperty("user_device_type");
        if (TextUtils.isEmpty(deviceType)) {
            deviceType = AccountProvider.getDeviceType(context);
        }
        props.setProperty("DeviceType", deviceType);
        return props;
    }

    /**
     * @return 1 when the server answered, -4 for an untrusted certificate, -5 for refused
     *         credentials, the HTTP status of any other refusal, or a negative network code.
     */
    int setup() {
        Properties props = toConnectionProperties();
        try {
            try {
                new ActiveSyncConnection(context, props);
            } catch (Exception e) {
                // 451: the server names the host to use instead
                if (!(e instanceof ErrorDetailException)
                        || ((ErrorDetailException) e).getStatusCode() != 451
                        || TextUtils.isEmpty(((ErrorDetailException) e).getDetail())) {
                    throw e;
                }
                wizardProps.setProperty("host", ((ErrorDetailException) e).getDetail());
                props = toConnectionProperties();
                new ActiveSyncConnection(context, props);
            }
        } catch (Exception e) {
            // the connection throws its network and HTTP failures unchecked
            EventLog.logError(context, TAG, e.toString());
            if (e instanceof HttpResponseException) {
                int status = ((HttpResponseException) e).getStatusCode();
                return (status == 401) ? -5 : status;
            } else if (e instanceof AuthException) {
                return -5;
            } else if (e instanceof SSLException) {
                return -4;
            } else if (e instanceof SocketTimeoutException) {
                return -2;
            } else if (e instanceof InterruptedIOException) {
                return -12;
            } else if (e instanceof SocketException) {
                return -1;
            } else if (e instanceof UnknownHostException) {
                return -3;
            } else if (e instanceof IOException) {
                return -16;
            }
            return -999;
        }

        String version = props.getProperty("MS-ASProtocolVersion");
        if (version == null) {
            return -6;
        }
        wizardProps.setProperty("protocol_version", version);
        String serverVersion = props.getProperty("MS-Server-ActiveSync");
        if (serverVersion != null) {
            wizardProps.setProperty("server_as_version", serverVersion);
        }
        if (props.getProperty("Provision") != null) {
            wizardProps.setProperty("server_use_provision", "T");
        }
        if (props.getProperty("Settings") != null) {
            wizardProps.setProperty("server_use_setings", "T");
        }
        return 1;
    }
}
