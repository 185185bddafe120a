/*
 * Reads an AllowInternetSharing element as a boolean policy. read picks the first child's text, or
 * "" when there is none, and parse turns any nonzero integer into true.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.BooleanPolicy;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class AllowInternetSharingPolicy extends BooleanPolicy implements ProvisionDefaults {
    private AllowInternetSharingPolicy(boolean enabled) {
        super(enabled);
    }

    /**
     * A failed parse, including the "" from a childless tag, prints the bad text to standard error
     * and returns null. For example "0" gives false and "5" gives true.
     */
    static AllowInternetSharingPolicy parse(String value) {
        if (null != value)
            try {
                return new AllowInternetSharingPolicy(Integer.parseInt(value) != 0);
            } catch (NumberFormatException e) {
                System.err.println("Invalid AllowInternetSharing: " + value);
            }
        return null;
    }

    public static AllowInternetSharingPolicy read(Element tag) {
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
        return "AllowInternetSharing";
    }
}
