/*
 * The string-valued OS element of the settings namespace; it has no parse method and is created
 * with its constructor for SetRequest's device information form.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

public final class OsSetting extends StringElement implements SettingsElement {
    public OsSetting(String os) {
	super(os);
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
	return "OS";
    }
}
