package com.dorrezo.hermes.engine.protocol.data.move;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * The Status of one moved item: 1 invalid source, 2 invalid destination, 3 success (NOT_SET: no
 * error to report), 4 source and destination are the same, 5 the move failed, 7 the item is
 * locked. An unknown code is logged and kept.
 */
public final class MoveStatus extends CodedStatus {

	public static final MoveStatus INVALID_SOURCE = new MoveStatus(1, "Invalid source collection ID or item ID.");
	public static final MoveStatus INVALID_DESTINATION = new MoveStatus(2, "Invalid destination collection ID.");
	public static final MoveStatus NOT_SET = new MoveStatus(3, "Success.");
	public static final MoveStatus SAME_FOLDER = new MoveStatus(4, "Source and destination collection IDs are the same.");
	public static final MoveStatus FAILED = new MoveStatus(5, "The move failed.");
	public static final MoveStatus LOCKED = new MoveStatus(7, "The source or destination item was locked.");

	private static final MoveStatus[] KNOWN = { INVALID_SOURCE, INVALID_DESTINATION, NOT_SET, SAME_FOLDER, FAILED, LOCKED };

	private MoveStatus(int code, String description) {
		super(code, description);
	}

	public static MoveStatus fromCode(int code) {
		for (MoveStatus known : KNOWN) {
			if (known.getCode() == code) {
				return known;
			}
		}
		System.err.println("Unknown Status: " + code);
		return new MoveStatus(code, "Unknown status.");
	}

	/** Non-numeric text throws NumberFormatException. */
	public static MoveStatus parse(org.kxml2.kdom.Element node) {
		return fromCode(Integer.parseInt(textOf(node).trim()));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.MOVE;
	}

	@Override
	public String getName() {
		return "Status";
	}
}
