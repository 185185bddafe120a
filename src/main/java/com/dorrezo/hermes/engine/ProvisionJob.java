/*
 * Runs one ActiveSync Provision exchange for the account and maps the outcome to an integer: 1 on
 * success, -102 when no account is found, the HTTP status for HTTP errors, and a fixed negative
 * code for each other failure kind. provision stores the supplied policy key, sends a request with
 * or without that key and an optional remote-wipe acknowledgement, then saves the key the server
 * returns. An account set through setClient is used instead of one looked up from the context.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.AuthException;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.ResponseException;
import com.dorrezo.hermes.engine.protocol.SyncFailureException;
import com.dorrezo.hermes.engine.command.ProvisionCommand;
import com.dorrezo.hermes.engine.eas.model.provision.Policy;
import com.dorrezo.hermes.engine.eas.model.provision.PolicyKey;
import com.dorrezo.hermes.engine.eas.model.provision.PolicyStatus;
import com.dorrezo.hermes.engine.eas.model.provision.Policies;
import com.dorrezo.hermes.engine.eas.policy.PolicyType;
import com.dorrezo.hermes.engine.eas.model.provision.Provision;
import com.dorrezo.hermes.engine.eas.policy.RemoteWipePolicy;
import com.dorrezo.hermes.engine.eas.policy.StatusCode;
import com.dorrezo.hermes.engine.protocol.http.SyncException;
import com.dorrezo.hermes.engine.response.ProvisionResponse;
import com.dorrezo.hermes.util.EventLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import junit.framework.Assert;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;

public class ProvisionJob {
	private static final String TAG = ProvisionJob.class.getSimpleName();

	private final Context context;
	private final PolicyKey policyKey;
	private final boolean remoteWipe;

	public ProvisionJob(final Context context, final String policyKey, final boolean remoteWipe) {
		this.context = context;
		// Wrapped once here; null means no key was supplied and the request carries no policy set.
		this.policyKey = (null == policyKey)? null : PolicyKey.of(policyKey);
		this.remoteWipe = remoteWipe;
		this.client = null;
	}

	/**
	 * When left null, provision looks the account up on each call.
	 */
	public void setClient(final AccountProvider client) {
		this.client = client;
	}

	private AccountProvider client;

    int provision() {
		AccountProvider client = this.client;
		if (null == client) {
			try {
				client = AccountProvider.getInstance(context);
			} catch (final AccountNotFoundException ex) {
				EventLog.logError(context, TAG, ex.toString());
				// Returned before any request is built, so no stored key is changed.
				return -102;
			}
		}
		try {
			final Policy[] serverPolicy = {new Policy(null, PolicyType.wapProvisioning, null)};
			final Policies policySet;

			// The supplied key is written before sending, and with no key the stored one is
			// cleared, so either value stays stored even if the exchange later fails.
			if (null != policyKey) {
				client.updateString("policy_key", policyKey.getValue());
				// The single-entry array is replaced by a policy marked DEVICE that carries the
				// key.
				serverPolicy[0] = new Policy(PolicyStatus.DEVICE, PolicyType.wapProvisioning, policyKey);
				policySet = new Policies(serverPolicy);
			}
			else {
				client.updateString("policy_key", null);
				policySet = null;
			}
			final Provision request;
			if (remoteWipe) {
				request = new Provision(policySet, new RemoteWipePolicy(StatusCode.SUCCESS));
			} else {
				request = new Provision(policySet);
			}
			final ProvisionCommand command = new ProvisionCommand(context, client.buildProperties(false), request);
			ProvisionResponse resp;
			// The unsecured attempt runs first; any exception from it triggers one retry with
			// secured properties, and an exception from the retry falls through to the handlers
			// below.
			try {
				resp = (ProvisionResponse)command.executeWithDefaults();
			}
			catch (final Exception ex) {
				// Retry with secured connection properties.
				final ProvisionCommand securedCommand = new ProvisionCommand(context, client.buildProperties(true), request);
				resp = (ProvisionResponse)securedCommand.executeWithDefaults();
			}
			Assert.assertNotNull(resp);
			// The request already carried the wipe acknowledgement; account removal is started as
			// a service action, and the thrown SyncFailureException is caught below, so this path
			// logs a warning and returns -7 without saving the server's key.
			if (remoteWipe) {
				SyncControllerService.startWithAction(context, "com.dorrezo.hermes.intent.action.REMOVE_ACCOUNT", "ProvisionJob.run");
				throw new SyncFailureException("Remote Wipe requested...");
			}

			final Policy[] sps = resp.getPolicyItems();
			// Only the first policy item is read.
			if(null == sps || null == sps[0]) {
				throw new ResponseException("Null Provision policy.");
			}
			if (null!= sps[0].policyKey) {
				client.updateString("policy_key", sps[0].policyKey.getValue());
			}
			else {
				client.updateString("policy_key", null);
			}
			// A successful exchange leaves policy_key holding the server's key, or null when the
			// reply has none, and clears temp_policy_key.
			client.updateString("temp_policy_key", null);
			return 1;
		} catch (final HttpResponseException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return ex.getStatusCode();
		} catch (final IllegalStateException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return 0;
		} catch (final SocketException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return -1;
		} catch (final SocketTimeoutException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return -2;
		} catch (final InterruptedIOException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return -12;
		} catch (final UnknownHostException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return -3;
		} catch (final SSLException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return -4;
		} catch (final AuthException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return -5;
		} catch (final ResponseException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return -6;
		} catch (final SyncFailureException ex) {
			EventLog.logWarning(context, TAG, ex.toString());
			return -7;
		} catch (final ProvisionException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return -8;
		} catch (final MalformedURLException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return -13;
		} catch (final ProtocolException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return -14;
		} catch (final ClientProtocolException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return -15;
		} catch (final IOException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return -16;
		} catch (final SyncException ex) {
			EventLog.logError(context, TAG, ex.toString());
			return -999;
		}
	}
}
