// Stand-in (tests and the start only, never in the app): a small in-memory Exchange ActiveSync server on 127.0.0.1.
package com.dorrezo.hermes.stubs.eas;

import com.dorrezo.hermes.engine.protocol.ParserFactory;
import com.dorrezo.hermes.engine.protocol.WbxmlFactory;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.james.mime4j.message.Message;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small in-memory stand-in for an Exchange ActiveSync server, for tests and the start; it is compiled
 * with them and never into the app. It listens on 127.0.0.1 (a free port, plain HTTP: the account's
 * UseSSL off), keeps users, folders, items, a GAL directory, policies and OOF settings in memory
 * ({@link EasStore}) and answers each command from that store: OPTIONS, Provision, FolderSync, Sync, Ping,
 * SendMail/SmartReply/SmartForward, MoveItems, ItemOperations, GetAttachment, Search, ResolveRecipients,
 * ValidateCert, MeetingResponse, Settings. WBXML goes through the project's own codec.
 * Usage: /work/coord/server-api.md.
 */
public final class EasServer extends EasStore implements HttpHandler {

	static final String WBXML = "application/vnd.ms-sync.wbxml";
	static final String COMMANDS = "Sync,SendMail,SmartForward,SmartReply,GetAttachment,FolderSync,MoveItems,"
			+ "MeetingResponse,Search,Settings,Ping,ItemOperations,Provision,ResolveRecipients,ValidateCert";
	static final String TZ = Base64.getEncoder().encodeToString(new byte[172]);

	private HttpServer http;
	private ExecutorService pool;
	private volatile boolean stopped;
	private final SecureRandom random = new SecureRandom();
	/** The EASProvisionDoc policy settings, by element name. */
	final Map<String, String> policy = new LinkedHashMap<String, String>();
	final TreeMap<String, byte[]> docs = new TreeMap<String, byte[]>(String.CASE_INSENSITIVE_ORDER);
	final List<byte[]> trusted = new ArrayList<byte[]>();
	boolean provisioning = true;
	String versions = "2.5,12.0,12.1,14.0,14.1";
	int pingCap = 60;

	/** One request: its user, device state, query, protocol version and decoded WBXML root (null when none). */
	static final class Req {
		User u;
		Device d;
		Map<String, String> q;
		double ver;
		byte[] body;
		Element root;
		boolean multipart;
	}

	private EasServer() {
		String[] p = { "DevicePasswordEnabled", "0", "AlphanumericDevicePasswordRequired", "0", "PasswordRecoveryEnabled", "0",
				"RequireStorageCardEncryption", "0", "AttachmentsEnabled", "1", "MinDevicePasswordLength", "4",
				"MaxInactivityTimeDeviceLock", "900", "MaxDevicePasswordFailedAttempts", "8", "AllowSimpleDevicePassword", "1",
				"DevicePasswordExpiration", "0", "DevicePasswordHistory", "0", "AllowStorageCard", "1", "AllowCamera", "1",
				"RequireDeviceEncryption", "0", "AllowHTMLEmail", "1", "MaxCalendarAgeFilter", "0", "MaxEmailAgeFilter", "0",
				"RequireSignedSMIMEMessages", "0", "RequireEncryptedSMIMEMessages", "0" };
		for (int i = 0; i < p.length; i += 2) {
			policy.put(p[i], p[i + 1]);
		}
	}

	// ---- life cycle ----

	/** Starts a server on a free loopback port. */
	public static EasServer start() {
		EasServer s = new EasServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "eas-server");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "127.0.0.1:port", the account's Host setting. */
	public String host() {
		return "127.0.0.1:" + port();
	}

	public void stop() {
		stopped = true;
		synchronized (this) {
			notifyAll();
		}
		http.stop(0);
		pool.shutdownNow();
	}

	// ---- seeding and reading (tests and the start) ----

	public EasServer addUser(String email, String password) {
		return addUser(email, password, email.substring(0, email.indexOf('@')));
	}

	/** A user with the standard folders and a GAL entry. */
	public synchronized EasServer addUser(String email, String password, String displayName) {
		User u = new User(email, password, displayName);
		String[] f = { "Inbox", "2", "Drafts", "3", "Deleted Items", "4", "Sent Items", "5", "Outbox", "6", "Calendar", "8",
				"Contacts", "9", "Tasks", "7", "Notes", "10" };
		for (int i = 0; i < f.length; i += 2) {
			addFolder(u, f[i], Integer.parseInt(f[i + 1]), "0");
		}
		users.put(email.toLowerCase(), u);
		addGal(email, displayName);
		return this;
	}

	public synchronized User user(String email) {
		return users.get(email.toLowerCase());
	}

	/** A directory entry; put further GAL fields (Phone, Office, Title, Company, MobilePhone ...) into its fields map. */
	public synchronized Entry addGal(String email, String displayName) {
		Entry e = new Entry();
		String[] n = displayName.split(" ", 2);
		e.fields.put("DisplayName", displayName);
		e.fields.put("FirstName", n[0]);
		e.fields.put("LastName", n.length > 1 ? n[1] : "");
		e.fields.put("Alias", email.substring(0, email.indexOf('@')));
		e.fields.put("EmailAddress", email);
		gal.put(email.toLowerCase(), e);
		return e;
	}

	/** A certificate (DER) the directory holds for this address (ResolveRecipients; ValidateCert trusts it). */
	public synchronized EasServer addCertificate(String email, byte[] der) {
		gal.get(email.toLowerCase()).certificates.add(der);
		return this;
	}

	/** A trusted root (DER) for ValidateCert. */
	public synchronized EasServer trust(byte[] der) {
		trusted.add(der);
		return this;
	}

	public synchronized String addFolder(String user, String name, int type) {
		return addFolder(user(user), name, type, "0").id;
	}

	/** Files RFC 822 text (see {@link EasStore#rfc822}) into a folder; returns its server id. */
	public synchronized String addMessage(String user, String folder, String rfc822) {
		User u = user(user);
		String id = mail(u, u.folder(folder), rfc822, false).id;
		notifyAll();
		return id;
	}

	/** A calendar item; local attendees get a meeting request in their Inbox. */
	public synchronized String addEvent(String user, String subject, Date start, Date end, String location, String... attendees) {
		User u = user(user);
		List<Element> a = new ArrayList<Element>();
		for (String m : attendees) {
			a.add(el(CA, "Attendee", el(CA, "Attendee_Email", m), el(CA, "Attendee_Name", m), el(CA, "Attendee_Type", "1")));
		}
		Item ev = newItem(u.folder("Calendar"));
		setData(ev, el(AS, "ApplicationData", el(CA, "TimeZone", TZ), el(CA, "DTStamp", date(new Date(), true)),
				el(CA, "StartTime", date(start, true)), el(CA, "EndTime", date(end, true)), el(CA, "Subject", subject),
				el(CA, "UID", UUID.randomUUID().toString()), opt(CA, "Location", location), el(CA, "Organizer_Name", u.displayName),
				el(CA, "Organizer_Email", u.email), a.isEmpty() ? null : el(CA, "Attendees", a), el(CA, "AllDayEvent", "0"),
				el(CA, "BusyStatus", "2"), el(CA, "Sensitivity", "0"), el(CA, "MeetingStatus", a.isEmpty() ? "0" : "1")));
		invite(u, ev);
		notifyAll();
		return ev.id;
	}

