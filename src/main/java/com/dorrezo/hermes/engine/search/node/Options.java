/*
 * Search Options composite combining sort, range, traversal, rebuild, user name, Password-typed
 * and picture settings. One private constructor stores every setting in a public field and
 * registers it as a child. Three public constructors cover the common combinations: one takes a
 * SortOrder array, Range, DeepTraversal and RebuildResults. The other two take Range, UserName,
 * Password and optionally Picture. Each passes null for whatever it leaves out.
 */
package com.dorrezo.hermes.engine.search.node;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.base.SortOrder;
import com.dorrezo.hermes.engine.sync.command.MimeSupportOption;

public final class Options extends CompositeElement implements SearchNode {
    public final SortOrder[] folders;
    public final MimeSupportOption queryOptions;
    public final Schema schema;
    public final com.dorrezo.hermes.engine.protocol.element.ProtocolElement mimeOptions;
    public final com.dorrezo.hermes.engine.protocol.element.ProtocolElement mailboxFilter;
    public final UserName userName;
    public final Range range;
    public final DeepTraversal deepTraversal;
    public final RebuildResults rebuildResults;
    public final Password sortOrder;
    public final Picture picture;

    private Options(
            SortOrder[] folders,
            MimeSupportOption queryOptions,
            Schema schema,
            Range range,
            DeepTraversal deepTraversal,
            RebuildResults rebuildResults,
            com.dorrezo.hermes.engine.protocol.element.ProtocolElement mimeOptions,
            com.dorrezo.hermes.engine.protocol.element.ProtocolElement mailboxFilter,
            UserName userName,
            Password sortOrder,
            Picture picture) {
        // Children are registered in this order, independent of the parameter order: deep
        // traversal, rebuild results, range, folders, query options, schema, mime options, mailbox
        // filter, picture, user name, sortOrder. A new setting needs its own addChild call placed
        // here.
        this.deepTraversal = deepTraversal;
        addChild(deepTraversal);
        this.rebuildResults = rebuildResults;
        addChild(rebuildResults);
        this.range = range;
        addChild(range);
        this.folders = folders;
        addChild(folders);
        this.queryOptions = queryOptions;
        addChild(queryOptions);
        this.schema = schema;
        addChild(schema);
        this.mimeOptions = mimeOptions;
        addChild(mimeOptions);
        this.mailboxFilter = mailboxFilter;
        addChild(mailboxFilter);
        this.picture = picture;
        addChild(picture);
        this.userName = userName;
        addChild(userName);
        this.sortOrder = sortOrder;
        addChild(sortOrder);
    }

    public Options(SortOrder[] folders, Range range, DeepTraversal deepTraversal, RebuildResults rebuildResults) {
        // Leaves queryOptions, schema, mimeOptions, mailboxFilter, userName, sortOrder and picture
        // null.
        this(folders, null, null, range, deepTraversal, rebuildResults, null, null, null, null, null);
    }

    public Options(Range range, UserName userName, Password sortOrder, Picture picture) {
        this(null, null, null, range, null, null, null, null, userName, sortOrder, picture);
    }

    public Options(Range range, UserName userName, Password sortOrder) {
        // Same as the four-argument form with picture set to null.
        this(null, null, null, range, null, null, null, null, userName, sortOrder, null);
    }

    @Override
    public Namespace getNamespace() {
        return searchType;
    }

    @Override
    public String getName() {
        return "Options";
    }
}
