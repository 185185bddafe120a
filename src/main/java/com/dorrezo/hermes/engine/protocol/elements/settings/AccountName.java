/*
 * Carries the account name as the string-valued AccountName element in the settings namespace. It
 * is built through fromString or parse, and format writes it only from ACCOUNTS_SUPPORTED onward.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import org.kxml2.kdom.Element;

public final class AccountName extends StringElement implements SettingsElement {
    private AccountName(String name) {
	super(name);
    }
    
    public static AccountName fromString(String name) {
	// Null in gives null out; any non-null string, the empty one included, yields an element.
	return (name != null ? new AccountName(name) : null);
    }
    
    public static AccountName parse(Element node) {
	// An empty node becomes an empty name, never null, and a non-text first child fails the String
	// cast.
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
	// Older protocol versions get the buffer back unchanged, so the tag is left out entirely.
	return (protocolVersion.compareTo(ProtocolVersion.ACCOUNTS_SUPPORTED) >= 0
		? super.format(buf, outerNamespace,ambientNamespaceStack, protocolVersion, fc)
		: buf
		);
    }
    
    @Override
    public Namespace getNamespace() { return namespace; }
    
    @Override
    public String getName() { return "AccountName"; }
}
