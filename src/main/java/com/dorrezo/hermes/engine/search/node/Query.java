/*
 * Search Query element with two exclusive forms. The structured form turns its And, Or, free-text,
 * class, collection, equality and date nodes into children. The raw form holds a text string that
 * write emits as a CDATA section. The text field decides which form is used: null selects the
 * composite output, and anything else selects the raw output.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.SyncClass;

public final class Query extends CompositeElement implements SearchNode {
    public final SyncClass[] classes;
    public final And and;
    public final Or or;
    public final FreeText freeText;
    public final String text;
    public final CollectionId[] collectionIds;
    public final EqualTo equalTo;
    public final GreaterThan greaterThan;
    public final LessThan lessThan;

    /**
     * Structured form: text stays null, so write delegates to CompositeElement. Each node is
     * stored and registered as a child in parameter order.
     */
    public Query(And and, Or or, FreeText freeText, SyncClass[] classes, CollectionId[] collectionIds, EqualTo equalTo, GreaterThan greaterThan, LessThan lessThan) {
        this.text = null;
        this.and = and;
        addChild(and);
        this.or = or;
        addChild(or);
        this.freeText = freeText;
        addChild(freeText);
        this.classes = classes;
        addChild(classes);
        this.collectionIds = collectionIds;
        addChild(collectionIds);
        this.equalTo = equalTo;
        addChild(equalTo);
        this.greaterThan = greaterThan;
        addChild(greaterThan);
        this.lessThan = lessThan;
        addChild(lessThan);
    }

    /**
     * Raw form: no children are added and every node field is null, so only the text is written.
     */
    public Query(String text) {
        this.text = text;
        this.and = null;
        this.or = null;
        this.freeText = null;
        this.classes = null;
        this.collectionIds = null;
        this.equalTo = null;
        this.greaterThan = null;
        this.lessThan = null;
    }

    @Override
    public StringBuffer write(StringBuffer stringBuffer,
            Namespace parentNs, Namespace[] currentNs,
            ProtocolVersion protocolVersion, FormatContext formatContext) {
        // The check is on null only, so Query(null) is written like a structured query with no
        // children, while Query("") still produces an empty CDATA section.
        if (text == null) {
            return super.write(stringBuffer, parentNs, currentNs, protocolVersion, formatContext);
        } else {
            // raw query text is written as a CDATA section
            writeStartTag(stringBuffer, parentNs, currentNs);
            // Any "]]>" inside the text would end the CDATA section early, so it is split
            // across two sections; "a]]>b" is written as "a]]]]><![CDATA[>b".
            String cdata = text.replace("]]>", "]]]]><![CDATA[>");
            stringBuffer.append("<![CDATA[" + cdata + "]]>");
            writeEndTag(stringBuffer, parentNs);
            return stringBuffer;
        }
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "Query";
    }
}
