/*
 * Models the settings Set element, a container of up to fifteen optional child settings. One full
 * constructor stores and registers every child. Three shorter ones cover the usual requests
 * (out-of-office settings, device information and a password) by passing null for everything else.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

public final class SetRequest extends CompositeElement implements SettingsElement {
    public final OofState oofState;
    public final StartTime startTime;
    public final EndTime endTime;
    public final OofMessage[] oofMessages;
    public final Model model;
    public final Imei imei;
    public final FriendlyName friendlyName;
    public final OsSetting os;
    public final OsLanguageSetting osLanguage;
    public final PhoneNumber phoneNumber;
    public final PasswordSetting password;
    /**
     * Typed as StatusBase, so any of its subclasses fits here.
     */
    public final StatusBase status;
    public final UserAgent userAgent;
    public final MobileOperator mobileOperator;
    public final MobileCountry mobileCountry;

    public SetRequest(
	    OofState oofState,
	    StartTime startTime,
	    EndTime endTime,
	    OofMessage[] oofMessages,
	    Model model,
	    Imei imei,
	    FriendlyName friendlyName,
	    OsSetting os,
	    OsLanguageSetting osLanguage,
	    PhoneNumber phoneNumber,
	    PasswordSetting password,
	    StatusBase status,
	    UserAgent userAgent,
	    MobileOperator mobileOperator,
	    MobileCountry mobileCountry
	    ) {
	this.oofState = oofState; addChild(oofState);
	this.startTime = startTime; addChild(startTime);
	this.endTime = endTime; addChild(endTime);
	this.oofMessages = oofMessages; addChild(oofMessages);
	this.model = model; addChild(model);
	this.imei = imei; addChild(imei);
	this.friendlyName = friendlyName; addChild(friendlyName);
	this.os = os; addChild(os);
	this.osLanguage = osLanguage; addChild(osLanguage);
	this.phoneNumber = phoneNumber; addChild(phoneNumber);
	// userAgent, mobileOperator and mobileCountry are registered before password and status, an
	// order that differs from the parameter list.
	this.userAgent = userAgent; addChild(userAgent);
	this.mobileOperator = mobileOperator; addChild(mobileOperator);
	this.mobileCountry = mobileCountry; addChild(mobileCountry);
	this.password = password; addChild(password);
	this.status = status; addChild(status);
    }
    
    /**
     * Out-of-office request: the last eleven children are null.
     */
    public SetRequest(
	    OofState oofState,
	    StartTime startTime,
	    EndTime endTime,
	    OofMessage[] oofMessages
	    ) {
	this(oofState, startTime, endTime, oofMessages,
		null, null, null, null, null, null, null, null, null, null, null
		);
    }

    /**
     * Device information request: the four out-of-office slots and the last five children are
     * null.
     */
    public SetRequest(
	    Model model,
	    Imei imei,
	    FriendlyName friendlyName,
	    OsSetting os,
	    OsLanguageSetting osLanguage,
	    PhoneNumber phoneNumber
	    ) {
	this(
		null, null, null, null,
		model, imei, friendlyName, os, osLanguage, phoneNumber,
		null, null, null, null, null
		);
    }

    /**
     * Password request: every child but password is null.
     */
    public SetRequest(PasswordSetting password) {
	this(null, null, null, null, null, null, null, null, null, null,
		password, null, null, null, null
		);
    }
    
    @Override
    public Namespace getNamespace() { return namespace; }

    @Override
    public String getName() { return "Set"; }
}
