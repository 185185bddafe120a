/*
 * Maps the integer text of a Status element to a coded status. Codes 1 and 2 reuse shared
 * instances, and any other number becomes a new instance with a generic description.
 */
package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

public final class StatusCode extends CodedStatus implements ProvisionDefaults {
    public static final StatusCode SUCCESS = new StatusCode(1, "Success");
    public static final StatusCode FAILURE = new StatusCode(2, "Failure");

    private StatusCode(int code, String description) {
        super(code, description);
    }

    /**
     * Never returns null. An unknown code such as 5 is logged and wrapped in a fresh StatusCode(5,
     * ...), so two reads of 5 give separate objects.
     */
    private static StatusCode fromCode(int code) {
        StatusCode status;
        switch (code) {
            case 1:
                status = SUCCESS;
                break;
            case 2:
                status = FAILURE;
                break;
            default:
                System.err.println("Unknown Status: " + code);
                status = new StatusCode(code, "Global error status.");
                break;
        }
        return status;
    }

    /**
     * NumberFormatException from Integer.parseInt reaches the caller, so non-numeric text,
     * including the "" that read passes for a childless tag, throws rather than returning a
     * status.
     */
    private static StatusCode parse(String value) {
        return fromCode(Integer.parseInt(value));
    }

    public static StatusCode read(Element tag) {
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
        return "Status";
    }
}
