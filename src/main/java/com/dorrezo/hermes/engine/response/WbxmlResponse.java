/*
 * Decodes a WBXML reply body into a kXML document while the response is being built and hands its
 * root element to subclasses, which parse their own models from it. The constructor reads the
 * entity stream, through a GZIP stream when the content encoding is gzip, and turns parser
 * failures into ProtocolException. getBodyElement reports a missing document or root with the
 * checked RecipientWatcher, which subclasses catch to leave their result null; isStatusError and
 * getBody also work from the stored document.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.ParserFactory;
import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.protocol.SerializerFactory;
import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.protocol.http.SyncException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Base class for WBXML responses.
 */
abstract class WbxmlResponse extends ContentResponse {
	protected static final Log LOG6 = LogFactory.getLog(WbxmlResponse.class);

	/**
	 * Null until the constructor parses a non-empty body.
	 */
	private Document wbxmlBody = null;

	@SuppressWarnings("deprecation")
	public WbxmlResponse(HttpResponse response) {
		super(response);

		// Zero length skips parsing and leaves wbxmlBody null, so getBodyElement and getBody throw
		// later. An unknown length, which HttpEntity reports as a negative value, still goes
		// through parsing.
		if (getContentLength() != 0) {
			try {
				// An exact, case-sensitive match on the encoding value selects the GZIP stream.
				boolean useGzipStream = "gzip".equals(getContentEncoding());
				XmlPullParser parser = ParserFactory.newParser(false);
				if (useGzipStream) {
					parser.setInput(new GZIPInputStream(entity.getContent()), null);
				} else {
					parser.setInput(entity.getContent(), null);
				}

				wbxmlBody = new Document();
				wbxmlBody.parse(parser);
			} catch (XmlPullParserException exc) {
				// Every pull-parser error gets the fixed message, without the original cause.
				throw new ProtocolException("wbxml_parsing_error(undef)");
			} catch (IOException exc) {
				String message = (exc != null && exc.getMessage() != null) ? exc.getMessage() : "";
				// IOExceptions with these parser messages get the same ProtocolException text as an
				// XmlPullParserException. Any other IOException is wrapped whole.
				if (message.contains("wbxml_parsing_error(undef)") || message.contains("ActiveSync do not use String tables") || message.contains("ActiveSync do not use")
						|| message.contains("Unexpected EOF") || message.contains("Cannot be minus value") || message.contains("invalid sp")) {
					throw new ProtocolException("wbxml_parsing_error(undef)");
				} else {
					throw new ProtocolException(exc);
				}
			} catch (OutOfMemoryError oome) {
				// Running out of memory while building the document surfaces as a
				// ProtocolException instead of an Error.
				throw new ProtocolException(oome, 0);
			} finally {
				// Runs on success and on every failure, so the entity stream is finished before
				// the constructor returns or throws.
				try {
					entity.consumeContent();
				} catch (IOException exc) {
					//Can safely ignore this exception.
				}
			}
		}
	}

	protected Element getBodyElement() throws RecipientWatcher {
		if (wbxmlBody == null) {
			throw new RecipientWatcher("Body is empty.");
		}

		Element root;
		try {
			root = wbxmlBody.getRootElement();
		} catch (Exception exc) {
			// Any failure to get the root, such as a document with no root element, becomes the
			// same checked exception.
			throw new RecipientWatcher("Root is empty.");
		}

		return root;
	}

	/**
	 * Returns true when the first top-level Status element holds one of the codes 140 to 144.
	 */
	public boolean isStatusError() {
		try {
			Element response = getBodyElement();
			int childCount = response.getChildCount();

			for (int i = 0; i < childCount; i++) {
				Element child = (Element) response.getChild(i);
				if (child.getName().equals("Status")) {
					String status = "";
					if (child.getChildCount() > 0) {
						// The code is read from the element's first child, its text.
						status = (String) child.getChild(0);
					}

					if ((status != null) && (status.length() > 0)) {
						try {
							int codeValue = Integer.parseInt(status);
							if ((codeValue == 140) || (codeValue == 141)
									|| (codeValue == 142) || (codeValue == 143) || (codeValue == 144)) {
								return true;
							}
						} catch (Exception exc) {
							// Non-numeric text counts as no error; e.g. Status "OK" returns false.
							return false;
						}
					}

					// Only the first Status child is checked: Status 1 followed by Status 142
					// gives false.
					break;
				}
			}
		} catch (RecipientWatcher exc) {
			// A missing body or root counts as no error.
			return false;
		}

		return false;
	}

	@Override
	public String getBody() {
		String result;

		if (wbxmlBody == null) {
			throw new SyncException("Body is empty.");
		}

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XmlSerializer serializer = SerializerFactory.newSerializer(true);
			serializer.setOutput(out, null);

			wbxmlBody.write(serializer);
			// ByteArrayOutputStream.toString decodes with the platform default charset.
			result = out.toString();
		} catch (IOException exc) {
			throw new SyncException(exc);
		} catch (OutOfMemoryError oome) {
			throw new SyncException(oome);
		}

		return result;
	}
}
