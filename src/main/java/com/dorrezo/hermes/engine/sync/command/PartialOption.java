package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.EmptyElement;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

/**
 * The empty <code>Partial</code> element.
 */
public final class PartialOption
    extends EmptyElement
    implements ProvisionHelper
{
    // Prevent instantiation.
    private PartialOption() {}
    
    /**
     * Returns a new <code>PartialOption</code> object, or null if the
     * specified value is false.
     *
     * @param value whether the element is included
     */
    public static PartialOption of(boolean value)
    {
        // False yields null rather than an element, so callers must expect null.
        return (value)? new PartialOption(): null;
    }

    /**
     * Appends a representation for <i>this</i> to the specified string
     * buffer for the specified values.
     * Suppresses this element based on the specified protocol level.
     */
    @Override
    public StringBuffer appendTo(StringBuffer buffer,
                                 Namespace defaultNamespace,
                                 Namespace[] xmlnsAttributes,
                                 ProtocolVersion protocolVersion,
                                 FormatContext context)
    {
        // Below PARTIAL_SYNC nothing is written and the buffer comes back unchanged.
        return (protocolVersion.compareTo(ProtocolVersion.PARTIAL_SYNC) >= 0)?
            super.appendTo(buffer, defaultNamespace, xmlnsAttributes, protocolVersion, context): buffer;
    }

    @Override
    public Namespace getType()
    {
        // The AirSync namespace shared through ProvisionHelper.
        return namespace;
    }
    
    @Override
    public String getName()
    {
        return "Partial";
    }
}
