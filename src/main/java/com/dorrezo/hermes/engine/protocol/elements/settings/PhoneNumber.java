package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Settings PhoneNumber element. */
public final class PhoneNumber extends StringElement implements SettingsElement {
    public PhoneNumber(String value) {
	super(value);
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
	return "PhoneNumber";
    }
}
