package com.dorrezo.hermes.ui.mail;

/**
 * Tidies text converted from HTML: runs of spaces become one, spaces around line breaks go, and
 * at most one blank line is kept.
 */
final class TextCleaner {

	private TextCleaner() {
	}

	static String clean(String text) {
		if (text == null) {
			return "";
		}
		String result = text.replaceAll("[ \\t\\x0B\\f]+", " ");
		result = result.replaceAll(" *\\r?\\n *", "\n");
		result = result.replaceAll("\\n{3,}", "\n\n");
		return result.trim();
	}
}
