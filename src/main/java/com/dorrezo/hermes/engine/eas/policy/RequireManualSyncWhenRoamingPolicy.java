/*
 * Parses a RequireManualSyncWhenRoaming element into a boolean policy. read passes the first
 * child's text to parse, and any nonzero integer means required.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.BooleanPolicy;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class RequireManualSyncWhenRoamingPolicy extends BooleanPolicy implements ProvisionDefaults {
    private RequireManualSyncWhenRoamingPolicy(boolean required) {
        super(required);
    }

    /**
     * Returns null both for a null argument, without logging, and for text that parseInt rejects,
     * with a log line. "0" gives not required and "1" gives required.
     */
    static RequireManualSyncWhenRoamingPolicy parse(String value) {
        if (null != value)
            try {
                return new RequireManualSyncWhenRoamingPolicy(Integer.parseInt(value) != 0);
            } catch (NumberFormatException e) {
                System.err.println("Invalid RequireManualSyncWhenRoaming: " + value);
            }
        return null;
    }

    /**
     * With tag.getChildCount() at zero, the "" fallback fails to parse, so the result is null.
     */
    public static RequireManualSyncWhenRoamingPolicy read(Element tag) {
        // Children after the first are never looked at, and a non-text first child makes the
        // String cast throw ClassCastException.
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
        return "RequireManualSyncWhenRoaming";
    }
}
