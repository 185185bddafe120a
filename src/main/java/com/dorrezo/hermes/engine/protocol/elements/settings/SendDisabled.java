package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import org.kxml2.kdom.Element;

/** The Settings SendDisabled element. */
public final class SendDisabled extends StringElement implements SettingsElement {
    public SendDisabled(String value) {
	super(value);
    }

    public static SendDisabled parse(Element node) {
	return new SendDisabled(node.getChildCount() > 0 ? (String)node.getChild(0) : "");
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
	return "SendDisabled";
    }
}
