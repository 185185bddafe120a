/*
 * Holds the user display name as the UserDisplayName element of the settings namespace. It is made
 * through fromString or parse, and format writes it only from ACCOUNTS_SUPPORTED onward.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import org.kxml2.kdom.Element;

public final class UserDisplayNameSetting extends StringElement implements SettingsElement {
    private UserDisplayNameSetting(String userDisplayName) {
	super(userDisplayName);
    }

    public static UserDisplayNameSetting fromString(String userDisplayName) {
	// A null name gives null instead of an element.
	return (userDisplayName != null ? new UserDisplayNameSetting(userDisplayName) : null);
    }

    public static UserDisplayNameSetting parse(Element node) {
	// A childless node gives an empty name, so parse itself never returns null.
	return fromString((node.getChildCount() > 0 ? (String)node.getChild(0) : ""));
    }

    @Override
    public StringBuffer format(
	    StringBuffer buf,
	    Namespace outerNamespace,
	    Namespace[] ambientNamespaceStack,
	    ProtocolVersion protocolVersion,
	    FormatContext fc
	    ) {
	// For older protocol versions nothing is appended, and buf comes back as it was passed in.
	return (protocolVersion.compareTo(ProtocolVersion.ACCOUNTS_SUPPORTED) >= 0
		? super.format(buf, outerNamespace,ambientNamespaceStack, protocolVersion, fc)
		: buf
		);
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
        return "UserDisplayName";
    }
}
