// Stand-in for the app's backend: the servers behind the fictional hosts its URLs name
// (api.app.example, api.example, api.news-portal.example, upload.app.example, ... all mapped to
// 127.0.0.1 by stubs/hosts). It answers every path the app calls, whatever the host, over http
// (port 80) and https (port 443), keeping accounts, tickets, follows, reminders, comments,
// feedback and uploads in memory, with the catalogue (stars, shows, TV series, films, articles,
// videos) read from stubs/server/seed.json. Written from the app's callers only.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in. {@link #main} runs it as its own process; tests call {@link #start()},
 * {@link #reset()}, {@link #smsCode(String)} and {@link #feedback()} in-process. Settings (system
 * properties): stub.seed (stubs/server/seed.json), stub.keystore (target/stub-keystore.p12),
 * stub.keystore.password (stubpass; alias "stub"), stub.http.port (80), stub.https.port (443).
 */
public class Backend implements HttpHandler {

	static final String OK_MSG = "";
	static final int ERROR = -1;
	static final int NOT_LOGGED_IN = -101;
	static final int NOT_ACTIVATED = -102;
	static final int NOT_FILLED = -103;
	static final int KEYWORD_TOO_LONG = -201;
	static final int EXPIRE = 30 * 24 * 3600;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final String UPLOAD_DOMAIN = "http://upload.app.example";
	static final String PAGES = "http://www.news-app.example";

	// ---- one running stand-in per JVM ----------------------------------------------------------

	private static Backend running;

	/** Starts the stand-in unless it already runs in this JVM. Cheap to call again. */
	public static void start() {
		call("startHere");
	}

	/** Back to the seed data: seeded accounts only, no sessions, codes, uploads, feedback, logged requests or failure. */
	public static void reset() {
		call("resetHere");
	}

	/** The last SMS code "sent" to this phone number, or null. */
	public static String smsCode(String phone) {
		return (String) call("smsCodeHere", phone);
	}

	/** Feedback texts received by /suggest/put, oldest first. */
	@SuppressWarnings("unchecked")
	public static List<String> feedback() {
		return (List<String>) call("feedbackHere");
	}

	/** Each request received, as scheme://host/path?query, oldest first. */
	@SuppressWarnings("unchecked")
	public static List<String> requests() {
		return (List<String>) call("requestsHere");
	}

