/*
 * Search Range string element holding text of the form start-end, plus the two integers parsed
 * from it.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import org.kxml2.kdom.Element;

public final class Range extends StringElement implements SearchNode {
    private int start;
    private int end;

    Range(String range) {
        super(range);
        // Splitting on the first hyphen only turns "0-9" into start 0 and end 9. Text without a
        // hyphen, such as "10", has no second part, and non-numeric parts such as "a-b" fail to
        // parse; both cases set start and end to -1.
        String[] s = range.split("-", 2);
        try {
            start = Integer.parseInt(s[0]);
            end = Integer.parseInt(s[1]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            start = -1;
            end = -1;
        }
    }

    public static Range of(int start, int end) {
        return new Range(Integer.toString(start) + "-" + Integer.toString(end));
    }

    public static Range parse(Element element) {
        String range = element.getChildCount() > 0 ? (String) element.getChild(0) : "";
        return new Range(range);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "Range";
    }
}
