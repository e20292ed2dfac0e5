// Stand-in for the app's online account and sync server, which can't be had. Written from the app's
// callers only: it keeps users, sessions, teams and each user's posted records in memory and
// computes every reply from them. Replies are gzip-compressed compact XML, as the app parses them.
// Run: java -cp <classes> stubserver.StubServer [httpPort httpsPort] with -Dstub.keystore=<jks>.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	private final Map<String, String[]> users = new HashMap<>(); // name -> {salt, hash}
	private final Map<String, String> sessions = new HashMap<>(); // "SID=..." -> name
	private final Map<Integer, String> teamNames = new LinkedHashMap<>();
	private final Map<Integer, Set<String>> teamMembers = new HashMap<>();
	private final SyncStore store = new SyncStore();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private HttpsServer https;

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer();
		server.start(args.length > 1 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? Integer.parseInt(args[1]) : 443);
		System.out.println("stub server listening");
	}

	public void start(int httpPort, int httpsPort) throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.jks"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", this::handle);
		https.createContext("/", this::handle);
		http.start();
		https.start();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	/** Teams are server data that the app never creates: this puts the named users in a team. */
	public synchronized void addTeam(int id, String name, String... members) {
		teamNames.put(id, name);
		teamMembers.computeIfAbsent(id, k -> new LinkedHashSet<>()).addAll(java.util.Arrays.asList(members));
	}

	private void handle(HttpExchange ex) throws IOException {
		String xml;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				xml = route(ex, body);
			}
		} catch (Exception e) {
			xml = SyncStore.root("1", String.valueOf(e.getMessage()), "");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
			gz.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.size());
		ex.getResponseBody().write(bytes.toByteArray());
		ex.close();
	}

	private String route(HttpExchange ex, byte[] body) throws Exception {
		String path = ex.getRequestURI().getPath();
		String ac = param(String.valueOf(ex.getRequestURI().getRawQuery()), "ac");
		String form = new String(body, StandardCharsets.UTF_8);
		if (path.equals("/user.ashx") && "register".equals(ac)) {
			String name = param(form, "loginname");
			String pass = param(form, "loginpwd");
			if (name == null || name.isEmpty() || pass == null || pass.length() < 6 || pass.length() > 18) {
				return SyncStore.root("1", "invalid user name or password", "");
			}
			if (users.containsKey(name)) {
				return SyncStore.root("1", "username already exists", "");
			}
			String salt = token();
			users.put(name, new String[] { salt, hash(salt, pass) });
			return SyncStore.root("0", "", "");
		}
		if (path.equals("/user.ashx") && "login".equals(ac)) {
			String name = checkPassword(form);
			if (name == null) {
				return SyncStore.root("1", "E1", "");
			}
			String sid = "SID=" + token();
			sessions.put(sid, name);
			ex.getResponseHeaders().set("Set-Cookie", sid + "; Path=/");
			return SyncStore.root("0", "", "");
		}
		String user = sessions.get(ex.getRequestHeaders().getFirst("Cookie"));
		if (user == null && "getteam".equals(ac)) {
			user = checkPassword(form);
		}
		if (user == null) {
			return SyncStore.root("1", "E2", "");
		}
		if (path.equals("/microoa.ashx") && "getteam".equals(ac)) {
			StringBuilder teams = new StringBuilder();
			for (Map.Entry<Integer, String> t : teamNames.entrySet()) {
				if (teamMembers.get(t.getKey()).contains(user)) {
					teams.append("<team><id>").append(t.getKey()).append("</id><name>")
							.append(SyncStore.esc(t.getValue())).append("</name></team>");
				}
			}
			return SyncStore.root("0", "", teams.toString());
		}
		if (path.equals("/microoa.ashx") && "sync_dailyreport".equals(ac)) {
			int team = Integer.parseInt(param(form, "teamid"));
			if (!teamMembers.containsKey(team) || !teamMembers.get(team).contains(user)) {
				return SyncStore.root("1", "not a member of this team", "");
			}
			return SyncStore.root("0", "", store.sync("team:" + team, ac, bodyXml(form)));
		}
		if (path.equals("/import.ashx") && ac != null && ac.startsWith("sync_")) {
			return SyncStore.root("0", "", store.sync(user, ac, bodyXml(form)));
		}
		if (path.equals("/import.ashx") && "maintain_data_jz".equals(ac)) {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String data = multipartData(body, type.substring(type.indexOf("boundary=") + 9));
			return SyncStore.root("0", "", store.replaceLedger(user, data));
		}
		if (path.equals("/export.ashx") && "getjournalinfo".equals(ac)) {
			return SyncStore.root("0", "", store.ledgerSnapshot(user));
		}
		return SyncStore.root("1", "unknown", "");
	}

	/** Login parameters UN and UP; the password is taken whole, as the app does not encode it. */
	private String checkPassword(String form) throws Exception {
		int at = form.lastIndexOf("&UP=");
		String name = param(form, "UN");
		String[] stored = users.get(name);
		if (at < 0 || stored == null || !hash(stored[0], form.substring(at + 4)).equals(stored[1])) {
			return null;
		}
		return name;
	}

	/** The app posts key=value pairs unencoded; body is always last, so it runs to the end. */
	private static String bodyXml(String form) {
		int at = form.indexOf("body=");
		if (at < 0) {
			throw new IllegalArgumentException("no body");
		}
		return form.substring(at + 5);
	}

	static String param(String form, String key) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(key)) {
				return pair.substring(eq + 1);
			}
		}
		return null;
	}

	/** The gunzipped "data" part of a multipart body. */
	private static String multipartData(byte[] body, String boundary) throws IOException {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"data\"");
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n--" + boundary, start);
		if (part < 0 || end < 0) {
			throw new IllegalArgumentException("no data part");
		}
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body, start, end - start))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static String hash(String salt, String pass) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + pass).getBytes(StandardCharsets.UTF_8));
		return java.util.Base64.getEncoder().encodeToString(d);
	}
}
