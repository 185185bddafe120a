/*
 * Reads a MinDevicePasswordComplexCharacters element as an integer policy. read takes the first
 * child's text, and parse stores the parsed number or returns null when parsing fails.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class MinDevicePasswordComplexCharactersPolicy extends IntElement implements ProvisionDefaults {
    MinDevicePasswordComplexCharactersPolicy(int requiredCount) {
        super(requiredCount);
    }

    /**
     * The integer is kept exactly as parsed, with no range applied, so "4" gives 4 and "-1" gives
     * -1. Non-numeric text is logged and gives null, and a null argument gives null without a log
     * line.
     */
    private static MinDevicePasswordComplexCharactersPolicy parse(String value) {
        if (null != value)
            try {
                return new MinDevicePasswordComplexCharactersPolicy(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                System.err.println("Invalid MinDevicePasswordComplexCharacters: " + value);
            }
        return null;
    }

    /**
     * A childless tag passes "", which Integer.parseInt rejects, so the result is logged and null.
     */
    public static MinDevicePasswordComplexCharactersPolicy read(Element tag) {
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
        return "MinDevicePasswordComplexCharacters";
    }
}
