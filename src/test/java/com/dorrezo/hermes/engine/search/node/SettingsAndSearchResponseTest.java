package com.dorrezo.hermes.engine.search.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorrezo.hermes.engine.eas.model.settings.Settings;
import com.dorrezo.hermes.engine.eas.model.settings.SettingsStatus;
import com.dorrezo.hermes.engine.protocol.ParserFactory;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.WbxmlFactory;
import com.dorrezo.hermes.engine.protocol.XmlFactory;
import com.dorrezo.hermes.engine.protocol.element.search.Search;
import com.dorrezo.hermes.engine.protocol.elements.settings.OofGet;
import com.dorrezo.hermes.engine.protocol.elements.settings.OofMessage;
import com.dorrezo.hermes.engine.protocol.elements.settings.OofState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** Settings (Oof) and Search (GAL) responses in WBXML are read into their elements. */
public class SettingsAndSearchResponseTest {

	@Test
	public void oofSettingsResponseIsRead() throws Exception {
		Settings settings = Settings.parse(wbxml("<Settings xmlns=\"Settings:\"><Status>1</Status><Oof><Status>1</Status>"
				+ "<Get><OofState>2</OofState><StartTime>2024-05-01T00:00:00.000Z</StartTime>"
				+ "<EndTime>2024-05-08T00:00:00.000Z</EndTime>"
				+ "<OofMessage><AppliesToInternal/><Enabled>1</Enabled><ReplyMessage>Away</ReplyMessage><BodyType>Text</BodyType></OofMessage>"
				+ "<OofMessage><AppliesToExternalKnown/><Enabled>0</Enabled></OofMessage>"
				+ "</Get></Oof></Settings>"));

		assertSame(SettingsStatus.SUCCESS, settings.oofSettings);
		assertSame(SettingsStatus.SUCCESS, settings.attachmentsUri.getOofStatus());
		OofGet get = settings.attachmentsUri.getOofGet();
		assertSame(OofState.TIME_BASED, get.getOofState());
		assertEquals("2024-05-01T00:00:00.000Z", get.getStartTime().getValue());
		OofMessage[] messages = get.getOofMessages();
		assertEquals(2, messages.length);
		assertTrue(messages[0].internalAudience != null);
		assertEquals(1, messages[0].enabledFlag.getCode());
		assertEquals("Away", messages[0].text.getValue());
		assertTrue(messages[1].externalKnownAudience != null);
		assertEquals(0, messages[1].enabledFlag.getCode());
	}

	@Test
	public void unknownSettingsStatusKeepsItsCode() throws Exception {
		Settings settings = Settings.parse(wbxml("<Settings xmlns=\"Settings:\"><Status>42</Status></Settings>"));
		assertEquals(42, settings.oofSettings.getCode());
		assertNotSame(SettingsStatus.SUCCESS, settings.oofSettings);
	}

	@Test
	public void galSearchResponseIsRead() throws Exception {
		Search request = new Search(Store.of(Name.GAL, new Query("jo"), new Options(Range.of(0, 9), null, null)));
		String xml = request.appendXml(new StringBuffer(), ProtocolVersion.NEWEST).toString();
		assertEquals("GAL", wbxml(xml).getElement("Search:", "Store").getElement("Search:", "Name").getText(0));

		Search search = Search.parse(wbxml("<Search xmlns=\"Search:\" xmlns:gal=\"Gal:\"><Status>1</Status><Response><Store>"
				+ "<Status>1</Status><Result><Properties><gal:DisplayName>Jo Doe</gal:DisplayName>"
				+ "<gal:EmailAddress>jo@example.com</gal:EmailAddress><gal:Phone>123</gal:Phone></Properties></Result>"
				+ "<Range>0-0</Range><Total>1</Total></Store></Response></Search>"));

		assertSame(Status.SUCCESS, search.status);
		Store store = search.response.store;
		assertSame(Status.SUCCESS, store.status);
		assertEquals("1", store.total.getValue());
		ProvisionException.Contact contact = store.results[0].properties.contact;
		assertEquals("Jo Doe", contact.displayName.getValue());
		assertEquals("jo@example.com", contact.emailAddress.getValue());
		assertFalse(contact.picture != null);
	}

	@Test
	public void unknownSearchStatusKeepsItsCode() throws Exception {
		Search search = Search.parse(wbxml("<Search xmlns=\"Search:\"><Status>77</Status></Search>"));
		assertEquals(77, search.status.getCode());
		assertNotSame(Status.SUCCESS, search.status);
	}

	/** XML text -> WBXML bytes -> tree (the server's and the client's way). */
	private static Element wbxml(String xml) throws Exception {
		XmlPullParser xmlParser = XmlFactory.newPullParser(true);
		xmlParser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
		Document document = new Document();
		document.parse(xmlParser);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSerializer serializer = WbxmlFactory.newSerializer();
		serializer.setOutput(out, null);
		document.write(serializer);

		XmlPullParser parser = ParserFactory.newParser(false);
		parser.setInput(new ByteArrayInputStream(out.toByteArray()), null);
		Document parsed = new Document();
		parsed.parse(parser);
		return parsed.getRootElement();
	}
}
