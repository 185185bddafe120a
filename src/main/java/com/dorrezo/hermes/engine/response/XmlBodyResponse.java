/*
 * Parses the text body supplied by TextResponse into a kXML DOM document during construction. It
 * exposes that document two ways: getRoot lets subclasses walk its elements, and getBody writes it
 * back out as a string. The document field is set only in the constructor and read by both
 * accessors. When there was no body, getRoot throws RecipientWatcher and getBody throws
 * SyncException.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.EngineException;
import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.protocol.XmlFactory;
import com.dorrezo.hermes.engine.protocol.http.SyncException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Response whose text body is parsed as an XML document.
 */
abstract class XmlBodyResponse extends TextResponse
  {
    /**
     * With a null body, document stays null, and getRoot and getBody then throw. Parse errors, I/O
     * errors and running out of memory all surface as EngineException.
     */
    public XmlBodyResponse(final HttpResponse response)
      throws EngineException
      {
        super(response);

        if (this.body != null)
          {
            try
              {
                // The body string is turned into bytes with the platform default charset. Passing
                // null as the encoding to setInput leaves the parser to detect the encoding from
                // those bytes.
                final ByteArrayInputStream inputStream = new ByteArrayInputStream(this.body.getBytes());
                final XmlPullParser parser = XmlFactory.createParser(false);
                parser.setInput(inputStream, null);
                document = new Document();
                document.parse(parser);

              }
            catch (final XmlPullParserException e)
              {
                throw new EngineException(e);
              }
            catch (final IOException e)
              {
                throw new EngineException(e);
              }
            catch (final OutOfMemoryError e)
              {
                throw new EngineException(e);
              }
          }
      }

    protected Element getRoot()
      {
        if (document == null)
          throw new RecipientWatcher("Body is empty.");

        // Any exception from getRootElement is replaced by a RecipientWatcher, so callers see one
        // exception type for both the empty and the rootless case.
        try
          {
            return document.getRootElement();
          }
        catch (final Exception e)
          {
            throw new RecipientWatcher("Root is empty.");
          }
      }

    /**
     * Returns the document serialized again, not the raw received text, so formatting may differ
     * from what the server sent.
     */
    @Override
    public String getBody()
      {
        if (document == null)
          {
            throw new SyncException("Body is empty.");
          }

        try
          {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            final XmlSerializer serializer = XmlFactory.createSerializer(true);
            serializer.setOutput(outputStream, null);
            document.write(serializer);
            // toString decodes the written bytes with the platform default charset.
            return outputStream.toString();
          }
        catch (final IOException e)
          {
            throw new SyncException(e);
          }
        catch (final OutOfMemoryError e)
          {
            throw new SyncException(e);
          }

      }

    /**
     * Stays null unless the constructor parsed a body successfully.
     */
    private Document document = null;

    /**
     * Logger.
     */
    protected static final Log log = LogFactory.getLog(XmlBodyResponse.class);

  }
