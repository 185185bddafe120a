/*
 * Search GreaterThan bound built from a date: a DateOperand child followed by a Value child
 * holding that date.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.property.DateOperand;

import java.util.Date;

public final class GreaterThan extends CompositeElement implements SearchNode {
    public final DateOperand operand;
    public final Value dateValue;

    private GreaterThan(DateOperand greaterThan, Value dateValue) {
        this.operand = greaterThan;
        addChild(greaterThan);
        this.dateValue = dateValue;
        addChild(dateValue);
    }

    /**
     * A null date yields null instead of a node, so an absent lower date bound can be passed
     * straight into And or Query.
     */
    public static GreaterThan of(Date dt) {
        return null != dt ? new GreaterThan(new DateOperand(), new Value(dt)) : null;
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "GreaterThan";
    }
}
