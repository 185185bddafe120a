/*
 * Represents the policy type string of a provisioning request. Two shared instances hold the two
 * type names, and write chooses between them from the protocol version it is given.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.element.FormatContext;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import org.kxml2.kdom.Element;

public final class PolicyType extends StringElement implements ProvisionDefaults {
    /**
     * write emits the value of one of these two constants.
     */
    public static final PolicyType wapProvisioning = new PolicyType("MS-WAP-Provisioning-XML");
    public static final PolicyType easProvisioning = new PolicyType("MS-EAS-Provisioning-WBXML");

    PolicyType(String type) {
        super(type);
    }

    public static PolicyType read(Element tag) {
        // The incoming text, or "" when there are no children, is kept as this element's value,
        // but write does not emit it.
        return new PolicyType(tag.getChildCount() > 0 ? (String) tag.getChild(0) : "");
    }

    /** Writes the policy type that matches the protocol version, whatever value this element holds. */
    @Override
    public StringBuffer write(StringBuffer out, Namespace contextType, Namespace[] env, ProtocolVersion wbxmlVersion, FormatContext format) {
        // openTag and closeTag bracket the appended text, so the emitted element wraps exactly one
        // of the two type names.
        openTag(out, contextType, env);
        // A version ordered before WBXML_PROVISIONING writes the WAP type name. WBXML_PROVISIONING
        // itself and any later version write the EAS name, since only a compareTo result below
        // zero selects the first.
        out.append(wbxmlVersion.compareTo(ProtocolVersion.WBXML_PROVISIONING) < 0 ? wapProvisioning.getValue() : easProvisioning.getValue());
        closeTag(out, contextType);
        return out;
    }

    /** {@inheritDoc} */
    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    /** {@inheritDoc} */
    @Override
    public String getPolicyName() {
        return "PolicyType";
    }
}
