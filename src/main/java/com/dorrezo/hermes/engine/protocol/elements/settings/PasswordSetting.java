/*
 * The string-valued Password element of the settings namespace, created with its constructor and
 * passed to SetRequest's single-argument form.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

public final class PasswordSetting extends StringElement implements SettingsElement {

    public PasswordSetting(String password) {
	super(password);
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
        return "Password";
    }
}
