/*
 * Defines the fixed set of MIME truncation choices as shared constants, each pairing a numeric
 * code with a description, and maps a code back to its constant through fromCode. The constructor
 * is private, so the nine constants declared here are the only instances. appendTo writes an
 * option only when the protocol version reaches MIME_OPTIONS.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

/**
 * MIME truncation options.
 */
public class MimeTruncationOption
    extends CodedStatus
    implements ProvisionHelper
{
    /**
     * Truncate all body text.
     */
    public static final MimeTruncationOption truncateAll =
        new MimeTruncationOption(0, "Truncate all body text.");

    /**
     * Truncate text over 4096 characters.
     */
    public static final MimeTruncationOption truncate4096 =
        new MimeTruncationOption(1, "Truncate text over 4,096 characters.");

    /**
     * Truncate text over 5120 characters.
     */
    public static final MimeTruncationOption truncate5120 =
        new MimeTruncationOption(2, "Truncate text over 5,120 characters.");

    /**
     * Truncate text over 7168 characters.
     */
    public static final MimeTruncationOption truncate7168 =
        new MimeTruncationOption(3, "Truncate text over 7,168 characters.");

    /**
     * Truncate text over 10240 characters.
     */
    public static final MimeTruncationOption truncate10240 =
        new MimeTruncationOption(4, "Truncate text over 10,240 characters.");

    /**
     * Truncate text over 20480 characters.
     */
    public static final MimeTruncationOption truncate20480 =
        new MimeTruncationOption(5, "Truncate text over 20,480 characters.");

    /**
     * Truncate text over 51200 characters.
     */
    public static final MimeTruncationOption truncate51200 =
        new MimeTruncationOption(6, "Truncate text over 51,200 characters.");

    /**
     * Truncate text over 102400 characters.
     */
    public static final MimeTruncationOption truncate102400 =
        new MimeTruncationOption(7, "Truncate text over 102,400 characters.");

    /**
     * Do not truncate; send complete MIME data.
     */
    public static final MimeTruncationOption noTruncation =
        new MimeTruncationOption(8, "Do not truncate; send complete MIME data.");
    
    // Prevent instantiation.
    private MimeTruncationOption(int code, String description)
    {
        // Code and description are handed to CodedStatus; this class keeps no state of its own.
        super(code, description);
    }

    /**
     * Returns the constant whose code equals param, so fromCode(3) gives truncate7168 and
     * fromCode(8) gives noTruncation. The lookup uses this class's codes, not the character limit
     * in a constant's name.
     */
    public static MimeTruncationOption fromCode(Integer param)
    {
    	MimeTruncationOption option = null;
    	
    	// A null code returns null without a message; only a non-null code outside 0 to 8 is
    	// reported.
    	if (param != null) {
	    	switch (param)
	   		{
	    		case 0: option = truncateAll; break;
	    		case 1: option = truncate4096; break;
	    		case 2: option = truncate5120; break;
	    		case 3: option = truncate7168; break;
	    		case 4: option = truncate10240; break;
	    		case 5: option = truncate20480; break;
	    		case 6: option = truncate51200; break;
	    		case 7: option = truncate102400; break;
	    		case 8: option = noTruncation; break;
	    		// Out-of-range codes, such as 9 or -1, print to standard error and leave option
	    		// null, so callers must handle a null result.
	    		default: System.err.println( "Invalid MIMETruncation: "+param );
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
        // For protocol versions below MIME_OPTIONS, the buffer comes back unchanged, so the
        // element is left out of the output rather than causing an error.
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
        return "MIMETruncation";
    }
}
