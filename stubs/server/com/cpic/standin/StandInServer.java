// Stand-in for the servers the app talks to: the catalogue JSON-RPC endpoint, log upload, the push
// server, the video appLogin endpoint and static files (icons, APKs, web pages), on 127.0.0.1.
// Plain JDK + Gson (no android.*); data files in stubs/server/data; state is kept in memory.
package com.cpic.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class StandInServer {

	public static final int DEFAULT_PORT = 18080;
	private static final String RPC = "com.cydavia.";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** One uploaded log file with the form fields sent beside it. */
	public static class Upload {
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public String fileName;
		public byte[] data;
	}

	private static class Session {
		String user;
		long seen;
	}

	private final File dataDir;
	private final String base;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin");
		t.setDaemon(true);
		return t;
	});
	private final ServerSocket front;
	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final JsonArray apps;
	private final JsonObject settings;
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<JsonObject>());
	private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
	private final Map<String, JsonObject> pushBinds = new ConcurrentHashMap<String, JsonObject>();
	private final List<String> pushEvents = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> keepAlives = Collections.synchronizedList(new ArrayList<String>());

	private StandInServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir.getCanonicalFile();
		front = new ServerSocket();
		front.setReuseAddress(true);
		front.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		base = "http://127.0.0.1:" + front.getLocalPort();
		try {
			for (JsonElement u : load("users.json").getAsJsonObject().getAsJsonArray("users")) {
				users.put(u.getAsJsonObject().get("name").getAsString(), u.getAsJsonObject());
			}
			apps = load("apps.json").getAsJsonArray();
			settings = load("settings.json").getAsJsonObject();
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
		} catch (IOException | RuntimeException e) {
			front.close();
			throw e;
		}
		http.setExecutor(pool);
		http.createContext("/public-ease-sdk.interface.php", safe(this::rpc));
		http.createContext("/public-client-log.interface.php", safe(this::rpc));
		http.createContext("/upload", safe(this::upload));
		http.createContext("/push/", safe(this::push));
		http.createContext("/caf-carassess-web/fingertipAppManager/appLogin", safe(this::appLogin));
		http.createContext("/", safe(this::file));
		http.start();
		pool.execute(this::accept);
	}

	/** Starts the server on 127.0.0.1:port (0 = any free port) with the data in stubs/server/data. */
	public static StandInServer start(int port) throws IOException {
		return start(port, new File(System.getProperty("standin.data", "stubs/server/data")));
	}

	public static StandInServer start(int port, File dataDir) throws IOException {
		return new StandInServer(port, dataDir);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		StandInServer server = args.length > 1 ? start(port, new File(args[1])) : start(port);
		System.out.println("Stand-in server on " + server.baseUrl() + " (data: " + server.dataDir + ")");
		Thread.currentThread().join();
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
		}
		http.stop(0);
		pool.shutdownNow();
		try {
			// the port is free only once the accepting thread has seen the close
			pool.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
	}

	public String baseUrl() {
		return base;
	}

	public int port() {
		return front.getLocalPort();
	}

	/** Click and install logs, each the request's params plus "type" (click/install) and "user"; user actions (client log) with "type" action. */
	public List<JsonObject> logs() {
		return new ArrayList<JsonObject>(logs);
	}

	public List<Upload> uploads() {
		return new ArrayList<Upload>(uploads);
	}

	/** Current push binds: account → the bind request body (appCode, registId, alias, tagArray). */
	public Map<String, JsonObject> pushBinds() {
		return new HashMap<String, JsonObject>(pushBinds);
	}

	/** Push calls in order: "init <appCode>", "bind <account>", "unbind <account>", "receipt <id>". */
	public List<String> pushEvents() {
		return new ArrayList<String>(pushEvents);
	}

	/** Accepted keep-alives ("updatetoken"), the session's user name each. */
	public List<String> keepAlives() {
		return new ArrayList<String>(keepAlives);
	}

	/** Live sessions: token → user name. */
	public Map<String, String> sessions() {
		Map<String, String> m = new HashMap<String, String>();
		for (Map.Entry<String, Session> e : sessions.entrySet()) {
			m.put(e.getKey(), e.getValue().user);
		}
		return m;
	}

	public synchronized String password(String user) {
		JsonObject u = users.get(user);
		return u == null ? null : u.get("password").getAsString();
	}

	/** Changes the push channel the push init answers (1 JPush, 2 Baidu). */
	public synchronized void setPushChannel(int channel) {
		settings.addProperty("pushChannel", channel);
	}

	/** Changes the version check's answer (latest version and whether the update is forced). */
	public synchronized void setLatestVersion(String version, boolean forced) {
		settings.getAsJsonObject("version").addProperty("version", version);
		settings.getAsJsonObject("version").addProperty("forced", forced);
	}

	// ---- catalogue JSON-RPC ----

	private void rpc(HttpExchange ex) throws IOException {
		JsonObject req;
		try {
			req = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			req = new JsonObject();
		}
		JsonObject p = req.has("params") && req.get("params").isJsonObject() ? req.getAsJsonObject("params") : new JsonObject();
		JsonObject reply = new JsonObject();
		if (req.has("id")) {
			reply.add("id", req.get("id"));
		}
		synchronized (this) {
			call(str(req, "method"), p, reply);
		}
		json(ex, reply);
	}

	private void call(String method, JsonObject p, JsonObject reply) {
		switch (method) {
		case RPC + "eas.user.authenticate":
			reply.add("result", login(str(p, "email"), str(p, "password")));
			return;
		case RPC + "eas.user.updatetoken":
			Session live = session(p);
			if (live != null) {
				keepAlives.add(live.user);
				reply.addProperty("result", 0);
			} else {
				expired(reply);
			}
			return;
		case RPC + "eas.apps.getallapplications":
		case RPC + "eas.apps.getapplicationsbycategory":
			if (session(p) == null) {
				expired(reply);
				return;
			}
			JsonArray list = new JsonArray();
			for (JsonElement a : apps) {
				if (!p.has("category") || p.get("category").getAsInt() == a.getAsJsonObject().get("category").getAsInt()) {
					list.add(a.deepCopy());
				}
			}
			reply.add("result", list);
			return;
		case RPC + "easesdk.deviceversion":
			JsonObject v = settings.getAsJsonObject("version");
			JsonObject r = new JsonObject();
			r.addProperty("version", str(v, "version"));
			r.addProperty("update", String.valueOf(v.get("forced").getAsBoolean() && older(str(p, "currentversion"), str(v, "version"))));
			r.addProperty("url", str(v, "url"));
			r.addProperty("message", str(v, "message"));
			r.addProperty("update_context", str(v, "update_context"));
			reply.add("result", r);
			return;
		case RPC + "easesdk.set_appupdateinfo_to_p11":
		case RPC + "easesdk.set_click_appinfo_to_p11":
			Session s = session(p);
			if (s == null) {
				expired(reply);
				return;
			}
			boolean click = method.endsWith("click_appinfo_to_p11");
			JsonObject log = p.deepCopy();
			log.addProperty("type", click ? "click" : "install");
			log.addProperty("user", s.user);
			logs.add(log);
			JsonObject status = new JsonObject();
			status.addProperty("status", "1");
			if (click) {
				status.addProperty("url", "");
			}
			reply.add("result", status);
			return;
		case RPC + "easesdk.clientlog":
			JsonObject action = p.deepCopy();
			action.addProperty("type", "action");
			logs.add(action);
			reply.addProperty("result", 0);
			return;
		case RPC + "easesdk.changeP13Password":
			reply.addProperty("result", changePassword(str(p, "user"), str(p, "oldPwd"), str(p, "newPwd")));
			return;
		default:
			JsonObject err = new JsonObject();
			err.addProperty("code", -32601);
			err.addProperty("message", "method not found");
			reply.add("!error", err);
		}
	}

	private JsonObject login(String name, String password) {
		JsonObject u = users.get(name);
		JsonObject r = new JsonObject();
		int code = u == null ? -1 : !password.equals(str(u, "password")) ? -3 : u.has("expired") && u.get("expired").getAsBoolean() ? -2 : 0;
		if (code != 0) {
			r.addProperty("result", code);
			r.addProperty("message", code == -1 ? "用户不存在" : code == -3 ? "用户名或密码错误" : "密码已过期");
			return r;
		}
		Session s = new Session();
		s.user = name;
		s.seen = System.currentTimeMillis();
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, s);
		StringBuilder p13 = new StringBuilder();
		if (u.has("p13")) {
			for (JsonElement f : u.getAsJsonArray("p13")) {
				p13.append(p13.length() > 0 ? "|" : "").append(f.getAsString());
			}
		}
		r.addProperty("result", 0);
		r.addProperty("sessionToken", token);
		r.addProperty("sessionRandom", String.valueOf(100000 + random.nextInt(900000)));
		r.addProperty("loginName", name);
		r.addProperty("corpcode", str(u, "corpcode"));
		r.addProperty("is_p13_user", u.has("p13"));
		r.add("sessionData", new JsonObject());
		r.addProperty("supportEmail", str(settings, "supportEmail"));
		r.addProperty("p13info", Base64.getEncoder().encodeToString(p13.toString().getBytes(Charset.forName("GBK"))));
		return r;
	}

	/** The codes P13PasswordActivity shows: 0 done, -1/-2/-3 empty field, -4 no user, -5 wrong old, -7 other. */
	private int changePassword(String user, String oldPwd, String newPwd) {
		JsonObject u = users.get(user);
		int code = user.isEmpty() ? -1 : oldPwd.isEmpty() ? -2 : newPwd.isEmpty() ? -3 : u == null ? -4
				: !oldPwd.equals(str(u, "password")) ? -5 : newPwd.equals(oldPwd) ? -7 : 0;
		if (code == 0) {
			u.addProperty("password", newPwd);
			u.addProperty("expired", false);
		}
		return code;
	}

	/** The session named by params.sessionToken, if it exists and has not timed out; touches it. */
	private Session session(JsonObject p) {
		String token = str(p, "sessionToken");
		Session s = sessions.get(token);
		long now = System.currentTimeMillis();
		if (s != null && now - s.seen > settings.get("sessionTimeoutSeconds").getAsLong() * 1000) {
			sessions.remove(token);
			s = null;
		}
		if (s != null) {
			s.seen = now;
		}
		return s;
	}

	private static void expired(JsonObject reply) {
		JsonObject err = new JsonObject();
		err.addProperty("code", -100);
		err.addProperty("error", "会话已过期");
		reply.add("error", err);
	}

	/** True when current is older than latest; a current that is no version number counts as older. */
	static boolean older(String current, String latest) {
		if (!current.matches("\\d+(\\.\\d+)*")) {
			return true;
		}
		String[] c = current.split("\\."), l = latest.split("\\.");
		for (int i = 0; i < Math.max(c.length, l.length); i++) {
			long a = i < c.length ? Long.parseLong(c[i]) : 0, b = i < l.length ? Long.parseLong(l[i]) : 0;
			if (a != b) {
				return a < b;
			}
		}
		return false;
	}

	// ---- log upload (multipart: file, bussinessCode, appId, subDir, encryptValue) ----

	private void upload(HttpExchange ex) throws IOException {
		Upload up = new Upload();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int boundaryAt = type.indexOf("boundary=");
		if (boundaryAt >= 0) {
			String boundary = "--" + type.substring(boundaryAt + 9).split(";")[0].replace("\"", "").trim();
			String all = new String(body(ex), StandardCharsets.ISO_8859_1);
			for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
				int end = part.indexOf("\r\n\r\n");
				if (end < 0 || !part.startsWith("\r\n")) {
					continue;
				}
				String head = part.substring(0, end);
				String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
				String name = attr(head, "name"), fileName = attr(head, "filename");
				if (fileName != null && ("file".equals(name) || "upfile".equals(name))) {
					up.fileName = fileName;
					up.data = value.getBytes(StandardCharsets.ISO_8859_1);
				} else if (name != null) {
					up.fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("status", up.data != null);
		if (up.data != null) {
			uploads.add(up);
		}
		json(ex, reply);
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	// ---- push server: push/init, push/bind/<account>, push/unbind/<account>, push/receipt/<id> ----

	private void push(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().substring("/push/".length()).split("/", 2);
		String arg = path.length > 1 ? path[1] : "";
		String text = new String(body(ex), StandardCharsets.UTF_8);
		JsonObject req = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
		JsonObject reply = new JsonObject();
		String fail = null;
		switch (path[0]) {
		case "init":
			if (str(req, "appCode").isEmpty()) {
				fail = "appCode不能为空";
			} else {
				pushEvents.add("init " + str(req, "appCode"));
				reply.addProperty("channel", settings.get("pushChannel").getAsInt());
			}
			break;
		case "bind":
			if (arg.isEmpty() || str(req, "registId").isEmpty()) {
				fail = arg.isEmpty() ? "用户名不能为空" : "registId不能为空";
			} else {
				pushBinds.put(arg, req);
				pushEvents.add("bind " + arg);
			}
			break;
		case "unbind":
			if (pushBinds.remove(arg) == null) {
				fail = "未绑定";
			} else {
				pushEvents.add("unbind " + arg);
			}
			break;
		case "receipt":
			if (arg.isEmpty()) {
				fail = "回执id不能为空";
			} else {
				pushEvents.add("receipt " + arg);
			}
			break;
		default:
			fail = "未知请求";
		}
		reply.addProperty("result", fail == null ? "1" : "0");
		reply.addProperty("msg", fail == null ? "" : fail);
		json(ex, reply);
	}

	// ---- video appLogin (GET ?p13=<user>&pwd=<password>) ----

	private void appLogin(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String kv : (query == null ? "" : query).split("&")) {
			int eq = kv.indexOf('=');
			q.put(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		JsonObject reply = new JsonObject();
		synchronized (this) {
			JsonObject u = users.get(String.valueOf(q.get("p13")));
			boolean ok = u != null && str(u, "password").equals(q.get("pwd"));
			reply.addProperty("result", ok ? 1 : 0);
			reply.addProperty("resultInfo", ok ? "" : "用户名或密码错误");
			if (ok) {
				JsonObject info = new JsonObject();
				info.addProperty("hycAccount", str(u, "hycAccount"));
				info.addProperty("loginIp", "127.0.0.1");
				info.addProperty("loginPort", settings.get("videoLoginPort").getAsInt());
				reply.add("loginInfo", info);
			}
		}
		json(ex, reply);
	}

	// ---- static files under the data dir's folders (icons/, apk/, res/, web/) ----

	private void file(HttpExchange ex) throws IOException {
		File f = new File(dataDir, ex.getRequestURI().getPath()).getCanonicalFile();
		if (!"GET".equals(ex.getRequestMethod()) || !f.isFile() || f.getParentFile().equals(dataDir)
				|| !f.getPath().startsWith(dataDir.getPath() + File.separator)) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String n = f.getName();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".html") ? "text/html; charset=utf-8"
				: n.endsWith(".apk") ? "application/vnd.android.package-archive" : n.endsWith(".zip") ? "application/zip"
				: "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	// ---- plumbing ----

	/**
	 * The JDK server refuses request lines whose target holds characters URIs forbid, such as the
	 * raw '|' of the push account "orgCode|loginId" the client puts in the path. Connections come
	 * in here; the target gets those characters percent-encoded and the request goes on to the JDK
	 * server, one request per connection.
	 */
	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept();
				pool.execute(() -> relay(c));
			} catch (IOException | RuntimeException e) {
			}
		}
	}

	private void relay(Socket c) {
		try (Socket client = c; Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int last = 0; last != 0x0d0a0d0a;) {
				int x = in.read();
				if (x < 0) {
					return;
				}
				head.write(x);
				last = (last << 8) | x;
			}
			String h = head.toString(StandardCharsets.ISO_8859_1);
			int eol = h.indexOf("\r\n"), sp = h.indexOf(' '), ver = h.lastIndexOf(' ', eol);
			StringBuilder line = new StringBuilder(h.substring(0, sp + 1));
			for (char ch : h.substring(sp + 1, Math.max(sp + 1, ver)).toCharArray()) {
				line.append(ch > 126 || ch <= 32 || "\"<>\\^`{|}".indexOf(ch) >= 0 ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
			}
			OutputStream out = back.getOutputStream();
			out.write((line + h.substring(ver, eol) + "\r\nConnection: close"
					+ h.substring(eol).replaceAll("(?i)\r\nconnection:[^\r]*", "")).getBytes(StandardCharsets.ISO_8859_1));
			pool.execute(() -> {
				try {
					in.transferTo(out);
				} catch (IOException e) {
				}
			});
			back.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException | RuntimeException e) {
		}
	}

	private interface Handler {
		void handle(HttpExchange ex) throws IOException;
	}

	private static HttpHandler safe(Handler h) {
		return ex -> {
			try {
				h.handle(ex);
			} catch (IOException | RuntimeException e) {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		};
	}

	private JsonElement load(String name) throws IOException {
		String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
		return JsonParser.parseString(text.replace("${base}", base));
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		return ex.getRequestBody().readAllBytes();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static void json(HttpExchange ex, JsonObject reply) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
	}
}
