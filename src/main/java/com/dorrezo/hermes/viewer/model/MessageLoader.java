/*
 * Parses a MIME message stream into a MessageData target that is either file-backed (forFile) or
 * provider-backed (forMessage). load parses the top-level headers through parseParts, and
 * parseHeader dispatches each header: address, subject, date, id and importance headers fill
 * fields, while content-type sets content flags, reads text or html bodies, and saves attachments
 * or images. Any multipart boundaries found are then walked by parseAttachments, which parses each
 * part recursively; cid references in the html body are resolved only after all parts are read.
 * One MimeHeadersFactory is shared by every part, and setSaveAttachments must be called before
 * load for attachments to be written.
 */
package com.dorrezo.hermes.viewer.model;

import android.content.Context;

import com.dorrezo.hermes.viewer.util.MimeDecoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class MessageLoader {

	/**
	 * When true, only headers and content flags are recorded; no body, image or attachment part is
	 * read.
	 */
	private boolean headersOnly;
	/**
	 * Starts false, so attachments are written only after setSaveAttachments(true), and never when
	 * headersOnly is set.
	 */
	private boolean saveAttachments;
	/**
	 * Set for any attachment-disposition part that is not inline, whether or not it was saved.
	 */
	private boolean attachmentFound;
	
	// default decoding type definitions
    private static org.w3c.www.mime.MimeType textType = org.w3c.www.mime.MimeType.TEXT_PLAIN;
    /**
     * Compared with equiv in parseHeader to pick html or plain text handling.
     */
    private static org.w3c.www.mime.MimeType htmlType = org.w3c.www.mime.MimeType.TEXT_HTML;
	
	// target area to store parsed message data.
	MessageData message;
	// current parse state
	org.w3c.www.mime.MimeHeadersFactory parseState;
	
	// construct 
	private MessageLoader(MessageData msg, boolean headOnly){
		message = msg;
		parseState = new org.w3c.www.mime.MimeHeadersFactory();
		headersOnly = headOnly;
	}
	
	/**
	 * MemoryMessage's storeAttachment returns 0, so no attachment ids or size updates are
	 * produced.
	 */
	public static MessageLoader forFile(String path, boolean headersOnly){
		MessageData mem = new MemoryMessage(path, 0);
		MessageLoader loader = new MessageLoader(mem, headersOnly);
		return loader;
	}
	
	/**
	 * The ProviderMessage constructor first deletes any existing attachment rows for msgId.
	 */
	public static MessageLoader forMessage(Context ctx, long msgId, String path, boolean headersOnly){
		MessageData mem = new ProviderMessage(ctx, msgId, path);
		MessageLoader loader = new MessageLoader(mem, headersOnly);
		return loader;
	}
	
	/**
	 * return true when there is an attachment
	 */
	public boolean hasAttachments(){
		return attachmentFound;
	}
	
	/**
	 * parse mime parts, returns the boundaries of the multipart parts found
	 */
    private ArrayList parseParts(InputStream part, org.w3c.www.mime.MimeHeadersFactory parseState, boolean isMessage) throws java.io.IOException, org.w3c.www.mime.MimeParserException {

    	ArrayList boundaries = new ArrayList();
        // Headers are read from the same stream that parseHeader later reads part bodies from.
        org.w3c.www.mime.MimeParser is = new org.w3c.www.mime.MimeParser(part, parseState);
        org.w3c.www.mime.MimeHeaders fields = (org.w3c.www.mime.MimeHeaders)is.parse();
        Enumeration e = fields.enumerateHeaders();
        // parse header
        if (e != null) {
            while (e.hasMoreElements()) {
            	String head = e.nextElement().toString();
            	parseHeader(part, boundaries, fields, head, isMessage);
            }
        }
        return boundaries;
    }

	/**
	 * For "null; charset=utf-8" the split gives "null" and " charset=utf-8", so the result is "
	 * application/octet-stream; charset=utf-8"; only the first parameter is kept. A bare "null"
	 * gives " application/octet-stream", and any other value is returned untrimmed.
	 */
	private String fixContentType(String contentType){
		String type = contentType.trim();
		String types[] = type.split(";");
		if (types[0].equals("null")){
			if (types.length < 2){
				return " application/octet-stream";
			}
			return String.format(" %s;%s", "application/octet-stream",types[1]);
		}
		return contentType;
	}
	
    /**
     * parse mime header
     */
    private void parseHeader(InputStream part, ArrayList boundaries, org.w3c.www.mime.MimeHeaders fields, String name, boolean isMessage) {
    	try {
	        if (name.equalsIgnoreCase("content-type")) {
	        
	            String headerValue = fixContentType(fields.getValue(name));
	            org.w3c.www.mime.MimeType contentType = new org.w3c.www.mime.MimeType(headerValue);
	            
	            // check multi-part flag
	            if(isMessage){
	            	// Only top-level headers (isMessage true) can mark a mixed or related message
	            	// as needing download.
	            	String hp = contentType.getSubtype();
	            	if("mixed".equalsIgnoreCase(hp) || "related".equalsIgnoreCase(hp)){
	            		message.addFlags(MessageData.MESSAGE_DOWNLOAD_NEED);
	            	}
	            }
	            
	            // A multipart header only contributes its boundary; its sub-parts are parsed later
	            // by parseAttachments.
	            if (contentType.getParameterValue("boundary") != null) {
	                boundaries.add(contentType.getParameterValue("boundary").getBytes());
	                return;
	            }

	            String charset = MimeDecoder.getCharset(contentType);
	            String transferEncoding = fields.getValue("content-transfer-encoding");
	            String contentDisposition = fields.getValue("content-disposition");
	            String contentDesc = fields.getValue("content-type");
	            fields.getValue("content-id");
	            
	            
	            // check inline part
	            boolean isAttach;
	            boolean isInline;
	            // Both checks are case-sensitive substring matches, so "attachment;
	            // filename=\"inline.png\"" counts as inline and is not treated as a file
	            // attachment.
	            if(contentDisposition == null){
	            	isAttach = false;
	            }else{
	            	isAttach = (contentDisposition.indexOf("attachment") >= 0);
	            }
	            
	            if(contentDisposition == null){
	            	isInline = false;
	            }else{
	            	isInline = (contentDisposition.indexOf("inline") >= 0);
	            }
	            
	            // Matches only a value exactly equal to message/rfc822; a value with parameters
	            // does not set the flag.
	            if(contentDesc != null){
	            	if(contentDesc.equalsIgnoreCase("message/rfc822")){
	            		// contains message attachment
	            		message.addFlags(MessageData.MESSAGE_ATTACHMENT_NEED);
	            	}
	            }
	            
	            // check file attachment
	            if (isAttach && !isInline) {
	            	// mark attachment flag.
	            	attachmentFound = true;
	            	message.addFlags(MessageData.MESSAGE_ATTACHMENT_NEED);
	                // add to message
	                if(!headersOnly && saveAttachments){
			            // saveAttachment reads the part body from this stream.
			            message.saveAttachment(fields, part);
	                }
	                
	            } else if (contentType.equiv(htmlType)) {
	            	// html body
	            	message.addFlags(MessageData.MESSAGE_HTML_BODY);
	            	if(!headersOnly){
		                // Decodes by transfer encoding; the decoded stream is closed after the
		                // body is read.
		                InputStream decodedIs = MimeDecoder.decode(part, transferEncoding);
		                message.readHtmlBody(decodedIs, charset);
		                if(decodedIs != null){
		                	decodedIs.close();
		                }
	            	}
	            	
	            } else if (contentType.equiv(textType)) {
	            	// plain text
	            	message.addFlags(MessageData.MESSAGE_TEXT_BODY);
	            	if(!headersOnly){
		                InputStream decodedIs = MimeDecoder.decode(part, transferEncoding);
		                message.readTextBody(decodedIs, charset);
		                if(decodedIs != null){
		                	decodedIs.close();
		                }
	            	}
	            	
	            } else if ("image".equals(contentType.getType())){
	            	// inline image
	            	message.addFlags(MessageData.MESSAGE_INLINE_IMAGE);
	            	if(!headersOnly){
	            		message.saveInlinePart(fields, part);
	            	}
	            }
	        } else if (name.equalsIgnoreCase("subject")) {
	        	// parse subject.
	        	message.setSubject(fields);
	        } else if (name.equalsIgnoreCase("cc")) {
	        	// parse Cc
	        	message.setCc(fields);
	        } else if (name.equalsIgnoreCase("to")) {
	        	// parse To
	        	message.setTo(fields);
	        } else if (name.equalsIgnoreCase("from")) {
	        	// parse from
	        	message.setFrom(fields);
	        } else if (name.equalsIgnoreCase("bcc")) {
	        	// parse bcc
	        	message.setBcc(fields);
	        } else if (name.equalsIgnoreCase("date")) {
	        	// parse date
	        	message.setDate(fields);        	
	        } else if(name.equalsIgnoreCase("message-id")){
	        	// message id
	        	message.setMessageId(fields);
	        } else if(name.equalsIgnoreCase("importance")){
	        	// parse importance
	        	message.setImportance(fields);
	        }
    	} catch (Throwable thrown) {
    		// Lets any failure, including checked IOExceptions from body reading, leave
    		// parseHeader unchanged even though parseHeader declares no exceptions.
    		throw sneakyThrow(thrown);
    	}
    }

    
    /**
     * load message
     */
    public void load(InputStream data) throws java.io.IOException, org.w3c.www.mime.MimeParserException, org.w3c.www.mime.MimeTypeFormatException {
    	
    	// parser for message
        ArrayList boundaries = parseParts(data, parseState, true);
        // check data
        if(boundaries != null && boundaries.size() > 0){
        	
        	// parse the parts of each boundary
        	parseAttachments(boundaries, data, parseState);
        	
            // end of parsing, resolve inline parts
            message.resolveInlineParts();
        }
    }

    
    /**
     * parse attachments
     */
    private void parseAttachments(ArrayList boundaries, InputStream is, org.w3c.www.mime.MimeHeadersFactory parseState) throws java.io.IOException, org.w3c.www.mime.MimeParserException {
        if (boundaries != null) {
	        for (Iterator it = boundaries.iterator(); it.hasNext();) {
	            byte[] boundary = (byte[]) it.next();
	            // Splits the stream at the boundary; nextInputStream moves to the next part and
	            // returns false at the end.
	            org.w3c.www.mime.MultipartInputStream mi = new org.w3c.www.mime.MultipartInputStream(is, boundary);
	            while (mi.nextInputStream()) {
	            	// Parts with no available bytes are skipped.
	            	if(mi.available() > 0){
		                ArrayList partBoundaries = parseParts(mi, parseState, false);
		                // Recurses into boundaries found in nested multipart headers.
		                parseAttachments(partBoundaries, is, parseState);
	            	}
	            }
	        }
        }
    }

    /**
     * get target message data object
     */
    public MessageData getMessage(){
    	return message;
    }
    
	/**
	 * Must be set before load to take effect.
	 */
	public void setSaveAttachments(boolean saveAttachments) {
		this.saveAttachments = saveAttachments;
	}
	
	@Override
	public String toString(){
		return message.toString();
	}

	// rethrows checked exceptions from stream handling without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable is thrown as is; the
		// RuntimeException return type only lets callers write "throw".
		throw (T) thrown;
	}
}
