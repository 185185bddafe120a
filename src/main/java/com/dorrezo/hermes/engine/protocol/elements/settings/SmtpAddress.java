/*
 * The string-valued SmtpAddress element of the settings namespace, created by parse or from inside
 * this package, since its constructor is package-private.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import org.kxml2.kdom.Element;

public final class SmtpAddress extends StringElement implements SettingsElement {
    SmtpAddress(String value) {
	super(value);
    }

    public static SmtpAddress parse(Element node) {
	// An empty node yields an empty address, and a non-text first child fails the String cast.
	return new SmtpAddress((node.getChildCount() > 0 ? (String)node.getChild(0) : ""));
    }

    @Override
    public Namespace getNamespace() {
	return namespace;
    }

    @Override
    public String getName() {
	return "SmtpAddress";
    }
}
