// Stand-in for the app's backend (hosts api.example, app.example, service.example, api.service.example,
// api.shop.example), which can't be had here. One small HTTP server on loopback: the app reaches it
// through http.proxyHost/http.proxyPort, so it routes by path and ignores the host. Content comes from
// stubs/backend-data.json; users, codes, tokens, addresses, entries, balances and feedback live in memory.
// Replies are {"status":0,"info":...,"data":...} in UTF-8.
// Run alone: mvn -B -q compile exec:java -Dexec.mainClass=example.backend.BackendServer -Dexec.arguments=8080
package example.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendServer {

	static final String TOKEN_EXPIRED = "令牌过期";
	static final int PAGE_SIZE = 10;

	static class User {
		String id, user_name, mobile, passwd, avatar = "", invitation_code, token;
		BigDecimal balance = BigDecimal.ZERO;
	}

	static class Address {
		String id, uid, consignee, mobile, local_area, detailed_address;
	}

	static class Entry {
		String id, uid;
		JsonObject clazz;
		boolean paid;
	}

	/** A refusal: status 1 with this reason. */
	static class Refusal extends Exception {
		Refusal(String info) {
			super(info);
		}
	}

	private final HttpServer server;
	private final JsonObject data;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> usersByMobile = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Address> addresses = new LinkedHashMap<>();
	private final Map<String, String> defaultAddress = new HashMap<>();
	private final Map<String, Entry> entries = new LinkedHashMap<>();
	private final Map<String, byte[]> avatars = new HashMap<>();
	private final List<String[]> feedback = new ArrayList<>();
	private int nextId = 1;

	public BackendServer(int port, String dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(reader, JsonObject.class);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer server = new BackendServer(port, "stubs/backend-data.json");
		server.start();
		System.out.println("stand-in backend on http://127.0.0.1:" + server.getPort());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Credits the balance of the user with this mobile (tests stand in for a recharge). */
	public synchronized void credit(String mobile, String amount) {
		usersByMobile.get(mobile).balance = usersByMobile.get(mobile).balance.add(new BigDecimal(amount));
	}

	/** The last code sent to this mobile (tests stand in for reading the SMS). */
	public synchronized String sentCode(String mobile) {
		return codes.get(mobile);
	}

	/** The feedback received, each {uid, content}. */
	public synchronized List<String[]> getFeedback() {
		return new ArrayList<>(feedback);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		try {
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", solidPng(path.substring(5).replace(".png", "")));
				return;
			}
			if (path.startsWith("/avatar/")) {
				byte[] image;
				synchronized (this) {
					image = avatars.get(path.substring(8));
				}
				if (image == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "image/jpeg", image);
				}
				return;
			}
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> p = contentType != null && contentType.startsWith("multipart/form-data")
					? multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9))
					: form(body.length > 0 ? new String(body, StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery());
			JsonElement result;
			synchronized (this) {
				try {
					result = route(path, p);
				} catch (Refusal r) {
					reply(ex, 1, r.getMessage(), null);
					return;
				}
			}
			if (result == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				reply(ex, 0, "操作成功", result);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private JsonElement route(String path, Map<String, String> p) throws Refusal {
		switch (path) {
		case "/api/user/getphoneverifycode": {
			String mobile = need(p, "mobile");
			boolean register = "1".equals(p.get("is_register"));
			if (register && usersByMobile.containsKey(mobile)) {
				throw new Refusal("该手机号已注册");
			}
			if (!register && !usersByMobile.containsKey(mobile)) {
				throw new Refusal("该手机号未注册");
			}
			String code = String.valueOf(100000 + random.nextInt(900000));
			codes.put(mobile, code);
			return obj("code", code);
		}
		case "/api/user/register": {
			String mobile = need(p, "mobile");
			checkCode(mobile, p);
			if (usersByMobile.containsKey(mobile)) {
				throw new Refusal("该手机号已注册");
			}
			String passwd = checkPasswords(p);
			User u = new User();
			u.id = String.valueOf(nextId++);
			u.mobile = mobile;
			u.passwd = passwd;
			u.user_name = "用户" + mobile.substring(mobile.length() - 4);
			u.invitation_code = String.valueOf(100000 + random.nextInt(900000));
			usersByMobile.put(mobile, u);
			codes.remove(mobile);
			return obj("mobile", mobile, "passwd", passwd);
		}
		case "/api/user/login": {
			User u = usersByMobile.get(need(p, "mobile"));
			if (u == null || !u.passwd.equals(p.get("passwd"))) {
				throw new Refusal("手机号或密码错误");
			}
			u.token = UUID.randomUUID().toString();
			return obj("id", u.id, "user_name", u.user_name, "mobile", u.mobile, "avatar", u.avatar,
					"passwd", u.passwd, "invitation_code", u.invitation_code, "token", u.token);
		}
		case "/api/user/forget_password": {
			String mobile = need(p, "mobile");
			User u = usersByMobile.get(mobile);
			if (u == null) {
				throw new Refusal("该手机号未注册");
			}
			checkCode(mobile, p);
			u.passwd = checkPasswords(p);
			codes.remove(mobile);
			return new JsonObject();
		}
		case "/api/user/modify_information": {
			User u = user(p);
			if (p.containsKey("avatar")) {
				String file = u.id + "-" + (nextId++) + ".jpg";
				avatars.put(file, p.get("avatar").getBytes(StandardCharsets.ISO_8859_1));
				u.avatar = "http://app.example/avatar/" + file;
			}
			if (!need(p, "user_name").isEmpty()) {
				u.user_name = p.get("user_name");
			}
			return obj("user_name", u.user_name, "avatar", u.avatar);
		}
		case "/api/user/get_balance": {
			User u = user(p);
			return obj("balance", money(u.balance), "withdrawal_amount", money(u.balance),
					"not_withdrawal_amount", money(BigDecimal.ZERO));
		}
		case "/api/user/feedback": {
			User u = user(p);
			feedback.add(new String[] { u.id, need(p, "content") });
			return new JsonObject();
		}
		case "/api/user/address_list": {
			User u = user(p);
			JsonArray list = new JsonArray();
			for (Address a : addresses.values()) {
				if (a.uid.equals(u.id)) {
					list.add(obj("id", a.id, "consignee", a.consignee, "mobile", a.mobile, "local_area", a.local_area,
							"detailed_address", a.detailed_address, "status", a.id.equals(defaultAddress.get(u.id)) ? "1" : "0"));
				}
			}
			return list;
		}
		case "/api/user/add_address": {
			User u = user(p);
			Address a;
			if (p.containsKey("data_id")) {
				a = address(u, p);
			} else {
				a = new Address();
				a.id = String.valueOf(nextId++);
				a.uid = u.id;
				addresses.put(a.id, a);
				defaultAddress.putIfAbsent(u.id, a.id);
			}
			a.consignee = need(p, "consignee");
			a.mobile = need(p, "mobile");
			a.local_area = need(p, "local_area");
			a.detailed_address = need(p, "detailed_address");
			return obj("data_id", a.id);
		}
		case "/api/user/delete_address": {
			User u = userByToken(p.get("token"));
			Address a = address(u, p);
			addresses.remove(a.id);
			defaultAddress.remove(u.id, a.id);
			return new JsonObject();
		}
		case "/api/user/set_default": {
			User u = user(p);
			defaultAddress.put(u.id, address(u, p).id);
			return new JsonObject();
		}
		case "/api/class/sign_up": {
			User u = user(p);
			JsonObject clazz = find(data.getAsJsonArray("classes"), need(p, "c_id"), "课程不存在");
			Entry e = new Entry();
			e.id = String.valueOf(nextId++);
			e.uid = u.id;
			e.clazz = clazz;
			entries.put(e.id, e);
			return obj("data_id", e.id, "money", clazz.get("cost").getAsString(), "pay_name",
					clazz.get("class_title").getAsString());
		}
		case "/api/class/pay": {
			User u = user(p);
			Entry e = entries.get(need(p, "data_id"));
			if (e == null || !e.uid.equals(u.id)) {
				throw new Refusal("订单不存在");
			}
			if (e.paid) {
				throw new Refusal("订单已支付");
			}
			BigDecimal cost = new BigDecimal(e.clazz.get("cost").getAsString());
			if (u.balance.compareTo(cost) < 0) {
				throw new Refusal("余额不足");
			}
			u.balance = u.balance.subtract(cost);
			e.paid = true;
			return new JsonObject();
		}
		case "/api/user/entry_list": {
			User u = user(p);
			JsonArray list = new JsonArray();
			for (Entry e : entries.values()) {
				if (e.paid && e.uid.equals(u.id)) {
					list.add(classRow(e.clazz));
				}
			}
			return list;
		}
		case "/api/index/more": {
			String type = need(p, "type");
			int page = Integer.parseInt(p.getOrDefault("page", "1"));
			JsonArray list = new JsonArray();
			int index = 0;
			for (JsonElement el : data.getAsJsonArray("items")) {
				JsonObject item = el.getAsJsonObject();
				if (item.get("type").getAsString().equals(type) && index++ / PAGE_SIZE == page - 1) {
					list.add(pick(item, "id", "image", "title", "subtitle", "contents", "add_time", "type"));
				}
			}
			return list;
		}
		case "/api/index/video_list": {
			JsonObject item = find(data.getAsJsonArray("items"), need(p, "id"), "课程不存在");
			if (!item.has("video_list")) {
				throw new Refusal("课程不存在");
			}
			return pick(item, "teacher", "course_introduction", "teacher_introduction", "video_list");
		}
		case "/api/class/class_list": {
			JsonArray list = new JsonArray();
			for (JsonElement el : data.getAsJsonArray("classes")) {
				list.add(classRow(el.getAsJsonObject()));
			}
			return list;
		}
		case "/api/class/class_view":
			return pick(find(data.getAsJsonArray("classes"), need(p, "class_id"), "课程不存在"),
					"id", "class_title", "begin_time", "place", "teacher", "cost", "contents");
		case "/api/common/city_list":
			return data.get("cities");
		default:
			return null;
		}
	}

	private void checkCode(String mobile, Map<String, String> p) throws Refusal {
		String code = codes.get(mobile);
		if (code == null || !code.equals(p.get("verify_code"))) {
			throw new Refusal("验证码错误");
		}
	}

	private static String checkPasswords(Map<String, String> p) throws Refusal {
		String passwd = need(p, "passwd");
		if (passwd.isEmpty() || !passwd.equals(p.get("confirm_password"))) {
			throw new Refusal("两次输入的密码不一致");
		}
		return passwd;
	}

	private User user(Map<String, String> p) throws Refusal {
		User u = userByToken(p.get("token"));
		if (!u.id.equals(p.get("uid"))) {
			throw new Refusal(TOKEN_EXPIRED);
		}
		return u;
	}

	private User userByToken(String token) throws Refusal {
		for (User u : usersByMobile.values()) {
			if (u.token != null && u.token.equals(token)) {
				return u;
			}
		}
		throw new Refusal(TOKEN_EXPIRED);
	}

	private Address address(User u, Map<String, String> p) throws Refusal {
		Address a = addresses.get(need(p, "data_id"));
		if (a == null || !a.uid.equals(u.id)) {
			throw new Refusal("地址不存在");
		}
		return a;
	}

	private static String need(Map<String, String> p, String name) throws Refusal {
		String value = p.get(name);
		if (value == null) {
			throw new Refusal("缺少参数" + name);
		}
		return value;
	}

	private static JsonObject find(JsonArray array, String id, String missing) throws Refusal {
		for (JsonElement el : array) {
			if (el.getAsJsonObject().get("id").getAsString().equals(id)) {
				return el.getAsJsonObject();
			}
		}
		throw new Refusal(missing);
	}

	private static JsonObject classRow(JsonObject clazz) {
		return pick(clazz, "id", "image_url", "class_title", "begin_time", "place", "cost");
	}

	private static JsonObject pick(JsonObject from, String... names) {
		JsonObject o = new JsonObject();
		for (String name : names) {
			o.add(name, from.get(name));
		}
		return o;
	}

	private static JsonObject obj(String... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			o.addProperty(pairs[i], pairs[i + 1]);
		}
		return o;
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private static Map<String, String> form(String query) {
		Map<String, String> p = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/**
	 * Reads the parts of a multipart body up to its closing boundary; what follows that is not read, and
	 * a body that never closes is refused. Text parts are UTF-8; a file part is kept byte for byte (as
	 * ISO-8859-1 chars).
	 */
	private static Map<String, String> multipart(byte[] body, String boundary) {
		Map<String, String> p = new HashMap<>();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		boolean closed = false;
		for (String part : all.split(java.util.regex.Pattern.quote("--" + boundary))) {
			if (part.startsWith("--")) {
				closed = true;
				break;
			}
			if (!part.contains("\r\n\r\n")) {
				continue;
			}
			int split = part.indexOf("\r\n\r\n");
			String headers = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			int at = headers.indexOf("name=\"") + 6;
			String name = headers.substring(at, headers.indexOf('"', at));
			p.put(name, headers.contains("filename=") ? content
					: new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		if (!closed) {
			throw new IllegalArgumentException("multipart body without its closing boundary");
		}
		return p;
	}

	private static void reply(HttpExchange ex, int status, String info, JsonElement result) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("info", info);
		o.add("data", result == null ? new JsonObject() : result);
		send(ex, 200, "application/json; charset=UTF-8", new Gson().toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] solidPng(String hex) throws IOException {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(Integer.parseInt(hex, 16)).getRGB();
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
