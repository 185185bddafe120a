package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.BooleanPolicy;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

/**
 * Boolean policy; "0" gives false and any other integer gives true.
 */
public final class AllowIrDAPolicy extends BooleanPolicy implements ProvisionDefaults {
    private AllowIrDAPolicy(boolean enabled) {
        super(enabled);
    }

    /**
     * Null gives null; unparseable text is logged and also gives null.
     */
    static AllowIrDAPolicy parse(String value) {
        if (null != value)
            try {
                return new AllowIrDAPolicy(Integer.parseInt(value) != 0);
            } catch (NumberFormatException e) {
                System.err.println("Invalid AllowIrDA: " + value);
            }
        return null;
    }

    public static AllowIrDAPolicy read(Element tag) {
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
        return "AllowIrDA";
    }
}
