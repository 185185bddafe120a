/*
 * One search Result parsed from a received element: its class, LongId, CollectionId and a
 * properties value of type ProvisionException. Each is read from a child with the matching name
 * and kept both in a public field and as a child node.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.SyncClass;
import org.kxml2.kdom.Element;

public final class Result extends CompositeElement implements SearchNode {
    public final SyncClass classType;
    public final LongId longId;
    public final CollectionId collectionId;
    public final ProvisionException properties;

    /**
     * Children are registered as class, LongId, CollectionId, properties, which is not the
     * parameter order.
     */
    private Result(ProvisionException properties, SyncClass classType, LongId longId, CollectionId collectionId) {
        this.classType = classType;
        addChild(classType);
        this.longId = longId;
        addChild(longId);
        this.collectionId = collectionId;
        addChild(collectionId);
        this.properties = properties;
        addChild(properties);
    }

    public static Result parse(Element element) {
        SyncClass classType = null;
        LongId longId = null;
        CollectionId collectionId = null;
        ProvisionException properties = null;
        int count = element.getChildCount();

        // Each child is matched by its exact name. Unknown names are ignored, and a repeated name
        // overwrites the earlier value. A missing name leaves that field null, so a Result with
        // only a LongId child has null class, collection id and properties.
        for (int i = 0; i < count; i++) {
            // only element children are inspected
            if (element.getType(i) == 2) {
                Element item = (Element) element.getChild(i);
                String name = item.getName();
                if (name.equals("Properties")) {
                    properties = ProvisionException.parse(item);
                } else if (name.equals("Class")) {
                    classType = SyncClass.parse(item);
                } else if (name.equals("LongId")) {
                    longId = LongId.parse(item);
                } else if (name.equals("CollectionId")) {
                    collectionId = CollectionId.parse(item);
                }
            }
        }

        return new Result(properties, classType, longId, collectionId);
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "Result";
    }
}
