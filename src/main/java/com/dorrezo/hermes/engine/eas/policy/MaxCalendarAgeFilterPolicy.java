package com.dorrezo.hermes.engine.eas.policy;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import org.kxml2.kdom.Element;

/**
 * Coded policy; known codes map to the shared constants, other codes are logged and give null.
 */
public final class MaxCalendarAgeFilterPolicy extends CodedStatus implements ProvisionDefaults {
    public static final MaxCalendarAgeFilterPolicy ALL = new MaxCalendarAgeFilterPolicy(0, "all days");
    public static final MaxCalendarAgeFilterPolicy TWO_WEEKS = new MaxCalendarAgeFilterPolicy(4, "2 weeks");
    public static final MaxCalendarAgeFilterPolicy ONE_MONTH = new MaxCalendarAgeFilterPolicy(5, "1 month");
    public static final MaxCalendarAgeFilterPolicy THREE_MONTHS = new MaxCalendarAgeFilterPolicy(6, "3 months");
    public static final MaxCalendarAgeFilterPolicy SIX_MONTHS = new MaxCalendarAgeFilterPolicy(7, "6 months");

    private MaxCalendarAgeFilterPolicy(int code, String description) {
        super(code, description);
    }

    private static MaxCalendarAgeFilterPolicy fromCode(int code) {
        MaxCalendarAgeFilterPolicy policy;
        switch (code) {
            case 0:
                policy = ALL;
                break;
            case 4:
                policy = TWO_WEEKS;
                break;
            case 5:
                policy = ONE_MONTH;
                break;
            case 6:
                policy = THREE_MONTHS;
                break;
            case 7:
                policy = SIX_MONTHS;
                break;
            default:
                System.err.println("Unknown MaxCalendarAgeFilter: " + code);
                policy = null;
                break;
        }
        return policy;
    }

    /**
     * Non-numeric text throws NumberFormatException to the caller.
     */
    static MaxCalendarAgeFilterPolicy parse(String value) {
        return fromCode(Integer.parseInt(value));
    }

    public static MaxCalendarAgeFilterPolicy read(Element tag) {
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
        return "MaxCalendarAgeFilter";
    }
}
