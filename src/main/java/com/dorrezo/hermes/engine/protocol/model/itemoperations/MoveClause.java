package com.dorrezo.hermes.engine.protocol.model.itemoperations;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/**
 * One ItemOperations Move of a conversation to a folder (request), or its result: Status and
 * ConversationId (response).
 */
public final class MoveClause extends CompositeElement {

	public final ConversationId conversationId;
	public final FolderRef destination;
	public final MessageFilter options;
	public final TextElement status;

	public MoveClause(ConversationId conversationId, FolderRef destination, MessageFilter options) {
		this(conversationId, destination, options, null);
	}

	private MoveClause(ConversationId conversationId, FolderRef destination, MessageFilter options,
			TextElement status) {
		this.status = status;
		this.conversationId = conversationId;
		addChild(conversationId);
		this.destination = destination;
		addChild(destination);
		this.options = options;
		addChild(options);
	}

	public static MoveClause parse(org.kxml2.kdom.Element node) {
		TextElement status = null;
		ConversationId conversationId = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			if (child.getName().equals("Status")) {
				status = TextElement.parse(Namespace.ITEM_OPERATIONS, child);
			} else if (child.getName().equals("ConversationId")) {
				conversationId = ConversationId.of(child.getChildCount() > 0 ? (String) child.getChild(0) : "");
			}
		}
		return new MoveClause(conversationId, null, null, status);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.ITEM_OPERATIONS;
	}

	@Override
	public String getName() {
		return "Move";
	}
}
