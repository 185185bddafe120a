/*
 * Models the settings-namespace Account element, a container of up to five optional child settings
 * that only parse can produce, since the constructor is private. parse scans the DOM node's
 * children by tag name into local slots and passes them to the constructor. The constructor keeps
 * each one in a public final field and registers it through addChild. When writing, format emits
 * the element only for protocol versions at or above ACCOUNTS_SUPPORTED; otherwise it hands back
 * the buffer unchanged.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class Account2 extends CompositeElement implements SettingsElement {
    public final AccountIdSetting accountId;
    public final AccountName accountName;
    public final UserDisplayNameSetting userDisplayName;
    public final SendDisabled sendDisabled;
    public final EmailAddresses emailAddresses;
    
    private Account2(
	    AccountIdSetting accountId,
	    AccountName accountName,
	    UserDisplayNameSetting userDisplayName,
	    SendDisabled sendDisabled,
	    EmailAddresses emailAddresses
	    ) {
	// Children are stored and registered in this fixed order, whatever order they had in the
	// parsed XML, and any child missing from the node arrives here as null.
	this.accountId = accountId; addChild(accountId);
	this.accountName = accountName; addChild(accountName);
	this.userDisplayName = userDisplayName; addChild(userDisplayName);
	this.sendDisabled = sendDisabled; addChild(sendDisabled);
	this.emailAddresses = emailAddresses; addChild(emailAddresses);
    }
    
    static Account2 parse(Element node) {
	AccountIdSetting accountId = null;
	AccountName accountName = null;
	UserDisplayNameSetting userDisplayName = null;
	SendDisabled sendDisabled = null;
	EmailAddresses emailAddresses = null;
	
	for (int i = 0, c = node.getChildCount(); i < c; i++) {
	    // Each child must be an Element node; a text child makes this cast throw
	    // ClassCastException.
	    Element entryNode = (Element)node.getChild(i);
	    String name = entryNode.getName();

	    // Tag names match exactly and case-sensitively, unknown tags are ignored, and a repeated
	    // tag overwrites the earlier value, so the last one wins.
	    if (name.equals("AccountId"))
		accountId = AccountIdSetting.parse(entryNode);
	    else if (name.equals("AccountName"))
		accountName = AccountName.parse(entryNode);
	    else if (name.equals("UserDisplayName"))
		userDisplayName = UserDisplayNameSetting.parse(entryNode);
	    else if (name.equals("SendDisabled"))
		sendDisabled = SendDisabled.parse(entryNode);
	    else if (name.equals("EmailAddresses"))
		emailAddresses = EmailAddresses.parse(entryNode);
	}
	
	return new Account2(accountId, accountName, userDisplayName, sendDisabled, emailAddresses);
    }
    
    @Override
    public StringBuffer format(
	    StringBuffer buf,
	    Namespace outerNamespace,
	    Namespace[] ambientNamespaceStack,
	    ProtocolVersion protocolVersion,
	    FormatContext fc
	    ) {
	// Below ACCOUNTS_SUPPORTED the buffer is returned untouched, so neither this element nor its
	// children are written.
	return (protocolVersion.compareTo(ProtocolVersion.ACCOUNTS_SUPPORTED) >= 0
		? super.format(buf, outerNamespace,ambientNamespaceStack, protocolVersion, fc)
		: buf
		);
    }
    
    @Override
    public Namespace getNamespace() { return namespace; }
    
    /**
     * The tag written is Account, not the class name.
     */
    @Override
    public String getName() { return "Account"; }
}
