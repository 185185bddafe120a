package com.dorrezo.hermes.viewer.model;

import android.text.TextUtils;
import android.util.Base64;

import com.dorrezo.hermes.Address;
import com.dorrezo.hermes.engine.MimeHeaderDecoder;
import com.dorrezo.hermes.providers.EasLocalFileProvider;
import com.dorrezo.hermes.viewer.util.AttachmentFileLocator;
import com.dorrezo.hermes.viewer.util.DateFormatter;
import com.dorrezo.hermes.viewer.util.MimeDecoder;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MessageData, all mail headers and mail attachments. 
 */
public abstract class MessageData {

	// storage path for saving attachments.
	private String cacheDir;
	// default storage base directory.
	private String basePath;
	// mail instance id.
	private long messageId;
	// mail message id, which is different from id, it presents unique identifier for mail.
	private String messageIdHeader;
	
	// whether parts are saved to files.
	private boolean cacheEnabled;
	// content id to saved file path mapping table.
	HashMap contentIds;
	// saved file names
	ArrayList savedNames;
	// number of distinct cid references in the html body
	private int cidCount;
	
	// message header related properties.
	private Address[] cc;
	private Address[] to;
	private Address from;
	private Address[] bcc;
	private String subject;
	/**
	 * The date starts as the construction time. It is kept when the Date header is missing or
	 * fails to parse, since setDate only logs the error.
	 */
	private Date date = Calendar.getInstance().getTime();
	// body content, either text or html.
	private String textBody;
	private String htmlBody;
	// attachment list.
	private AttachmentList attachments;
	
	// mail importance
	private int importance;
	
	// message flag
	private int flags = 0;
	
	// message cid pattern.
	private static final Pattern CID_PATTERN = Pattern.compile("src=\"cid:(.*?)\"");
	
	// importance values
	private static final int PRIORITY_HIGH = 0;
	private static final int PRIORITY_NORMAL = 1;
	private static final int PRIORITY_LOW = 2;
	
	// message flags
	public static final int MESSAGE_DOWNLOAD_NEED = 1 << 4;  // multipart mixed or related message
	public static final int MESSAGE_TEXT_BODY = 1 << 2;    // plain text body
	public static final int MESSAGE_HTML_BODY = 1 << 1;    // html body
	public static final int MESSAGE_INLINE_IMAGE = 1 << 3; // inline image flag
	/**
	 * Flags are distinct bits (1, 2, 4, 8, 16) that addFlags combines by OR. They are never
	 * cleared.
	 */
	public static final int MESSAGE_ATTACHMENT_NEED = 1; // attachment or embedded message flag
	
	/**
	 * constructor
	 */
	public MessageData(String path, long msgId) {
		
		// cacheDir starts as basePath. setMessageId moves it to a per-message subdirectory, so
		// parts saved before the Message-ID header end up directly in basePath.
		basePath = path;
		cacheDir = basePath;
		cacheEnabled = AttachmentFileLocator.isCacheEnabled();
		
		// storage directory information
		if(cacheEnabled){
			// mkdir creates only the last directory level, never missing parents.
			File dir = new File(path);
			if (!dir.exists()){
				dir.mkdir();
			}
		}
		importance = PRIORITY_NORMAL;
		
		contentIds = new HashMap();
		savedNames = new ArrayList();
		
		attachments = new AttachmentList();
		messageId = msgId;
		messageIdHeader = null;
	}
	
	/**
	 * read html body
	 * @param is
	 * @param charsets
	 */
	public void readHtmlBody(InputStream is, String charsets){
		htmlBody = AttachmentFileLocator.readString(is, charsets);
		if(!TextUtils.isEmpty(htmlBody)){
			// The non-greedy pattern finds each src="cid:..." attribute, and a repeated cid is counted
			// once. Two cid images give cidCount 2. The count is reset only when the html body is non-empty.
			Matcher cidNot = CID_PATTERN.matcher(htmlBody);
			HashSet cids = new HashSet();
			while(cidNot.find()){
				cids.add(cidNot.group(1));
			}
			cidCount = cids.size();
		}
	}
	
	/**
	 * read text body
	 * @param is
	 * @param charsets
	 */
	public void readTextBody(InputStream is, String charsets){
		textBody = AttachmentFileLocator.readString(is, charsets);
		if (!TextUtils.isEmpty(textBody)) {
		    // format the plain text.
			textBody = AttachmentFileLocator.formatText(textBody);
		}
	}
	
