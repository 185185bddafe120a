/*
 * Builds and sends an ActiveSync Settings request that sets the out-of-office state and, when
 * oofKind is non-zero, its reply messages, then reads the result. The constructor only stores the
 * caller's values. createRequest assembles the Settings tree from them and pairs it with the
 * account's connection properties. handleResponse validates the reply, records the returned
 * out-of-office status in oofState, and returns the overall status code.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;

import com.dorrezo.hermes.engine.eas.ServiceException;
import com.dorrezo.hermes.engine.command.AbstractRequest;
import com.dorrezo.hermes.engine.command.SettingsCommand;
import com.dorrezo.hermes.engine.protocol.elements.settings.AppliesToExternalKnown;
import com.dorrezo.hermes.engine.protocol.elements.settings.AppliesToExternalUnknown;
import com.dorrezo.hermes.engine.protocol.elements.settings.AppliesToInternal;
import com.dorrezo.hermes.engine.protocol.elements.settings.BodyType;
import com.dorrezo.hermes.engine.protocol.elements.settings.EndTime;
import com.dorrezo.hermes.engine.eas.model.settings.Oof;
import com.dorrezo.hermes.engine.eas.model.settings.OofEnabled;
import com.dorrezo.hermes.engine.protocol.elements.settings.OofMessage;
import com.dorrezo.hermes.engine.protocol.elements.settings.OofState;
import com.dorrezo.hermes.engine.protocol.elements.settings.ReplyMessage;
import com.dorrezo.hermes.engine.protocol.elements.settings.SetRequest;
import com.dorrezo.hermes.engine.eas.model.settings.Settings;
import com.dorrezo.hermes.engine.eas.model.settings.SettingsStatus;
import com.dorrezo.hermes.engine.protocol.elements.settings.StartTime;
import com.dorrezo.hermes.engine.protocol.http.request.ActiveSyncRequest;
import com.dorrezo.hermes.engine.protocol.http.request.SettingsRequest;
import com.dorrezo.hermes.engine.response.HermesResponse;
import com.dorrezo.hermes.engine.response.SettingsResponse;

import junit.framework.Assert;

import lombok.SneakyThrows;

public final class SettingsOofRequest extends RetryingRequestTask {

	/**
	 * Passed to OofState.fromCode; zero sends the state with no messages.
	 */
	private final int		oofKind;
	/**
	 * Passed as the StartTime value of the request.
	 */
	private final String	internalMessage;
	/**
	 * Passed as the EndTime value of the request.
	 */
	private final String	externalMessage;
	private final boolean	internalEnabled;
	private final String	internalText;
	private final String	internalAudience;
	private final boolean	externalEnabled;
	private final String	externalText;
	private final String	externalAudience;
	private final boolean	knownEnabled;
	private final String	knownText;
	private final String	knownAudience;
	
	/**
	 * Set from the reply only when the overall status is SUCCESS, and left unchanged otherwise.
	 */
	int					oofState;
	
	
	private static final String	logTag = SettingsOofRequest.class.getSimpleName();


	SettingsOofRequest(	Context context,
						int oofKind,
						String internalMessage,
						String externalMessage,
						boolean internalEnabled,
						String internalText,
						String internalAudience,
						boolean externalEnabled,
						String externalText,
						String externalAudience,
						boolean knownEnabled,
						String knownText,
						String knownAudience) {
		
		super(context);

		this.oofKind			= oofKind;
		this.internalMessage	= internalMessage;
		this.externalMessage	= externalMessage;
		this.internalEnabled	= internalEnabled;
		this.internalText		= internalText;
		this.internalAudience	= internalAudience;
		this.externalEnabled	= externalEnabled;
		this.externalText		= externalText;
		this.externalAudience	= externalAudience;
		this.knownEnabled		= knownEnabled;
		this.knownText			= knownText;
		this.knownAudience		= knownAudience;
	}


	@Override
	protected AbstractRequest createRequest(boolean useProxy) throws AccountNotFoundException {
		
		Settings	    sets;
		
		// The three slots cover internal, known external and unknown external recipients, in that
		// order.
		OofMessage msgs[] = new OofMessage[3];

		// In this branch every audience string must be non-null, since equals is called on it. Any
		// value other than the HTML body type's string selects TEXT.
		if(oofKind!=0) {
			msgs[0] = new OofMessage(new AppliesToInternal(),null,null,
	        		internalEnabled ? OofEnabled.ENABLED : OofEnabled.DISABLED,
	        				new ReplyMessage(internalText),
	        				internalAudience.equals(BodyType.HTML.stringValue()) ? BodyType.HTML : BodyType.TEXT);
	        
	        // The known-external message takes the external* fields, while the unknown-external
	        // message below takes the known* fields.
	        msgs[1] = new OofMessage(null,new AppliesToExternalKnown(),null,
	        		externalEnabled ? OofEnabled.ENABLED : OofEnabled.DISABLED,
	        				new ReplyMessage(externalText),
	        				externalAudience.equals(BodyType.HTML.stringValue()) ? BodyType.HTML : BodyType.TEXT);
	        
	        msgs[2] = new OofMessage(null,null,new AppliesToExternalUnknown(),
	        		knownEnabled ? OofEnabled.ENABLED : OofEnabled.DISABLED,
	        				new ReplyMessage(knownText),
	        				knownAudience.equals(BodyType.HTML.stringValue()) ? BodyType.HTML : BodyType.TEXT);
	        
	        
			sets	= new Settings( new Oof( new SetRequest(OofState.fromCode(oofKind), new StartTime(internalMessage), new EndTime(externalMessage),msgs)));
		} else {
			sets	= new Settings( new Oof( new SetRequest(OofState.fromCode(oofKind), new StartTime(internalMessage), new EndTime(externalMessage),null)));	
		}
		
		
		// getInstance may throw AccountNotFoundException, which this method passes on. useProxy
		// chooses between the proxied and direct property sets.
		AccountProvider service = AccountProvider.getInstance(super.context);

		return new SettingsCommand(super.context, service.buildProperties(useProxy), sets);
	}
	
	
	/**
	 * SneakyThrows lets any checked exception thrown here leave the method without a throws
	 * clause. The casts expect the request and response classes of a Settings exchange.
	 */
	@Override
	@SneakyThrows
	protected int handleResponse(ActiveSyncRequest req, HermesResponse res) {
		SettingsRequest		request  = (SettingsRequest)req;
		SettingsResponse	response = (SettingsResponse)res;

		Assert.assertNotNull(request);
		Assert.assertNotNull(response);

		if (response.getSettingsData() == null) {
			throw new ServiceException("Empty Settings response.");
		}

		SettingsStatus status = response.getOofSettings();

		if (status == null) {
			throw new ServiceException("Null Settings status.");
		}

		// Only a SUCCESS status requires the Oof element and its status. Any other status returns
		// its own code at once.
		if (status == SettingsStatus.SUCCESS) {
			
			
			Oof	oof			= response.getDeviceInformation();
			
			if (oof == null) {
				throw new ServiceException("Null Settings oof.");
			}
			
			SettingsStatus oofStatus = oof.getStatus();
			
			
			
			if (oofStatus != null) {
				oofState = oofStatus.intValue();
			} else {
				throw new ServiceException("Null Settings oof status");
			}
		}

		// Returns the overall Settings status, not the out-of-office status stored in oofState.
		return status.intValue();
	}

}
