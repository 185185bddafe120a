/*
 * Search Total integer element with a lenient parser for received values.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class Total extends IntElement implements SearchNode {
    public Total(int value) {
        super(value);
    }

    private static Total parseValue(String str) {
        // "42" gives Total(42), and null gives null. Non-numeric text, including the empty string
        // passed for a childless element, prints a message to standard error and also gives null.
        if (str != null) {
            try {
                return new Total(Integer.parseInt(str));
            } catch (NumberFormatException ex) {
                System.err.println("Invalid Total: " + str);
            }
        }

        return null;
    }

    public static Total parse(Element element) {
        return parseValue(0 < element.getChildCount() ? (String) element.getChild(0) : "");
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "Total";
    }
}
