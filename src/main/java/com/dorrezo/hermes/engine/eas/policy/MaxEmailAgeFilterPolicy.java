package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

/**
 * Coded policy; known codes map to the shared constants, other codes are logged and give null.
 */
public final class MaxEmailAgeFilterPolicy extends CodedStatus implements ProvisionDefaults {
    public static final MaxEmailAgeFilterPolicy ALL = new MaxEmailAgeFilterPolicy(0, "sync all");
    public static final MaxEmailAgeFilterPolicy ONE_DAY = new MaxEmailAgeFilterPolicy(1, "1 day");
    public static final MaxEmailAgeFilterPolicy THREE_DAYS = new MaxEmailAgeFilterPolicy(2, "3 days");
    public static final MaxEmailAgeFilterPolicy ONE_WEEK = new MaxEmailAgeFilterPolicy(3, "1 week");
    public static final MaxEmailAgeFilterPolicy TWO_WEEKS = new MaxEmailAgeFilterPolicy(4, "2 weeks");
    public static final MaxEmailAgeFilterPolicy ONE_MONTH = new MaxEmailAgeFilterPolicy(5, "1 month");

    private MaxEmailAgeFilterPolicy(int code, String description) {
        super(code, description);
    }

    private static MaxEmailAgeFilterPolicy fromCode(int code) {
        MaxEmailAgeFilterPolicy policy;
        switch (code) {
            case 0:
                policy = ALL;
                break;
            case 1:
                policy = ONE_DAY;
                break;
            case 2:
                policy = THREE_DAYS;
                break;
            case 3:
                policy = ONE_WEEK;
                break;
            case 4:
                policy = TWO_WEEKS;
                break;
            case 5:
                policy = ONE_MONTH;
                break;
            default:
                System.err.println("Unknown MaxEmailAgeFilter: " + code);
                policy = null;
                break;
        }
        return policy;
    }

    /**
     * Non-numeric text throws NumberFormatException to the caller.
     */
    static MaxEmailAgeFilterPolicy parse(String value) {
        return fromCode(Integer.parseInt(value));
    }

    public static MaxEmailAgeFilterPolicy read(Element tag) {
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
        return "MaxEmailAgeFilter";
    }
}
