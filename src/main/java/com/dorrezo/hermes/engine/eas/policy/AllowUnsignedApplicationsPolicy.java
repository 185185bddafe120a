/*
 * Decodes an AllowUnsignedApplications element into a boolean policy. read extracts the first
 * child's text, and parse maps zero to false and any other integer to true.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.BooleanPolicy;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class AllowUnsignedApplicationsPolicy extends BooleanPolicy implements ProvisionDefaults {
    private AllowUnsignedApplicationsPolicy(boolean allowed) {
        super(allowed);
    }

    /**
     * Integer.parseInt decides validity, so " 1" with a leading space is rejected, logged and
     * returned as null, while "+1" parses and gives true.
     */
    static AllowUnsignedApplicationsPolicy parse(String value) {
        if (null != value)
            try {
                return new AllowUnsignedApplicationsPolicy(Integer.parseInt(value) != 0);
            } catch (NumberFormatException e) {
                System.err.println("Invalid AllowUnsignedApplications: " + value);
            }
        return null;
    }

    /**
     * The "" fallback used when tag.getChildCount() is not above zero makes parse log and return null.
     */
    public static AllowUnsignedApplicationsPolicy read(Element tag) {
        // The first child must be text; an element child in that position makes the String cast
        // throw ClassCastException.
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
        return "AllowUnsignedApplications";
    }
}
