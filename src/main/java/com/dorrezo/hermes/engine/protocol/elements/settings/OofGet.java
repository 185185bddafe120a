/*
 * Models the settings Get element, used both as an out-of-office request and as the parsed
 * response. The public constructors build a request that carries at most a BodyType. parse
 * collects the response components by tag name and calls a private constructor that fixes bodyType
 * to null. Every path ends in the eight-argument constructor, which stores each value in a public
 * final field and registers it with addChild.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.elements.rightsmanagement.RightsManagementTemplates;
import org.kxml2.kdom.Element;

import java.util.Vector;

public final class OofGet extends CompositeElement implements SettingsElement {
    public final BodyType bodyType;
    public final OofState oofState;
    public final StartTime startTime;
    public final EndTime endTime;
    public final OofMessage[] oofMessages;
    public final Accounts accounts;
    public final EmailAddresses emailAddresses;
    public final RightsManagementTemplates rightsManagementTemplates;
    
    /**
     * emailAddresses comes before accounts in this parameter list, but accounts is stored and
     * registered first, so callers must pass arguments by parameter order, not by field order.
     */
    private OofGet(
	    BodyType bodyType,
	    OofState oofState,
	    StartTime startTime,
	    EndTime endTime,
	    OofMessage[] oofMessages,
	    EmailAddresses emailAddresses,
	    Accounts accounts,
	    RightsManagementTemplates rightsManagementTemplates
	    ) {
	this.bodyType = bodyType; addChild(bodyType);
	this.oofState = oofState; addChild(oofState);
	this.startTime = startTime; addChild(startTime);
	this.endTime = endTime; addChild(endTime);
	this.oofMessages = oofMessages; addChild(oofMessages);
	this.accounts = accounts; addChild(accounts);
	this.emailAddresses = emailAddresses; addChild(emailAddresses);
	this.rightsManagementTemplates = rightsManagementTemplates; addChild(rightsManagementTemplates);
    }

    /**
     * Request form: only the body type is set, and the other seven children are null.
     */
    public OofGet(BodyType bodyType) {
	this(bodyType, null, null, null, null, null, null, null);
    }

    public OofGet() {
	this(null, null, null, null, null, null, null, null);
    }
    
    /**
     * Response form used by parse; BodyType is never read from XML, so parsed instances always
     * have bodyType null.
     */
    private OofGet(
	    OofState oofState,
	    StartTime startTime,
	    EndTime endTime,
	    OofMessage[] oofMessages,
	    EmailAddresses emailAddresses,
	    Accounts accounts,
	    RightsManagementTemplates rightsManagementTemplates
	    ) {
	this(null, oofState, startTime, endTime, oofMessages, emailAddresses, accounts, rightsManagementTemplates);
    }
    
    public static OofGet parse(Element node) {
	OofState oofState = null;
	StartTime startTime = null;
	EndTime endTime = null;
	// OofMessage may repeat, so every occurrence is kept in document order; each other component
	// is single, and a repeated tag replaces the earlier one.
	Vector oofMessages = new Vector();
	Accounts accounts = null;
	EmailAddresses emailAddresses = null;
	RightsManagementTemplates rightsManagementTemplates = null;
	
	for (int i = 0, c = node.getChildCount(); i < c; i++) {
	    Element componentNode = (Element)node.getChild(i);
	    String name = componentNode.getName();
	    
	    // A BodyType child is not matched here and is skipped like any unknown tag, while a
	    // non-Element child fails the cast above.
	    if (name.equals("OofState"))
		oofState = OofState.parse(componentNode);
	    else if (name.equals("StartTime"))
		startTime = StartTime.parse(componentNode);
	    else if (name.equals("EndTime"))
		endTime = EndTime.parse(componentNode);
	    else if (name.equals("OofMessage"))
		oofMessages.add(OofMessage.parse(componentNode));
	    else if (name.equals("EmailAddresses"))
		emailAddresses = EmailAddresses.parse(componentNode);
	    else if (name.equals("Accounts"))
		accounts = Accounts.parse(componentNode);
	    else if (name.equals("RightsManagementTemplates"))
		rightsManagementTemplates = RightsManagementTemplates.parse(componentNode);
	}
	
	// toArray yields an empty array, never null, when no OofMessage child was seen.
	return new OofGet(
		oofState, startTime, endTime,
		(OofMessage[])oofMessages.toArray(new OofMessage[0]),
		emailAddresses, accounts, rightsManagementTemplates
		);
    }
    
    @Override
    public Namespace getNamespace() { return namespace; }
    
    @Override
    public String getName() { return "Get"; }

    public OofState getOofState() { return oofState; }

    public StartTime getStartTime() { return startTime; }

    public EndTime getEndTime() { return endTime; }

    /**
     * Returns the stored array itself, not a copy, so changes the caller makes show up in this
     * element.
     */
    public OofMessage[] getOofMessages() { return oofMessages; }
}
