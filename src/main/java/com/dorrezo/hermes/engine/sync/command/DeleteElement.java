/*
 * Models a Delete entry that names an item by server ID, optionally with a status and a class.
 * create builds an outgoing entry from a server ID string alone, while parse fills the server ID,
 * status and class from XML children. Both reach the single private constructor, which stores each
 * part and adds it as a child.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * <code>Delete</code> element, naming an item by its server ID.
 */
public final class DeleteElement
    extends CompositeElement
    implements ProvisionHelper {

    public final SyncClass syncClass;
    public final ServerIdElement serverId;
    public final StatusElement status;

    /** Sole constructor. */
    private DeleteElement(
        final ServerIdElement serverId,
        final StatusElement status,
        final SyncClass theClass) {

        this.syncClass = theClass;
        addChild(theClass);
        this.serverId = serverId;
        addChild(serverId);
        this.status = status;
        addChild(status);
    }

    /**
     * Creates an instance associated with given server ID,
     * or returns null if <code>serverId</code> is null.
     */
    public static DeleteElement create(
        final String serverId
    ) {
        // Only a null serverId yields null here; an empty string still makes a valid element.
        final ServerIdElement serverIdElement =
            ServerIdElement.create(serverId);

        if (serverIdElement != null) {

            return new DeleteElement(serverIdElement, null, null /*theClass*/);
        }

        // Example: create(null) prints Required: ServerId[null] and returns null.
        System.err.println(
            String.format(
                "Required: ServerId[%s]",
                serverId));

        return null;
    }

    public static DeleteElement parse(final org.kxml2.kdom.Element element) {
        ServerIdElement serverId = null;
        StatusElement status = null;
        SyncClass clazz = null;

        // Children with other tag names are ignored. A repeated tag keeps the last value, and
        // absent parts stay null.
        for (int i = 0, childCount = element.getChildCount();
             i < childCount;
             ++i) {

            final org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) element.getChild(i);
            final String name = child.getName();

            if (name.equals("ServerId")) {

                serverId = ServerIdElement.parse(child);
            } else if (name.equals("Status")) {

                status = StatusElement.parse(child);
            } else if (name.equals("Class")) {

                clazz = SyncClass.parse(child);
            }
        }

        return new DeleteElement(serverId, status, clazz);
    }

    /**
     * Returns status, or the default status if none was given.
     */
    public StatusElement getStatusOrDefault() {

        // Falls back to StatusElement.DEFAULT when the element came from create or had no Status
        // child.
        return (status != null)
            ? status
            : StatusElement.DEFAULT;
    }

    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    @Override
    public String getName() {
        return "Delete";
    }
}
