/*
 * Defines the fixed set of sync filter values, each a code with a description, and maps an integer
 * code back to its shared instance. Codes 0 through 8 each have one constant. INVALID carries code
 * 1000, which fromCode never returns. Because the constructor is private, the constants declared
 * here are the only instances.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * Types of synchronization filters.
 */
public final class FilterType
    extends CodedStatus
    implements ProvisionHelper {

    /** Invalid filter. */
    public final static FilterType INVALID =
        new FilterType(1000, "invalid filter");

    /** No filter-synchronize all items. */
    public final static FilterType NO_FILTER =
        new FilterType(0, "No filter-synchronize all items");

    /** 1 day back. */
    public final static FilterType ONE_DAY =
        new FilterType(1, "1 day back");

    /** 3 day back. */
    public final static FilterType THREE_DAYS =
        new FilterType(2, "3 day back");

    /** 1 week back. */
    public final static FilterType ONE_WEEK =
        new FilterType(3, "1 week back");

    /** 2 weeks back. */
    public final static FilterType TWO_WEEKS =
        new FilterType(4, "2 weeks back");

    /** 1 month. */
    public final static FilterType ONE_MONTH =
        new FilterType(5, "1 month back");

    /** 3 months. */
    public final static FilterType THREE_MONTHS =
        new FilterType(6, "3 months back");

    /** 6 months. */
    public final static FilterType SIX_MONTHS =
        new FilterType(7, "6 months back");

    /** incomplete tasks. */
    public final static FilterType INCOMPLETE_TASKS =
        new FilterType(8, "Filter by incomplete tasks");

    private FilterType(final int filterType, final String description) {

        super(filterType, description);
    }

    /**
     * Returns an <code>FilterType</code> instance associated with
     * <code>filterCode</code>.
     * <p/>
     * If no instance matches the code, <code>null</code> is returned.
     *
     * @param filterCode filter code.
     * @return filter type.
     */
    public final static FilterType fromCode(final Integer filterCode) {

        // Starts as null, so a null code, or one outside 0 to 8, returns null.
        FilterType result = null;

        // A null code returns null without printing anything.
        if (filterCode != null) {
            switch (filterCode.intValue()) {

                // Example: fromCode(3) returns the shared ONE_WEEK constant, not a new object.
                case 0:
                    result = NO_FILTER;
                    break;

                case 1:
                    result = ONE_DAY;
                    break;

                case 2:
                    result = THREE_DAYS;
                    break;

                case 3:
                    result = ONE_WEEK;
                    break;

                case 4:
                    result = TWO_WEEKS;
                    break;

                case 5:
                    result = ONE_MONTH;
                    break;

                case 6:
                    result = THREE_MONTHS;
                    break;

                case 7:
                    result = SIX_MONTHS;
                    break;

                case 8:
                    result = INCOMPLETE_TASKS;
                    break;

                // Example: fromCode(9) prints Invalid FilterType: 9 and returns null.
                // fromCode(1000) also lands here, so the INVALID constant is never the result.
                default:
                    System.err.println("Invalid FilterType: " + filterCode);
                    break;
            }
        }

        return result;
    }

    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    @Override
    public String getName() {
        return "FilterType";
    }
}
