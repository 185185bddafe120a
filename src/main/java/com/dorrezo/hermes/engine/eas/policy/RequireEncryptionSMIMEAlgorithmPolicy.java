package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

/**
 * Coded policy; known codes map to the shared constants, other codes are logged and give null.
 */
public final class RequireEncryptionSMIMEAlgorithmPolicy extends CodedStatus implements ProvisionDefaults {
    public static final RequireEncryptionSMIMEAlgorithmPolicy TRIPLE_DES = new RequireEncryptionSMIMEAlgorithmPolicy(0, "TripleDES");
    public static final RequireEncryptionSMIMEAlgorithmPolicy DES = new RequireEncryptionSMIMEAlgorithmPolicy(1, "DES");
    public static final RequireEncryptionSMIMEAlgorithmPolicy RC2_128 = new RequireEncryptionSMIMEAlgorithmPolicy(2, "RC2 128bit");
    public static final RequireEncryptionSMIMEAlgorithmPolicy RC2_64 = new RequireEncryptionSMIMEAlgorithmPolicy(3, "RC2 64bit");
    public static final RequireEncryptionSMIMEAlgorithmPolicy RC2_40 = new RequireEncryptionSMIMEAlgorithmPolicy(4, "RC2 40bit");

    private RequireEncryptionSMIMEAlgorithmPolicy(int code, String description) {
        super(code, description);
    }

    private static RequireEncryptionSMIMEAlgorithmPolicy fromCode(int code) {
        RequireEncryptionSMIMEAlgorithmPolicy policy;
        switch (code) {
            case 0:
                policy = TRIPLE_DES;
                break;
            case 1:
                policy = DES;
                break;
            case 2:
                policy = RC2_128;
                break;
            case 3:
                policy = RC2_64;
                break;
            case 4:
                policy = RC2_40;
                break;
            default:
                System.err.println("Unknown RequireEncryptionSMIMEAlgorithm: " + code);
                policy = null;
                break;
        }
        return policy;
    }

    /**
     * Non-numeric text throws NumberFormatException to the caller.
     */
    static RequireEncryptionSMIMEAlgorithmPolicy parse(String value) {
        return fromCode(Integer.parseInt(value));
    }

    public static RequireEncryptionSMIMEAlgorithmPolicy read(Element tag) {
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
        return "RequireEncryptionSMIMEAlgorithm";
    }
}
