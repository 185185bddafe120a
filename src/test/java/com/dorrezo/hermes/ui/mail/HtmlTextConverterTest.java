package com.dorrezo.hermes.ui.mail;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The HTML body of a mail as the plain text the engine quotes and S/MIME replies carry.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlTextConverterTest {

	@Test
	public void styleIsDroppedAndRunsOfBlankLinesAndSpacesShrink() {
		String html = "<html><head><style>p { color: red; }</style></head><body>"
				+ "<p>Hello&nbsp;Bob,</p><p></p><p></p><p></p>"
				+ "<ul><li>first</li><li>second</li></ul>"
				+ "<p>Regards,   Alice</p></body></html>";

		String text = HtmlTextConverter.toPlainText(RuntimeEnvironment.getApplication(), html);

		assertEquals("Hello Bob,\n\nfirst\n\nsecond\n\nRegards, Alice", text);
	}
}
