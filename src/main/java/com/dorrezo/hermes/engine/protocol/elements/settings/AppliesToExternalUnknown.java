/*
 * An empty settings-namespace element tagged AppliesToExternalUnknown; it holds no value, only its
 * tag name.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.EmptyElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

public final class AppliesToExternalUnknown extends EmptyElement implements SettingsElement {
    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
	return "AppliesToExternalUnknown";
    }
}
