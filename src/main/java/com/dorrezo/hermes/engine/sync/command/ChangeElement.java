/*
 * Models a Change entry of a Sync Commands list, holding a server ID, application data, and
 * optionally a status and a class. Outgoing entries come from create, which requires both a server
 * ID and application data. Incoming entries come from parse, which reads the XML children without
 * that check. Both paths reach one private constructor, which stores each part in a public final
 * field and also adds it as a child of the composite element.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * <code>Change</code> element of <Commands> element.
 * <p/>
 * <pre>
 * <Change>
 * 	<ServerId/>
 * 	<ApplicationData> ...
 * 	</ApplicationData>
 * </Change>
 * </pre>
 */
public final class ChangeElement
    extends CompositeElement
    implements ProvisionHelper {

    /**
     * Within this class, only parse fills this, from a Class child; create passes null.
     */
    public final SyncClass syncClass;
    public final ServerIdElement serverId;
    public final ApplicationData applicationData;
    /**
     * Within this class, only parse fills this; getStatusOrDefault replaces a null value with the
     * default.
     */
    public final StatusElement status;

    /** Creates an instance, or returns null if a required part is missing. */
    public static ChangeElement create(
        final String serverIdValue,
        final ApplicationData applicationData
    ) {

        // ServerIdElement.create returns null only for a null value, so an empty string still
        // passes the check below.
        final ServerIdElement serverId =
            ServerIdElement.create(serverIdValue);

        if (serverId != null
            && applicationData != null) {

            return new ChangeElement(
                serverId,
                applicationData,
                null /* status */,
                null /* syncClass */);
        }

        // Example: create(null, data) prints Required: ServerId[null], ApplicationData[...] with
        // the data's string form and returns null, so callers must test the result.
        System.err.println(
            String.format(
                "Required: ServerId[%s], ApplicationData[%s]",
                serverIdValue,
                applicationData));

        return null;
    }

    /** Sole constructor. */
    private ChangeElement(
        final ServerIdElement serverId,
        final ApplicationData applicationData,
        final StatusElement status,
        final SyncClass theClass) {

        this.syncClass = theClass;
        addChild(theClass);
        this.serverId = serverId;
        addChild(serverId);
        this.applicationData = applicationData;
        addChild(applicationData);
        this.status = status;
        addChild(status);
    }

    public final static ChangeElement parse(final org.kxml2.kdom.Element element) {
        ServerIdElement serverId = null;
        ApplicationData applicationData = null;
        StatusElement status = null;
        SyncClass clazz = null;

        // Children are matched by tag name, and unknown tags are skipped. A repeated tag
        // overwrites the earlier value, so the last one wins. Parts with no matching child stay
        // null and are passed to the constructor as they are.
        for (int i = 0, childCount = element.getChildCount();
             i < childCount;
             ++i) {

            final org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) element.getChild(i);
            final String name = child.getName();

            if (name.equals("ServerId")) {

                serverId = ServerIdElement.parse(child);
            } else if (name.equals("ApplicationData")) {

                applicationData = ApplicationData.parse(child);
            } else if (name.equals("Status")) {

                status = StatusElement.parse(child);
            } else if (name.equals("Class")) {

                clazz = SyncClass.parse(child);
            }
        }

        return new ChangeElement(serverId, applicationData, status, clazz);
    }

    /**
     * Returns status, or the default status if none was given.
     */
    public StatusElement getStatusOrDefault() {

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
        return "Change";
    }
}
