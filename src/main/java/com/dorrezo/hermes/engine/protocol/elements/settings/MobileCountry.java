package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Settings EnableOutboundSMS element. */
public final class MobileCountry extends StringElement implements SettingsElement {
    public MobileCountry(String value) {
	super(value);
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
	return "EnableOutboundSMS";
    }
}
