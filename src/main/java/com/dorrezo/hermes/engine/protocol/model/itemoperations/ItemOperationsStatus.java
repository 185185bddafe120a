package com.dorrezo.hermes.engine.protocol.model.itemoperations;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * The Status of an ItemOperations response or of one of its Fetches/Moves: 1 success; any other
 * code (2 protocol error, 3 server error, 6 object not found, ...) is kept as sent.
 */
public final class ItemOperationsStatus extends CodedStatus {

	public static final ItemOperationsStatus SUCCESS = new ItemOperationsStatus(1, "Success.");

	private ItemOperationsStatus(int code, String description) {
		super(code, description);
	}

	public static ItemOperationsStatus fromCode(int code) {
		return code == 1 ? SUCCESS : new ItemOperationsStatus(code, "ItemOperations error.");
	}

	/** Non-numeric text throws NumberFormatException. */
	public static ItemOperationsStatus parse(org.kxml2.kdom.Element node) {
		return fromCode(Integer.parseInt(textOf(node).trim()));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.ITEM_OPERATIONS;
	}

	@Override
	public String getName() {
		return "Status";
	}

	@Override
	public String toString() {
		return Integer.toString(getCode());
	}
}
