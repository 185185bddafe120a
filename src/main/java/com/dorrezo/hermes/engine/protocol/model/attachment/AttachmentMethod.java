package com.dorrezo.hermes.engine.protocol.model.attachment;

/**
 * The AirSyncBase Method of an attachment: 1 normal attachment, 5 embedded message, 6 OLE
 * object.
 */
public enum AttachmentMethod {
	NORMAL(1),
	EMBEDDED_MESSAGE(5),
	OLE(6);

	private final int value;

	private AttachmentMethod(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
