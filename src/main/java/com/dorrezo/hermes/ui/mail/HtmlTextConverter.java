/*
 * Converts HTML to plain text with Android's Html parser and HtmlTagHandler. It turns
 * object-replacement characters and non-breaking spaces into plain spaces, then passes the result
 * to TextCleaner.
 */
package com.dorrezo.hermes.ui.mail;

import android.content.Context;
import android.text.Html;
import android.util.Log;

public class HtmlTextConverter {

	public static String toPlainText(final Context context, final String html) {
		String str = "";
		try {
			// U+FFFC is the placeholder Html.fromHtml leaves for embedded objects such as images,
			// and U+00A0 is the non-breaking space; both become ordinary spaces.
			str = Html.fromHtml(html, null, new HtmlTagHandler()).toString().replace('\ufffc',
					' ').replace('\u00A0', ' ');
		} catch (RuntimeException e) {
			Log.e("HtmlToText", "RuntimeException" + e.getMessage());
			// The parse failure is logged, then rethrown wrapped, so callers still see a
			// RuntimeException.
			throw new RuntimeException(e);
		}
		return TextCleaner.clean(str);
	}

}
