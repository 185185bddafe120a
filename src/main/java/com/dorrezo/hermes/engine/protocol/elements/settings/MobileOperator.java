package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Settings MobileOperator element. */
public final class MobileOperator extends StringElement implements SettingsElement {
    public MobileOperator(String value) {
	super(value);
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
	return "MobileOperator";
    }
}
