/*
 * The string-valued OSLanguage element of the settings namespace; it has no parse method and is
 * created with its constructor, for example as a SetRequest child.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

public final class OsLanguageSetting extends StringElement implements SettingsElement {
    public OsLanguageSetting(String value) {
	super(value);
    }

    @Override
    public Namespace getNamespace() {
	return namespace;
    }

    @Override
    public String getName() {
	return "OSLanguage";
    }
}
