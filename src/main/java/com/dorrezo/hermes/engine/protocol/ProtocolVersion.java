package com.dorrezo.hermes.engine.protocol;

/**
 * An ActiveSync protocol version ("2.5", "12.0", "12.1", "14.0", "14.1"), as sent in the
 * MS-ASProtocolVersion header. Versions compare by their numeric value; the feature constants
 * below are the first version with that feature.
 */
public class ProtocolVersion implements Comparable<ProtocolVersion> {

	public static final ProtocolVersion OLD = new ProtocolVersion("2.5");
	public static final ProtocolVersion OLDER = new ProtocolVersion("12.0");
	public static final ProtocolVersion MIDDLE = new ProtocolVersion("12.1");
	public static final ProtocolVersion NEWER = new ProtocolVersion("14.0");
	public static final ProtocolVersion NEWEST = new ProtocolVersion("14.1");

	public static final ProtocolVersion MIN_CONFLICT = OLD;

	public static final ProtocolVersion ITEM_OPERATIONS = OLDER;
	public static final ProtocolVersion FETCH_THRESHOLD = OLDER;
	public static final ProtocolVersion MIN_OUT_OF_OFFICE_VERSION = OLDER;
	public static final ProtocolVersion MIME_OPTIONS = OLDER;
	public static final ProtocolVersion WITH_DEEP_TRAVERSAL = OLDER;
	public static final ProtocolVersion WBXML_PROVISIONING = OLDER;
	public static final ProtocolVersion MIN_ATTACHMENT_DECRYPT = OLDER;
	public static final ProtocolVersion MINIMUM_SUPPORTED = OLDER;
	public static final ProtocolVersion MIN_SYNC_VERSION = OLDER;
	public static final ProtocolVersion VERSION_SUPPORTED = OLDER;
	public static final ProtocolVersion ADVANCED_FEATURES = OLDER;
	public static final ProtocolVersion MIN_VERSION = OLDER;
	public static final ProtocolVersion minVersion = OLDER;

	public static final ProtocolVersion MIN_SYNC_WINDOW_SIZE = MIDDLE;
	public static final ProtocolVersion WAIT_SUPPORTED = MIDDLE;
	public static final ProtocolVersion MIN_HEARTBEAT_INTERVAL = MIDDLE;
	public static final ProtocolVersion PARTIAL_SYNC = MIDDLE;
	public static final ProtocolVersion MAX_ITEMS_SUPPORTED = MIDDLE;

	public static final ProtocolVersion CONVERSATION_MODE = NEWER;
	public static final ProtocolVersion WITH_CONVERSATIONS = NEWER;
	public static final ProtocolVersion NOTES_MINIMUM = NEWER;
	public static final ProtocolVersion version = NEWER;
	public static final ProtocolVersion CATEGORIES_VERSION = NEWER;
	public static final ProtocolVersion MIN_SMART_REPLY = NEWER;

	public static final ProtocolVersion WITH_PICTURES = NEWEST;
	public static final ProtocolVersion ACCOUNTS_SUPPORTED = NEWEST;

	private final String text;
	private final double value;

	protected ProtocolVersion(String text) {
		this.text = text;
		this.value = Double.parseDouble(text);
	}

	/**
	 * The version named by an OPTIONS header value or a stored setting; null when the text is
	 * null or no number.
	 */
	public static ProtocolVersion fromString(String text) {
		if (text == null) {
			return null;
		}
		String trimmed = text.trim();
		for (ProtocolVersion known : new ProtocolVersion[] { OLD, OLDER, MIDDLE, NEWER, NEWEST }) {
			if (known.text.equals(trimmed)) {
				return known;
			}
		}
		try {
			return new ProtocolVersion(trimmed);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The version stored with an account ("protocol_version"); see {@link #fromString}. */
	public static ProtocolVersion parse(String text) {
		return fromString(text);
	}

	public double doubleValue() {
		return value;
	}

	@Override
	public int compareTo(ProtocolVersion other) {
		return Double.compare(value, other.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ProtocolVersion && ((ProtocolVersion) o).value == value;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(value).hashCode();
	}

	/** The header form, e.g. "14.1". */
	@Override
	public String toString() {
		return text;
	}
}
