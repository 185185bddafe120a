package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.CodeElement;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;
import com.dorrezo.hermes.engine.protocol.element.base.CalendarOptions;
import com.dorrezo.hermes.engine.protocol.element.base.NativeBodyType;
import com.dorrezo.hermes.engine.protocol.element.base.Properties2;
import com.dorrezo.hermes.engine.sync.command.EmailItemData;
import org.kxml2.kdom.Element;

/**
 * The Properties of a search Result. What they hold depends on the store last searched
 * ({@link #storeName}, set by Store.of): a mailbox gives the email data with its Attachments, Body
 * and NativeBodyType; the GAL gives a {@link Contact}; a document library gives a {@link Document}.
 */
public final class ProvisionException extends CompositeElement implements SearchNode {

    /** The store of the latest search request; decides how Properties are read. */
    static Name storeName;

    public EmailItemData applicationData;
    public CalendarOptions calendarOptions;
    public Properties2 bodyProperties;
    public NativeBodyType nativeBodyType;
    public Contact contact;
    public Document status;

    private ProvisionException() {
    }

    public static ProvisionException parse(Element element) {
        ProvisionException properties = new ProvisionException();
        if (storeName == Name.GAL) {
            properties.contact = Contact.parse(element);
        } else if (storeName == Name.DOCUMENT_LIBRARY) {
            properties.status = Document.parse(element);
        } else {
            EmailItemData data = EmailItemData.parse(element);
            properties.applicationData = data;
            properties.calendarOptions = data.calendarOptions;
            properties.bodyProperties = data.properties;
            properties.nativeBodyType = data.nativeBodyType;
        }
        return properties;
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "Properties";
    }

    /** A GAL entry. */
    public static final class Contact {
        public TextElement displayName;
        public TextElement phone;
        public TextElement office;
        public TextElement title;
        public TextElement company;
        public TextElement alias;
        public TextElement firstName;
        public TextElement lastName;
        public TextElement homePhone;
        public TextElement mobilePhone;
        public TextElement emailAddress;
        public Picture picture;

        static Contact parse(Element element) {
            Contact c = new Contact();
            for (int i = 0; i < element.getChildCount(); i++) {
                if (!(element.getChild(i) instanceof Element)) {
                    continue;
                }
                Element child = (Element) element.getChild(i);
                String name = child.getName();
                if (name.equals("Picture")) {
                    c.picture = Picture.parse(child);
                    continue;
                }
                TextElement value = TextElement.parse(Namespace.GAL, child);
                if (name.equals("DisplayName")) {
                    c.displayName = value;
                } else if (name.equals("Phone")) {
                    c.phone = value;
                } else if (name.equals("Office")) {
                    c.office = value;
                } else if (name.equals("Title")) {
                    c.title = value;
                } else if (name.equals("Company")) {
                    c.company = value;
                } else if (name.equals("Alias")) {
                    c.alias = value;
                } else if (name.equals("FirstName")) {
                    c.firstName = value;
                } else if (name.equals("LastName")) {
                    c.lastName = value;
                } else if (name.equals("HomePhone")) {
                    c.homePhone = value;
                } else if (name.equals("MobilePhone")) {
                    c.mobilePhone = value;
                } else if (name.equals("EmailAddress")) {
                    c.emailAddress = value;
                }
            }
            return c;
        }
    }

    /** The Picture of a GAL entry: its Status and the base64 photo Data. */
    public static final class Picture {
        public CodeElement status;
        public TextElement data;

        static Picture parse(Element element) {
            Picture p = new Picture();
            for (int i = 0; i < element.getChildCount(); i++) {
                if (!(element.getChild(i) instanceof Element)) {
                    continue;
                }
                Element child = (Element) element.getChild(i);
                if (child.getName().equals("Status")) {
                    p.status = CodeElement.parse(Namespace.GAL, child);
                } else if (child.getName().equals("Data")) {
                    p.data = TextElement.parse(Namespace.GAL, child);
                }
            }
            return p;
        }
    }

    /**
     * A document library entry: {@code code} is IsFolder, {@code serverId} the ContentType,
     * {@code longId} the ContentLength, {@code classType} the CreationDate and
     * {@code collectionId} the LastModifiedDate.
     */
    public static final class Document {
        public CodeElement code;
        public TextElement serverId;
        public TextElement longId;
        public TextElement classType;
        public TextElement collectionId;

        static Document parse(Element element) {
            Document d = new Document();
            for (int i = 0; i < element.getChildCount(); i++) {
                if (!(element.getChild(i) instanceof Element)) {
                    continue;
                }
                Element child = (Element) element.getChild(i);
                String name = child.getName();
                if (name.equals("IsFolder")) {
                    d.code = CodeElement.parse(Namespace.DOCUMENT_LIBRARY, child);
                } else if (name.equals("ContentType")) {
                    d.serverId = TextElement.parse(Namespace.DOCUMENT_LIBRARY, child);
                } else if (name.equals("ContentLength")) {
                    d.longId = TextElement.parse(Namespace.DOCUMENT_LIBRARY, child);
                } else if (name.equals("CreationDate")) {
                    d.classType = TextElement.parse(Namespace.DOCUMENT_LIBRARY, child);
                } else if (name.equals("LastModifiedDate")) {
                    d.collectionId = TextElement.parse(Namespace.DOCUMENT_LIBRARY, child);
                }
            }
            return d;
        }
    }
}
