package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * Types of conflict: which object wins when client and server disagree.
 * <p/>
 * Written only from protocol version {@link ProtocolVersion#MIN_CONFLICT} on.
 */
public final class ConflictElement
    extends CodedStatus
    implements ProvisionHelper {

    /** Client object wins. */
    public final static ConflictElement CLIENT_WINS =
        new ConflictElement(0, "Client object replaces server object.");

    /** Server object wins. */
    public final static ConflictElement SERVER_WINS =
        new ConflictElement(1, "Server object replaces client object.");

    /** Sole constructor. */
    private ConflictElement(final int code, final String description) {

        super(code, description);
    }

    /**
     * Returns <code>ConflictElement</code> instance associated
     * with integer value <code>conflict</code>, or null if
     * no instance is associated with the integer value.
     *
     * @param conflict integter.
     */
    public static ConflictElement fromCode(final Integer conflict) {

        // Null yields null without logging. Codes other than 0 and 1 are logged to standard error
        // and also yield null; for example, 2 gives null.
        ConflictElement result = null;

        if (conflict != null) {
            switch (conflict.intValue()) {

                case 0:
                    result = CLIENT_WINS;
                    break;

                case 1:
                    result = SERVER_WINS;
                    break;

                default:
                    System.err.println("Invalid Conflict: " + conflict);
                    break;
            }
        }

        return result;
    }

    @Override
    public StringBuffer appendTo(
        final StringBuffer buffer,
        final Namespace defaultNamespace,
        final Namespace[] changeNamespaces,
        final ProtocolVersion protocolVersion,
        final FormatContext context) {

        // Below MIN_CONFLICT nothing is written and the buffer is returned unchanged, so a
        // conflict setting has no effect on older versions.
        return (protocolVersion.compareTo(ProtocolVersion.MIN_CONFLICT) >= 0)
            ? super.appendTo(
            buffer,
            defaultNamespace,
            changeNamespaces,
            protocolVersion,
            context)
            : buffer;
    }

    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    @Override
    public String getName() {
        return "Conflict";
    }
}
