/*
 * Builds the Options element of a sync request. Static factories turn integer codes into option
 * objects, and the private constructor stores each one in a public final field and passes it to
 * addElement. The factories differ in which options they fill, and every factory here passes null
 * for syncClass, bodyPreference, maxItems and syncFilter. Truncation reaches a MIME truncation
 * option in two ways: fromCode in the six-argument create and the toTruncation table in the
 * four-argument create. The two give different options for the same number.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.base.SortOrder;

/**
 * The composite <code>Options</code> element.
 */
public final class SyncOptions
    extends CompositeElement
    implements ProvisionHelper
{

    public final FilterType filterType;

    public final Truncation truncation;
    
    public final ConflictElement conflict;

    /**
     * Options for MIME data.
     */
    public final MimeTruncationOption mimeTruncation;
    public final MimeSupportOption mimeSupport;

    public final SortOrder[] sortOrders;
    public final SyncClass syncClass;
    public final SortOrder bodyPreference;
    public final MaxItems maxItems;
    public final FilterType syncFilter;

    /**
     * Stores each option and adds it as a child element.  Instances are
     * created through the static factory methods only.
     */
    private SyncOptions(
    		    FilterType filterType,
    		    Truncation truncation,
    		    ConflictElement conflict,
    		    MimeTruncationOption mimeTruncation,
    		    MimeSupportOption mimeSupport,
    		    SortOrder[] sortOrders,
    	        SyncClass syncClass,
    	        SortOrder bodyPreference,
    	        MaxItems maxItems,
    	        FilterType syncFilter
    ) {
    		// Each field is assigned and then passed to addElement, one after another in this
    		// fixed order, whether or not the value is null.
    		this.filterType = filterType;
    		addElement(filterType);
    		this.truncation = truncation;
    		addElement(truncation);
    		this.conflict = conflict;
    		addElement(conflict);
    		this.mimeTruncation = mimeTruncation;
    		addElement(mimeTruncation);
    		this.mimeSupport = mimeSupport;
    		addElement(mimeSupport);
    		this.sortOrders = sortOrders;
    		addElement(sortOrders);
    		this.syncClass = syncClass;
    		addElement(syncClass);
    		this.bodyPreference = bodyPreference;
    		addElement(bodyPreference);
    		this.maxItems = maxItems;
    		addElement(maxItems);
    		this.syncFilter = syncFilter;
    		addElement(syncFilter);
    }
    
    /**
     * Converts every code with its type's fromCode. A MIME code that method does not recognize
     * becomes null and prints a message to standard error.
     */
    public static SyncOptions create(
    	    Integer filterType,
    	    Integer truncation,
    	    Integer conflict,
    	    Integer mimeTruncation,
    	    Integer mimeSupport,
    	    SortOrder[] sortOrders
    ) {
    	FilterType filterTypeOption = FilterType.fromCode( filterType ); 
    	Truncation truncationOption = Truncation.fromCode( truncation );
    	ConflictElement conflictOption = ConflictElement.fromCode( conflict ); 
    	MimeTruncationOption mimeTruncationOption =
    	        MimeTruncationOption.fromCode( mimeTruncation );
    	MimeSupportOption mimeSupportOption =
    	        MimeSupportOption.fromCode( mimeSupport );

    	return new SyncOptions(
    		filterTypeOption,
            truncationOption,
            conflictOption,
            mimeTruncationOption,
            mimeSupportOption,
    		sortOrders,
    	    null,
    	    null,
    	    null,
    	    null
    	);
    }

    /**
     * Sets only filter type, truncation and sort orders; conflict and both MIME options stay null.
     */
    public static SyncOptions create(
    	    Integer filterType, 
    	    Integer truncation, 
    	    SortOrder[] sortOrders
    )
    {
    	FilterType filterTypeOption = FilterType.fromCode( filterType ); 
    	Truncation truncationOption = Truncation.fromCode( truncation );
    	
    	return new SyncOptions(
                filterTypeOption,
                truncationOption,
                null,
                null,
                null,
                sortOrders,
                null,
                null,
                null,
                null
            );
    }

    /**
     * Like the three-argument form, but with no filter type.
     */
    public static SyncOptions create(Integer truncation, SortOrder[] sortOrders)
    {
    	Truncation truncationOption = Truncation.fromCode( truncation );
    	
    	return new SyncOptions(
                null,
                truncationOption,
                null,
                null,
                null,
                sortOrders,
                null,
                null,
                null,
                null
            );
    }

    /**
     * Factory that maps the truncation code to a MIME truncation option and
     * always requests MIME data.  The sort orders are not used.
     */
    public static SyncOptions create(Integer filterType, Integer truncation, Integer conflict, SortOrder[] sortOrders)
    {
    	// The truncation argument must be non-null, because it is unboxed to int when passed to
    	// toTruncation; a null value throws NullPointerException there.
    	FilterType filterTypeOption = FilterType.fromCode( filterType ); 
    	ConflictElement conflictOption = ConflictElement.fromCode( conflict ); 
    	
    	// Map the truncation code to a MIME truncation option.
    	MimeTruncationOption mimeTruncationOption = toTruncation(truncation);
    	    	
    	// The truncation slot is null and MIME support is fixed at always, so any size limit comes
    	// from the MIME truncation option alone.
    	return new SyncOptions(
    		filterTypeOption,
            null,
            conflictOption,
            mimeTruncationOption,
            MimeSupportOption.always,
    		null,
    	    null,
    	    null,
    	    null,
    	    null
    	);
    }
    
    @Override
    public Namespace getType()
    {
        return namespace;
    }
    
    @Override
    public String getName()
    {
        return "Options";
    }

    /**
     * Returns a new set of default options.
     */
    public static SyncOptions defaults()
    {
        // Asks for complete MIME data with no truncation; all other options are null.
        return new SyncOptions(
            null,
            null,
            null,
            MimeTruncationOption.noTruncation,
            MimeSupportOption.always,
            null,
    	    null,
    	    null,
    	    null,
    	    null
        );
            
    }
    
    /**
     * Maps a truncation code to a MIME truncation constant by this table, not by the constant's
     * own code. For example, 5 gives truncate10240, whose code is 4, while
     * MimeTruncationOption.fromCode(5) gives truncate20480. Codes 1 to 3 share truncate4096,
     * truncate7168 is never chosen, and any code outside 0 to 9 falls back to truncate10240.
     */
    private static MimeTruncationOption toTruncation(int truncate) {
    	MimeTruncationOption mimeTruncationOption;

    	switch (truncate) {
    	case 0:
    		mimeTruncationOption = MimeTruncationOption.truncateAll;
    		break;

    	case 1:
    	case 2:
    	case 3:
    		mimeTruncationOption = MimeTruncationOption.truncate4096;
    		break;

    	case 4:
    		mimeTruncationOption = MimeTruncationOption.truncate5120;
    		break;

    	case 5:
    		mimeTruncationOption = MimeTruncationOption.truncate10240;
    		break;

    	case 6:
    		mimeTruncationOption = MimeTruncationOption.truncate20480;
    		break;

    	case 7: 
    		mimeTruncationOption = MimeTruncationOption.truncate51200;
    		break;

    	case 8:
    		mimeTruncationOption = MimeTruncationOption.truncate102400;
    		break;

    	case 9:
    		mimeTruncationOption = MimeTruncationOption.noTruncation;
    		break;

    	default:
    		mimeTruncationOption = MimeTruncationOption.truncate10240;
    		break;
    	}

    	return mimeTruncationOption;
    }
}
