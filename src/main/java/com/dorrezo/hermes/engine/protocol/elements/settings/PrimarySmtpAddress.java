package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import org.kxml2.kdom.Element;

/** The Settings PrimarySmtpAddress element. */
public final class PrimarySmtpAddress extends StringElement implements SettingsElement {
    public PrimarySmtpAddress(String value) {
	super(value);
    }

    public static PrimarySmtpAddress parse(Element node) {
	return new PrimarySmtpAddress(node.getChildCount() > 0 ? (String)node.getChild(0) : "");
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
	return "PrimarySmtpAddress";
    }
}
