// Stand-in for the app's backend (the mutual_cms server), which cannot be had: a small local HTTP server over seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's JSON requests (POSTed to {@value #ACTION}) from the seed data and its own
 * state (verify codes, login tokens), and serves the images, APK and event pages its replies
 * point to under /files/.
 */
public final class BackendStub {

	private static final String PROPERTY = "mobileclient6995.server";
	private static final String ACTION = "/mutual_cms/mutualInterface.action";
	private static final String NOT_LOGGED_IN = "未登录或登录已过期";

	/**
	 * Prefix of the system property holding the last verify code issued to a phone (what the user
	 * would read in the SMS). Kept JVM-wide, since Robolectric may load this class in more than one
	 * class loader while only the first copy runs the server.
	 */
	private static final String CODE_PROPERTY = "mobileclient6995.verifycode.";

	private final SecureRandom random = new SecureRandom();
	private final JSONObject seed;
	private final String base;
	/** token -> msisdn it was issued to. */
	private final Map<String, String> tokens = new HashMap<>();

	private BackendStub(JSONObject seed, String base) {
		this.seed = seed;
		this.base = base;
	}

	/** Starts the server once per JVM and returns its base URL (also kept in the system property). */
	public static synchronized String start() {
		String existing = System.getProperty(PROPERTY);
		if (existing != null && !existing.isEmpty()) {
			return existing;
		}
		try {
			JSONObject seed = new JSONObject(readSeed());
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			// Port 0 lets the system pick a free port on loopback, so the app has to be pointed at
			// the URL that start returns rather than at a fixed server address.
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			BackendStub stub = new BackendStub(seed, base);
			server.createContext("/", stub::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-stub");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread inherits daemon status from the thread that starts the server.
			Thread starter = new Thread(server::start, "backend-stub-start");
			starter.setDaemon(true);
			starter.start();
			starter.join();
			System.setProperty(PROPERTY, base);
			System.out.println("[BackendStub] listening on " + base);
			return base;
		} catch (IOException | JSONException | InterruptedException e) {
			throw new IllegalStateException("backend stub failed to start", e);
		}
	}

	/** The last verify code issued to this phone number, or null. */
	public static String verifyCodeFor(String msisdn) {
		return System.getProperty(CODE_PROPERTY + msisdn);
	}

	private static String readSeed() throws IOException {
		try (InputStream in = BackendStub.class.getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new IOException("stubserver/seed.json not on the class path");
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String verb = ex.getRequestMethod();
			if (ACTION.equals(path) && "POST".equals(verb)) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				send(ex, 200, "application/json;charset=UTF-8", answer(body).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/") && "GET".equals(verb)) {
				serveFile(ex, path.substring("/files/".length()));
			} else {
				send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException | JSONException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException, JSONException {
		byte[] bytes = null;
		String type = null;
		JSONObject version = seed.getJSONObject("version");
		if (name.startsWith("img/") && imageNames().contains(name.substring(4))) {
			bytes = png(name);
			type = "image/png";
		} else if (name.equals("apk/" + version.getString("apk"))) {
			bytes = apkBytes(version.getInt("apkSize"));
			type = "application/vnd.android.package-archive";
		} else if (name.startsWith("event/") && name.endsWith(".html")) {
			JSONObject event = findById(seed.getJSONArray("events"), name.substring(6, name.length() - 5));
			if (event != null) {
				bytes = eventPage(event).getBytes(StandardCharsets.UTF_8);
				type = "text/html;charset=UTF-8";
			}
		}
		if (bytes == null) {
			send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, type, bytes);
		}
	}

	// ---------------------------------------------------------------- methods

	/** Computes the reply text for one request body. */
	private synchronized String answer(String body) {
		JSONObject req;
		try {
			req = new JSONObject(body);
		} catch (JSONException e) {
			return "{\"stats\":\"fail\",\"message\":\"请求格式错误\"}";
		}
		String method = req.optString("method");
		JSONObject msg = req.optJSONObject("message");
		if (msg == null) {
			msg = new JSONObject();
		}
		try {
			return dispatch(method, msg).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "{\"stats\":\"fail\",\"message\":\"服务器数据错误\",\"count\":\"0\"}";
		}
	}

	private JSONObject dispatch(String method, JSONObject msg) throws JSONException {
		switch (method) {
			case "requestVerifyCode": return requestVerifyCode(msg);
			case "login": return login(msg);
			case "loginOut": return loginOut(msg);
			case "getVersionforAndroid": return version();
			case "getGroups": return getGroups(msg);
			case "getMemberInfoByGroup": return getMembers(msg);
			case "alarmInfo": return alarms(msg, true);
			case "otherAlarmInfo": return alarms(msg, false);
			case "queryZJListByTypeId": return knowledge(msg);
			case "queryActivit": return events();
			case "queryCalledMsisdns": return calledMsisdns(msg);
			default: return fail("不支持的方法: " + method);
		}
	}

	private JSONObject requestVerifyCode(JSONObject msg) throws JSONException {
		String msisdn = msg.optString("msisdn").trim();
		if (!isMsisdn(msisdn)) {
			return fail("手机号码格式不正确");
		}
		// No SMS goes out here: the six-digit code, zero-padded so 4217 becomes 004217, is only
		// printed and stored as a JVM-wide system property, from which verifyCodeFor lets a test
		// read it as a user would read it on the phone.
		String code = String.format("%06d", random.nextInt(1000000));
		System.setProperty(CODE_PROPERTY + msisdn, code);
		System.out.println("[BackendStub] verify code for " + msisdn + ": " + code);
		return success("验证码已发送，请注意查收短信");
	}

	private JSONObject login(JSONObject msg) throws JSONException {
		String type = msg.optString("type");
		String msisdn;
		if ("1".equals(type)) {
			msisdn = msg.optString("msisdn").trim();
			if (!isMsisdn(msisdn)) {
				return fail("手机号码格式不正确");
			}
			String code = System.getProperty(CODE_PROPERTY + msisdn);
			if (code == null || !code.equals(msg.optString("verifycode").trim())) {
				return fail("验证码错误");
			}
		} else if ("0".equals(type)) {
			String imsi = msg.optString("serialnum").trim();
			JSONObject user = imsi.isEmpty() ? null : find(seed.getJSONArray("users"), "imsi", imsi);
			if (user == null) {
				return fail("该手机卡未绑定，请使用验证码登录");
			}
			msisdn = user.getString("msisdn");
		} else {
			return fail("不支持的登录方式");
		}
		byte[] raw = new byte[16];
		random.nextBytes(raw);
		StringBuilder token = new StringBuilder();
		for (byte b : raw) {
			token.append(String.format("%02x", b));
		}
		tokens.put(token.toString(), msisdn);
		return success("登录成功").put("msisdn", msisdn).put("token", token.toString());
	}

	private JSONObject loginOut(JSONObject msg) throws JSONException {
		String msisdn = msg.optString("msisdn").trim();
		if (msisdn.isEmpty() || !tokens.values().removeIf(msisdn::equals)) {
			return fail("该号码未登录");
		}
		return success("已退出登录");
	}

	private JSONObject version() throws JSONException {
		JSONObject v = seed.getJSONObject("version");
		JSONObject message = new JSONObject()
				.put("path", base + "/files/apk/" + v.getString("apk"))
				.put("forceVersion", v.getInt("forceVersion"))
				.put("version", v.getInt("version"))
				.put("content", v.getString("content"));
		return new JSONObject().put("stats", "success").put("message", message);
	}

	private JSONObject getGroups(JSONObject msg) throws JSONException {
		String caller = caller(msg);
		if (caller == null) {
			return failList(NOT_LOGGED_IN);
		}
		JSONArray list = new JSONArray();
		for (JSONObject g : groupsOf(caller)) {
			list.put(new JSONObject()
					.put("id", g.getString("id"))
					.put("name", g.getString("name"))
					.put("areainfo", g.getString("areainfo"))
					.put("memberCount", String.valueOf(g.getJSONArray("members").length())));
		}
		return list(list);
	}

	private JSONObject getMembers(JSONObject msg) throws JSONException {
		String caller = caller(msg);
		if (caller == null) {
			return failList(NOT_LOGGED_IN);
		}
		String groupId = msg.optString("groupid").trim();
		JSONObject group = null;
		for (JSONObject g : groupsOf(caller)) {
			if (g.getString("id").equals(groupId)) {
				group = g;
			}
		}
		if (group == null) {
			return failList("无权查看该群组");
		}
		JSONArray list = new JSONArray();
		JSONArray members = group.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject m = members.getJSONObject(i);
			JSONObject user = findById(seed.getJSONArray("users"), m.getString("userid"));
			list.put(new JSONObject()
					.put("id", user.getString("id"))
					.put("name", user.getString("name"))
					.put("msisdn", user.getString("msisdn"))
					.put("roleName", m.getString("roleName"))
					.put("roleflag", m.getInt("roleflag")));
		}
		return list(list);
	}

	/** Own alarms (mine) or alarms of other members in the caller's groups, newest first. */
	private JSONObject alarms(JSONObject msg, boolean mine) throws JSONException {
		String caller = caller(msg);
		if (caller == null) {
			return failList(NOT_LOGGED_IN);
		}
		Set<String> callerGroups = new HashSet<>();
		for (JSONObject g : groupsOf(caller)) {
			callerGroups.add(g.getString("id"));
		}
		List<JSONObject> found = new ArrayList<>();
		JSONArray alarms = seed.getJSONArray("alarms");
		for (int i = 0; i < alarms.length(); i++) {
			JSONObject a = alarms.getJSONObject(i);
			boolean own = a.getString("msisdn").equals(caller);
			if (mine ? own : !own && callerGroups.contains(a.getString("groupid"))) {
				found.add(a);
			}
		}
		found.sort((x, y) -> y.optString("callintime").compareTo(x.optString("callintime")));
		JSONArray list = new JSONArray();
		for (JSONObject a : found) {
			JSONObject group = findById(seed.getJSONArray("groups"), a.getString("groupid"));
			JSONObject item = new JSONObject()
					.put("groupcode", a.getString("groupid"))
					.put("groupname", group == null ? "" : group.getString("name"))
					.put("callintime", a.getString("callintime"));
			if (!mine) {
				JSONObject user = find(seed.getJSONArray("users"), "msisdn", a.getString("msisdn"));
				item.put("membername", user == null ? "" : user.getString("name"))
						.put("callingnumber", a.getString("msisdn"));
			}
			list.put(item);
		}
		return list(list);
	}

	/**
	 * One page of the knowledge items of a type. Knowledge is public: a request without a token is
	 * answered, but a token that is sent must be valid.
	 */
	private JSONObject knowledge(JSONObject msg) throws JSONException {
		boolean anonymous = msg.optString("msisdn").trim().isEmpty() && msg.optString("token").trim().isEmpty();
		if (!anonymous && caller(msg) == null) {
			return failList(NOT_LOGGED_IN);
		}
		int page = Math.max(1, msg.optInt("page", 1));
		int rows = Math.max(1, msg.optInt("rows", 10));
		String typeId = msg.optString("typeId").trim();
		List<JSONObject> ofType = new ArrayList<>();
		JSONArray all = seed.getJSONArray("knowledge");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("typeid").equals(typeId)) {
				ofType.add(all.getJSONObject(i));
			}
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * rows; i < Math.min(ofType.size(), page * rows); i++) {
			JSONObject k = ofType.get(i);
			String img = k.getString("img");
			list.put(new JSONObject()
					.put("id", k.getString("id"))
					.put("typeid", k.getString("typeid"))
					.put("title", k.getString("title"))
					.put("content", k.getString("content"))
					.put("imgpath", img.isEmpty() ? "" : base + "/files/img/" + img)
					.put("inserttime", k.getLong("inserttime"))
					.put("sourcename", k.getString("sourcename")));
		}
		return success("查询成功").put("count", String.valueOf(ofType.size())).put("list", list);
	}

