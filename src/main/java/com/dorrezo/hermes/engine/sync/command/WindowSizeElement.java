/*
 * Holds the maximum number of items to report, capped at 512 when built through create. The string
 * factory parses its input and delegates to the Integer factory. appendTo writes the element only
 * in certain format contexts. Inside a Sync context it is written only from MIN_SYNC_WINDOW_SIZE
 * on, inside a CollectionElement it is always written, and elsewhere it is not written at all.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * WindowSizeElement, Maximum number of items to report.
 * <p/>
 * Values above 512 are capped at 512.
 */
public final class WindowSizeElement
    extends IntElement
    implements ProvisionHelper {

    /** Sole constructor. */
    private WindowSizeElement(final int windowSizeValue) {
        super(windowSizeValue);
    }

    /**
     * Creates a WindowSizeElement associated with window
     * size value <code>windowSizeValue</code>.
     *
     * @param windowSizeValue value. Could be null.
     * @return the element, or null if the value is null or not a number.
     */
    public static WindowSizeElement create(
        final String windowSizeValue) {

        WindowSizeElement result = null;

        if (windowSizeValue != null) {
            try {

                // Delegates to create(Integer), so the cap also applies to parsed input. For
                // example, 1000 becomes 512 and 100 stays 100. A value outside int range such as
                // 3000000000 throws NumberFormatException and gives null.
                result = create(Integer.valueOf(Integer.parseInt(windowSizeValue)));
            } catch (NumberFormatException nfe) {

                System.err.println("Invalid WindowSize: " + windowSizeValue);
            }
        }

        return result;
    }

    public static WindowSizeElement create(final Integer windowSize) {

        // Math.min caps only the top of the range, so a negative input such as -5 is kept as -5.
        return windowSize != null
            ? new WindowSizeElement(Math.min(windowSize.intValue(), 512))
            : null;
    }

    @Override
    public StringBuffer appendTo(
        final StringBuffer buffer,
        final Namespace defaultNamespace,
        final Namespace[] changeNamespaces,
        final ProtocolVersion protocolVersion,
        final FormatContext context) {

        if (context instanceof Sync) {

            if (protocolVersion.compareTo(ProtocolVersion.MIN_SYNC_WINDOW_SIZE) >= 0) {

                return super.appendTo(
                    buffer,
                    defaultNamespace,
                    changeNamespaces,
                    protocolVersion,
                    context);
            }
        } else if (context instanceof CollectionElement) {

            return super.appendTo(
                buffer,
                defaultNamespace,
                changeNamespaces,
                protocolVersion,
                context);
        }

        // Reached for an older protocol version in a Sync context and for any other context;
        // nothing is appended.
        return buffer;
    }

    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    @Override
    public String getName() {
        return "WindowSize";
    }
}