	public String addContact(String user, String first, String last, String email, String phone) {
		return addItem(user, "Contacts", null, "Contacts:FirstName", first, "Contacts:LastName", last, "Contacts:FileAs",
				last + ", " + first, "Contacts:Email1Address", email, "Contacts:MobileTelephoneNumber", phone);
	}

	public String addTask(String user, String subject, Date due) {
		return addItem(user, "Tasks", null, "Tasks:Subject", subject, "Tasks:Importance", "1", "Tasks:Complete", "0",
				"Tasks:Sensitivity", "0", "Tasks:ReminderSet", "0", "Tasks:DueDate", due != null ? date(due, false) : null,
				"Tasks:UTCDueDate", due != null ? date(due, false) : null);
	}

	public String addNote(String user, String subject, String body) {
		return addItem(user, "Notes", body, "Notes:Subject", subject, "Notes:MessageClass", "IPM.StickyNote",
				"Notes:LastModifiedDate", date(new Date(), false));
	}

	/** Any item: fields as "Page:Name", value pairs (e.g. "Contacts:JobTitle", "Engineer"); null values are left out. */
	public synchronized String addItem(String user, String folder, String body, String... fields) {
		Item it = newItem(user(user).folder(folder));
		it.body = body;
		for (int i = 0; i < fields.length; i += 2) {
			if (fields[i + 1] != null) {
				int c = fields[i].indexOf(':') + 1;
				set(it.data, fields[i].substring(0, c), fields[i].substring(c), fields[i + 1]);
			}
		}
		notifyAll();
		return it.id;
	}

	/** Changes one field of an item on the server side ("Page:Name"; null removes it). */
	public synchronized void changeItem(String user, String serverId, String field, String value) {
		int c = field.indexOf(':') + 1;
		put(user(user).find(serverId), field.substring(0, c), field.substring(c), value);
		notifyAll();
	}

	public synchronized void deleteItem(String user, String serverId) {
		Item it = user(user).find(serverId);
		it.folder.items.remove(it.id);
		notifyAll();
	}

	/** A document-library file under a UNC path (e.g. "\\\\files\\share\\a.txt"); its folders are implied. */
	public synchronized EasServer addDocument(String unc, byte[] data) {
		docs.put(unc, data);
		return this;
	}

	/** Sets an EASProvisionDoc policy (e.g. "DevicePasswordEnabled", "1"; null removes); every user must provision again. */
	public synchronized EasServer setPolicy(String name, String value) {
		if (value == null) {
			policy.remove(name);
		} else {
			policy.put(name, value);
		}
		for (User u : users.values()) {
			u.policyKey = null;
		}
		return this;
	}

	/** With false, commands are answered without a policy key (no 449). */
	public synchronized EasServer requireProvisioning(boolean on) {
		provisioning = on;
		return this;
	}

	public synchronized EasServer remoteWipe(String user) {
		user(user).wipePending = true;
		return this;
	}

	/** The MS-ASProtocolVersions header, e.g. "12.1" to force the 12.x paths. */
	public synchronized EasServer setVersions(String versions) {
		this.versions = versions;
		return this;
	}

	/** Upper bound in seconds for the waits of Ping and Sync (default 60). */
	public synchronized EasServer setPingCap(int seconds) {
		pingCap = seconds;
		return this;
	}

	public synchronized List<Item> items(String user, String folder) {
		return new ArrayList<Item>(user(user).folder(folder).items.values());
	}

	public synchronized Item item(String user, String serverId) {
		return user(user).find(serverId);
	}

	/** Every message submitted by SendMail/SmartReply/SmartForward, as RFC 822 text, oldest first. */
	public synchronized List<String> sent() {
		return new ArrayList<String>(sent);
	}

	public synchronized String lastSent() {
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange x) throws IOException {
		try {
			Headers h = x.getRequestHeaders();
			byte[] body = read(x.getRequestBody());
			User u = auth(h.getFirst("Authorization"));
			if (u == null) {
				x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"eas\"");
				reply(x, 401, null, null);
				return;
			}
			if ("OPTIONS".equalsIgnoreCase(x.getRequestMethod())) {
				Headers o = x.getResponseHeaders();
				o.set("Allow", "OPTIONS,POST");
				o.set("MS-Server-ActiveSync", "14.1");
				o.set("MS-ASProtocolVersions", versions);
				o.set("MS-ASProtocolCommands", COMMANDS);
				reply(x, 200, null, null);
				return;
			}
			Req r = new Req();
			r.u = u;
			r.q = query(x.getRequestURI().getRawQuery());
			r.body = body;
			r.ver = Double.parseDouble(h.getFirst("MS-ASProtocolVersion") != null ? h.getFirst("MS-ASProtocolVersion") : "14.1");
			r.multipart = "T".equalsIgnoreCase(h.getFirst("MS-ASAcceptMultiPart"));
			r.root = body.length > 0 && body[0] == 3 ? decode(body) : null;
			String cmd = String.valueOf(r.q.get("Cmd"));
			Object res;
			synchronized (this) {
				r.d = u.devices.computeIfAbsent(String.valueOf(r.q.get("DeviceId")), k -> new Device());
				boolean free = cmd.equals("Provision") || cmd.equals("Settings") && kids(r.root, null).size() == 1
						&& kid(r.root, "DeviceInformation") != null;
				if (!free && (u.wipePending || provisioning && (u.policyKey == null || !u.policyKey.equals(h.getFirst("X-MS-PolicyKey"))))) {
					res = 449;
				} else {
					res = dispatch(cmd, r);
				}
			}
			if (res instanceof Integer) {
				reply(x, (Integer) res, null, null);
			} else if (res instanceof Element) {
				reply(x, 200, WBXML, encode((Element) res));
			} else if (res instanceof Object[]) {
				reply(x, 200, (String) ((Object[]) res)[0], (byte[]) ((Object[]) res)[1]);
			} else {
				reply(x, 200, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(x, 500, null, null);
			} catch (IOException ignored) {
				// the answer was already under way
			}
		} finally {
			x.close();
		}
	}

	private Object dispatch(String cmd, Req r) throws Exception {
		switch (cmd) {
			case "Provision": return provision(r);
			case "FolderSync": return folderSync(r);
			case "Sync": return sync(r);
			case "Ping": return ping(r);
			case "SendMail": case "SmartReply": case "SmartForward": return send(r, cmd);
			case "MoveItems": return moveItems(r);
			case "ItemOperations": return itemOperations(r);
			case "GetAttachment": return getAttachment(r);
			case "Search": return search(r);
			case "ResolveRecipients": return resolve(r);
			case "ValidateCert": return validateCert(r);
			case "MeetingResponse": return meetingResponse(r);
			case "Settings": return settings(r);
			default: return 501;
		}
	}

