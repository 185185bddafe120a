/*
 * Reads an AllowTextMessaging element as a boolean. The first child's text goes through parse,
 * where zero means not allowed and every other integer means allowed.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.BooleanPolicy;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class AllowTextMessagingPolicy extends BooleanPolicy implements ProvisionDefaults {
    private AllowTextMessagingPolicy(boolean allowed) {
        super(allowed);
    }

    /**
     * Failures never throw. Bad text such as "yes" is logged and yields null, a null argument
     * yields null without a log line, and "-2" yields true.
     */
    static AllowTextMessagingPolicy parse(String value) {
        if (null != value)
            try {
                return new AllowTextMessagingPolicy(Integer.parseInt(value) != 0);
            } catch (NumberFormatException e) {
                System.err.println("Invalid AllowTextMessaging: " + value);
            }
        return null;
    }

    /**
     * When tag.getChildCount() is zero, the "" fallback fails to parse and the result is null.
     */
    public static AllowTextMessagingPolicy read(Element tag) {
        // Only the first child counts; later children are ignored, and a non-text first child
        // makes the String cast throw.
        return parse(tag.getChildCount() > 0 ? (String) tag.getChild(0) : "");
    }

    /** {@inheritDoc} */
    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    /** {@inheritDoc} */
    @Override
    public String getPolicyName() {
        return "AllowTextMessaging";
    }
}
