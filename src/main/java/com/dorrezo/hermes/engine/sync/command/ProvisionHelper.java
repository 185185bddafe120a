package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * Namespace shared by the elements of this package.
 */
interface ProvisionHelper
{
    /**
     * Interface fields are implicitly public static final, and every implementing element returns
     * this from getType.
     */
    Namespace namespace = Namespace.AIR_SYNC;
    Namespace NAMESPACE = namespace;
}
