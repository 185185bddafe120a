/*
 * The string-valued BodyType element of the settings namespace, with shared TEXT and HTML
 * instances for building requests and parse for reading one from XML.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import org.kxml2.kdom.Element;

public final class BodyType extends StringElement implements SettingsElement {
    public static final BodyType TEXT = new BodyType("Text");
    public static final BodyType HTML = new BodyType("HTML");

    BodyType(String value) {
	super(value);
    }

    @Override
    public Namespace getNamespace() {
	return namespace;
    }

    @Override
    public String getName() {
	return "BodyType";
    }

    public static BodyType parse(Element node) {
	// parse always makes a fresh instance, so a parsed value is never == TEXT or HTML even when
	// the text matches; an empty node gives an empty string.
	return new BodyType((node.getChildCount() > 0 ? (String)node.getChild(0) : ""));
    }
}
