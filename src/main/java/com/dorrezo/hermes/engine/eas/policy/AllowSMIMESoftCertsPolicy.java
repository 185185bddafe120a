/*
 * Turns the text of an AllowSMIMESoftCerts element into a boolean policy. read hands the first
 * child's text to parse, which treats any nonzero integer as allowed.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.BooleanPolicy;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class AllowSMIMESoftCertsPolicy extends BooleanPolicy implements ProvisionDefaults {
    private AllowSMIMESoftCertsPolicy(boolean enabled) {
        super(enabled);
    }

    /**
     * A null value returns null without logging. Text that Integer.parseInt rejects is printed to
     * standard error and also gives null, while "0" gives false and "3" gives true.
     */
    static AllowSMIMESoftCertsPolicy parse(String value) {
        if (null != value)
            try {
                return new AllowSMIMESoftCertsPolicy(Integer.parseInt(value) != 0);
            } catch (NumberFormatException e) {
                System.err.println("Invalid AllowSMIMESoftCerts: " + value);
            }
        return null;
    }

    /**
     * When tag.getChildCount() is zero, "" is parsed, which fails, so the result is null.
     */
    public static AllowSMIMESoftCertsPolicy read(Element tag) {
        // The first child is cast to String, so if it is an element instead of text, the cast
        // throws ClassCastException.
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
        return "AllowSMIMESoftCerts";
    }
}
