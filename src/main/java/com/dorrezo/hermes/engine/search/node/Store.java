/*
 * Search Store composite used in two ways. of builds the request form with Name, Query and
 * Options. parse builds the response form with Status, a Result array, Total and Range from a
 * received element. of also writes the name into the static ProvisionException.storeName, which
 * keeps the value from the most recent call.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

import java.util.Vector;

public final class Store extends CompositeElement implements SearchNode {
    public final Name name;
    public final Query query;
    public final Options options;
    public final Status status;
    public final Result[] results;
    public final Total total;
    public final Range range;

    /**
     * Children are registered in parameter order: name, query, options, status, results, total,
     * range. Each of the two forms leaves the other group null.
     */
    private Store(Name name, Query query, Options options, Status status, Result[] results,
            Total total, Range range) {
        this.name = name;
        addChild(name);
        this.query = query;
        addChild(query);
        this.options = options;
        addChild(options);
        this.status = status;
        addChild(status);
        this.results = results;
        addChild(results);
        this.total = total;
        addChild(total);
        this.range = range;
        addChild(range);
    }

    private Store(Name name, Query query, Options options) {
        this(name, query, options, null, null, null, null);
    }

    public Store(Status status, Result[] results, Total total, Range range) {
        this(null, null, null, status, results, total, range);
    }

    public static Store of(Name name, Query query, Options options) {
        // The static field is set before the Store is constructed and is overwritten by every
        // later call.
        ProvisionException.storeName = name;
        return new Store(name, query, options);
    }

    public static Store parse(Element element) {
        Vector result = new Vector();
        Status status = null;
        Total total = null;
        Range range = null;
        int count = element.getChildCount();

        // Non-element children are skipped. Every Result child is collected in order, while
        // Status, Total and Range keep their last occurrence and stay null when absent.
        for (int i = 0; i < count; i++) {
            if (!(element.getChild(i) instanceof Element)) {
                continue;
            }
            Element item = (Element) element.getChild(i);
            String name = item.getName();
            if (name.equals("Status")) {
                status = Status.parse(item);
            } else if (name.equals("Result")) {
                result.add(Result.parse(item));
            } else if (name.equals("Total")) {
                total = Total.parse(item);
            } else if (name.equals("Range")) {
                range = Range.parse(item);
            }
        }

        // With no Result children the array is empty rather than null.
        return new Store(status, (Result[]) result.toArray(new Result[0]), total, range);
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "Store";
    }
}
