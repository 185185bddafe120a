package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

import java.util.Vector;

/** The Accounts of a Settings UserInformation Get response: one Account per account. */
public final class Accounts extends CompositeElement implements SettingsElement {
    public final Account2[] accounts;

    private Accounts(Account2[] accounts) {
	this.accounts = accounts; addChild(accounts);
    }

    /** Every Account child, in document order; other children are skipped. */
    public static Accounts parse(Element node) {
	Vector<Account2> accounts = new Vector<Account2>();
	for (int i = 0, c = node.getChildCount(); i < c; i++) {
	    if (!(node.getChild(i) instanceof Element))
		continue;
	    Element accountNode = (Element)node.getChild(i);
	    if (accountNode.getName().equals("Account"))
		accounts.add(Account2.parse(accountNode));
	}
	return new Accounts(accounts.toArray(new Account2[0]));
    }

    @Override
    public Namespace getNamespace() { return namespace; }

    @Override
    public String getName() { return "Accounts"; }
}
