package com.dorrezo.hermes.engine.protocol.wbxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorrezo.hermes.engine.protocol.ParserFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;

import org.junit.Test;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;

public class WbxmlParserTest {

	private static Document parse(byte[] wbxml) throws Exception {
		XmlPullParser parser = ParserFactory.newParser(false);
		parser.setInput(new ByteArrayInputStream(wbxml), null);
		Document document = new Document();
		document.parse(parser);
		return document;
	}

	@Test
	public void adjacentStringsAreOneTextAndPagesGiveNamespaces() throws Exception {
		// <Sync><Status>1</Status> (AirSync) then SWITCH_PAGE 17 <Data>"a&" + opaque "b"</Data>
		byte[] wbxml = { 0x03, 0x01, 0x6A, 0x00, 0x45, 0x4E, 0x03, '1', 0x00, 0x01,
				0x00, 0x11, 0x4B, 0x03, 'a', '&', 0x00, (byte) 0xC3, 0x01, 'b', 0x01, 0x01 };
		Element root = parse(wbxml).getRootElement();
		assertEquals("AirSync:", root.getNamespace());
		assertEquals("1", root.getElement("AirSync:", "Status").getText(0));
		Element data = root.getElement("AirSyncBase:", "Data");
		assertEquals(1, data.getChildCount());
		assertEquals("a&b", data.getText(0));
	}

	@Test
	public void stringTablesAreRefused() throws Exception {
		try {
			parse(new byte[] { 0x03, 0x01, 0x6A, 0x02, 'x', 0x00, 0x45, 0x01 });
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("ActiveSync do not use String tables"));
		}
	}

	@Test
	public void builderWritesComposeMailWithFileAsOpaque() throws Exception {
		File mime = File.createTempFile("mail", ".eml");
		File out = File.createTempFile("mail", ".wbxml");
		try {
			FileOutputStream os = new FileOutputStream(mime);
			os.write("Subject: x\r\n\r\nhi".getBytes("UTF-8"));
			os.close();
			new WbxmlBuilder(out).startTag(1350).textTag(1361, "c1").textTag(1356, null)
					.emptyTag(1352).fileTag(1360, mime).endTag().finish();
			byte[] bytes = new byte[(int) out.length()];
			FileInputStream in = new FileInputStream(out);
			assertEquals(bytes.length, in.read(bytes));
			in.close();
			Element root = parse(bytes).getRootElement();
			assertEquals("ComposeMail:", root.getNamespace());
			assertEquals("SmartForward", root.getName());
			assertEquals("c1", root.getElement("ComposeMail:", "ClientId").getText(0));
			assertEquals(-1, root.indexOf("ComposeMail:", "FolderId", 0));
			assertEquals(0, root.getElement("ComposeMail:", "SaveInSentItems").getChildCount());
			assertEquals("Subject: x\r\n\r\nhi", root.getElement("ComposeMail:", "Mime").getText(0));
		} finally {
			mime.delete();
			out.delete();
		}
	}
}
