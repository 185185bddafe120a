/*
 * Holds an account identifier as the string-valued AccountId element in the settings namespace.
 * Instances come only from fromString or parse, and format writes nothing when the protocol
 * version is below ACCOUNTS_SUPPORTED.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import org.kxml2.kdom.Element;

public final class AccountIdSetting extends StringElement implements SettingsElement {
    private AccountIdSetting(String accountId) {
	super(accountId);
    }
    
    public static AccountIdSetting fromString(String accountId) {
	// A null identifier gives null rather than an element, so an absent value passes straight
	// through.
	return (accountId != null ? new AccountIdSetting(accountId) : null);
    }
    
    public static AccountIdSetting parse(Element node) {
	// A node with no children reads as an empty string, so parse never returns null; otherwise the
	// first child is cast to String and must be text.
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
	return (protocolVersion.compareTo(ProtocolVersion.ACCOUNTS_SUPPORTED) >= 0
		? super.format(buf, outerNamespace,ambientNamespaceStack, protocolVersion, fc)
		: buf
		);
    }
    
    @Override
    public Namespace getNamespace() { return namespace; }
    
    @Override
    public String getName() { return "AccountId"; }
}
