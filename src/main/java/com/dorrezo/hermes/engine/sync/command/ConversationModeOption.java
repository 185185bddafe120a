package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.BooleanPolicy;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

/**
 * The <code>ConversationMode</code> element.
 */
public final class ConversationModeOption
    extends BooleanPolicy
    implements ProvisionHelper
{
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
        // Below CONVERSATION_MODE nothing is written and the buffer is returned unchanged.
        return (protocolVersion.compareTo(ProtocolVersion.CONVERSATION_MODE) >= 0)?
            super.appendTo(buffer, defaultNamespace, xmlnsAttributes, protocolVersion, context): buffer;
    }

    @Override
    public Namespace getType()
    {
        return namespace;
    }
    
    @Override
    public String getName()
    {
        return "ConversationMode";
    }

    // Instantiated only within this package.
    protected ConversationModeOption() 
    {
    	// Every instance starts false; nothing in this class sets it otherwise.
    	super(false);
    }

}
