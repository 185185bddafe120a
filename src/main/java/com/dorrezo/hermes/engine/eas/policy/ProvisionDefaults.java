/*
 * Supplies the Namespace.PROVISION constant that implementing policies return from getType.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;

interface ProvisionDefaults {
    Namespace NAMESPACE = Namespace.PROVISION;
}
