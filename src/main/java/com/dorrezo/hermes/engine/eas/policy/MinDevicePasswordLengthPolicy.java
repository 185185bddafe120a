package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

/**
 * Integer policy that stores the parsed number with no range check.
 */
public final class MinDevicePasswordLengthPolicy extends IntElement implements ProvisionDefaults {
    MinDevicePasswordLengthPolicy(int value) {
        super(value);
    }

    /**
     * Null, "" and out-of-range text all give null; the last two are logged.
     */
    private static MinDevicePasswordLengthPolicy parse(String value) {
        if (null != value)
            try {
                return new MinDevicePasswordLengthPolicy(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                System.err.println("Invalid MinDevicePasswordLength: " + value);
            }
        return null;
    }

    public static MinDevicePasswordLengthPolicy read(Element tag) {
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
        return "MinDevicePasswordLength";
    }
}