	private JSONObject events() throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray events = seed.getJSONArray("events");
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = events.getJSONObject(i);
			list.put(new JSONObject()
					.put("id", e.getString("id"))
					.put("name", e.getString("name"))
					.put("imgpathtop", base + "/files/img/" + e.getString("top"))
					.put("imgpathmenu", base + "/files/img/" + e.getString("menu"))
					.put("url", base + "/files/event/" + e.getString("id") + ".html"));
		}
		return list(list);
	}

	private JSONObject calledMsisdns(JSONObject msg) throws JSONException {
		String caller = caller(msg);
		if (caller == null) {
			// the app's parser reads both fields whatever the stats
			return fail(NOT_LOGGED_IN).put("callType", "").put("groupMsisdns", "");
		}
		Set<String> numbers = new LinkedHashSet<>();
		for (JSONObject g : groupsOf(caller)) {
			JSONArray members = g.getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				JSONObject user = findById(seed.getJSONArray("users"), members.getJSONObject(i).getString("userid"));
				if (!user.getString("msisdn").equals(caller)) {
					numbers.add(user.getString("msisdn"));
				}
			}
		}
		return success("查询成功")
				.put("callType", seed.getString("callType"))
				.put("groupMsisdns", String.join(";", numbers));
	}

	// ---------------------------------------------------------------- helpers

	/** The msisdn the request's token was issued to, or null when msisdn and token do not match. */
	private String caller(JSONObject msg) throws JSONException {
		String msisdn = msg.optString("msisdn").trim();
		String owner = tokens.get(msg.optString("token").trim());
		return !msisdn.isEmpty() && msisdn.equals(owner) ? msisdn : null;
	}

	private List<JSONObject> groupsOf(String msisdn) throws JSONException {
		List<JSONObject> result = new ArrayList<>();
		JSONObject user = find(seed.getJSONArray("users"), "msisdn", msisdn);
		if (user == null) {
			return result;
		}
		JSONArray groups = seed.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			if (find(g.getJSONArray("members"), "userid", user.getString("id")) != null) {
				result.add(g);
			}
		}
		return result;
	}

	private static boolean isMsisdn(String s) {
		return s.matches("1\\d{10}");
	}

	private static JSONObject findById(JSONArray array, String id) throws JSONException {
		return find(array, "id", id);
	}

	private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			if (value.equals(o.optString(key))) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject success(String message) throws JSONException {
		return new JSONObject().put("stats", "success").put("message", message);
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("stats", "fail").put("message", message);
	}

	private static JSONObject failList(String message) throws JSONException {
		return fail(message).put("count", "0");
	}

	private static JSONObject list(JSONArray list) throws JSONException {
		return success("查询成功").put("count", String.valueOf(list.length())).put("list", list);
	}

	// ---------------------------------------------------------------- served files

	private Set<String> imageNames() throws JSONException {
		Set<String> names = new HashSet<>();
		JSONArray knowledge = seed.getJSONArray("knowledge");
		for (int i = 0; i < knowledge.length(); i++) {
			names.add(knowledge.getJSONObject(i).getString("img"));
		}
		JSONArray events = seed.getJSONArray("events");
		for (int i = 0; i < events.length(); i++) {
			names.add(events.getJSONObject(i).getString("top"));
			names.add(events.getJSONObject(i).getString("menu"));
		}
		names.remove("");
		return names;
	}

	/** A small solid-colour RGB PNG, its colour taken from the name. */
	private static byte[] png(String name) {
		// Images are generated rather than stored: each is a 16x16 PNG of one colour taken from
		// the name's hash, so every name listed in the seed gets some picture, though not a real
		// one.
		int w = 16;
		int h = 16;
		int rgb = name.hashCode();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, w);
		writeInt(ihdr, h);
		ihdr.write(8); // bit depth
		ihdr.write(2); // colour type: RGB
		ihdr.write(0); // compression
		ihdr.write(0); // filter
		ihdr.write(0); // interlace
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, data.length);
		out.writeBytes(typeBytes);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** The served APK: fixed, deterministic content of the seeded size. */
	private static byte[] apkBytes(int size) {
		// The bytes are seeded random data of the advertised size, the same on every run, so a
		// download can be checked by its length; they are not a valid APK package and cannot be
		// installed.
		byte[] bytes = new byte[size];
		new Random(6995L).nextBytes(bytes);
		return bytes;
	}

	private static String eventPage(JSONObject event) throws JSONException {
		// Event pages are generated from the seed's name and intro, and the script shows a number
		// only when the page runs where the MobileClient6995AC object is present.
		String name = escape(event.getString("name"));
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + name + "</title></head>\n"
				+ "<body><h1>" + name + "</h1>\n<p>" + escape(event.getString("intro")) + "</p>\n"
				+ "<p id=\"who\"></p>\n<script>\n"
				+ "if (window.MobileClient6995AC) {\n"
				+ "  var info = JSON.parse(window.MobileClient6995AC.json2html());\n"
				+ "  document.getElementById('who').textContent = info.MSISDN ? '参与号码：' + info.MSISDN : '';\n"
				+ "}\n</script>\n</body></html>\n";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
