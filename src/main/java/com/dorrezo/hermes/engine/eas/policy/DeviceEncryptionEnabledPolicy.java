/*
 * Parses a DeviceEncryptionEnabled element into a boolean policy. read supplies the first child's
 * text, and parse converts it, with a nonzero value meaning enabled.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.BooleanPolicy;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class DeviceEncryptionEnabledPolicy extends BooleanPolicy implements ProvisionDefaults {
    private DeviceEncryptionEnabledPolicy(boolean enabled) {
        super(enabled);
    }

    /**
     * Text beyond the int range, such as "99999999999", fails Integer.parseInt, so it is logged
     * and gives null rather than true. "1" gives true and "0" gives false.
     */
    static DeviceEncryptionEnabledPolicy parse(String value) {
        if (null != value)
            try {
                return new DeviceEncryptionEnabledPolicy(Integer.parseInt(value) != 0);
            } catch (NumberFormatException e) {
                System.err.println("Invalid DeviceEncryptionEnabled: " + value);
            }
        return null;
    }

    /**
     * When tag.getChildCount() is not above zero, "" is passed, so parse logs it and returns null.
     */
    public static DeviceEncryptionEnabledPolicy read(Element tag) {
        // Only the first child is used, and it must be text, or the String cast throws
        // ClassCastException.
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
        return "DeviceEncryptionEnabled";
    }
}
