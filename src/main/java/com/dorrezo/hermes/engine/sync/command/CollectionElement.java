package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import junit.framework.Assert;

/**
 * The <Collection> element of a Sync <Collections> element.
 * <pre>
 * <Collection>
 *     <Class>Calendar</Class>
 *     <SyncKey>0</SyncKey>
 *     <CollectionId>xxxx</CollectionId>
 *     <DeletesAsMoves/>
 * </Collection>
 * </pre>
 */
public final class CollectionElement
    extends CompositeElement
    implements ProvisionHelper {

    public final SyncClass syncClass;
    public final FolderId syncKey;
    public final NotifyGuidElement notifyGuid;
    public final CollectionId collectionId;
    public final SupportedOption options;
    public final DeletesAsMovesElement deletesAsMoves;
    public final GetChangesOption getChanges;
    public final WindowSizeElement windowSize;
    public final ConversationModeOption conversationMode;
    public final SyncOptions syncOptions;
    public final StatusElement status;
    public final MoreAvailable moreAvailable;
    public final Commands commands;
    public final Responses responses;

    /** Sets every part and adds each one as a child. */
    private CollectionElement(
        SyncClass syncClass,
        FolderId syncKey,
        NotifyGuidElement notifyGuid,
        CollectionId collectionId,
        SupportedOption options,
        DeletesAsMovesElement deletesAsMoves,
        GetChangesOption getChanges,
        WindowSizeElement windowSize,
        SyncOptions options2,
        StatusElement status,
        MoreAvailable moreAvailable,
        Commands commands,
        Responses responses,
        ConversationModeOption conversationMode) {

        // Each part is stored and added as a child. conversationMode is added before syncOptions,
        // which differs from the parameter order. Every path in this class passes null for
        // conversationMode.
        this.syncClass = syncClass;
        addChild(syncClass);
        this.syncKey = syncKey;
        addChild(syncKey);
        this.notifyGuid = notifyGuid;
        addChild(notifyGuid);
        this.collectionId = collectionId;
        addChild(collectionId);
        this.options = options;
        addChild(options);
        this.deletesAsMoves = deletesAsMoves;
        addChild(deletesAsMoves);
        this.getChanges = getChanges;
        addChild(getChanges);
        this.windowSize = windowSize;
        addChild(windowSize);
        this.conversationMode = conversationMode;
        addChild(conversationMode);
        this.syncOptions = options2;
        addChild(options2);
        this.status = status;
        addChild(status);
        this.moreAvailable = moreAvailable;
        addChild(moreAvailable);
        this.commands = commands;
        addChild(commands);
        this.responses = responses;
        addChild(responses);
    }

    /**
     * Creates instance associated with given parameters.
     * <p/>
     * <p>If <code>clazz</code> is <code>SyncClass.CONTACTS</code>, support,
     * if set, should be of initial sync kind.
     * <p/>
     * <p>Also sets <code>ApplicationData.clazzType</code> to <code>clazz</code>.
     *
     * @param clazz           class.
     * @param syncKey         sync key.
     * @param notifyGuid      notify GUID, optional.
     * @param collectionId    assciate collection ID.
     * @param supported       initial supported element, optional.
     * @param deleteAsMoves   optional.
     * @param getChanges      optional.
     * @param windowSize      optional.
     * @param options         optional.
     * @param commands        sequence of commands.
     */
    public static CollectionElement create(
        SyncClass clazz,
        FolderId syncKey,
        NotifyGuidElement notifyGuid,
        CollectionId collectionId,
        SupportedOption supported,
        DeletesAsMovesElement deleteAsMoves,
        GetChangesOption getChanges,
        WindowSizeElement windowSize,
        SyncOptions options,
        Commands commands) {

        // Assert throws AssertionFailedError when this is false. With Contacts, a Supported part
        // is allowed only if the sync key's value equals FolderId.INITIAL's. With Contacts, a
        // non-null supported and a null syncKey, getValue() throws NullPointerException.
        Assert.assertTrue(
            "Supported element should be null unless it is initial synchronization for Contacts.",
            (clazz != SyncClass.CONTACTS)
                || (supported == null)
                || syncKey.getValue().equals(FolderId.INITIAL.getValue()));

        // Set class type for ApplicationData.
        ApplicationData.clazzType = clazz;

        // ApplicationData.clazzType is static, so each call overwrites it and the most recently
        // created collection decides its value. Status, MoreAvailable and Responses stay null for
        // a created instance.
        return new CollectionElement(
            clazz,
            syncKey,
            notifyGuid,
            collectionId,
            supported,
            deleteAsMoves,
            getChanges,
            windowSize,
            options /* options2 */,
            null /* status */,
            null /* moreAvailable */,
            commands,
            null /* responds */,
            null /* conversationMode	 */);
    }

    /**
     * Creates a minimal but valid CollectionElement associated with given parameters.
     * <p/>
     * Initial sync key is implied, and other optional parts are missing.
     *
     * @param clazz        class.
     * @param collectionId associate collection ID.
     * @param supported    supported.
     */
    public static CollectionElement createBasic(
        SyncClass clazz,
        CollectionId collectionId,
        SupportedOption supported) {

        // The sync key is always FolderId.INITIAL, and create's Contacts check is not run on this
        // path.
        return new CollectionElement(
            clazz,
            FolderId.INITIAL,
            null /* notifyGuid */,
            collectionId,
            supported,
            null /* deleteAsMoves */,
            null /* getChanges */,
            null /* windowSize */,
            null /* options2 */,
            null /* status */,
            null /* moreAvailable */,
            null /* commands */,
            null /* responds */,
            null /* conversationMode */);
    }

    /** Creates an instance from parsed parts. */
    private CollectionElement(
        SyncClass clazz,
        FolderId syncKey,
        CollectionId collectionId,
        StatusElement status,
        MoreAvailable moreAvailable,
        Commands commands,
        Responses responses) {

        // Keeps only the parts parse reads; every option part is null.
        this(
            clazz,
            syncKey,
            null /* notifyGuid */,
            collectionId,
            null /* supported */,
            null /* deletesAsMaves */,
            null /* getChanges */,
            null /* windowSize */,
            null /* options */,
            status,
            moreAvailable,
            commands,
            responses,
            null /* conversationMode */);
    }

    /**
     * Reads the known children by exact, case-sensitive name. Unknown names are skipped, and a
     * repeated name keeps the last one. Absent parts stay null.
     */
    final static CollectionElement parse(final org.kxml2.kdom.Element element) {
        SyncClass clazz = null;
        FolderId syncKey = null;
        CollectionId collectionId = null;
        StatusElement status = null;
        MoreAvailable moreAvailable = null;
        Commands commands = null;
        Responses responses = null;

        for (int i = 0, childCount = element.getChildCount();
             i < childCount;
             ++i) {

            final org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) element.getChild(i);
            final String name = child.getName();

            if (name.equals("Class")) {
                clazz = SyncClass.parse(child);
            } else if (name.equals("SyncKey")) {
                syncKey = FolderId.parse(child);
            } else if (name.equals("CollectionId")) {
                collectionId = CollectionId.parse(child);
            } else if (name.equals("Status")) {
                status = StatusElement.parse(child);
            } else if (name.equals("MoreAvailable")) {
                // MoreAvailable carries no value; only its presence is recorded.
                moreAvailable = MoreAvailable.of();
            } else if (name.equals("Commands")) {
                commands = Commands.parse(child);
            } else if (name.equals("Responses")) {
                responses = Responses.parse(child);
            }
        }

        // No part is required here, unlike create. A response without Class or SyncKey still
        // yields an instance.
        return new CollectionElement(
            clazz,
            syncKey,
            collectionId,
            status,
            moreAvailable,
            commands,
            responses);
    }

    @Override
    public Namespace getType() {
        return NAMESPACE;
    }

    @Override
    public String getName() {
        return "Collection";
    }
}
