package com.dorrezo.hermes.engine.eas.model.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorrezo.hermes.engine.eas.policy.EASProvisionDoc;
import com.dorrezo.hermes.engine.eas.policy.MaxEmailAgeFilterPolicy;
import com.dorrezo.hermes.engine.eas.policy.PolicyType;
import com.dorrezo.hermes.engine.protocol.ParserFactory;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.WbxmlFactory;
import com.dorrezo.hermes.engine.protocol.XmlFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.kxml2.kdom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/** A Provision response in WBXML is read into EASProvisionDoc with its policies. */
public class ProvisionPolicyTest {

	private static final String RESPONSE = "<Provision xmlns=\"Provision:\"><Status>1</Status><Policies><Policy>"
			+ "<PolicyType>MS-EAS-Provisioning-WBXML</PolicyType><Status>1</Status><PolicyKey>3942919513</PolicyKey>"
			+ "<Data><EASProvisionDoc>"
			+ "<DevicePasswordEnabled>1</DevicePasswordEnabled>"
			+ "<AlphanumericDevicePasswordRequired>0</AlphanumericDevicePasswordRequired>"
			+ "<MinDevicePasswordLength>6</MinDevicePasswordLength>"
			+ "<MaxDevicePasswordFailedAttempts>8</MaxDevicePasswordFailedAttempts>"
			+ "<RequireDeviceEncryption>1</RequireDeviceEncryption>"
			+ "<RequireStorageCardEncryption>1</RequireStorageCardEncryption>"
			+ "<AttachmentsEnabled>0</AttachmentsEnabled>"
			+ "<MaxAttachmentSize>1048576</MaxAttachmentSize>"
			+ "<MaxEmailAgeFilter>3</MaxEmailAgeFilter>"
			+ "</EASProvisionDoc></Data></Policy></Policies></Provision>";

	@Test
	public void provisionResponseIsReadIntoProvisionDoc() throws Exception {
		Provision provision = Provision.parse(wbxmlRoundTrip(RESPONSE).getRootElement());

		assertEquals(1, provision.status.intValue());
		assertEquals("3942919513", provision.key.getValue());
		Policy policy = provision.downloadRequest.titles[0];
		assertSame(PolicyStatus.SUCCESS, policy.status);
		EASProvisionDoc doc = policy.data.provisionDoc;
		assertTrue(doc.devicePasswordEnabled.booleanValue());
		assertFalse(doc.alphanumericDevicePasswordRequired.booleanValue());
		assertEquals(6, doc.minDevicePasswordLength.intValue());
		assertEquals("8", doc.maxDevicePasswordFailedAttempts.getValue());
		assertTrue(doc.requireDeviceEncryption.booleanValue());
		assertTrue(doc.requireStorageCardEncryption.booleanValue());
		assertFalse(doc.attachmentsEnabled.booleanValue());
		assertEquals("1048576", doc.maxAttachmentSize.stringValue());
		assertSame(MaxEmailAgeFilterPolicy.ONE_WEEK, doc.maxEmailAgeFilter);
	}

	@Test
	public void acknowledgementNamesTheWbxmlPolicyTypeFromVersion12() throws Exception {
		Provision ack = new Provision(new Policies(new Policy[] {
				new Policy(PolicyStatus.DEVICE, PolicyType.wapProvisioning, PolicyKey.of("3942919513")) }));
		String xml = ack.appendXml(new StringBuffer(), ProtocolVersion.NEWEST).toString();
		Policy sent = Provision.parse(wbxmlRoundTrip(xml).getRootElement()).downloadRequest.titles[0];
		assertEquals("MS-EAS-Provisioning-WBXML", sent.type.getValue());
		assertEquals("3942919513", sent.policyKey.getValue());
	}

	/** XML text -> WBXML bytes -> tree, as the server writes and the client reads. */
	static Document wbxmlRoundTrip(String xml) throws Exception {
		XmlPullParser xmlParser = XmlFactory.newPullParser(true);
		xmlParser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
		Document document = new Document();
		document.parse(xmlParser);
		ByteArrayOutputStream wbxml = new ByteArrayOutputStream();
		XmlSerializer serializer = WbxmlFactory.newSerializer();
		serializer.setOutput(wbxml, null);
		document.write(serializer);

		XmlPullParser parser = ParserFactory.newParser(false);
		parser.setInput(new ByteArrayInputStream(wbxml.toByteArray()), null);
		Document parsed = new Document();
		parsed.parse(parser);
		return parsed;
	}
}
