package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

/**
 * Integer policy that stores the parsed number with no range check.
 */
public final class MaxInactivityTimeDeviceLockPolicy extends IntElement implements ProvisionDefaults {
    MaxInactivityTimeDeviceLockPolicy(int value) {
        super(value);
    }

    /**
     * Null, "" and out-of-range text all give null; the last two are logged.
     */
    private static MaxInactivityTimeDeviceLockPolicy parse(String value) {
        if (null != value)
            try {
                return new MaxInactivityTimeDeviceLockPolicy(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                System.err.println("Invalid MaxInactivityTimeDeviceLock: " + value);
            }
        return null;
    }

    public static MaxInactivityTimeDeviceLockPolicy read(Element tag) {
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
        return "MaxInactivityTimeDeviceLock";
    }
}
