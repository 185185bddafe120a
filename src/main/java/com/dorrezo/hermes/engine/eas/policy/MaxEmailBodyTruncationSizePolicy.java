package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

/**
 * Integer policy that stores the parsed number with no range check.
 */
public final class MaxEmailBodyTruncationSizePolicy extends IntElement implements ProvisionDefaults {
    MaxEmailBodyTruncationSizePolicy(int value) {
        super(value);
    }

    /**
     * Null, "" and out-of-range text all give null; the last two are logged.
     */
    private static MaxEmailBodyTruncationSizePolicy parse(String value) {
        if (null != value)
            try {
                return new MaxEmailBodyTruncationSizePolicy(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                System.err.println("Invalid MaxEmailBodyTruncationSize: " + value);
            }
        return null;
    }

    public static MaxEmailBodyTruncationSizePolicy read(Element tag) {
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
        return "MaxEmailBodyTruncationSize";
    }
}
