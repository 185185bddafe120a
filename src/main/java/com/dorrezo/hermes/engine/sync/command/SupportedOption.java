/*
 * Names the composite Supported element in the namespace shared through ProvisionHelper; all child
 * handling comes from CompositeElement.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * The composite <code>Supported</code> element.
 */
public final class SupportedOption
    extends CompositeElement
    implements ProvisionHelper
{
    @Override
    public Namespace getType()
    {
        return namespace;
    }
    
    @Override
    public String getName()
    {
        return "Supported";
    }

}
