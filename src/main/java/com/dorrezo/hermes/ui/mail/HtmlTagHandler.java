package com.dorrezo.hermes.ui.mail;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.Locale;

/**
 * Handles the tags Html.fromHtml leaves to its caller when HTML is turned into text: list items
 * and table rows start a new line, cells are separated by a space, and the text of style and
 * script elements is dropped.
 */
class HtmlTagHandler implements Html.TagHandler {

	private int skipStart = -1;

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		String name = tag.toLowerCase(Locale.US);
		if ("style".equals(name) || "script".equals(name) || "title".equals(name)) {
			if (opening) {
				skipStart = output.length();
			} else if (skipStart >= 0) {
				output.delete(skipStart, output.length());
				skipStart = -1;
			}
		} else if ("li".equals(name) || "tr".equals(name) || "table".equals(name)
				|| "ul".equals(name) || "ol".equals(name)) {
			if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
				output.append('\n');
			}
		} else if (("td".equals(name) || "th".equals(name)) && !opening) {
			output.append(' ');
		}
	}
}
