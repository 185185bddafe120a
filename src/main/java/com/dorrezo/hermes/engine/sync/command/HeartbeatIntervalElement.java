/*
 * Wraps a heartbeat interval in seconds as an integer element. It is written only when the
 * protocol version is at least MIN_HEARTBEAT_INTERVAL; for older versions appendTo returns the
 * buffer untouched.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * HeartbeatInterval element; written only from protocol version
 * {@link ProtocolVersion#MIN_HEARTBEAT_INTERVAL} on.
 */
public final class HeartbeatIntervalElement
    extends IntElement
    implements ProvisionHelper {

    public HeartbeatIntervalElement(final int seconds) {

        super(seconds);
    }

    /**
     * Returns null for a null string. A non-numeric string such as 10s is printed and also yields
     * null. Numbers are not range checked, so -1 still gives an element.
     */
    public static HeartbeatIntervalElement create(final String value) {

        if (value != null) {
            try {

                return new HeartbeatIntervalElement(Integer.parseInt(value));
            } catch (NumberFormatException nfe) {

                System.err.println("Invalid value: " + value);
            }
        }

        return null;
    }

    @Override
    public StringBuffer appendTo(
        final StringBuffer buffer,
        final Namespace defaultNamespace,
        final Namespace[] changeNamespaces,
        final ProtocolVersion protocolVersion,
        final FormatContext context) {

        // compareTo of zero counts as supported, so the element is written at exactly
        // MIN_HEARTBEAT_INTERVAL as well.
        return (protocolVersion.compareTo(ProtocolVersion.MIN_HEARTBEAT_INTERVAL) >= 0)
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
        return "HeartbeatInterval";
    }
}
