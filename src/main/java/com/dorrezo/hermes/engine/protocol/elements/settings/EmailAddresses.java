/*
 * Reads the settings EmailAddresses element into an array of SmtpAddress entries in document
 * order, plus at most one PrimarySmtpAddress. parse gathers the entries in a Vector, turns it into
 * a typed array and passes both to the private constructor.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

import java.util.Vector;

public final class EmailAddresses extends CompositeElement implements SettingsElement {
    public final SmtpAddress[] smtpAddresses;
    public final PrimarySmtpAddress primarySmtpAddress;
    
    private EmailAddresses(SmtpAddress[] smtpAddresses, PrimarySmtpAddress primarySmtpAddress) {
	// The whole array is registered with addChild as one argument, ahead of the primary address.
	this.smtpAddresses = smtpAddresses; addChild(smtpAddresses);
	this.primarySmtpAddress = primarySmtpAddress; addChild(primarySmtpAddress);
    }

    /**
     * Children with other names are skipped, and a repeated PrimarySmtpAddress keeps the last one.
     * Every child must be an Element node, or the cast fails.
     */
    public static EmailAddresses parse(Element node) {
	PrimarySmtpAddress primarySmtpAddress = null;
	Vector vector = new Vector();
	for (int i = 0, c = node.getChildCount(); i < c; i++) {
	    Element itemNode = (Element)node.getChild(i);
	    String name = itemNode.getName();
	    if (name.equals("SmtpAddress")) {
		vector.add(SmtpAddress.parse(itemNode));
	    } else if (name.equals("PrimarySmtpAddress")) {
		primarySmtpAddress = PrimarySmtpAddress.parse(itemNode);
	    }
	}
	
	// toArray with a zero-length array returns a new array sized to the entries found, so a node
	// with no SmtpAddress children gives an empty array, not null; the primary address can still
	// be null.
	return new EmailAddresses((SmtpAddress[])vector.toArray(new SmtpAddress[0]), primarySmtpAddress);
    }
    
    @Override
    public Namespace getNamespace() { return namespace; }

    @Override
    public String getName() { return "EmailAddresses"; }
}
