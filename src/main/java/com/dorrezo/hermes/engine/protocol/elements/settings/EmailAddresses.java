package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.elements.CompositeElement;
import com.dorrezo.hermes.engine.protocol.elements.Namespace;
import org.b.b.b;

import java.util.Vector;

/**
 * Holds every SmtpAddress child in document order plus at most one primary address.
 */
public final class EmailAddresses extends CompositeElement implements SettingsElement {
    public final SmtpAddress[] smtpAddresses;
    public final PrimarySmtpAddress primarySmtpAddress;
    
    private EmailAddresses(SmtpAddress[] smtpAddresses, PrimarySmtpAddress primarySmtpAddress) {
	this.smtpAddresses = smtpAddresses; addChild(smtpAddresses);
	this.primarySmtpAddress = primarySmtpAddress; addChild(primarySmtpAddress);
    }

    /**
     * Children with other names are skipped, and a repeated PrimarySmtpAddress keeps the last one.
     * Every child must be a b node, or the cast fails.
     */
    public static EmailAddresses parse(b node) {
	PrimarySmtpAddress primarySmtpAddress = null;
	Vector vector = new Vector();
	for (int i = 0, c = node.e(); i < c; i++) {
	    b itemNode = (b)node.f(i);
	    String name = itemNode.c();
	    if (name.equals("SmtpAddress")) {
		vector.add(SmtpAddress.parse(itemNode));
	    } else if (name.equals("PrimarySmtpAddress")) {
		primarySmtpAddress = PrimarySmtpAddress.parse(itemNode);
	    }
	}
	
	// With no SmtpAddress children the array is empty, never null.
	return new EmailAddresses((SmtpAddress[])vector.toArray(new SmtpAddress[0]), primarySmtpAddress);
    }
    
    @Override
    public Namespace getNamespace() { return namespace; }

    @Override
    public String getName() { return "EmailAddresses"; }
}