	private User auth(String header) {
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String s = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		int i = s.indexOf(':');
		synchronized (this) {
			User u = i < 0 ? null : login(s.substring(0, i));
			return u != null && u.password.equals(s.substring(i + 1)) ? u : null;
		}
	}

	private static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			x.getResponseHeaders().set("Content-Type", type);
		}
		x.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			OutputStream out = x.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String p : raw != null ? raw.split("&") : new String[0]) {
			int i = p.indexOf('=');
			if (i > 0) {
				q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
			}
		}
		return q;
	}

	static Element decode(byte[] wbxml) throws Exception {
		XmlPullParser p = ParserFactory.newParser(false);
		p.setInput(new ByteArrayInputStream(wbxml), null);
		Document d = new Document();
		d.parse(p);
		return d.getRootElement();
	}

	static byte[] encode(Element root) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSerializer s = WbxmlFactory.newSerializer();
		s.setOutput(out, null);
		Document d = new Document();
		d.addChild(Node.ELEMENT, root);
		d.write(s);
		return out.toByteArray();
	}

	// ---- commands ----

	private Element provision(Req r) {
		User u = r.u;
		List<Element> out = new ArrayList<Element>();
		Element di = kid(r.root, "DeviceInformation");
		if (di != null) {
			deviceInfo(u, di);
			out.add(el(ST, "DeviceInformation", el(ST, "Status", "1")));
		}
		out.add(el(PR, "Status", "1"));
		if (kid(r.root, "RemoteWipe") != null) {
			u.wiped |= u.wipePending;
			u.wipePending = false;
			return el(PR, "Provision", out);
		}
		Element pol = find(r.root, "Policy");
		String type = txt(pol, "PolicyType"), key = txt(pol, "PolicyKey");
		Element rp;
		if (!"MS-EAS-Provisioning-WBXML".equals(type) && !"MS-WAP-Provisioning-XML".equals(type)) {
			rp = el(PR, "Policy", opt(PR, "PolicyType", type), el(PR, "Status", "3"));
		} else if (key == null || key.isEmpty() || key.equals("0")) {
			u.tempKey = String.valueOf(1 + random.nextInt(Integer.MAX_VALUE - 1));
			List<Element> doc = new ArrayList<Element>();
			for (Map.Entry<String, String> p : policy.entrySet()) {
				doc.add(el(PR, p.getKey(), p.getValue().isEmpty() ? null : p.getValue()));
			}
			rp = el(PR, "Policy", el(PR, "PolicyType", type), el(PR, "Status", "1"), el(PR, "PolicyKey", u.tempKey),
					el(PR, "Data", type.startsWith("MS-WAP") ? wap() : el(PR, "EASProvisionDoc", doc)));
		} else if (key.equals(u.tempKey)) {
			u.policyKey = String.valueOf(1 + random.nextInt(Integer.MAX_VALUE - 1));
			u.tempKey = null;
			rp = el(PR, "Policy", el(PR, "PolicyType", type), el(PR, "Status", "1"), el(PR, "PolicyKey", u.policyKey));
		} else {
			rp = el(PR, "Policy", el(PR, "PolicyType", type), el(PR, "Status", "5"));
		}
		out.add(el(PR, "Policies", rp));
		if (u.wipePending) {
			out.add(el(PR, "RemoteWipe"));
		}
		return el(PR, "Provision", out);
	}

	/** The 2.5 policy document (MS-WAP-Provisioning-XML). */
	private String wap() {
		boolean pw = "1".equals(policy.get("DevicePasswordEnabled"));
		int lock = num(policy.get("MaxInactivityTimeDeviceLock"), 0);
		return "<wap-provisioningdoc><characteristic type=\"SecurityPolicy\"><parm name=\"4131\" value=\"" + (pw ? 0 : 1)
				+ "\"/><parm name=\"4133\" value=\"1\"/></characteristic><characteristic type=\"Registry\">"
				+ "<characteristic type=\"HKLM\\Comm\\Security\\Policy\\LASSD\\AE\\{50C13377-C66D-400C-889E-C316FC4AB374}\">"
				+ "<parm name=\"AEFrequencyType\" value=\"" + (lock > 0 ? 1 : 0) + "\"/><parm name=\"AEFrequencyValue\" value=\""
				+ lock / 60 + "\"/></characteristic><characteristic type=\"HKLM\\Comm\\Security\\Policy\\LASSD\">"
				+ "<parm name=\"DeviceWipeThreshold\" value=\"" + num(policy.get("MaxDevicePasswordFailedAttempts"), -1)
				+ "\"/></characteristic><characteristic type=\"HKLM\\Comm\\Security\\Policy\\LASSD\\LAP\\lap_pw\">"
				+ "<parm name=\"MinimumPasswordLength\" value=\"" + num(policy.get("MinDevicePasswordLength"), 1) + "\"/>"
				+ (pw ? "<parm name=\"PasswordComplexity\" value=\"0\"/>" : "") + "</characteristic></characteristic></wap-provisioningdoc>";
	}

	private Element folderSync(Req r) {
		Device d = r.d;
		String key = txt(r.root, "SyncKey");
		if (!"0".equals(key) && !d.folderKey.equals(key)) {
			return el(FH, "FolderSync", el(FH, "Status", "9"));
		}
		Map<String, String> had = "0".equals(key) ? new HashMap<String, String>() : d.folders;
		List<Element> ch = new ArrayList<Element>();
		d.folders = new HashMap<String, String>();
		for (Folder f : r.u.folders) {
			d.folders.put(f.id, f.name);
			if (!f.name.equals(had.get(f.id))) {
				ch.add(el(FH, had.containsKey(f.id) ? "Update" : "Add", el(FH, "ServerId", f.id), el(FH, "ParentId", f.parent),
						el(FH, "DisplayName", f.name), el(FH, "Type", f.type)));
			}
		}
		for (String id : had.keySet()) {
			if (!d.folders.containsKey(id)) {
				ch.add(el(FH, "Delete", el(FH, "ServerId", id)));
			}
		}
		d.folderKey = String.valueOf(num(key, 0) + 1);
		return el(FH, "FolderSync", el(FH, "Status", "1"), el(FH, "SyncKey", d.folderKey),
				el(FH, "Changes", el(FH, "Count", ch.size()), ch));
	}

	/** What the server holds that this sync state lacks: {"Add"|"Change", item} or {"Delete", serverId}. */
	private static List<Object[]> changes(Folder f, Coll st) {
		List<Object[]> l = new ArrayList<Object[]>();
		Map<String, Long> known = st != null ? st.known : Collections.<String, Long>emptyMap();
		for (Item it : f.items.values()) {
			Long v = known.get(it.id);
			if (v == null || v < it.ver) {
				l.add(new Object[] { v == null ? "Add" : "Change", it });
			}
		}
		for (String id : known.keySet()) {
			if (!f.items.containsKey(id)) {
				l.add(new Object[] { "Delete", id });
			}
		}
		return l;
	}

	private Object sync(Req r) throws InterruptedException {
		if (r.root == null) {
			return null;
		}
		int win = num(txt(r.root, "WindowSize"), 100);
		long end = System.currentTimeMillis() + 1000L * Math.min(pingCap,
				kid(r.root, "Wait") != null ? 60 * num(txt(r.root, "Wait"), 0) : num(txt(r.root, "HeartbeatInterval"), 0));
		List<Element> resp = new ArrayList<Element>();
		List<Object[]> jobs = new ArrayList<Object[]>();
		boolean acted = false;
		for (Element c : kids(kid(r.root, "Collections"), "Collection")) {
			String cid = txt(c, "CollectionId"), key = txt(c, "SyncKey");
			Folder f = r.u.folder(cid);
			Coll st = r.d.colls.get(cid);
			Element rc = el(AS, "Collection", opt(AS, "Class", txt(c, "Class")));
			resp.add(rc);
			acted |= f == null || "0".equals(key) || st == null || !st.key.equals(key) || kid(c, "Commands") != null;
			if (f == null) {
				addAll(rc, el(AS, "SyncKey", key), el(AS, "CollectionId", cid), el(AS, "Status", "12"));
			} else if ("0".equals(key)) {
				r.d.colls.put(cid, new Coll());
				addAll(rc, el(AS, "SyncKey", "1"), el(AS, "CollectionId", cid), el(AS, "Status", "1"));
			} else if (st == null || !st.key.equals(key)) {
				addAll(rc, el(AS, "SyncKey", key), el(AS, "CollectionId", cid), el(AS, "Status", "3"));
			} else {
				jobs.add(new Object[] { c, rc, f, st, commands(r, c, f, st) });
			}
		}
		while (!acted && !stopped && System.currentTimeMillis() < end) {
			for (Object[] j : jobs) {
				acted |= !"0".equals(txt((Element) j[0], "GetChanges")) && !changes((Folder) j[2], (Coll) j[3]).isEmpty();
			}
			if (!acted) {
				wait(Math.max(1, end - System.currentTimeMillis()));
			}
		}
		for (Object[] j : jobs) {
			Element c = (Element) j[0], rc = (Element) j[1];
			Folder f = (Folder) j[2];
			Coll st = (Coll) j[3];
			st.key = String.valueOf(num(st.key, 0) + 1);
			addAll(rc, el(AS, "SyncKey", st.key), el(AS, "CollectionId", f.id), el(AS, "Status", "1"));
			if (!"0".equals(txt(c, "GetChanges"))) {
				List<Object[]> ch = changes(f, st);
				int w = num(txt(c, "WindowSize"), win);
				List<Element> cmds = new ArrayList<Element>();
				for (Object[] o : ch.subList(0, Math.min(w, ch.size()))) {
					if (o[1] instanceof Item) {
						Item it = (Item) o[1];
						st.known.put(it.id, it.ver);
						cmds.add(el(AS, (String) o[0], el(AS, "ServerId", it.id), appData(r, it, kid(c, "Options"), AS, "ApplicationData")));
					} else {
						st.known.remove(o[1]);
						cmds.add(el(AS, "Delete", el(AS, "ServerId", o[1])));
					}
				}
				addAll(rc, ch.size() > w ? el(AS, "MoreAvailable") : null, cmds.isEmpty() ? null : el(AS, "Commands", cmds));
			}
			List<?> responses = (List<?>) j[4];
			addAll(rc, responses.isEmpty() ? null : el(AS, "Responses", responses));
		}
		return el(AS, "Sync", el(AS, "Collections", resp));
	}

	/** Applies the client's Add/Change/Delete/Fetch of one collection; returns the Responses children. */
	private List<Element> commands(Req r, Element c, Folder f, Coll st) {
		List<Element> out = new ArrayList<Element>();
		for (Element k : kids(kid(c, "Commands"), null)) {
			String sid = txt(k, "ServerId");
			Item it = sid != null ? f.items.get(sid) : null;
			if (k.getName().equals("Add")) {
				it = newItem(f);
				setData(it, kid(k, "ApplicationData"));
				if (f.type == 8) {
					invite(r.u, it);
				}
				st.known.put(it.id, it.ver);
				out.add(el(AS, "Add", el(AS, "ClientId", txt(k, "ClientId")), el(AS, "ServerId", it.id), el(AS, "Status", "1")));
			} else if (it == null) {
				out.add(el(AS, k.getName().equals("SoftDelete") ? "Delete" : k.getName(), el(AS, "ServerId", sid), el(AS, "Status", "8")));
			} else if (k.getName().equals("Change")) {
				setData(it, kid(k, "ApplicationData"));
				it.ver = ++clock;
				st.known.put(it.id, it.ver);
			} else if (k.getName().equals("Fetch")) {
				out.add(el(AS, "Fetch", el(AS, "ServerId", sid), el(AS, "Status", "1"), appData(r, it, kid(c, "Options"), AS, "ApplicationData")));
			} else {
				Folder trash = r.u.ofType(4);
				if (!"0".equals(txt(c, "DeletesAsMoves")) && f.cls().equals("Email") && f != trash) {
					move(it, trash);
				} else {
					f.items.remove(sid);
				}
				st.known.remove(sid);
			}
		}
		notifyAll();
		return out;
	}

	/** An item's ApplicationData (or Search/ItemOperations Properties), with the body the options ask for. */
	private Element appData(Req r, Item it, Element opts, String ns, String tag) {
		Element ad = el(ns, tag);
		for (Element k : kids(it.data, null)) {
			if (r.ver >= 14 || !E2.equals(k.getNamespace())) {
				ad.addChild(Node.ELEMENT, copy(k));
			}
		}
		boolean mail = it.cls().equals("Email");
		if (r.ver < 12) {
			String p = mail ? EM : it.cls().equals("Calendar") ? CA : it.cls().equals("Contacts") ? CO : TA;
			addAll(ad, opt(p, "Body", text(it, 1)), mail ? el(EM, "BodyTruncated", "0") : null);
			List<Element> atts = new ArrayList<Element>();
			for (Att a : it.atts) {
				atts.add(el(EM, "Attachment", el(EM, "AttMethod", "1"), el(EM, "AttSize", a.data.length), el(EM, "DisplayName", a.name),
						el(EM, "AttName", a.ref)));
			}
			addAll(ad, atts.isEmpty() ? null : el(EM, "Attachments", atts));
			return ad;
		}
		Element pref = null;
		for (Element p : kids(opts, "BodyPreference")) {
			int t = num(txt(p, "Type"), 1);
			if (pref == null && (t == 1 || t == 2) || t == 4 && it.mime != null && (pref == null || "2".equals(txt(opts, "MIMESupport")))) {
				pref = p;
			}
		}
		int type = pref != null ? num(txt(pref, "Type"), 1) : it.nativeType();
		String data = type == 4 ? it.mime : text(it, type);
		if (data != null) {
			int max = num(txt(pref, "TruncationSize"), -1), pv = r.ver >= 14 ? num(txt(pref, "Preview"), 0) : 0;
			boolean cut = max >= 0 && data.length() > max;
			String plain = pv > 0 ? text(it, 1) : null;
			addAll(ad, el(AB, "Body", el(AB, "Type", type), el(AB, "EstimatedDataSize", data.getBytes(StandardCharsets.UTF_8).length),
					cut ? el(AB, "Truncated", "1") : null, cut && "1".equals(txt(pref, "AllOrNone")) ? null : el(AB, "Data", cut ? data.substring(0, max) : data),
					plain != null ? el(AB, "Preview", plain.substring(0, Math.min(pv, plain.length()))) : null));
		}
		List<Element> atts = new ArrayList<Element>();
		for (Att a : it.atts) {
			atts.add(el(AB, "Attachment", el(AB, "DisplayName", a.name), el(AB, "FileReference", a.ref),
					el(AB, "Method", "message/rfc822".equals(a.type) ? "5" : "1"), el(AB, "EstimatedDataSize", a.data.length),
					opt(AB, "ContentId", a.contentId), el(AB, "IsInline", a.contentId != null ? "1" : "0")));
		}
		addAll(ad, atts.isEmpty() ? null : el(AB, "Attachments", atts), mail ? el(AB, "NativeBodyType", it.nativeType()) : null);
		return ad;
	}

	private Element ping(Req r) throws InterruptedException {
		Element root = r.root != null ? r.root : r.d.lastPing;
		if (root == null) {
			return el(PI, "Ping", el(PI, "Status", "3"));
		}
		r.d.lastPing = root;
		long end = System.currentTimeMillis() + 1000L * Math.min(pingCap, num(txt(root, "HeartbeatInterval"), 480));
		while (true) {
			List<Element> changed = new ArrayList<Element>();
			Set<String> ids = new HashSet<String>();
			for (Folder g : r.u.folders) {
				ids.add(g.id);
			}
			boolean hierarchy = !r.d.folderKey.equals("0") && !ids.equals(r.d.folders.keySet());
			for (Element f : kids(kid(root, "Folders"), "Folder")) {
				Folder g = r.u.folder(txt(f, "Id"));
				hierarchy |= g == null;
				if (g != null && !changes(g, r.d.colls.get(g.id)).isEmpty()) {
					changed.add(el(PI, "Folder", g.id));
				}
			}
			if (hierarchy) {
				return el(PI, "Ping", el(PI, "Status", "7"));
			}
			if (!changed.isEmpty()) {
				return el(PI, "Ping", el(PI, "Status", "2"), el(PI, "Folders", changed));
			}
			if (stopped || System.currentTimeMillis() >= end) {
				return el(PI, "Ping", el(PI, "Status", "1"));
			}
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
	}

	private Object send(Req r, String cmd) {
		String mime, src;
		boolean save;
		if (r.root != null) {
			mime = txt(r.root, "Mime");
			save = kid(r.root, "SaveInSentItems") != null;
			Element s = kid(r.root, "Source");
			src = txt(s, "LongId") != null ? txt(s, "LongId") : txt(s, "ItemId");
		} else {
			mime = new String(r.body, StandardCharsets.UTF_8);
			save = "T".equalsIgnoreCase(r.q.get("SaveInSent"));
			src = r.q.get("ItemId") != null ? r.q.get("ItemId") : r.q.get("ServerId") != null ? r.q.get("ServerId") : r.q.get("LongId");
		}
		Item orig = src != null ? r.u.find(src) : null;
		if (!cmd.equals("SendMail") && orig == null) {
			return r.root != null ? el(CM, cmd, el(CM, "Status", "150")) : (Object) 500;
		}
		if (mime == null || mime.isEmpty()) {
			return r.root != null ? el(CM, cmd, el(CM, "Status", "102")) : (Object) 500;
		}
		submit(r.u, mime, save, cmd.equals("SmartForward") ? orig : null);
		if (orig != null) {
			put(orig, E2, "LastVerbExecuted", cmd.equals("SmartReply") ? "1" : "3");
			put(orig, E2, "LastVerbExecutionTime", date(new Date(), false));
		}
		return null;
	}

	/** Delivers to each local recipient's Inbox (with an OOF reply when on) and, when asked, to the sender's Sent Items. */
	private void submit(User u, String mime, boolean save, Item forwarded) {
		sent.add(mime);
		Message m = parse(mime);
		Set<User> done = new HashSet<User>();
		for (String a : recipients(m)) {
			User to = users.get(a.toLowerCase());
			if (to != null && done.add(to)) {
				copyAtts(forwarded, mail(to, to.ofType(2), mime, false), to);
				String state = to.oof.get("OofState");
				Date now = new Date(), from = parseDate(to.oof.get("StartTime")), till = parseDate(to.oof.get("EndTime"));
				boolean on = "1".equals(state) || "2".equals(state) && from != null && till != null && now.after(from) && now.before(till);
				for (Element om : on && to != u ? to.oofMessages : Collections.<Element>emptyList()) {
					if (kid(om, "AppliesToInternal") != null && "1".equals(txt(om, "Enabled"))) {
						mail(u, u.ofType(2), rfc822(to.email, u.email, "Automatic reply: " + m.getSubject(), txt(om, "ReplyMessage")), false);
					}
				}
			}
		}
		if (save) {
			copyAtts(forwarded, mail(u, u.ofType(5), mime, true), u);
		}
		notifyAll();
	}

	private void copyAtts(Item from, Item to, User owner) {
		for (Att a : from != null ? from.atts : Collections.<Att>emptyList()) {
			attach(owner, to, a.name, a.type, a.contentId, a.data);
		}
	}

	private Element moveItems(Req r) {
		List<Element> out = new ArrayList<Element>();
		for (Element mv : kids(r.root, "Move")) {
			String sid = txt(mv, "SrcMsgId");
			Folder src = r.u.folder(txt(mv, "SrcFldId")), dst = r.u.folder(txt(mv, "DstFldId"));
			Item it = src != null ? src.items.get(sid) : null;
			int st = it == null ? 1 : dst == null ? 2 : src == dst ? 4 : 3;
			if (st == 3) {
				move(it, dst);
				if (r.d.colls.get(src.id) != null) {
					r.d.colls.get(src.id).known.remove(sid);
				}
				if (r.d.colls.get(dst.id) != null) {
					r.d.colls.get(dst.id).known.put(it.id, it.ver);
				}
			}
			out.add(el(MV, "Response", el(MV, "SrcMsgId", sid), el(MV, "Status", st), st == 3 ? el(MV, "DstMsgId", it.id) : null));
		}
		notifyAll();
		return el(MV, "MoveItems", out);
	}

	private Object itemOperations(Req r) throws IOException {
		List<Element> out = new ArrayList<Element>();
		List<byte[]> parts = new ArrayList<byte[]>();
		for (Element k : kids(r.root, null)) {
			if (k.getName().equals("Fetch")) {
				out.add(fetch(r, k, parts));
			} else if (k.getName().equals("EmptyFolderContents")) {
				Folder f = r.u.folder(txt(k, "CollectionId"));
				if (f != null) {
					f.items.clear();
				}
				out.add(el(IO, "EmptyFolderContents", el(IO, "Status", f != null ? "1" : "6"), el(AS, "CollectionId", txt(k, "CollectionId"))));
			} else if (k.getName().equals("Move")) {
				String conv = txt(k, "ConversationId");
				Folder dst = r.u.folder(txt(k, "DstFldId"));
				for (Folder f : dst != null ? new ArrayList<Folder>(r.u.folders) : Collections.<Folder>emptyList()) {
					for (Item it : f != dst && f.cls().equals("Email") ? new ArrayList<Item>(f.items.values()) : Collections.<Item>emptyList()) {
						if (conv.equals(it.get("ConversationId"))) {
							move(it, dst);
						}
					}
				}
				out.add(el(IO, "Move", el(IO, "Status", dst != null ? "1" : "2"), el(IO, "ConversationId", conv)));
			}
		}
		notifyAll();
		Element root = el(IO, "ItemOperations", el(IO, "Status", "1"), el(IO, "Response", out));
		if (!r.multipart) {
			return root;
		}
		parts.add(0, encode(root));
		int head = 4 + 8 * parts.size(), size = head;
		for (byte[] p : parts) {
			size += p.length;
		}
		ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(parts.size());
		for (byte[] p : parts) {
			b.putInt(head).putInt(p.length);
			head += p.length;
		}
		for (byte[] p : parts) {
			b.put(p);
		}
		return new Object[] { "application/vnd.ms-sync.multipart", b.array() };
	}

	private Element fetch(Req r, Element k, List<byte[]> parts) {
		Element opts = kid(k, "Options");
		String ref = txt(k, "FileReference"), link = txt(k, "LinkId"), lid = txt(k, "LongId");
		if (ref == null && link == null) {
			Item it = r.u.find(lid != null ? lid : txt(k, "ServerId"));
			Element id = lid != null ? el(SE, "LongId", lid) : el(AS, "ServerId", txt(k, "ServerId"));
			return it == null ? el(IO, "Fetch", el(IO, "Status", "6"), id)
					: el(IO, "Fetch", el(IO, "Status", "1"), el(AS, "CollectionId", it.folder.id), id, el(AS, "Class", it.cls()),
							appData(r, it, opts, IO, "Properties"));
		}
		Element id = ref != null ? el(AB, "FileReference", ref) : el(DL, "LinkId", link);
		Att a = ref != null ? files.get(ref) : null;
		byte[] data = ref != null ? (a != null && a.owner == r.u ? a.data : null) : docs.get(unc(link));
		String user = txt(opts, "UserName");
		if (link != null && user != null && (login(user) == null || !login(user).password.equals(txt(opts, "Password")))) {
			return el(IO, "Fetch", el(IO, "Status", "5"), id);
		}
		if (data == null) {
			return el(IO, "Fetch", el(IO, "Status", "6"), id);
		}
		String range = txt(opts, "Range");
		int from = range != null ? num(range.split("-")[0], 0) : 0;
		int to = range != null ? Math.min(num(range.substring(range.indexOf('-') + 1), data.length - 1), data.length - 1) : data.length - 1;
		if (from > to && data.length > 0) {
			return el(IO, "Fetch", el(IO, "Status", "8"), id);
		}
		byte[] slice = Arrays.copyOfRange(data, from, Math.max(from, to + 1));
		if (r.multipart) {
			parts.add(slice);
		}
		return el(IO, "Fetch", el(IO, "Status", "1"), id, el(IO, "Properties", a != null ? el(AB, "ContentType", a.type) : null,
				range != null ? el(IO, "Range", from + "-" + to) : null, el(IO, "Total", data.length),
				link != null ? el(IO, "Version", date(new Date(0), false)) : null,
				r.multipart ? el(IO, "Part", parts.size()) : el(IO, "Data", Base64.getEncoder().encodeToString(slice))));
	}

	/** The UNC path a file://host/path link names, as the server holding that share resolves it; other links as given. */
	static String unc(String link) {
		return link.regionMatches(true, 0, "file://", 0, 7) ? "\\\\" + link.substring(7).replace('/', '\\') : link;
	}

	private Object getAttachment(Req r) {
		Att a = files.get(String.valueOf(r.q.get("AttachmentName")));
		return a == null || a.owner != r.u ? (Object) 500 : new Object[] { a.type, a.data };
	}

	private Element search(Req r) {
		Element store = kid(r.root, "Store"), q = kid(store, "Query"), opts = kid(store, "Options");
		String name = String.valueOf(txt(store, "Name"));
		List<Element> res = new ArrayList<Element>();
		if (name.equalsIgnoreCase("GAL")) {
			String t = String.valueOf(txt(q)).toLowerCase();
			for (Entry e : gal.values()) {
				if (e.fields.values().toString().toLowerCase().contains(t)) {
					List<Element> p = new ArrayList<Element>();
					for (Map.Entry<String, String> f : e.fields.entrySet()) {
						p.add(el(GA, f.getKey(), f.getValue()));
					}
					if (kid(opts, "Picture") != null) {
						p.add(el(GA, "Picture", el(GA, "Status", e.picture != null ? "1" : "173"),
								e.picture != null ? el(GA, "Data", Base64.getEncoder().encodeToString(e.picture)) : null));
					}
					res.add(el(SE, "Result", el(SE, "Properties", p)));
				}
			}
		} else if (name.equalsIgnoreCase("Mailbox")) {
			Set<String> colls = new HashSet<String>();
			collect(q, "CollectionId", colls);
			String free = txt(find(q, "FreeText")), conv = txt(find(q, "ConversationId"));
			Date gt = parseDate(txt(find(find(q, "GreaterThan"), "Value"))), lt = parseDate(txt(find(find(q, "LessThan"), "Value")));
			List<Item> hits = new ArrayList<Item>();
			for (Folder f : r.u.folders) {
				for (Item it : f.cls().equals("Email") && (colls.isEmpty() || colls.contains(f.id)) ? f.items.values() : Collections.<Item>emptyList()) {
					String hay = (it.get("Subject") + " " + it.get("From") + " " + it.get("To") + " " + text(it, 1)).toLowerCase();
					boolean ok = conv == null || conv.equals(it.get("ConversationId"));
					for (String w : free != null ? free.toLowerCase().split("\\s+") : new String[0]) {
						ok &= hay.contains(w);
					}
					Date d = parseDate(it.get("DateReceived"));
					if (ok && (gt == null || d.after(gt)) && (lt == null || d.before(lt))) {
						hits.add(it);
					}
				}
			}
			Collections.sort(hits, (a, b) -> String.valueOf(b.get("DateReceived")).compareTo(String.valueOf(a.get("DateReceived"))));
			for (Item it : hits) {
				res.add(el(SE, "Result", el(AS, "Class", "Email"), el(SE, "LongId", it.id), el(AS, "CollectionId", it.folder.id),
						appData(r, it, opts, SE, "Properties")));
			}
		} else if (name.equalsIgnoreCase("DocumentLibrary")) {
			String link = unc(String.valueOf(txt(find(q, "Value"))));
			Map<String, Element> found = new LinkedHashMap<String, Element>();
			for (Map.Entry<String, byte[]> d : docs.entrySet()) {
				String p = d.getKey();
				boolean self = p.equalsIgnoreCase(link);
				if (self || p.toLowerCase().startsWith(link.toLowerCase() + "\\")) {
					int cut = self ? p.length() : p.indexOf('\\', link.length() + 1);
					String path = cut < 0 ? p : p.substring(0, cut);
					boolean folder = !self && cut >= 0;
					found.put(path, el(SE, "Result", el(SE, "Properties", el(DL, "LinkId", path),
							el(DL, "DisplayName", path.substring(path.lastIndexOf('\\') + 1)), el(DL, "IsFolder", folder ? "1" : "0"),
							el(DL, "CreationDate", date(new Date(0), false)), el(DL, "LastModifiedDate", date(new Date(0), false)),
							el(DL, "IsHidden", "0"), el(DL, "ContentLength", folder ? 0 : d.getValue().length),
							el(DL, "ContentType", folder ? "" : "application/octet-stream"))));
				}
			}
			res.addAll(found.values());
		} else {
			return el(SE, "Search", el(SE, "Status", "1"), el(SE, "Response", el(SE, "Store", el(SE, "Status", "2"))));
		}
		String range = txt(opts, "Range") != null ? txt(opts, "Range") : "0-99";
		int from = Math.min(num(range.split("-")[0], 0), res.size());
		List<Element> page = res.subList(from, Math.max(from, Math.min(res.size(), num(range.substring(range.indexOf('-') + 1), 99) + 1)));
		return el(SE, "Search", el(SE, "Status", "1"), el(SE, "Response", el(SE, "Store", el(SE, "Status", "1"),
				page.isEmpty() ? el(SE, "Result") : page, page.isEmpty() ? null : el(SE, "Range", from + "-" + (from + page.size() - 1)),
				el(SE, "Total", res.size()))));
	}

	private static void collect(Element e, String name, Set<String> into) {
		for (Element k : kids(e, null)) {
			if (k.getName().equals(name)) {
				into.add(txt(k));
			}
			collect(k, name, into);
		}
	}

	private Element resolve(Req r) {
		Element opts = kid(r.root, "Options");
		int certs = num(txt(opts, "CertificateRetrieval"), 1), maxAmb = num(txt(opts, "MaxAmbiguousRecipients"), 19),
				maxCerts = num(txt(opts, "MaxCertificates"), 50);
		List<Element> out = new ArrayList<Element>();
		for (Element to : kids(r.root, "To")) {
			String q = txt(to);
			List<Entry> hits = new ArrayList<Entry>();
			Entry exact = gal.get(address(q).toLowerCase());
			for (Entry e : exact != null ? Collections.singletonList(exact) : gal.values()) {
				if (exact != null || e.fields.values().toString().toLowerCase().contains(q.toLowerCase())) {
					hits.add(e);
				}
			}
			List<Element> rec = new ArrayList<Element>();
			for (Entry e : hits.size() == 1 ? hits : hits.subList(0, Math.min(hits.size(), maxAmb))) { // the limit is for ambiguous names
				List<Element> cl = new ArrayList<Element>();
				for (byte[] c : e.certificates.subList(0, Math.min(maxCerts, e.certificates.size()))) {
					cl.add(el(RR, certs == 3 ? "MiniCertificate" : "Certificate", Base64.getEncoder().encodeToString(c)));
				}
				rec.add(el(RR, "Recipient", el(RR, "Type", "1"), el(RR, "DisplayName", e.fields.get("DisplayName")),
						el(RR, "EmailAddress", e.fields.get("EmailAddress")), certs < 2 ? null : el(RR, "Certificates",
								el(RR, "Status", cl.isEmpty() ? "7" : "1"), el(RR, "CertificateCount", cl.size()), el(RR, "RecipientCount", 1), cl)));
			}
			out.add(el(RR, "Response", el(RR, "To", q), el(RR, "Status", hits.isEmpty() ? 4 : hits.size() > 1 ? 2 : 1),
					el(RR, "RecipientCount", rec.size()), rec));
		}
		return el(RR, "ResolveRecipients", el(RR, "Status", "1"), out);
	}

	private Element validateCert(Req r) throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		List<byte[]> issuers = new ArrayList<byte[]>(trusted);
		for (Element c : kids(kid(r.root, "CertificateChain"), "Certificate")) {
			issuers.add(Base64.getMimeDecoder().decode(txt(c)));
		}
		for (Entry e : gal.values()) {
			issuers.addAll(e.certificates);
		}
		List<Element> out = new ArrayList<Element>();
		for (Element c : kids(kid(r.root, "Certificates"), "Certificate")) {
			int st = 4;
			try {
				X509Certificate x = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(txt(c))));
				x.checkValidity();
				for (byte[] i : issuers) {
					try {
						x.verify(cf.generateCertificate(new ByteArrayInputStream(i)).getPublicKey());
						st = 1;
					} catch (Exception notThisOne) {
						// try the next issuer
					}
				}
			} catch (CertificateExpiredException | CertificateNotYetValidException e) {
				st = 7;
			} catch (Exception e) {
				st = 17;
			}
			out.add(el(VC, "Certificate", el(VC, "Status", st)));
		}
		return el(VC, "ValidateCert", el(VC, "Status", "1"), out);
	}

	/** Sends a meeting request to each local attendee of a new calendar item. */
	private void invite(User org, Item ev) {
		for (Element a : kids(find(ev.data, "Attendees"), "Attendee")) {
			User to = users.get(String.valueOf(txt(a, "Attendee_Email")).toLowerCase());
			if (to == null || to == org) {
				continue;
			}
			if (ev.get("UID") == null) {
				put(ev, CA, "UID", UUID.randomUUID().toString());
			}
			Item m = mail(to, to.ofType(2), rfc822(org.displayName + " <" + org.email + ">", to.email, ev.get("Subject"),
					String.valueOf(text(ev, 1) != null ? text(ev, 1) : "")), false);
			put(m, EM, "MessageClass", "IPM.Schedule.Meeting.Request");
			setData(m, el(AS, "ApplicationData", el(EM, "MeetingRequest", el(EM, "AllDayEvent", ev.get("AllDayEvent") != null ? ev.get("AllDayEvent") : "0"),
					el(EM, "StartTime", date(parseDate(ev.get("StartTime")), false)), el(EM, "DTStamp", date(new Date(), false)),
					el(EM, "EndTime", date(parseDate(ev.get("EndTime")), false)), el(EM, "InstanceType", "0"), opt(EM, "Location", ev.get("Location")),
					el(EM, "Organizer", org.email), el(EM, "ResponseRequested", "1"), el(EM, "Sensitivity", "0"), el(EM, "BusyStatus", "2"),
					el(EM, "TimeZone", ev.get("TimeZone") != null ? ev.get("TimeZone") : TZ),
					el(EM, "GlobalObjId", Base64.getEncoder().encodeToString(ev.get("UID").getBytes(StandardCharsets.UTF_8))))));
		}
	}

	private Element meetingResponse(Req r) {
		List<Element> out = new ArrayList<Element>();
		for (Element q : kids(r.root, "Request")) {
			String rid = txt(q, "RequestId") != null ? txt(q, "RequestId") : txt(q, "LongId");
			Item m = r.u.find(rid);
			Element mr = m != null ? find(m.data, "MeetingRequest") : null;
			if (mr == null) {
				out.add(el(MR, "Result", el(MR, "RequestId", rid), el(MR, "Status", "2")));
				continue;
			}
			int resp = num(txt(q, "UserResponse"), 1);
			String uid = new String(Base64.getMimeDecoder().decode(txt(mr, "GlobalObjId")), StandardCharsets.UTF_8);
			String subject = m.get("Subject"), calId = null;
			if (resp != 3) {
				Item ev = newItem(r.u.ofType(8));
				setData(ev, el(AS, "ApplicationData", el(CA, "TimeZone", txt(mr, "TimeZone")), el(CA, "DTStamp", date(new Date(), true)),
						el(CA, "StartTime", date(parseDate(txt(mr, "StartTime")), true)), el(CA, "EndTime", date(parseDate(txt(mr, "EndTime")), true)),
						el(CA, "Subject", subject), el(CA, "UID", uid), el(CA, "Organizer_Email", txt(mr, "Organizer")),
						opt(CA, "Location", txt(mr, "Location")), el(CA, "AllDayEvent", txt(mr, "AllDayEvent")), el(CA, "BusyStatus", resp == 1 ? "2" : "1"),
						el(CA, "Sensitivity", "0"), el(CA, "MeetingStatus", "3"), el(CA, "ResponseType", resp == 1 ? "3" : "2")));
				ev.body = m.body;
				calId = ev.id;
			}
			move(m, r.u.ofType(4));
			User org = users.get(address(txt(mr, "Organizer")).toLowerCase());
			if (org != null) {
				String[] v = resp == 1 ? new String[] { "Accepted", "Pos", "3" } : resp == 2 ? new String[] { "Tentative", "Tent", "2" }
						: new String[] { "Declined", "Neg", "4" };
				put(mail(org, org.ofType(2), rfc822(r.u.email, org.email, v[0] + ": " + subject, ""), false), EM, "MessageClass",
						"IPM.Schedule.Meeting.Resp." + v[1]);
				for (Item ev : org.ofType(8).items.values()) {
					for (Element a : uid.equals(ev.get("UID")) ? kids(find(ev.data, "Attendees"), "Attendee") : Collections.<Element>emptyList()) {
						if (r.u.email.equalsIgnoreCase(txt(a, "Attendee_Email"))) {
							set(a, CA, "Attendee_Status", v[2]);
							ev.ver = ++clock;
						}
					}
				}
			}
			out.add(el(MR, "Result", el(MR, "RequestId", rid), el(MR, "Status", "1"), opt(MR, "CalendarId", calId)));
		}
		notifyAll();
		return el(MR, "MeetingResponse", out);
	}

	private Element settings(Req r) {
		User u = r.u;
		List<Element> out = new ArrayList<Element>();
		out.add(el(ST, "Status", "1"));
		for (Element k : kids(r.root, null)) {
			String n = k.getName();
			if (n.equals("Oof") && kid(k, "Set") != null) {
				Element set = kid(k, "Set");
				for (String f : new String[] { "OofState", "StartTime", "EndTime" }) {
					if (txt(set, f) != null) {
						u.oof.put(f, txt(set, f));
					}
				}
				if (!kids(set, "OofMessage").isEmpty()) {
					u.oofMessages.clear();
					for (Element m : kids(set, "OofMessage")) {
						u.oofMessages.add(copy(m));
					}
				}
				out.add(el(ST, "Oof", el(ST, "Status", "1")));
			} else if (n.equals("Oof")) {
				List<Element> msgs = new ArrayList<Element>();
				for (Element m : u.oofMessages) {
					msgs.add(copy(m));
				}
				boolean timed = "2".equals(u.oof.get("OofState"));
				out.add(el(ST, "Oof", el(ST, "Status", "1"), el(ST, "Get", el(ST, "OofState", u.oof.get("OofState")),
						timed ? opt(ST, "StartTime", u.oof.get("StartTime")) : null, timed ? opt(ST, "EndTime", u.oof.get("EndTime")) : null, msgs)));
			} else if (n.equals("DeviceInformation")) {
				deviceInfo(u, k);
				out.add(el(ST, "DeviceInformation", el(ST, "Status", "1")));
			} else if (n.equals("DevicePassword")) {
				u.device.put("DevicePassword", txt(find(k, "Password")));
				out.add(el(ST, "DevicePassword", el(ST, "Status", "1")));
			} else if (n.equals("UserInformation")) {
				out.add(el(ST, "UserInformation", el(ST, "Status", "1"), el(ST, "Get", r.ver >= 14.1
						? el(ST, "Accounts", el(ST, "Account", el(ST, "UserDisplayName", u.displayName), el(ST, "EmailAddresses", el(ST, "PrimarySmtpAddress", u.email))))
						: el(ST, "EmailAddresses", el(ST, "SmtpAddress", u.email)))));
			} else if (n.equals("RightsManagementInformation")) {
				out.add(el(ST, "RightsManagementInformation", el(ST, "Status", "1"), el(ST, "Get", el("RightsManagement:", "RightsManagementTemplates"))));
			}
		}
		return el(ST, "Settings", out);
	}

	private static void deviceInfo(User u, Element di) {
		for (Element k : kids(kid(di, "Set"), null)) {
			u.device.put(k.getName(), txt(k));
		}
	}

	private static void addAll(Element e, Element... kids) {
		for (Element k : kids) {
			if (k != null) {
				e.addChild(Node.ELEMENT, k);
			}
		}
	}
}