	/**
	 * With a status, every request is answered with that HTTP status and a JSON error, as a
	 * failing server would (200: the error in the body alone); with 0, as usual again.
	 */
	public static void failing(int status) {
		call("failingHere", String.valueOf(status));
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	/**
	 * Runs a method of the copy of this class that the system class loader holds, so that test
	 * sandboxes with class loaders of their own (Robolectric) all reach the one server.
	 */
	private static Object call(String method, String... args) {
		Class<?> home;
		try {
			home = Class.forName(Backend.class.getName(), true, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			home = Backend.class;
		}
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		try {
			Method m = home.getDeclaredMethod(method, types);
			m.setAccessible(true);
			return m.invoke(null, (Object[]) args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause
					: new IllegalStateException(cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized void startHere() throws Exception {
		if (running != null) {
			return;
		}
		Backend b = new Backend();
		b.load();
		try {
			b.listen();
		} catch (Exception e) {
			if (b.http != null) {
				b.http.stop(0);
			}
			throw e;
		}
		running = b;
	}

	private static synchronized void resetHere() throws Exception {
		if (running != null) {
			synchronized (running) {
				running.load();
			}
		}
	}

	private static synchronized String smsCodeHere(String phone) {
		return running == null ? null : running.sms.get(phone);
	}

	private static synchronized List<String> feedbackHere() {
		return running == null ? new ArrayList<String>()
				: new ArrayList<String>(running.feedback);
	}

	private static synchronized void failingHere(String status) {
		if (running != null) {
			running.failStatus = Integer.parseInt(status);
		}
	}

	private static synchronized List<String> requestsHere() {
		return running == null ? new ArrayList<String>()
				: new ArrayList<String>(running.requests);
	}

	// ---- state ---------------------------------------------------------------------------------

	static class Account {
		String phone, password, nickname = "", avatarS = "", avatarM = "", avatarH = "", bg = "",
				province = "", city = "";
		int uid, provinceId, cityId, constellation, gender, systemRemind = 1;
		boolean activated, filled;
		/** Followed library ids, oldest first. */
		final List<Integer> follows = new ArrayList<Integer>();
		final Set<Integer> reminds = new HashSet<Integer>();
	}

	private HttpServer http;
	private HttpsServer https;
	private PrivateKey privateKey;
	private String certificatePem;
	private final SecureRandom random = new SecureRandom();

	private JSONObject seed;
	private final Map<Integer, JSONObject> libs = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> articles = new LinkedHashMap<Integer, JSONObject>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> tickets = new HashMap<String, String>();
	private String lastTicket;
	private final Map<String, String> sms = new ConcurrentHashMap<String, String>();
	/** Comments per "type/subject_id", oldest first. */
	private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	private final List<String> feedback = new CopyOnWriteArrayList<String>();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private volatile int failStatus;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<Map<String, String>> stats = new ArrayList<Map<String, String>>();
	private final Map<String, Integer> guessOffsets = new HashMap<String, Integer>();
	private int nextUid;
	private int nextUpload;

	/** (Re)loads the seed data and forgets everything done since. */
	void load() throws IOException {
		String path = System.getProperty("stub.seed", "stubs/server/seed.json");
		seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)),
				StandardCharsets.UTF_8));
		libs.clear();
		for (JSONObject lib : list(seed.getJSONArray("libs"))) {
			libs.put(lib.getInteger("id"), lib);
		}
		articles.clear();
		for (JSONObject art : list(seed.getJSONArray("articles"))) {
			articles.put(art.getInteger("id"), art);
		}
		comments.clear();
		for (JSONObject c : list(seed.getJSONArray("comments"))) {
			JSONObject copy = new JSONObject(new LinkedHashMap<String, Object>(c));
			commentsOf(copy.getString("type"), copy.getString("subject_id")).add(copy);
		}
		accounts.clear();
		tickets.clear();
		lastTicket = null;
		sms.clear();
		feedback.clear();
		requests.clear();
		failStatus = 0;
		uploads.clear();
		stats.clear();
		guessOffsets.clear();
		nextUid = 10001;
		nextUpload = 1;
		for (JSONObject a : list(seed.getJSONArray("accounts"))) {
			Account acc = new Account();
			acc.uid = nextUid++;
			acc.phone = a.getString("phone");
			acc.password = a.getString("password");
			acc.activated = a.getBooleanValue("activated");
			acc.filled = a.getBooleanValue("filled");
			acc.nickname = str(a.getString("nickname"));
			acc.avatarS = acc.avatarM = acc.avatarH = str(a.getString("avatar"));
			acc.bg = str(a.getString("bg"));
			acc.province = str(a.getString("province"));
			acc.provinceId = a.getIntValue("province_id");
			acc.city = str(a.getString("city"));
			acc.cityId = a.getIntValue("city_id");
			acc.constellation = a.getIntValue("constellation");
			acc.gender = a.getIntValue("gender");
			if (a.getJSONArray("follows") != null) {
				acc.follows.addAll(a.getJSONArray("follows").toJavaList(Integer.class));
			}
			if (a.getJSONArray("reminds") != null) {
				acc.reminds.addAll(a.getJSONArray("reminds").toJavaList(Integer.class));
			}
			accounts.put(acc.phone, acc);
		}
	}

	/** Binds 127.0.0.1 port 80 (http) and 443 (https, key pair from the build's keystore). */
	void listen() throws Exception {
		String storePath = System.getProperty("stub.keystore", "target/stub-keystore.p12");
		char[] password = System.getProperty("stub.keystore.password", "stubpass").toCharArray();
		if (!Files.exists(Paths.get(storePath))) {
			throw new IllegalStateException("no key store at " + storePath
					+ " (the build makes it with keytool)");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(storePath)) {
			store.load(in, password);
		}
		privateKey = (PrivateKey) store.getKey("stub", password);
		X509Certificate cert = (X509Certificate) store.getCertificate("stub");
		certificatePem = "-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(cert.getEncoded())
				+ "\n-----END CERTIFICATE-----";

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password);
		// The JVM's first TLS provider: under Robolectric that is Conscrypt, which then has to
		// serve too (the JDK's own TLS cannot start once Conscrypt comes first). Making an engine
		// now finishes setting up the provider chosen while the providers are as they are now.
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		tls.createSSLEngine();

		InetAddress local = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		int httpPort = Integer.getInteger("stub.http.port", 80);
		int httpsPort = Integer.getInteger("stub.https.port", 443);
		http = HttpServer.create(new InetSocketAddress(local, httpPort), 50);
		https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", this);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		log("listening on http://127.0.0.1:" + httpPort + " and https://127.0.0.1:" + httpsPort);
	}

	static void log(String line) {
		System.out.println("[backend] " + line);
	}

	// ---- requests ------------------------------------------------------------------------------

	static class Req {
		String method, path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> cookies = new HashMap<String, String>();
		/** A ticket to hand back as a cookie. */
		String setTicket;

		String str(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		int num(String key, int def) {
			try {
				return Integer.parseInt(str(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static class Reply {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Reply reply;
		Req r = new Req();
		requests.add((ex instanceof HttpsExchange ? "https://" : "http://")
				+ ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
		try {
			parse(ex, r);
			if (failStatus != 0) {
				reply = json(err(ERROR, "服务器繁忙"));
				reply.status = failStatus;
			} else {
				synchronized (this) {
					reply = route(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = json(err(ERROR, "服务器错误: " + e));
			reply.status = 500;
		}
		if (r.setTicket != null) {
			ex.getResponseHeaders().add("Set-Cookie", "ticket=" + r.setTicket + "; Path=/");
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
		log(r.method + " " + ex.getRequestHeaders().getFirst("Host") + r.path + " -> "
				+ reply.status);
	}

	static void parse(HttpExchange ex, Req r) throws IOException {
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getRawPath();
		form(ex.getRequestURI().getRawQuery(), r.params);
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				int eq = c.indexOf('=');
				if (eq > 0) {
					r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
				}
			}
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			multipart(body, boundary, r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r.params);
		}
	}

	static void form(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return s;
		}
	}

	static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

	static void multipart(byte[] body, String boundary, Req r) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			int headerEnd = indexOf(body, blank, start);
			if (next < 0 || headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			Matcher name = PART_NAME.matcher(headers);
			if (name.find()) {
				if (PART_FILE.matcher(headers).find()) {
					r.files.put(name.group(1), content);
				} else {
					r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	Reply route(Req r) throws Exception {
		String p = r.path;
		if (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		switch (p) {
		case "/account/getcertificate":
			return text("text/plain; charset=UTF-8", certificatePem);
		case "/account/login":
			return json(login(r));
		case "/account/sendmsg":
			return json(sendCode(r.str("mobile"), false));
		case "/account/getauthmsg":
			return json(sendCode(r.str("username"), true));
		case "/account/reg":
			return json(r.params.get("password") != null ? register(r) : activate(r));
		case "/account/findpwd":
			return json(findPassword(r));
		case "/account/signup":
			return json(signup(r));
		case "/account/editprofile":
			return json(editProfile(r));
		case "/account/editavatar":
			return json(editAvatar(r));
		case "/account/editbgimage":
			return json(editBackground(r));
		case "/avatar/mobile":
			return json(uploadAvatar(r));
		case "/mobile/bgimage":
			return json(uploadBackground(r));
		case "/suggest/put":
			return json(suggest(r));
		case "/remind/system":
			return json(remindSystem(r));
		case "/remind/lib":
			return json(remindLib(r));
		case "/lib/follow":
			return json(follow(r, true));
		case "/lib/unfollow":
			return json(follow(r, false));
		case "/lib/multifollow":
			return json(multiFollow(r));
		case "/lib/guessulike":
			return json(guessYouLike(r));
		case "/lib/stardetail":
		case "/lib/detail":
			return json(libDetail(r));
		case "/lib/news":
			return json(libNews(r));
		case "/lib/videolist":
			return json(videoList(r));
		case "/lib/tags":
			return json(tags(r));
		case "/lib/tagsearch":
			return json(tagSearch(r));
		case "/lib/search":
			return json(search(r));
		case "/favorite/mylist":
			return json(myList(r));
		case "/u/home":
			return json(home(r));
		case "/m_v1/top":
			return json(r.params.containsKey("news_id") ? article(r) : headlines(r));
		case "/m_v1/art":
			return json(article(r));
		case "/m_v1/comment":
			return json(commentList(r));
		case "/m_v1/comment/post":
			return json(commentPost(r));
		case "/yd.cgi":
			stats.add(new HashMap<String, String>(r.params));
			return json(ok(null));
		case "/app/reader":
			return readerPage(r);
		case "/app/video":
			return videoPage(r);
		default:
			if (p.startsWith("/img/") && p.endsWith(".png")) {
				Reply img = new Reply();
				img.type = "image/png";
				img.body = png(p);
				return img;
			}
			if (p.startsWith("/upload/") && uploads.containsKey(p.substring(8))) {
				byte[] data = uploads.get(p.substring(8));
				Reply file = new Reply();
				file.type = data.length > 1 && (data[0] & 0xff) == 0x89 ? "image/png"
						: data.length > 1 && (data[0] & 0xff) == 0xff ? "image/jpeg"
								: "application/octet-stream";
				file.body = data;
				return file;
			}
			Reply missing = json(err(404, "没有这个接口: " + r.path));
			missing.status = 404;
			return missing;
		}
	}

	// ---- answers -------------------------------------------------------------------------------

	static JSONObject ok(Object data) {
		JSONObject o = new JSONObject(true);
		o.put("code", 200);
		o.put("error_msg", OK_MSG);
		if (data != null) {
			o.put("data", data);
		}
		return o;
	}

	static JSONObject err(int code, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("error_msg", msg);
		return o;
	}

	static Reply json(JSONObject o) {
		return text("application/json; charset=UTF-8", o.toJSONString());
	}

	static Reply text(String type, String s) {
		Reply reply = new Reply();
		reply.type = type;
		reply.body = s.getBytes(StandardCharsets.UTF_8);
		return reply;
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (a != null) {
			for (int i = 0; i < a.size(); i++) {
				out.add(a.getJSONObject(i));
			}
		}
		return out;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** Items of page `page` (from 1) of `size` items each. */
	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(page - 1, 0) * size;
		if (size <= 0 || from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	// ---- accounts ------------------------------------------------------------------------------

	/**
	 * The signed-in user: by the ticket parameter, else by the ticket cookie, else the session
	 * signed in last (one phone talks to this stand-in; several screens send no ticket at all,
	 * and cookies stay with the host that set them).
	 */
	Account user(Req r) {
		String t = r.str("ticket");
		if (!t.isEmpty()) {
			Account a = tickets.containsKey(t) ? accounts.get(tickets.get(t)) : null;
			if (a != null) {
				r.setTicket = t;
			}
			return a;
		}
		t = r.cookies.get("ticket");
		if (t != null && tickets.containsKey(t)) {
			return accounts.get(tickets.get(t));
		}
		return lastTicket == null ? null : accounts.get(tickets.get(lastTicket));
	}

	String issueTicket(Account a, Req r) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		String t = sb.toString();
		tickets.put(t, a.phone);
		lastTicket = t;
		r.setTicket = t;
		return t;
	}

	static JSONObject userinfo(Account a) {
		JSONObject u = new JSONObject(true);
		u.put("uid", a.uid);
		u.put("account", a.phone);
		u.put("nickname", a.nickname);
		u.put("avatar_s", a.avatarS);
		u.put("avatar_m", a.avatarM);
		u.put("avatar_h", a.avatarH);
		u.put("phone_bg_image", a.bg);
		u.put("province", a.province);
		u.put("province_id", a.provinceId);
		u.put("city", a.city);
		u.put("city_id", a.cityId);
		u.put("system_remind", a.systemRemind);
		u.put("constellation", a.constellation);
		u.put("gender", a.gender);
		return u;
	}

	JSONObject session(int code, String msg, Account a, Req r) {
		JSONObject data = new JSONObject(true);
		data.put("ticket", issueTicket(a, r));
		data.put("expire", EXPIRE);
		data.put("userinfo", userinfo(a));
		JSONObject o = err(code, msg);
		o.put("data", data);
		return o;
	}

	/** The password field: Base64 of RSA/ECB/PKCS1 blocks made with the certificate's key. */
	String decrypt(String field) throws Exception {
		byte[] data = Base64.getMimeDecoder().decode(field.replace(' ', '+'));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		int block = (((RSAKey) privateKey).getModulus().bitLength() + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += block) {
			out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The decrypted password, or null if the field is missing or does not decrypt. */
	String password(Req r, String key) {
		String field = r.str(key);
		if (field.isEmpty()) {
			return null;
		}
		try {
			return decrypt(field);
		} catch (Exception e) {
			return null;
		}
	}

	/** Null when the code matches the last one sent to this phone (it is then used up). */
	JSONObject checkCode(String phone, String code) {
		if (code.isEmpty()) {
			return err(ERROR, "请输入验证码");
		}
		if (!code.equals(sms.get(phone))) {
			return err(ERROR, "验证码错误");
		}
		sms.remove(phone);
		return null;
	}

	JSONObject sendCode(String phone, boolean mustExist) {
		if (phone.isEmpty()) {
			return err(ERROR, "请输入手机号码");
		}
		if (mustExist && !accounts.containsKey(phone)) {
			return err(ERROR, "用户不存在");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		// No text message goes out: the code only sits in sms and on standard output, from where
		// smsCode hands it to tests, while a real verification service delivers it to the phone.
		sms.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return ok(null);
	}

	JSONObject login(Req r) {
		Account a = accounts.get(r.str("username"));
		if (a == null) {
			return err(ERROR, "用户不存在");
		}
		String pw = password(r, "password");
		if (pw == null || !pw.equals(a.password)) {
			return err(ERROR, "密码错误");
		}
		if (!a.activated) {
			return session(NOT_ACTIVATED, "账号未激活", a, r);
		}
		if (!a.filled) {
			return session(NOT_FILLED, "请完善个人资料", a, r);
		}
		return session(200, OK_MSG, a, r);
	}

	JSONObject register(Req r) {
		String phone = r.str("username");
		if (phone.isEmpty()) {
			return err(ERROR, "请输入手机号码");
		}
		if (accounts.containsKey(phone)) {
			return err(ERROR, "该手机号已注册");
		}
		String pw = password(r, "password");
		if (pw == null || pw.isEmpty()) {
			return err(ERROR, "密码无效");
		}
		if (r.params.containsKey("password_confirm") && !pw.equals(password(r, "password_confirm"))) {
			return err(ERROR, "两次输入的密码不一致");
		}
		JSONObject bad = checkCode(phone, r.str("mobilecode"));
		if (bad != null) {
			return bad;
		}
		Account a = new Account();
		a.uid = nextUid++;
		a.phone = phone;
		a.password = pw;
		a.activated = true;
		accounts.put(phone, a);
		return session(200, OK_MSG, a, r);
	}

	JSONObject activate(Req r) {
		Account a = accounts.get(r.str("username"));
		if (a == null) {
			return err(ERROR, "用户不存在");
		}
		JSONObject bad = checkCode(a.phone, r.str("mobilecode"));
		if (bad != null) {
			return bad;
		}
		a.activated = true;
		return session(200, OK_MSG, a, r);
	}

	JSONObject findPassword(Req r) {
		Account a = accounts.get(r.str("username"));
		if (a == null) {
			return err(ERROR, "用户不存在");
		}
		String pw = password(r, "password");
		if (pw == null || pw.isEmpty()) {
			return err(ERROR, "密码无效");
		}
		JSONObject bad = checkCode(a.phone, r.str("mobilecode"));
		if (bad != null) {
			return bad;
		}
		a.password = pw;
		return ok(null);
	}

	/** Area fields sent by the profile screens; a city without its ids keeps the old ones. */
	static void area(Req r, Account a) {
		if (r.params.containsKey("province")) {
			a.province = r.str("province");
		}
		if (r.params.containsKey("city")) {
			a.city = r.str("city");
		}
		a.provinceId = r.num("province_id", a.provinceId);
		a.cityId = r.num("city_id", a.cityId);
	}

	JSONObject signup(Req r) {
		Account a = user(r);
		if (a == null) {
			return err(NOT_LOGGED_IN, "用户未登录");
		}
		if (r.str("nickname").isEmpty()) {
			return err(ERROR, "请输入昵称");
		}
		a.nickname = r.str("nickname");
		if (!r.str("avatar_f").isEmpty()) {
			a.avatarH = a.avatarM = r.str("avatar_f");
			a.avatarS = r.str("avatar_t").isEmpty() ? a.avatarH : r.str("avatar_t");
		}
		area(r, a);
		a.filled = true;
		return ok(userinfo(a));
	}

	JSONObject editProfile(Req r) {
		Account a = user(r);
		if (a == null) {
			return err(NOT_LOGGED_IN, "用户未登录");
		}
		if (r.params.containsKey("nickname")) {
			if (r.str("nickname").isEmpty()) {
				return err(ERROR, "请输入昵称");
			}
			a.nickname = r.str("nickname");
		}
		area(r, a);
		a.constellation = r.num("constellation", a.constellation);
		a.gender = r.num("gender", a.gender);
		return ok(userinfo(a));
	}

	JSONObject storeUpload(Req r) {
		byte[] file = r.files.get("Filedata");
		if (file == null || file.length == 0) {
			return null;
		}
		String id = "file-" + (nextUpload++);
		uploads.put(id, file);
		JSONObject o = new JSONObject(true);
		o.put("id", id);
		return o;
	}

	JSONObject uploadAvatar(Req r) {
		JSONObject stored = storeUpload(r);
		if (stored == null) {
			return err(ERROR, "没有收到上传的文件");
		}
		String url = UPLOAD_DOMAIN + "/upload/" + stored.getString("id");
		JSONObject data = new JSONObject(true);
		data.put("avatar_f", url);
		data.put("avatar_t", url);
		data.put("avatar_u", stored.getString("id"));
		return ok(data);
	}

	JSONObject uploadBackground(Req r) {
		JSONObject stored = storeUpload(r);
		if (stored == null) {
			return err(ERROR, "没有收到上传的文件");
		}
		JSONObject data = new JSONObject(true);
		data.put("domain", UPLOAD_DOMAIN);
		data.put("key", "upload/" + stored.getString("id"));
		return ok(data);
	}

	JSONObject editAvatar(Req r) {
		Account a = user(r);
		if (a == null) {
			return err(NOT_LOGGED_IN, "用户未登录");
		}
		if (!uploads.containsKey(r.str("avatar_u"))) {
			return err(ERROR, "头像不存在，请重新上传");
		}
		a.avatarH = a.avatarM = r.str("avatar_f");
		a.avatarS = r.str("avatar_t").isEmpty() ? a.avatarH : r.str("avatar_t");
		return ok(userinfo(a));
	}

	JSONObject editBackground(Req r) {
		Account a = user(r);
		if (a == null) {
			return err(NOT_LOGGED_IN, "用户未登录");
		}
		String key = r.str("key");
		if (!key.startsWith("upload/") || !uploads.containsKey(key.substring(7))) {
			return err(ERROR, "背景图片不存在，请重新上传");
		}
		a.bg = r.str("domain") + "/" + key;
		return ok(userinfo(a));
	}

	JSONObject suggest(Req r) {
		String content = r.str("content");
		if (content.isEmpty()) {
			return err(ERROR, "请输入意见或建议");
		}
		Account a = user(r);
		feedback.add(content);
		log("feedback from " + (a != null ? a.phone : r.str("account")) + ": " + content);
		return ok(null);
	}

	JSONObject remindSystem(Req r) {
		Account a = user(r);
		if (a == null) {
			return err(NOT_LOGGED_IN, "用户未登录");
		}
		a.systemRemind = "1".equals(r.str("status")) ? 1 : 0;
		return ok(null);
	}

	// ---- library -------------------------------------------------------------------------------

	int fans(JSONObject lib) {
		int n = lib.getIntValue("fans");
		for (Account a : accounts.values()) {
			if (a.follows.contains(lib.getInteger("id"))) {
				n++;
			}
		}
		return n;
	}

	JSONObject lib(Req r) {
		return libs.get(r.num("object_id", 0));
	}

	JSONObject remindLib(Req r) {
		Account a = user(r);
		if (a == null) {
			return err(NOT_LOGGED_IN, "用户未登录");
		}
		JSONObject lib = lib(r);
		if (lib == null) {
			return err(ERROR, "资源不存在");
		}
		if ("1".equals(r.str("status"))) {
			a.reminds.add(lib.getInteger("id"));
		} else {
			a.reminds.remove(lib.getInteger("id"));
		}
		return ok(null);
	}

	JSONObject follow(Req r, boolean on) {
		Account a = user(r);
		if (a == null) {
			return err(NOT_LOGGED_IN, "用户未登录");
		}
		JSONObject lib = lib(r);
		if (lib == null) {
			return err(ERROR, "资源不存在");
		}
		Integer id = lib.getInteger("id");
		a.follows.remove(id);
		if (on) {
			a.follows.add(id);
		}
		return ok(null);
	}

	JSONObject multiFollow(Req r) {
		Account a = user(r);
		if (a == null) {
			return err(NOT_LOGGED_IN, "用户未登录");
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (String type : new String[] { "star", "tv", "movie", "show" }) {
			for (String s : r.str(type).split(",")) {
				if (s.trim().isEmpty()) {
					continue;
				}
				JSONObject lib = s.trim().matches("\\d+") ? libs.get(Integer.valueOf(s.trim())) : null;
				if (lib == null || !type.equals(lib.getString("type"))) {
					return err(ERROR, "资源不存在: " + type + " " + s);
				}
				ids.add(lib.getInteger("id"));
			}
		}
		for (Integer id : ids) {
			if (!a.follows.contains(id)) {
				a.follows.add(id);
			}
		}
		return ok(null);
	}

	/** A library item as the list screens read it (StarLibraryInfo, Recommend). */
	static JSONObject libItem(JSONObject lib) {
		JSONObject o = new JSONObject(true);
		o.put("id", lib.getInteger("id"));
		o.put("object_id", lib.getInteger("id"));
		o.put("type", lib.getString("type"));
		o.put("name", lib.getString("name"));
		o.put("title", lib.getString("name"));
		o.put("image", lib.getString("image"));
		return o;
	}

	List<JSONObject> libsOf(String type) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject lib : libs.values()) {
			if (type == null || type.equals(lib.getString("type"))) {
				out.add(lib);
			}
		}
		return out;
	}

	/**
	 * The next `n` of `candidates` (all of them, each once, if there are no more) for this user and
	 * group, a new group on each call.
	 */
	List<JSONObject> nextGroup(Account a, String group, List<JSONObject> candidates, int n) {
		if (candidates.isEmpty()) {
			return candidates;
		}
		String key = (a == null ? "" : a.phone) + "/" + group;
		int offset = guessOffsets.getOrDefault(key, 0) % candidates.size();
		guessOffsets.put(key, offset + n);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < Math.min(n, candidates.size()); i++) {
			out.add(candidates.get((offset + i) % candidates.size()));
		}
		return out;
	}

	JSONObject guessYouLike(Req r) {
		Account a = user(r);
		String type = r.str("type");
		List<JSONObject> stars = new ArrayList<JSONObject>();
		List<JSONObject> others = new ArrayList<JSONObject>();
		for (JSONObject lib : libs.values()) {
			if (a != null && a.follows.contains(lib.getInteger("id"))) {
				continue;
			}
			String t = lib.getString("type");
			if ("all".equals(type) || type.equals(t)) {
				("star".equals(t) ? stars : others).add(lib);
			}
		}
		List<JSONObject> picked = new ArrayList<JSONObject>();
		if ("all".equals(type)) {
			picked.addAll(nextGroup(a, "all-star", stars, 3));
			picked.addAll(nextGroup(a, "all-other", others, 3));
		} else {
			stars.addAll(others);
			picked.addAll(nextGroup(a, type, stars, 6));
		}
		JSONArray data = new JSONArray();
		for (JSONObject lib : picked) {
			data.add(libItem(lib));
		}
		return ok(data);
	}

	JSONObject libDetail(Req r) {
		JSONObject lib = lib(r);
		if (lib == null) {
			return err(ERROR, "资源不存在");
		}
		Account a = user(r);
		Integer id = lib.getInteger("id");
		String type = lib.getString("type");
		JSONObject o = new JSONObject(true);
		o.put("id", id);
		o.put("object_id", id);
		o.put("type", type);
		o.put("name", lib.getString("name"));
		o.put("title", lib.getString("name"));
		o.put("avatar", lib.getString("image"));
		o.put("constellation", str(lib.getString("constellation")));
		o.put("nationality", str(lib.getString("nationality")));
		o.put("gender", lib.getIntValue("gender"));
		o.put("starring", str(lib.getString("starring")));
		o.put("tvname", str(lib.getString("tvname")));
		o.put("typestr", str(lib.getString("typestr")));
		o.put("category", str(lib.getString("typestr")));
		o.put("score", lib.getFloatValue("score"));
		o.put("grade", Math.round(lib.getFloatValue("score")));
		o.put("fans_count", fans(lib));
		o.put("comments", commentsOf(type, String.valueOf(id)).size());
		o.put("is_attention", a != null && a.follows.contains(id) ? 1 : 0);
		o.put("is_remind", a != null && a.reminds.contains(id) ? 1 : 0);
		o.put("have_video", !videos(lib).isEmpty());
		return ok(o);
	}

	List<JSONObject> videos(JSONObject lib) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONObject v = lib.getJSONObject("videos");
		if (v == null) {
			return out;
		}
		LocalDateTime first = LocalDateTime.parse(v.getString("first"), TIME);
		for (int n = 1; n <= v.getIntValue("count"); n++) {
			JSONObject o = new JSONObject(true);
			o.put("name", String.format(v.getString("name"), n));
			o.put("source", PAGES + "/app/video/?object_id=" + lib.getInteger("id") + "&order=" + n);
			o.put("playOrder", n);
			o.put("updateTime", first.plusDays((long) (n - 1) * v.getIntValue("days")).format(TIME));
			out.add(o);
		}
		return out;
	}

	JSONObject videoList(Req r) {
		JSONObject lib = lib(r);
		if (lib == null) {
			return err(ERROR, "资源不存在");
		}
		List<JSONObject> videos = videos(lib);
		return ok(videos.isEmpty() ? null : new JSONArray(new ArrayList<Object>(videos)));
	}

	JSONObject tags(Req r) {
		JSONObject data = new JSONObject(true);
		data.put("area", seed.getJSONArray("areas"));
		JSONArray types = seed.getJSONObject("tags").getJSONArray(r.str("type"));
		data.put("types", types == null ? new JSONArray() : types);
		return ok(data);
	}

	JSONObject tagSearch(Req r) {
		String type = r.str("type");
		int area = r.num("area", 0);
		int gender = r.num("gender", 0);
		int tag = r.num("tag", 0);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject lib : libsOf(type)) {
			if (area != 0 && lib.getIntValue("area") != area) {
				continue;
			}
			if (gender != 0 && lib.getIntValue("gender") != gender) {
				continue;
			}
			JSONArray tags = lib.getJSONArray("tags");
			if (tag != 0 && (tags == null || !tags.contains(tag))) {
				continue;
			}
			found.add(lib);
		}
		JSONArray data = new JSONArray();
		for (JSONObject lib : page(found, r.num("pagecount", 1), r.num("pagesize", 10))) {
			JSONObject item = libItem(lib);
			item.put("total", found.size());
			data.add(item);
		}
		return ok(data);
	}

	JSONObject search(Req r) {
		String keyword = r.str("keyword");
		if (keyword.length() > 30) {
			return err(KEYWORD_TOO_LONG, "搜索关键字过长");
		}
		String k = keyword.toLowerCase();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject lib : libs.values()) {
			if (!k.isEmpty() && (lib.getString("name").toLowerCase().contains(k)
					|| str(lib.getString("detail")).toLowerCase().contains(k))) {
				found.add(lib);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject lib : page(found, r.num("pagecount", 1), r.num("pagesize", 5))) {
			JSONObject item = libItem(lib);
			item.put("detail", str(lib.getString("detail")));
			item.put("score", lib.getFloatValue("score"));
			item.put("fans", fans(lib));
			list.add(item);
		}
		JSONObject data = new JSONObject(true);
		data.put("list", list);
		return ok(data);
	}

	JSONObject myList(Req r) {
		Account a = user(r);
		if (a == null) {
			return err(NOT_LOGGED_IN, "用户未登录");
		}
		String type = r.str("type");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = a.follows.size() - 1; i >= 0; i--) {
			JSONObject lib = libs.get(a.follows.get(i));
			if (lib != null && type.equals(lib.getString("type"))) {
				mine.add(lib);
			}
		}
		JSONArray data = new JSONArray();
		for (JSONObject lib : page(mine, r.num("pagecount", 1), r.num("pagesize", 10))) {
			JSONObject item = libItem(lib);
			item.put("detail", str(lib.getString("detail")));
			item.put("score", Math.round(lib.getFloatValue("score")));
			item.put("fans_count", fans(lib));
			item.put("total", mine.size());
			data.add(item);
		}
		return ok(data);
	}

	// ---- articles, feeds, comments -------------------------------------------------------------

	static List<String> images(JSONObject art) {
		List<String> out = new ArrayList<String>();
		for (JSONObject block : list(art.getJSONArray("content"))) {
			if (block.getIntValue("type") == 0) {
				out.add(block.getString("source"));
			}
		}
		for (JSONObject photo : list(art.getJSONArray("photolist"))) {
			out.add(photo.getString("source"));
		}
		return out;
	}

	/** A lib's feed: its articles, and for a TV series the latest episode; newest first. */
	List<JSONObject> feedOf(JSONObject lib) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		Integer id = lib.getInteger("id");
		for (JSONObject art : articles.values()) {
			if (id.equals(art.getInteger("lib_id"))) {
				List<String> images = images(art);
				JSONObject n = feedItem(lib);
				n.put("news_id", art.getInteger("id"));
				n.put("summary", art.getString("summary"));
				n.put("images", images);
				n.put("thumbnail", images.isEmpty() ? "" : images.get(0));
				n.put("create_time", art.getString("create_time"));
				n.put("source_name", art.getString("from"));
				n.put("commentType", art.getString("comment_type"));
				n.put("feed_type", art.getJSONArray("photolist") != null ? 1 : 0);
				out.add(n);
			}
		}
		List<JSONObject> videos = videos(lib);
		if ("tv".equals(lib.getString("type")) && !videos.isEmpty()) {
			JSONObject last = videos.get(videos.size() - 1);
			JSONObject n = feedItem(lib);
			n.put("news_id", 0);
			n.put("summary", "更新至" + last.getString("name"));
			n.put("images", new JSONArray());
			n.put("thumbnail", "");
			n.put("create_time", last.getString("updateTime"));
			n.put("source_name", str(lib.getString("typestr")));
			n.put("commentType", "");
			n.put("feed_type", 0);
			out.add(n);
		}
		return out;
	}

	static JSONObject feedItem(JSONObject lib) {
		JSONObject n = new JSONObject(true);
		n.put("name", lib.getString("name"));
		n.put("avatar", lib.getString("image"));
		n.put("type", lib.getString("type"));
		n.put("lib_id", lib.getInteger("id"));
		n.put("object_id", lib.getInteger("id"));
		return n;
	}

	static void newestFirst(List<JSONObject> items) {
		Collections.sort(items, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.getString("create_time").compareTo(a.getString("create_time"));
			}
		});
	}

	JSONObject libNews(Req r) {
		JSONObject lib = lib(r);
		if (lib == null) {
			return err(ERROR, "资源不存在");
		}
		List<JSONObject> feed = feedOf(lib);
		newestFirst(feed);
		return ok(new JSONArray(new ArrayList<Object>(
				page(feed, r.num("pagecount", 1), r.num("pagesize", 10)))));
	}

	JSONObject home(Req r) {
		Account a = user(r);
		if (a == null) {
			return err(NOT_LOGGED_IN, "用户未登录");
		}
		List<JSONObject> feed = new ArrayList<JSONObject>();
		for (Integer id : a.follows) {
			if (libs.containsKey(id)) {
				feed.addAll(feedOf(libs.get(id)));
			}
		}
		newestFirst(feed);
		int pageNo = r.num("pageCount", r.num("pagecount", 1));
		JSONObject top = userinfo(a);
		JSONObject data = new JSONObject(true);
		data.put("userinfo", top);
		data.put("feed_list", page(feed, pageNo, r.num("pagesize", 5)));
		return ok(data);
	}

	JSONObject headlines(Req r) {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject h : list(seed.getJSONArray("headlines"))) {
			JSONObject d = new JSONObject(true);
			if ("news".equals(h.getString("type"))) {
				JSONObject art = articles.get(h.getInteger("id"));
				List<String> images = images(art);
				d.put("type", "news");
				d.put("object_id", art.getInteger("id"));
				d.put("name", art.getString("title"));
				d.put("desc", art.getString("summary"));
				d.put("news_pic", art.getString("cover") != null ? art.getString("cover")
						: images.isEmpty() ? "" : images.get(0));
			} else {
				JSONObject lib = libs.get(h.getInteger("id"));
				d.put("type", lib.getString("type"));
				d.put("object_id", lib.getInteger("id"));
				d.put("name", lib.getString("name"));
				d.put("desc", str(lib.getString("detail")));
				d.put("news_pic", lib.getString("image"));
			}
			all.add(d);
		}
		return ok(new JSONArray(new ArrayList<Object>(
				page(all, r.num("pagecount", 1), r.num("pagesize", 5)))));
	}

	JSONObject article(Req r) {
		JSONObject art = articles.get(r.num("news_id", 0));
		if (art == null) {
			return err(ERROR, "文章不存在");
		}
		String type = r.str("type");
		String id = String.valueOf(art.getInteger("id"));
		JSONArray photos = art.getJSONArray("photolist");
		JSONObject d = new JSONObject(true);
		d.put("news_title", art.getString("title"));
		d.put("create_time", art.getString("create_time"));
		d.put("from", art.getString("from"));
		d.put("original_resource", PAGES + "/app/reader/?news_id=" + id);
		d.put("cover", str(art.getString("cover")));
		d.put("comments_count", commentsOf(type, id).size());
		d.put("isphotolist", photos != null && !photos.isEmpty() ? 1 : 0);
		d.put("content_array", art.getJSONArray("content"));
		d.put("photolist", photos == null ? new JSONArray() : photos);
		d.put("hot_comments", commentPage(type, id, 1, 3));
		return ok(d);
	}

	List<JSONObject> commentsOf(String type, String subject) {
		String key = type + "/" + subject;
		List<JSONObject> list = comments.get(key);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			comments.put(key, list);
		}
		return list;
	}

	/** Page `pageNo` of the comments, newest first, each carrying the total. */
	JSONArray commentPage(String type, String subject, int pageNo, int size) {
		List<JSONObject> all = new ArrayList<JSONObject>(commentsOf(type, subject));
		Collections.reverse(all);
		JSONArray out = new JSONArray();
		for (JSONObject c : page(all, pageNo, size)) {
			JSONObject item = new JSONObject(true);
			item.put("total", all.size());
			item.put("nickname", c.getString("nickname"));
			item.put("region", c.getString("region"));
			item.put("pic", c.getString("pic"));
			item.put("create_time", c.getString("create_time"));
			item.put("comment_text", c.getString("comment_text"));
			out.add(item);
		}
		return out;
	}

	JSONObject commentList(Req r) {
		return ok(commentPage(r.str("type"), r.str("news_id"), r.num("pagecount", 1),
				r.num("pagesize", 10)));
	}

	JSONObject commentPost(Req r) {
		Account a = user(r);
		if (a == null) {
			return err(NOT_LOGGED_IN, "用户未登录");
		}
		String type = r.str("type");
		String subject = r.str("subject_id");
		if (type.isEmpty() || subject.isEmpty()) {
			return err(ERROR, "评论对象不存在");
		}
		if (r.str("content").isEmpty()) {
			return err(ERROR, "请输入评论内容");
		}
		JSONObject c = new JSONObject(true);
		c.put("nickname", a.nickname.isEmpty() ? a.phone.substring(Math.max(0, a.phone.length() - 4))
				: a.nickname);
		c.put("region", a.province + a.city);
		c.put("pic", a.avatarM);
		c.put("create_time", now());
		c.put("comment_text", r.str("content"));
		commentsOf(type, subject).add(c);
		return ok(commentPage(type, subject, 1, 3));
	}

	// ---- pages and pictures --------------------------------------------------------------------

	static String html(String s) {
		return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	Reply readerPage(Req r) {
		JSONObject art = articles.get(r.num("news_id", 0));
		if (art == null) {
			Reply missing = text("text/html; charset=UTF-8", "<html><body>文章不存在</body></html>");
			missing.status = 404;
			return missing;
		}
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(html(art.getString("title"))).append("</title></head><body><h1>")
				.append(html(art.getString("title"))).append("</h1><p>")
				.append(html(art.getString("from"))).append(' ')
				.append(html(art.getString("create_time"))).append("</p>");
		for (JSONObject block : list(art.getJSONArray("content"))) {
			if (block.getIntValue("type") == 0) {
				sb.append("<img src=\"").append(html(block.getString("source"))).append("\">");
			} else {
				sb.append("<p>").append(html(block.getString("text"))).append("</p>");
			}
		}
		return text("text/html; charset=UTF-8", sb.append("</body></html>").toString());
	}

	Reply videoPage(Req r) {
		JSONObject lib = lib(r);
		List<JSONObject> videos = lib == null ? new ArrayList<JSONObject>() : videos(lib);
		int order = r.num("order", 0);
		if (order < 1 || order > videos.size()) {
			Reply missing = text("text/html; charset=UTF-8", "<html><body>视频不存在</body></html>");
			missing.status = 404;
			return missing;
		}
		JSONObject v = videos.get(order - 1);
		return text("text/html; charset=UTF-8", "<html><head><meta charset=\"utf-8\"><title>"
				+ html(v.getString("name")) + "</title></head><body><h1>" + html(v.getString("name"))
				+ "</h1><img src=\"" + html(lib.getString("image")) + "\"><p>"
				+ html(v.getString("updateTime")) + "</p></body></html>");
	}

	/** A 160x160 PNG of one colour, chosen by the picture's name. */
	static byte[] png(String name) throws IOException {
		int w = 160, h = 160;
		// Pictures under /img/ are not stored but drawn here, one flat colour taken from the
		// path's hash, so the same path always gives the same picture.
		int hash = name.hashCode();
		byte red = (byte) (64 + ((hash >> 16) & 0x7f));
		byte green = (byte) (64 + ((hash >> 8) & 0x7f));
		byte blue = (byte) (64 + (hash & 0x7f));
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + w * 3];
			for (int x = 0; x < w; x++) {
				row[1 + x * 3] = red;
				row[2 + x * 3] = green;
				row[3 + x * 3] = blue;
			}
			for (int y = 0; y < h; y++) {
				z.write(row);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] header = { 0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0 };
		header[2] = (byte) (w >> 8);
		header[3] = (byte) w;
		header[6] = (byte) (h >> 8);
		header[7] = (byte) h;
		chunk(out, "IHDR", header);
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16),
				(byte) (data.length >> 8), (byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