	/**
	 * save inline part 
	 * @param fields
	 * @param part
	 */
	public void saveInlinePart(org.w3c.www.mime.MimeHeaders fields, InputStream part){
		
		// With caching off, no file is written and no cid is mapped, so resolveInlineParts leaves
		// those references unchanged.
		if(!cacheEnabled){
			return;
		}
		
		// inline parts stores files for html preview
		// prepare for process. get fields
		String transferEncoding = fields.getValue("content-transfer-encoding");
		String contentId = fields.getValue("content-id");
		String headerValues = fields.getValue("content-type");
		String filename = fields.getValue("content-location");
		String fullpath;
		
		// begin read the in stream.
		if(!TextUtils.isEmpty(filename)){
			// header contains file name
			fullpath = buildPath(-1, filename);
		}
		else if(!TextUtils.isEmpty(headerValues)){
			// contains name="xxx.xxx"
			int leftchars = 0;
			int rightchars = 0;
			// Spaces are removed so that name = "logo.png" also matches. For example, image/png;
			// name="logo.png" yields logo.png.
			String searchHeaders = headerValues.replace(" ", "");
			leftchars = searchHeaders.indexOf("name=\"");
			rightchars = searchHeaders.indexOf("\"", leftchars + "name=\"".length());
			// name structure.
			if(leftchars != -1 && rightchars != -1) {
				filename = searchHeaders.substring(leftchars + "name=\"".length(), rightchars);
				// set full path in storage mapping
				fullpath = buildPath(-1, filename);
			}else{
				// The file name is taken from content-location first, then from name="..." in
				// content-type, and finally from the encoded content id.
				fullpath = buildPath(-1, Base64.encodeToString(contentId.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
			}
		}else{
			fullpath = buildPath(-1, Base64.encodeToString(contentId.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
		}
		
		// save file
		boolean saveFile = MimeDecoder.saveToFile(part, fullpath, transferEncoding, true);
		// check file value.
		if(saveFile){
			
			// map the content id
			contentIds.put(contentId, fullpath);
			
			// Only a positive provider id gets its row updated. The memory version returns 0, so
			// it skips this.
			long attchId = storeAttachment(filename, contentId);
    		if(attchId > 0){
    			updateAttachmentSize(filename, attchId, 0);
    		}
		}
	}
	
	/**
	 * strip angles
	 * @param contentId
	 * @return
	 */
	private String stripAngles(String contentId){
		String sub = contentId;
		sub = sub.replace("<", "");
		sub = sub.replace(">", "");
		return sub;
	}
	
	/**
	 * replace CID reference.
	 * @param contentId
	 * @param fullPathToFile
	 */
	private void replaceCidReference(String contentId, String fullPathToFile){
		if(contentId == null)
			return;
		if(TextUtils.isEmpty(htmlBody)){
			return;
		}
		// Angle brackets are stripped, so the content id <img1@x> matches src="cid:img1@x". Only
		// the double-quoted form is rewritten.
		String srcToReplace = "src=\"cid:" + stripAngles(contentId) + "\"";
		String srcReplacement = "src=\"" + EasLocalFileProvider.buildFileUri(fullPathToFile) + "\"";
		htmlBody = htmlBody.replace(srcToReplace, srcReplacement);
	}
	
	/**
	 * attachment storage location indicator.
	 * @param attchId
	 * @param name
	 * @return
	 */
	protected String buildPath(long attchId, String name) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(cacheDir);
		buffer.append("/");
		// Only positive ids prefix the name. Id 42 with a.pdf gives cacheDir/42_a.pdf, while 0 or
		// -1 gives cacheDir/a.pdf.
		if(attchId > 0){
			buffer.append(attchId);
			buffer.append("_");
		}
		buffer.append(lastNameSegment(name));
		// The directory is checked again here because setMessageId may have changed cacheDir after
		// the constructor ran.
		File f = new File(cacheDir);
		if(!f.exists()){
			f.mkdir();
		}
		return buffer.toString();
	}
	
	/**
	 * last segment of a file name, without any directory part.
	 * @param name
	 * @return
	 */
	private static String lastNameSegment(String name) {
		if(name == null){
			return null;
		}
		// Only the last segment after either slash kind is kept, so "../img/y.png" is stored as
		// y.png inside cacheDir.
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(sep + 1);
		// A bare "." becomes "_" and ".." becomes "__", so the name never refers to a directory.
		if(base.equals(".") || base.equals("..")){
			return base.replace('.', '_');
		}
		return base;
	}
	
	 /**
     * store the attachment. the implementations have different attachment
     * location. the provider version will add an attachment entry, the memory
     * version will return 0.
     * 
     * @param name
     *            file name
     * @param contentId
     *            content id
     * @return attachment id, if memory version, 0 will be returned.
     */
	protected abstract long storeAttachment(String name, String contentId);
	
	 /**
     * update the attachment info
     * 
     * @param name
     *            file name
     * @param attachmentId
     *            attachment id
     * @param fileSize
     *            file size
     */
	protected abstract void updateAttachmentSize(String name, long attachmentId, long fileSize);
	
	@Override
	public String toString(){
		return new StringBuffer().append("subject=")
		.append(subject).append("cc=")
		.append(cc).append("to=")
		.append(to).append("from=")
		.append(from).append("bcc=")
		.append(bcc).toString();
	}
		
	public String getBody(){
		// The html body wins over the text body. If neither is present, the result is "", never
		// null.
		return (!TextUtils.isEmpty(htmlBody) ? htmlBody
				: !TextUtils.isEmpty(textBody) ? textBody : "");
	}

	
	public void setSubject(org.w3c.www.mime.MimeHeaders fields) {
		subject = fields.getValue("subject");
		if(subject != null){
			subject = MimeHeaderDecoder.decodeHeader(subject);
		}
	}

	public void setCc(org.w3c.www.mime.MimeHeaders fields) {
		cc = AttachmentFileLocator.parseAddresses(fields.getValue("cc"));
	}

	public void setTo(org.w3c.www.mime.MimeHeaders fields) {
		to = AttachmentFileLocator.parseAddresses(fields.getValue("to"));
	}

	public void setFrom(org.w3c.www.mime.MimeHeaders fields) {
		// Only the first From address is kept. A missing or empty list gives the Unknown
		// placeholder.
		Address[] adds = AttachmentFileLocator.parseAddresses(fields.getValue("from"));
		if(adds != null && adds.length > 0){
			from = adds[0];
		}else{
			// Unknown sender
			from = new Address("Unknown", "Unknown");
		}
	}

	public void setBcc(org.w3c.www.mime.MimeHeaders fields) {
		bcc = AttachmentFileLocator.parseAddresses(fields.getValue("bcc"));
	}

	public void setDate(org.w3c.www.mime.MimeHeaders fields) {
		String dateStr = fields.getValue("date");
		DateFormatter df = new DateFormatter();
		try {
			date = df.parse(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setMessageId(org.w3c.www.mime.MimeHeaders fields){
		messageIdHeader = fields.getValue("message-id");
		if(messageIdHeader == null){
			messageIdHeader = "";
		}
		// String.hashCode can be negative, so directory names such as eml-1234 occur.
		cacheDir = basePath + "/eml" + messageIdHeader.hashCode();
	}
	
	public void setImportance(org.w3c.www.mime.MimeHeaders fields){
		// Missing or unrecognised values map to normal importance.
		String hp = fields.getValue("importance");
		if(hp == null){
			importance = PRIORITY_NORMAL;
		} else if(hp.equalsIgnoreCase("high")){
			importance = PRIORITY_HIGH;
		} else if(hp.equalsIgnoreCase("low")){
			importance = PRIORITY_LOW;
		} else{
			importance = PRIORITY_NORMAL;
		}		
	}
	
	public String getSubject() {
		return subject;
	}

	public Address[] getCc() {
		return cc != null ? cc : null;
	}

	public Address[] getTo() {
		return to;
	}

	public Address getFrom() {
		if(from == null){
			from = new Address("Unknown", "Unknown");
		}
		return from;
	}

	public Date getDate() {
		return date;
	}
	
	public boolean hasAttachments(){
		return attachments.hasAttachments();
	}
	
	public void resolveInlineParts(){
		// This runs after parsing, so every saved inline part is mapped. Each mapping rewrites all
		// matching src attributes.
		for(String cid : (Set<String>)contentIds.keySet()){
			replaceCidReference(cid, (String) contentIds.get(cid));
		}
	}
	
	public void saveAttachment(org.w3c.www.mime.MimeHeaders fields, InputStream ins){
		
		String transferEncoding = fields.getValue("content-transfer-encoding");
		String contentDisposition = fields.getValue("content-disposition");
		String contentDesc = fields.getValue("content-type");
		String filename = "TMEP_";
		String fullPath = null;
		long fileSize = 0;
		
		// Without a Content-Disposition header, the file name keeps its default prefix.
		if (contentDisposition != null) {
			String decodeName = "";
			try {
				DispositionParser dp = new DispositionParser(this, contentDisposition);
				decodeName = dp.getFilename();
				fileSize = dp.getSize();
				filename = MimeHeaderDecoder.decodeHeader(decodeName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// getFilename never returns an empty name, so decodeName stays empty only when
			// DispositionParser threw. Only then can unknown.eml apply.
			if(contentDesc != null){
				if(TextUtils.isEmpty(decodeName) && contentDesc.equalsIgnoreCase("message/rfc822")){
					filename = "unknown.eml";
				}
			}
		}
		
		boolean saveFile = false;
		// begin read the in stream.
		if(cacheEnabled){
			// The row is stored before writing, because the returned id becomes part of the file
			// path.
			long attachId = storeAttachment(filename, null);
			// set full path in storage mapping
			fullPath = buildPath(attachId, filename);			
			
			boolean logged = false;
			// A repeated name whose file already exists gets the first free numeric prefix. For example, a
			// second a.pdf with id 0 is saved as 1_a.pdf, a third as 2_a.pdf.
			for(int i = 0; i < savedNames.size(); i++){
				String s = (String) savedNames.get(i);
				if(s.equals(filename)){
					File f = new File(fullPath);
					if(f.exists()){
						logged = true;
						break;
					}
				}
			}
			
			if(logged){
				File f = new File(fullPath);
				String baseName = filename;
				for(int n = 1; f.exists(); n++){
					filename = n + "_" + baseName;
					fullPath = buildPath(attachId, filename);
					f = new File(fullPath);
				}
			}
			
			// The name is recorded after any renaming.
			savedNames.add(filename);
			// save file
			saveFile = MimeDecoder.saveToFile(ins, fullPath, transferEncoding, false);
			// check file value.
			if(saveFile){
				
				// A size parameter from the disposition takes precedence. The file length is used
				// only when it was absent or 0.
				if(fileSize == 0){
					// set file size information.
					File f = new File(fullPath);
					fileSize = f.length();
				}
				
				if(attachId > 0){
					updateAttachmentSize(filename, attachId, fileSize);
				}
			}
		}
		
		// store into Attachment list.
		attachments.add(filename, fullPath, contentDesc, fileSize, saveFile);
	}
	
	/**
	 * register message listener.
	 * @param listener
	 */
	public void addListener(MessageListener listener){
		attachments.addListener(listener);
	}
	
	/**
	 * get attachment list.
	 * @return AttachmentList
	 */
	public AttachmentList getAttachments(){
		return attachments;
	}

	
	public boolean isHighImportance() {
		return (importance == PRIORITY_HIGH);
	}
	
	public boolean isLowImportance() {
		return (importance == PRIORITY_LOW);
	}
	
	public boolean isNormalImportance() {
		return (importance == PRIORITY_NORMAL);
	}
	
	/**
	 * check whether the mail need to donwload completely.
	 * @param existstIncompeletlyMessage
	 * @return
	 */
	public boolean needsDownload(boolean existstIncompeletlyMessage){
		// If an attachment was flagged, this returns false. Otherwise, when cid references or
		// inline images exist, it returns true only if fewer parts were saved than references:
		// cidCount 3 with 2 saved gives true. In all other cases the caller's value decides.
		if((flags & MESSAGE_DOWNLOAD_NEED) != 0){
			// multipart mixed or related message.
			if((flags & MESSAGE_ATTACHMENT_NEED) > 0){
				// contains attachments
				return false;
			}else{
				if(cidCount > 0 || (flags & MESSAGE_INLINE_IMAGE) > 0){
					// compare content count
					if(contentIds.size() < cidCount){
						// not every cid reference has a saved part.
						return true;
					}else{
						return false;
					}
				}
			}
		}
		return existstIncompeletlyMessage;
	}
	
	/**
	 * add flags for content type.
	 * @param types flag values.
	 */
	public void addFlags(int types){
		flags |= types;
	}
}
