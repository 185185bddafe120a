// Stand-in (tests and the start only, never in the app): the in-memory store of the ActiveSync server EasServer.
package com.dorrezo.hermes.stubs.eas;

import org.apache.james.mime4j.field.address.AddressList;
import org.apache.james.mime4j.field.address.Mailbox;
import org.apache.james.mime4j.message.Body;
import org.apache.james.mime4j.message.BodyPart;
import org.apache.james.mime4j.message.Entity;
import org.apache.james.mime4j.message.Message;
import org.apache.james.mime4j.message.Multipart;
import org.apache.james.mime4j.message.SingleBody;
import org.apache.james.mime4j.message.TextBody;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The in-memory store of the ActiveSync stand-in ({@link EasServer}): users, their folders and items,
 * the per-device sync states, and the kDOM helpers the commands build and read trees with.
 */
public abstract class EasStore {

	// Namespace URIs of the WBXML code pages (as engine.protocol.element.Namespace names them).
	static final String AS = "AirSync:", CO = "Contacts:", EM = "Email:", CA = "Calendar:", MV = "Move:",
			FH = "FolderHierarchy:", MR = "MeetingResponse:", TA = "Tasks:", RR = "ResolveRecipients:",
			VC = "ValidateCert:", PI = "Ping:", PR = "Provision:", SE = "Search:", GA = "Gal:",
			AB = "AirSyncBase:", ST = "Settings:", DL = "DocumentLibrary:", IO = "ItemOperations:",
			CM = "ComposeMail:", E2 = "Email2:", NO = "Notes:";

	/** One mailbox: its password, folders, policy key, OOF settings and device states. */
	public static final class User {
		public final String email, password, displayName;
		public final List<Folder> folders = new ArrayList<Folder>();
		public String policyKey, tempKey;
		public boolean wipePending, wiped;
		/** OofState, StartTime, EndTime as last set; the OofMessage elements as last set. */
		public final Map<String, String> oof = new HashMap<String, String>();
		final List<Element> oofMessages = new ArrayList<Element>();
		/** DeviceInformation and DevicePassword values the client set. */
		public final Map<String, String> device = new LinkedHashMap<String, String>();
		final Map<String, Device> devices = new HashMap<String, Device>();
		int nextFolder = 1;

		User(String email, String password, String displayName) {
			this.email = email;
			this.password = password;
			this.displayName = displayName;
			oof.put("OofState", "0");
		}

		public Folder folder(String idOrName) {
			for (Folder f : folders) {
				if (f.id.equals(idOrName) || f.name.equalsIgnoreCase(idOrName)) {
					return f;
				}
			}
			return null;
		}

		Folder ofType(int type) {
			for (Folder f : folders) {
				if (f.type == type) {
					return f;
				}
			}
			return null;
		}

		public Item find(String serverId) {
			for (Folder f : folders) {
				Item it = f.items.get(serverId);
				if (it != null) {
					return it;
				}
			}
			return null;
		}
	}

	public static final class Folder {
		public final String id, parent, name;
		/** EAS folder type: 2 Inbox, 3 Drafts, 4 Deleted Items, 5 Sent Items, 6 Outbox, 7 Tasks, 8 Calendar, 9 Contacts, 10 Notes, 12 mail. */
		public final int type;
		public final Map<String, Item> items = new LinkedHashMap<String, Item>();
		int next = 1;

		Folder(String id, String parent, String name, int type) {
			this.id = id;
			this.parent = parent;
			this.name = name;
			this.type = type;
		}

		public String cls() {
			return type == 7 ? "Tasks" : type == 8 ? "Calendar" : type == 9 ? "Contacts" : type == 10 ? "Notes" : "Email";
		}
	}

	/** One item: its ApplicationData children (without body and attachments), body texts, raw MIME, attachments. */
	public static final class Item {
		public String id;
		public Folder folder;
		final Element data = el(AS, "ApplicationData");
		public String body, html, mime;
		public final List<Att> atts = new ArrayList<Att>();
		long ver;

		/** Text of the first stored field with this local name (e.g. "Subject", "Read", "Email1Address"). */
		public String get(String name) {
			Element e = find(data, name);
			return e != null ? txt(e) : null;
		}

		public String cls() {
			return folder.cls();
		}

		int nativeType() {
			return body == null && html != null ? 2 : 1;
		}
	}

