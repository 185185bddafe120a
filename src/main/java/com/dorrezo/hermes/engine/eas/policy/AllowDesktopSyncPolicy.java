/*
 * Parses the text of an AllowDesktopSync element into a boolean policy, where any nonzero integer
 * means enabled. read supplies the first child's text to parse.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.BooleanPolicy;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class AllowDesktopSyncPolicy extends BooleanPolicy implements ProvisionDefaults {
    private AllowDesktopSyncPolicy(boolean enabled) {
        super(enabled);
    }

    /**
     * Null input returns null without a log line. "0" gives false, while "1", "2" or "-1" all give
     * true, and non-numeric text is logged and gives null.
     */
    static AllowDesktopSyncPolicy parse(String value) {
        if (null != value)
            try {
                return new AllowDesktopSyncPolicy(Integer.parseInt(value) != 0);
            } catch (NumberFormatException e) {
                System.err.println("Invalid AllowDesktopSync: " + value);
            }
        return null;
    }

    /**
     * With no children, the "" fallback fails parseInt, so the result is logged and null.
     */
    public static AllowDesktopSyncPolicy read(Element tag) {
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
        return "AllowDesktopSync";
    }
}
