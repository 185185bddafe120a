/*
 * Models the settings UserInformation element. The public constructor wraps an OofGet for a
 * request, while parse reads a response made of a StatusCode, an OofGet and an EmailAddresses by
 * tag name.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class UserInformation extends CompositeElement implements SettingsElement {
    public final StatusCode status;
    public final EmailAddresses emailAddresses;
    public final OofGet getRequest;
    
    /**
     * Parameters come as status, getRequest, emailAddresses, but children are registered as
     * status, emailAddresses, getRequest.
     */
    private UserInformation(StatusCode status, OofGet getRequest, EmailAddresses emailAddresses) {
	this.status = status; addChild(status);
	this.emailAddresses = emailAddresses; addChild(emailAddresses);
	this.getRequest = getRequest; addChild(getRequest);
    }
    
    public UserInformation(OofGet getRequest) {
	this(null, getRequest, null);
    }
    
    public static UserInformation parse(Element node) {
	StatusCode status = null;
	OofGet getRequest = null;
	EmailAddresses emailAddresses = null;
	
	for (int i = 0, c = node.getChildCount(); i < c; i++) {
	    // Every child must be an Element; unknown tags are skipped, and a repeated tag keeps the
	    // last value.
	    Element componentNode = (Element)node.getChild(i);
	    String name = componentNode.getName();
	    
	    if (name.equals("Status"))
		status = StatusCode.parse(componentNode);
	    else if (name.equals("Get"))
		getRequest = OofGet.parse(componentNode);
	    else if (name.equals("EmailAddresses"))
		emailAddresses = EmailAddresses.parse(componentNode);
	}
	
	return new UserInformation(status, getRequest, emailAddresses);
    }
    
    @Override
    public Namespace getNamespace() { return namespace; }
    
    @Override
    public String getName() { return "UserInformation"; }
}
