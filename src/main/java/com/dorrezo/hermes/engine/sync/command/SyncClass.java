package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import com.dorrezo.hermes.util.FolderTypes;

/**
 * Class elements' values, the kinds of items a collection holds.
 * <p/>
 * <p>Only the pre-defined instances exist.
 */
public final class SyncClass
    extends StringElement
    implements ProvisionHelper {

    /** Email. */
    public static final SyncClass EMAIL = new SyncClass("Email");

    /** Contacts. */
    public static final SyncClass CONTACTS = new SyncClass("Contacts");

    /** Calendar (events). */
    public static final SyncClass CALENDAR = new SyncClass("Calendar");

    /** Tasks. */
    public static final SyncClass TASKS = new SyncClass("Tasks");

    /** Notes. */
    public static final SyncClass NOTES = new SyncClass("Notes");

    /** SMS. */
    public static final SyncClass SMS = new SyncClass("SMS");

    /**
     * Sole constructor.
     * Complete class name value.
     */
    private SyncClass(final String clazz) {

        // Private, so the constants are the only instances, and == comparisons such as the one in
        // CollectionElement.create match by class.
        super(clazz);
    }

    /**
     * Returns <code>Class</code> instance with class string
     * <code>className</code>.
     * <p/>
     * If the string is not of known class name, then <code>null</code>
     * is returned.
     *
     * @param className complete class name.
     * @return <code>Class</code> instance or null.
     */
    public static SyncClass fromName(final String className) {

        // Matching is exact and case-sensitive, so "email" is logged and yields null. Null yields
        // null without logging.
        if (className != null) {
            if (className.equals("Email")) {

                return EMAIL;
            } else if (className.equals("Contacts")) {

                return CONTACTS;
            } else if (className.equals("Calendar")) {

                return CALENDAR;
            } else if (className.equals("Tasks")) {

                return TASKS;
            } else if (className.equals("Notes")) {

                return NOTES;
            } else if (className.equals("SMS")) {

                return SMS;
            }

            System.err.println("Invalid Class: " + className);
        }

        return null;
    }

    /**
     * Tests run in this order, and the first kind that matches decides the result. A type matching
     * none is logged and yields null.
     */
    public static SyncClass fromCode(final int type) {

        if (FolderTypes.isMailKind(type)) {
            return EMAIL;
        } else if (FolderTypes.isNotesKind(type)) {
            return CALENDAR;
        } else if (FolderTypes.isCalendarKind(type)) {
            return CONTACTS;
        } else if (FolderTypes.isTaskKind(type)) {
            return TASKS;
        } else if (FolderTypes.isJournalKind(type)) {
            return NOTES;
        } else {
            System.err.println("Invalid Class: " + type);
            return null;
        }
    }

    /**
     * Returns <code>SyncClass</code> instance parsed from
     * XML element <code>element</code>.
     * <p/>
     * Nothing is returned if the element has no content,
     * or the XML content cannot be recognized to be one
     * of the pre-defined instances.
     *
     * @param element XML element.
     * @return parsed instance.
     */
    public final static SyncClass parse(
        final org.kxml2.kdom.Element element
    ) {
        // An element without content passes "", which fromName logs as invalid and maps to null.
        return fromName(
            (element.getChildCount() > 0)
                ? (String) element.getChild(0)
                : "");
    }

    @Override
    public StringBuffer appendTo(
        final StringBuffer buffer,
        final Namespace defaultNamespace,
        final Namespace[] changeNamespaces,
        final ProtocolVersion protocolVersion,
        final FormatContext context) {

        // The Class element is left out only when writing in the AirSync default namespace at
        // MIN_SYNC_WINDOW_SIZE or later. In any other namespace, or before that version, it is
        // written.
        return (defaultNamespace != Namespace.AIR_SYNC)
            || protocolVersion.compareTo(ProtocolVersion.MIN_SYNC_WINDOW_SIZE) < 0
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
    protected String getName() {
        return "Class";
    }
}
