package com.dorrezo.hermes.engine.sync.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.dorrezo.hermes.engine.protocol.ParserFactory;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.WbxmlFactory;
import com.dorrezo.hermes.engine.protocol.XmlFactory;
import com.dorrezo.hermes.engine.protocol.eas.email.ReadState;
import com.dorrezo.hermes.engine.protocol.eas.email.TaskProperties;
import com.dorrezo.hermes.engine.protocol.element.base.Policy;
import com.dorrezo.hermes.engine.protocol.element.base.SortOrder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** A Sync request for a mail folder is written as WBXML and reads back into the same tree. */
public class SyncRequestWbxmlTest {

	@Test
	public void mailFolderSyncRequestRoundTripsThroughWbxml() throws Exception {
		ApplicationData read = ApplicationData.of(EmailItemData.of(ReadState.READ, TaskProperties.empty(), null),
				null, null, null);
		CollectionElement collection = CollectionElement.create(SyncClass.EMAIL, FolderId.of("7"), null,
				CollectionId.of("5"), null, DeletesAsMovesElement.create(true), GetChangesOption.of(true),
				WindowSizeElement.create(Integer.valueOf(25)),
				SyncOptions.create(Integer.valueOf(3), null,
						new SortOrder[] { SortOrder.create(Policy.HTML.getCode(), Integer.valueOf(5120), null) }),
				Commands.ofChanges(new ChangeElement[] { ChangeElement.create("5:12", read) }));
		Sync sync = Sync.of(new CollectionElement[] { collection });

		// As WbxmlRequest does: XML text -> namespace-aware tree -> WBXML.
		String xml = sync.appendXml(new StringBuffer(), ProtocolVersion.NEWEST).toString();
		XmlPullParser xmlParser = XmlFactory.newPullParser(true);
		xmlParser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
		Document sent = new Document();
		sent.parse(xmlParser);
		ByteArrayOutputStream wbxml = new ByteArrayOutputStream();
		XmlSerializer serializer = WbxmlFactory.newSerializer();
		serializer.setOutput(wbxml, null);
		sent.write(serializer);

		// As WbxmlResponse does: WBXML -> tree.
		XmlPullParser wbxmlParser = ParserFactory.newParser(false);
		wbxmlParser.setInput(new ByteArrayInputStream(wbxml.toByteArray()), null);
		Document received = new Document();
		received.parse(wbxmlParser);

		assertEquals(describe(sent.getRootElement()), describe(received.getRootElement()));

		Element root = received.getRootElement();
		assertEquals("AirSync:", root.getNamespace());
		Element parsedCollection = root.getElement("AirSync:", "Collections").getElement("AirSync:", "Collection");
		Element options = parsedCollection.getElement("AirSync:", "Options");
		Element preference = options.getElement("AirSyncBase:", "BodyPreference");
		assertEquals("2", preference.getElement("AirSyncBase:", "Type").getText(0));
		Element change = parsedCollection.getElement("AirSync:", "Commands").getElement("AirSync:", "Change");
		Element data = change.getElement("AirSync:", "ApplicationData");
		assertEquals("1", data.getElement("Email:", "Read").getText(0));
		assertNotNull(data.getElement("Email:", "Flag"));

		CollectionElement back = Sync.parse(root).collections.collections[0];
		assertEquals("7", back.syncKey.getValue());
		assertEquals("5", back.collectionId.getValue());
		assertEquals(1, back.commands.changes.length);
		assertEquals("5:12", back.commands.changes[0].serverId.getValue());
		assertSame(ReadState.READ, back.commands.changes[0].applicationData.emailProperties.read);
	}

	/** Namespace, name and text of every element, in document order. */
	private static String describe(Element element) {
		StringBuilder sb = new StringBuilder("{").append(element.getNamespace()).append(element.getName());
		for (int i = 0; i < element.getChildCount(); i++) {
			Object child = element.getChild(i);
			sb.append(child instanceof Element ? describe((Element) child) : "'" + child + "'");
		}
		return sb.append('}').toString();
	}
}
