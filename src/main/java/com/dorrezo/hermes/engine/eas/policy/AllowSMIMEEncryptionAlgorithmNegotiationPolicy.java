package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.BooleanPolicy;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

/**
 * Boolean policy; "0" gives false and any other integer gives true.
 */
public final class AllowSMIMEEncryptionAlgorithmNegotiationPolicy extends BooleanPolicy implements ProvisionDefaults {
    private AllowSMIMEEncryptionAlgorithmNegotiationPolicy(boolean enabled) {
        super(enabled);
    }

    /**
     * Null gives null; unparseable text is logged and also gives null.
     */
    static AllowSMIMEEncryptionAlgorithmNegotiationPolicy parse(String value) {
        if (null != value)
            try {
                return new AllowSMIMEEncryptionAlgorithmNegotiationPolicy(Integer.parseInt(value) != 0);
            } catch (NumberFormatException e) {
                System.err.println("Invalid AllowSMIMEEncryptionAlgorithmNegotiation: " + value);
            }
        return null;
    }

    public static AllowSMIMEEncryptionAlgorithmNegotiationPolicy read(Element tag) {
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
        return "AllowSMIMEEncryptionAlgorithmNegotiation";
    }
}
