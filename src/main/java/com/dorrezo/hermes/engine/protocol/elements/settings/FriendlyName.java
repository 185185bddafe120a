/*
 * The string-valued FriendlyName element of the settings namespace; it has no parse method and is
 * created with its constructor, for instance as a SetRequest child.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

public final class FriendlyName extends StringElement implements SettingsElement {
    public FriendlyName(String phoneModel) {
	super(phoneModel);
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
	return "FriendlyName";
    }
}
