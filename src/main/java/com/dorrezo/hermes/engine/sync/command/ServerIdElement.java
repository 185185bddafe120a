package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/**
 * <code>ServerIdElement</code>, the identifier the server gives an item.
 * <p/>
 * No validation upon construction.
 */
public final class ServerIdElement
    extends StringElement
    implements ProvisionHelper {

    /** Sole constructor. */
    private ServerIdElement(final String value) {
        super(value);
    }

    /**
     * Creates a ServerIdElement associated with value
     * <code>value</code>.
     *
     * @param value value. Could be null.
     * @return the element, or null if <code>value</code> is null.
     */
    public static ServerIdElement create(
        final String value
    ) {
        // Null in, null out. DeleteElement.create and ChangeElement.create treat a null result as
        // a missing ID.
        if (value != null) {

            return new ServerIdElement(value);
        }

        return null;
    }

    /**
     * The first content item is cast to String, so content that is not a String throws
     * ClassCastException.
     */
    public static ServerIdElement parse(
        final org.kxml2.kdom.Element element
    ) {
        // An element without content yields an empty server ID.
        return create(
            (element.getChildCount() > 0)
                ? (String) element.getChild(0)
                : "");
    }

    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    @Override
    public String getName() {
        return "ServerId";
    }
}
