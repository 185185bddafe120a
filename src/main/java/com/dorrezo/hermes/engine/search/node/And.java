/*
 * Models the search And node: a composite holding optional nested And and Or nodes, class and
 * collection id lists, free text, an equality test, date bounds and a conversation id. Each value
 * is kept in a public field and also registered with addChild.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.SyncClass;

public final class And extends CompositeElement implements SearchNode {
    public final And parent;
    public final Or orClause;
    public final CollectionId[] collectionIds;
    public final SyncClass[] classes;
    public final GreaterThan greaterThan;
    public final LessThan lessThan;
    public final FreeText freeText;
    public final EqualTo equalTo;
    public final ConversationId conversationId;

    /**
     * Each argument is stored and then passed to addChild. The calls run in the order parent, or,
     * collection ids, classes, greater-than, less-than, equal-to, free text, conversation id,
     * which is not the parameter order.
     */
    private And(And root, Or or, SyncClass[] sc, CollectionId[] cid,
            FreeText txt, EqualTo eq, GreaterThan gt, LessThan lt, ConversationId convId) {
        this.parent = root;
        addChild(root);
        this.orClause = or;
        addChild(or);
        this.collectionIds = cid;
        addChild(cid);
        this.classes = sc;
        addChild(sc);
        this.greaterThan = gt;
        addChild(gt);
        this.lessThan = lt;
        addChild(lt);
        this.equalTo = eq;
        addChild(eq);
        this.freeText = txt;
        addChild(txt);
        this.conversationId = convId;
        addChild(convId);
    }

    /**
     * Passes null for the conversation id, so an And built through this constructor carries no
     * ConversationId.
     */
    public And(And root, Or or, SyncClass[] sc, CollectionId[] cid,
            FreeText txt, EqualTo eq, GreaterThan gt, LessThan lt) {
        this(root, or, sc, cid, txt, eq, gt, lt, null);
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "And";
    }
}
