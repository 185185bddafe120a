package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.BooleanPolicy;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

/**
 * If true, request data changes.
 */
public final class GetChangesOption
    extends BooleanPolicy
    implements ProvisionHelper
{
    // Prevent instantiation from outside this file.
    private GetChangesOption(boolean value)
    {
    	super(value);
    }

    /**
     * Returns a new <code>GetChangesOption</code> object.
     *
     * @param value true or false
     */
    public static GetChangesOption of(boolean value)
    {
    	// Returns a new object on every call. Unlike PartialOption.of, a false value still yields
    	// an element.
    	return new GetChangesOption(value);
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
        // From PARTIAL_SYNC on, writing is left to the base class. Below it, a false value writes
        // nothing at all.
        if (protocolVersion.compareTo(ProtocolVersion.PARTIAL_SYNC) >= 0)
        {
            buffer = super.appendTo(buffer, defaultNamespace, xmlnsAttributes, protocolVersion, context);
        }
        // If value is true then include empty GetChanges tag.
        else if (value)
        {
            buffer.append("<");
            buffer.append(qualifiedName(defaultNamespace));
            buffer.append("/>");
        }
        return buffer;
    }

    @Override
    public Namespace getType()
    {
        return namespace;
    }
    
    @Override
    public String getName()
    {
        return "GetChanges";
    }
}
