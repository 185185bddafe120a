/*
 * Gives the settings elements one shared namespace, Namespace.SETTINGS, through an implicitly
 * static final field that their getNamespace methods return.
 */
package com.dorrezo.hermes.engine.protocol.elements.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;

interface SettingsElement {
    final Namespace namespace = Namespace.SETTINGS;
}