	public static final class Att {
		public final String ref, name, type, contentId;
		public final byte[] data;
		final User owner;

		Att(User owner, String ref, String name, String type, String contentId, byte[] data) {
			this.owner = owner;
			this.ref = ref;
			this.name = name;
			this.type = type;
			this.contentId = contentId;
			this.data = data;
		}
	}

	/** A GAL entry: its fields by GAL element name, its certificates (DER) and picture. */
	public static final class Entry {
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final List<byte[]> certificates = new ArrayList<byte[]>();
		public byte[] picture;
	}

	/** What one device (DeviceId) has been sent: folder hierarchy and per-collection sync states. */
	static final class Device {
		String folderKey = "0";
		Map<String, String> folders = new HashMap<String, String>();
		final Map<String, Coll> colls = new HashMap<String, Coll>();
		Element lastPing;
	}

	static final class Coll {
		String key = "1";
		/** serverId -> item version the client holds. */
		final Map<String, Long> known = new HashMap<String, Long>();
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Entry> gal = new LinkedHashMap<String, Entry>();
	final Map<String, Att> files = new HashMap<String, Att>();
	final List<String> sent = new ArrayList<String>();
	long clock;
	int fileSeq;

	User login(String login) {
		String l = login.substring(login.indexOf('\\') + 1).toLowerCase();
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(l) || u.email.toLowerCase().startsWith(l + "@")) {
				return u;
			}
		}
		return null;
	}

	Folder addFolder(User u, String name, int type, String parent) {
		Folder f = new Folder(String.valueOf(u.nextFolder++), parent, name, type);
		u.folders.add(f);
		return f;
	}

	Item newItem(Folder f) {
		Item it = new Item();
		it.folder = f;
		it.id = f.id + ":" + f.next++;
		it.ver = ++clock;
		f.items.put(it.id, it);
		return it;
	}

	/** Moves an item to another folder, where it gets a new server id. */
	Item move(Item it, Folder to) {
		it.folder.items.remove(it.id);
		it.folder = to;
		it.id = to.id + ":" + to.next++;
		it.ver = ++clock;
		to.items.put(it.id, it);
		return it;
	}

	/** Stores ApplicationData children into the item, replacing fields of the same name; a Body goes to the body texts. */
	static void setData(Item it, Element ad) {
		for (Element k : kids(ad, null)) {
			String n = k.getName();
			if (n.equals("Body")) {
				if (kid(k, "Data") != null || kid(k, "Type") != null) {
					boolean html = "2".equals(txt(k, "Type"));
					it.html = html ? txt(k, "Data") : null;
					it.body = html ? null : txt(k, "Data");
				} else {
					it.body = txt(k);
				}
			} else if (!n.equals("BodySize") && !n.equals("BodyTruncated") && !n.equals("NativeBodyType") && !n.equals("Attachments")) {
				set(it.data, k.getNamespace(), n, null);
				it.data.addChild(Node.ELEMENT, copy(k));
			}
		}
	}

	/** Replaces the children of this name by one holding value (none when value is null). */
	static void set(Element e, String ns, String name, String value) {
		for (int i = e.getChildCount() - 1; i >= 0; i--) {
			if (e.getType(i) == Node.ELEMENT && name.equals(e.getElement(i).getName())) {
				e.removeChild(i);
			}
		}
		if (value != null) {
			e.addChild(Node.ELEMENT, el(ns, name, value));
		}
	}

	/** Sets one field of an item (a new version of it). */
	void put(Item it, String ns, String name, String value) {
		set(it.data, ns, name, value);
		it.ver = ++clock;
	}

	/** The body as plain text (type 1) or HTML (type 2), converted from the other form when needed. */
	static String text(Item it, int type) {
		if (type == 2) {
			return it.html != null ? it.html : it.body == null ? null
					: "<html><body><pre>" + it.body.replace("&", "&amp;").replace("<", "&lt;") + "</pre></body></html>";
		}
		return it.body != null ? it.body : it.html == null ? null : it.html.replaceAll("(?s)<[^>]*>", "").trim();
	}

	/** Files a mail item built from RFC 822 text. */
	Item mail(User u, Folder f, String mime, boolean read) {
		Message m = parse(mime);
		Item it = newItem(f);
		it.mime = mime;
		String subject = m.getSubject() != null ? m.getSubject() : "";
		Date date = m.getDate() != null ? m.getDate() : new Date();
		String cls = m.isMimeType("multipart/signed") ? "IPM.Note.SMIME.MultipartSigned"
				: m.isMimeType("application/pkcs7-mime") || m.isMimeType("application/x-pkcs7-mime") ? "IPM.Note.SMIME" : "IPM.Note";
		String imp = m.getHeader().getField("Importance") != null ? m.getHeader().getField("Importance").getBody().trim().toLowerCase() : "";
		setData(it, el(AS, "ApplicationData", opt(EM, "To", addresses(m.getTo())), opt(EM, "Cc", addresses(m.getCc())),
				opt(EM, "From", addresses(m.getFrom() != null ? new AddressList(m.getFrom(), true) : null)),
				opt(EM, "ReplyTo", addresses(m.getReplyTo())), el(EM, "Subject", subject), el(EM, "DateReceived", date(date, false)),
				opt(EM, "DisplayTo", names(m.getTo())), el(EM, "ThreadTopic", subject),
				el(EM, "Importance", imp.equals("high") ? "2" : imp.equals("low") ? "0" : "1"), el(EM, "Read", read ? "1" : "0"),
				el(EM, "MessageClass", cls), el(EM, "InternetCPID", "65001"),
				el(E2, "ConversationId", hex(subject.replaceFirst("(?i)^((re|fw|fwd|aw|wg):\\s*)+", "")))));
		try {
			walk(u, m, it);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return it;
	}

	private void walk(User u, Entity e, Item it) throws IOException {
		Body b = e.getBody();
		if (b instanceof Multipart) {
			List<BodyPart> parts = ((Multipart) b).getBodyParts();
			for (BodyPart p : e.isMimeType("multipart/signed") ? parts.subList(0, 1) : parts) {
				walk(u, p, it);
			}
			if (e.isMimeType("multipart/signed") && e instanceof Message) {
				// as a server keeps a signed message: its text, and the message as received as its one attachment
				it.atts.clear();
				attach(u, it, "smime.p7m", "multipart/signed", null, it.mime.getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		boolean text = e.isMimeType("text/plain") || e.isMimeType("text/html");
		if (text && e.getFilename() == null && !"attachment".equalsIgnoreCase(e.getDispositionType()) && b instanceof TextBody) {
			StringBuilder sb = new StringBuilder();
			Reader r = ((TextBody) b).getReader();
			for (int c; (c = r.read()) >= 0;) {
				sb.append((char) c);
			}
			if (e.isMimeType("text/html")) {
				it.html = it.html == null ? sb.toString() : it.html;
			} else {
				it.body = it.body == null ? sb.toString() : it.body;
			}
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (b instanceof Message) {
			((Message) b).writeTo(out);
		} else {
			((SingleBody) b).writeTo(out);
		}
		String name = e.getFilename() != null ? e.getFilename() : b instanceof Message ? "message.eml" : "attachment";
		String cid = e.getHeader().getField("Content-ID") != null ? e.getHeader().getField("Content-ID").getBody().trim() : null;
		attach(u, it, name, e.getMimeType(), cid, out.toByteArray());
	}

	Att attach(User u, Item it, String name, String type, String cid, byte[] data) {
		Att a = new Att(u, "F" + (++fileSeq), name, type, cid, data);
		files.put(a.ref, a);
		it.atts.add(a);
		return a;
	}

	static Message parse(String mime) {
		try {
			return new Message(new ByteArrayInputStream(mime.getBytes(StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static String addresses(AddressList l) {
		if (l == null || l.size() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Mailbox m : l.flatten()) {
			sb.append(sb.length() > 0 ? ", " : "").append(m.getName() != null ? "\"" + m.getName() + "\" <" + m.getAddress() + ">" : m.getAddress());
		}
		return sb.toString();
	}

	static String names(AddressList l) {
		if (l == null || l.size() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Mailbox m : l.flatten()) {
			sb.append(sb.length() > 0 ? "; " : "").append(m.getName() != null ? m.getName() : m.getAddress());
		}
		return sb.toString();
	}

	/** The bare addresses of To, Cc and Bcc. */
	static List<String> recipients(Message m) {
		List<String> r = new ArrayList<String>();
		for (AddressList l : new AddressList[] { m.getTo(), m.getCc(), m.getBcc() }) {
			if (l != null) {
				for (Mailbox b : l.flatten()) {
					r.add(b.getAddress());
				}
			}
		}
		return r;
	}

	static String address(String header) {
		try {
			return AddressList.parse(header).flatten().get(0).getAddress();
		} catch (Exception e) {
			return header;
		}
	}

	/** Plain RFC 822 text: a text body and each attachment given as name, content type, bytes. */
	public static String rfc822(String from, String to, String subject, String body, Object... attachments) {
		StringBuilder sb = new StringBuilder("From: " + from + "\r\nTo: " + to + "\r\nSubject: " + subject + "\r\nDate: "
				+ new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.US).format(new Date())
				+ "\r\nMessage-ID: <" + (++mid) + "." + System.nanoTime() + "@eas.local>\r\nMIME-Version: 1.0\r\n");
		String text = "Content-Type: text/plain; charset=utf-8\r\nContent-Transfer-Encoding: 8bit\r\n\r\n" + body + "\r\n";
		if (attachments.length == 0) {
			return sb.append(text).toString();
		}
		sb.append("Content-Type: multipart/mixed; boundary=\"=_b\"\r\n\r\n--=_b\r\n").append(text);
		for (int i = 0; i + 2 < attachments.length; i += 3) {
			sb.append("--=_b\r\nContent-Type: ").append(attachments[i + 1]).append("; name=\"").append(attachments[i])
					.append("\"\r\nContent-Disposition: attachment; filename=\"").append(attachments[i])
					.append("\"\r\nContent-Transfer-Encoding: base64\r\n\r\n")
					.append(Base64.getMimeEncoder().encodeToString((byte[]) attachments[i + 2])).append("\r\n");
		}
		return sb.append("--=_b--\r\n").toString();
	}

	private static int mid;

	// ---- kDOM helpers ----

	/** An element; children are elements, lists of elements, or text (anything else); nulls are left out. */
	static Element el(String ns, String name, Object... kids) {
		Element e = new Element();
		e.setNamespace(ns);
		e.setName(name);
		for (Object k : kids) {
			if (k instanceof Element) {
				e.addChild(Node.ELEMENT, k);
			} else if (k instanceof List) {
				for (Object o : (List<?>) k) {
					e.addChild(Node.ELEMENT, o);
				}
			} else if (k != null) {
				e.addChild(Node.TEXT, k.toString());
			}
		}
		return e;
	}

	/** An element holding a value, or null (left out) when value is null. */
	static Element opt(String ns, String name, Object value) {
		return value != null ? el(ns, name, value) : null;
	}

	static Element kid(Element e, String name) {
		List<Element> l = kids(e, name);
		return l.isEmpty() ? null : l.get(0);
	}

	static List<Element> kids(Element e, String name) {
		List<Element> l = new ArrayList<Element>();
		for (int i = 0; e != null && i < e.getChildCount(); i++) {
			if (e.getType(i) == Node.ELEMENT && (name == null || name.equals(e.getElement(i).getName()))) {
				l.add(e.getElement(i));
			}
		}
		return l;
	}

	/** First descendant with this local name, depth first. */
	static Element find(Element e, String name) {
		for (Element k : kids(e, null)) {
			Element f = k.getName().equals(name) ? k : find(k, name);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static String txt(Element e) {
		if (e == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < e.getChildCount(); i++) {
			if (e.getType(i) != Node.ELEMENT) {
				sb.append(e.getText(i));
			}
		}
		return sb.toString();
	}

	static String txt(Element e, String name) {
		return txt(kid(e, name));
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	static Element copy(Element e) {
		Element c = el(e.getNamespace(), e.getName());
		for (int i = 0; i < e.getChildCount(); i++) {
			c.addChild(e.getType(i), e.getType(i) == Node.ELEMENT ? copy(e.getElement(i)) : e.getChild(i));
		}
		return c;
	}

	/** EAS dates: compact (Calendar, "20240101T100000Z") or long (Email, "2024-01-01T10:00:00.000Z"), UTC. */
	static String date(Date d, boolean compact) {
		SimpleDateFormat f = new SimpleDateFormat(compact ? "yyyyMMdd'T'HHmmss'Z'" : "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	static Date parseDate(String s) {
		if (s == null) {
			return null;
		}
		String v = s.replace("-", "").replace(":", "").replaceAll("\\.\\d+", "");
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return f.parse(v);
		} catch (Exception e) {
			return null;
		}
	}

	static String hex(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.trim().toLowerCase().getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				sb.append(String.format("%02X", d[i]));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
