package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

/**
 * Coded policy; known codes map to the shared constants, other codes are logged and give null.
 */
public final class RequireSignedSMIMEAlgorithmPolicy extends CodedStatus implements ProvisionDefaults {
    public static final RequireSignedSMIMEAlgorithmPolicy SHA1 = new RequireSignedSMIMEAlgorithmPolicy(0, "SHA1");
    public static final RequireSignedSMIMEAlgorithmPolicy MD5 = new RequireSignedSMIMEAlgorithmPolicy(1, "MD5");

    private RequireSignedSMIMEAlgorithmPolicy(int code, String description) {
        super(code, description);
    }

    private static RequireSignedSMIMEAlgorithmPolicy fromCode(int code) {
        RequireSignedSMIMEAlgorithmPolicy policy;
        switch (code) {
            case 0:
                policy = SHA1;
                break;
            case 1:
                policy = MD5;
                break;
            default:
                System.err.println("Unknown RequireSignedSMIMEAlgorithm: " + code);
                policy = null;
                break;
        }
        return policy;
    }

    /**
     * Non-numeric text throws NumberFormatException to the caller.
     */
    static RequireSignedSMIMEAlgorithmPolicy parse(String value) {
        return fromCode(Integer.parseInt(value));
    }

    public static RequireSignedSMIMEAlgorithmPolicy read(Element tag) {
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
        return "RequireSignedSMIMEAlgorithm";
    }
}
