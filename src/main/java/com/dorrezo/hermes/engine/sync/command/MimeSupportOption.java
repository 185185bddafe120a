package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

/**
 * MIME support options.
 */
public final class MimeSupportOption
    extends CodedStatus
    implements ProvisionHelper
{
    /**
     * Never send MIME data.
     */
    public static final MimeSupportOption never =
        new MimeSupportOption(0, "Never send MIME data.");

    /**
     * Send MIME data for SMIME messages only.  Send regular body for all other
     * messages.
     */
    public static final MimeSupportOption smimeOnly =
        new MimeSupportOption(1,"Send MIME data for Security/MIME (S/MIME) " +
                              "messages only. Send regular body for all other " +
                              "messages.");

    /**
     * Send MIME data for all messages.
     */
    public static final MimeSupportOption always =
        new MimeSupportOption(2, "Send MIME data for all messages. This flag " +
                              "could be used by clients to build a more rich and " +
                              "complete Inbox solution.");

    // Prevent instantiation.
    private MimeSupportOption(int code, String description)
    {
        super(code, description);
    }

    /**
     * Maps 0, 1 and 2 to never, smimeOnly and always. Null returns null with no message. Any other
     * code prints a message to standard error and also returns null, so nothing is thrown.
     */
    public static MimeSupportOption fromCode(Integer param)
    {
    	MimeSupportOption option = null;
    	
    	if (param != null) {
	    	switch (param)
	   		{
	    		case 0: option = never; break;
	    		case 1: option = smimeOnly; break;
	    		case 2: option = always; break;
	    		default: System.err.println( "Invalid MIMESupport: "+param );
	   		}
    	}
		return option;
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
        // Below MIME_OPTIONS the element is left out and the buffer is returned unchanged. At
        // those versions the chosen option has no effect.
        return (protocolVersion.compareTo(ProtocolVersion.MIME_OPTIONS) >= 0)?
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
        return "MIMESupport";
    }
}
