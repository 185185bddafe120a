package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The Value of a search comparison: a text, or a date written in UTC as ActiveSync dates are. */
public final class Value extends StringElement implements SearchNode {

    public Value(String value) {
        super(value);
    }

    public Value(Date date) {
        super(format(date));
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "Value";
    }
}
