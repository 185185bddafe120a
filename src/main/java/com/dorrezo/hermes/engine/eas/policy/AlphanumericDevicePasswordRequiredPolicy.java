package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.BooleanPolicy;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

/**
 * Boolean policy; "0" gives false and any other integer gives true.
 */
public final class AlphanumericDevicePasswordRequiredPolicy extends BooleanPolicy implements ProvisionDefaults {
    private AlphanumericDevicePasswordRequiredPolicy(boolean enabled) {
        super(enabled);
    }

    /**
     * Null gives null; unparseable text is logged and also gives null.
     */
    static AlphanumericDevicePasswordRequiredPolicy parse(String value) {
        if (null != value)
            try {
                return new AlphanumericDevicePasswordRequiredPolicy(Integer.parseInt(value) != 0);
            } catch (NumberFormatException e) {
                System.err.println("Invalid AlphanumericDevicePasswordRequired: " + value);
            }
        return null;
    }

    public static AlphanumericDevicePasswordRequiredPolicy read(Element tag) {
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
        return "AlphanumericDevicePasswordRequired";
    }
}
