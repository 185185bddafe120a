/*
 * Fetches the account's out-of-office settings and keeps what the server returns in
 * package-visible fields. createRequest builds a Settings request wrapping an Oof get for the
 * chosen body type. handleResponse checks each level of the SettingsResponse and throws
 * ResponseException when a required part is null. On success it fills the state, duration, time
 * window and the three audience messages; on any other status it only logs. The fields hold server
 * data only after handleResponse has run with a success status.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.ResponseException;
import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.command.SettingsCommand;
import com.dorrezo.hermes.engine.protocol.elements.settings.BodyType;
import com.dorrezo.hermes.engine.protocol.elements.settings.EndTime;
import com.dorrezo.hermes.engine.protocol.elements.settings.OofGet;
import com.dorrezo.hermes.engine.protocol.elements.settings.OofMessage;
import com.dorrezo.hermes.engine.eas.model.settings.Oof;
import com.dorrezo.hermes.engine.protocol.elements.settings.OofState;
import com.dorrezo.hermes.engine.eas.model.settings.Settings;
import com.dorrezo.hermes.engine.eas.model.settings.SettingsStatus;
import com.dorrezo.hermes.engine.protocol.elements.settings.StartTime;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.protocol.http.request.SettingsRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;
import com.dorrezo.hermes.engine.response.SettingsResponse;
import com.dorrezo.hermes.util.EventLog;

import junit.framework.Assert;

public final class OofSettingsJob extends RetryingRequestTask {
	private static final String TAG = OofSettingsJob.class.getSimpleName();

	/**
	 * Passed to OofGet; null is accepted here but rejected when the request is built.
	 */
	private final BodyType bodyType;


	//OOF data.
	int oofState;
	int oofDuration;
	String startTime;
	String endTime;
	boolean internalEnabled;
	boolean externalKnownEnabled;
	boolean externalUnknownEnabled;
	String internalMessage;
	String externalKnownMessage;
	String externalUnknownMessage;

	/**
	 * Flags and messages start cleared, so an audience absent from the reply reads as disabled
	 * with no text; oofState, oofDuration and the times keep Java defaults of 0 and null.
	 */
	OofSettingsJob(final Context context, final BodyType bodyType) {
		super(context);

		this.bodyType = bodyType;
		internalEnabled = false;
		externalKnownEnabled = false;
		externalUnknownEnabled = false;
		internalMessage = null;
		externalKnownMessage = null;
		externalUnknownMessage = null;
	}


    @Override
    protected AbstractRequest createRequest(final boolean secured) throws AccountNotFoundException {
        // Checked before AccountProvider.getInstance, so a null body type fails with
        // IllegalArgumentException even when no account exists.
        if (null == bodyType) {
            throw new IllegalArgumentException("BodyType should not be NULL.");
        }

        final Settings body = new Settings(
        		new Oof(
        				new OofGet(bodyType)));

        return new SettingsCommand(context, AccountProvider.getInstance(context).buildProperties(secured), body);
    }


	/**
	 * Each message is routed by the first non-null audience marker, checked internal, then known
	 * external, then unknown external; a message with none is skipped. A later message for the
	 * same audience overwrites the earlier one, and a missing flag or text leaves that value
	 * unchanged. Any nonzero flag code counts as enabled, e.g. 1 gives true and 0 gives false.
	 */
	private void readOofMessages(final OofMessage[] messages) {
		if (null != messages) {

			for(final OofMessage msg : messages) {
				if(null != msg) {
					if(null != msg.internalAudience) {
						if(null!=msg.enabledFlag) {
							internalEnabled = (0 != msg.enabledFlag.getCode());
						}
						if(null!=msg.text) {
							internalMessage = msg.text.getValue();
						}
					} else if(null!= msg.externalKnownAudience) {
						if(null!=msg.enabledFlag) {
							externalKnownEnabled = (0 != msg.enabledFlag.getCode());
						}
						if(null!=msg.text) {
							externalKnownMessage = msg.text.getValue();
						}
					} else if(null != msg.externalUnknownAudience) {
						if(null!=msg.enabledFlag) {
							externalUnknownEnabled = (0 != msg.enabledFlag.getCode());
						}
						if(null!=msg.text) {
							externalUnknownMessage = msg.text.getValue();
						}
					}
				}
			}
		}
	}


	@Override
	protected int handleResponse(final ActiveSyncRequest request, final HermesResponse response) {
		final SettingsRequest req = (SettingsRequest)request;
		final SettingsResponse resp = (SettingsResponse)response;
		Assert.assertNotNull(req);
		Assert.assertNotNull(resp);

		if(null == resp.getSettingsData()) {
			throw new ResponseException("Empty Settings response.");
		}


		final SettingsStatus sta = resp.getOofSettings();
		if(null == sta) {
			throw new ResponseException("Null Settings status.");
		}

		// Only a success status touches the fields; otherwise the earlier values remain.
		if(SettingsStatus.SUCCESS == sta) {
			final Oof oof = resp.getDeviceInformation();
			if(null == oof) {
				throw new ResponseException("Null Settings oof.");
			}

			final SettingsStatus ost = oof.getOofStatus();
			if(null == ost) {
				throw new ResponseException("Null Settings oof status.");
			}
			oofState = ost.getCode();

			final OofGet get = oof.getOofGet();
			if(null == get) {
				throw new ResponseException("Null Settings oof get.");
			}

			final OofState state = get.getOofState();
			// A missing OofState is reported as the DISABLED code rather than left at 0.
			oofDuration = (null != state)? state.getCode() : OofState.DISABLED.getCode();
			final StartTime startT = get.getStartTime();
			startTime = (null != startT)? startT.getValue() : null;
			final EndTime endT = get.getEndTime();
			endTime = (null != endT)? endT.getValue() : null;
			readOofMessages(get.getOofMessages());
		}
		else { 
			EventLog.logError(context, TAG, "Settings failed... " + sta);
		}

		// The settings status code is returned for both success and failure, so the caller
		// interprets non-success codes.
		return sta.getCode();
	}
}
