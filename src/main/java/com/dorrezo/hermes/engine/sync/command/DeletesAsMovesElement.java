package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.BooleanPolicy;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * <DeletesAsMoves> element of a Sync collection.
 * <p/>
 * Before protocol version {@link ProtocolVersion#MIN_SYNC_WINDOW_SIZE}
 * it is written as an empty element when set, and left out otherwise.
 */
public final class DeletesAsMovesElement
    extends BooleanPolicy
    implements ProvisionHelper {

    private DeletesAsMovesElement(final boolean value) {
        super(value);
    }

    /**
     * Creates an instance associated with <code>value</code>.
     *
     * @param value boolean.
     */
    public static DeletesAsMovesElement create(
        final boolean value
    ) {
        return new DeletesAsMovesElement(value);
    }

    @Override
    public StringBuffer appendTo(
        final StringBuffer buffer,
        final Namespace defaultNamespace,
        final Namespace[] changeNamespaces,
        final ProtocolVersion protocolVersion,
        final FormatContext context) {

        // From MIN_SYNC_WINDOW_SIZE on, the superclass writes the element together with its
        // boolean value.
        if (protocolVersion.compareTo(ProtocolVersion.MIN_SYNC_WINDOW_SIZE) >= 0) {

            return super.appendTo(
                buffer,
                defaultNamespace,
                changeNamespaces,
                protocolVersion,
                context);
        } else {
            // Older versions use presence only. True writes an empty element such as
            // <DeletesAsMoves/> under the default-namespace qualified name, and false writes
            // nothing.
            if (value) {
                buffer.append("<");
                buffer.append(qualifiedName(defaultNamespace));
                buffer.append("/>");
            }
        }

        return buffer;
    }

    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    @Override
    public String getName() {
        return "DeletesAsMoves";
    }
}
