/*
 * Serves the app's HTTPS API on the loopback address. Each request's query and form body are
 * merged into one map, a trailing .html is stripped from s, and answer replies with JSON carrying
 * code 0 and its fields, or code 1 and a message; an unknown s gets a 404. Users, tokens, SMS
 * codes, reservations, feedback and checks live in memory for each instance, while seed.json
 * supplies the fixed data, and lists are paged five at a time. Requests are handled one at a time
 * under the instance lock, and keytool makes the key and trust store once per JVM.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's HTTPS API (util.InterfaceUrl, index.php?s=/Api/...), which can't be had
 * here: a small server on this machine, routed by the s= parameter, answering JSON with the
 * fields of the app's beans. Its certificate, for 127.0.0.1, is made by the JDK's keytool at the
 * first start in a JVM; a client in the same JVM trusts it after trustCertificate(). Its seed
 * (categories, articles, service types, pianos, lore, version) is seed.json beside it; users,
 * codes, feedback, reservations and checks live in memory. SMS codes are printed on the console,
 * as the SMS gateway would send them.
 * Run: java stubs.backend.BackendServer [port], then start the app with the settings it prints.
 */
public class BackendServer {
	private static final int PAGE_SIZE = 5;
	private static final String STORE_PASSWORD = "backend";
	private static SSLContext tls;
	private static Path trustStore;
	private static final Set<String> NEEDS_LOGIN = Set.of("/Api/Users/get_user_info",
			"/Api/Users/set_user_info", "/Api/Users/set_user_pwd", "/Api/Message/add",
			"/Api/Service/type", "/Api/Service/add", "/Api/Service/index", "/Api/Service/cont",
			"/Api/Piano/check");

	static class Seed {
		List<Map<String, String>> categories, articles, service_types, pianos;
		String lore, version;
	}

	private final Gson gson = new Gson();
	private final Seed seed;
	private final HttpsServer server;
	private final byte[] cover;
	private final Map<String, Map<String, String>> users = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String[]> codes = new HashMap<>();
	private final Map<String, List<Map<String, String>>> reservations = new HashMap<>();
	private final List<Map<String, String>> feedback = new ArrayList<>();
	private final List<Map<String, String>> checks = new ArrayList<>();
	private int lastReservationId;

	private BackendServer(int port) throws IOException {
		seed = gson.fromJson(new InputStreamReader(
				BackendServer.class.getResourceAsStream("/stubs/backend/seed.json"), UTF_8), Seed.class);
		// 占位封面：一排琴键
		BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 96; x++)
			for (int y = 0; y < 64; y++)
				img.setRGB(x, y, x % 12 == 0 || (y < 40 && x % 12 > 7) ? 0x202020 : 0xF5F5F5);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		cover = png.toByteArray();
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/", this::handle);
		server.start();
	}

	/** Makes the server's key and certificate once, and a trust store holding the certificate. */
	private static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			try {
				Path dir = Files.createTempDirectory("backend-tls");
				Path keys = dir.resolve("backend.p12");
				Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
						"-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
						"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
						"-keystore", keys.toString(), "-storepass", STORE_PASSWORD).inheritIO().start();
				if (keytool.waitFor() != 0)
					throw new IOException("keytool failed");
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (InputStream in = Files.newInputStream(keys)) {
					ks.load(in, STORE_PASSWORD.toCharArray());
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, STORE_PASSWORD.toCharArray());
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(kmf.getKeyManagers(), null, null);
				KeyStore trust = KeyStore.getInstance("PKCS12");
				trust.load(null, null);
				trust.setCertificateEntry("backend", ks.getCertificate("backend"));
				trustStore = dir.resolve("trust.p12");
				try (OutputStream out = Files.newOutputStream(trustStore)) {
					trust.store(out, STORE_PASSWORD.toCharArray());
				}
				tls = context;
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException(e);
			}
		}
		return tls;
	}

	/** Points this JVM's TLS clients at a trust store that holds the server's certificate. */
	public static void trustCertificate() {
		System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in: https://127.0.0.1:" + s.port() + "/ (app: -Dguanjia.host=127.0.0.1:"
				+ s.port() + " -Djavax.net.ssl.trustStore=" + trustStore + " -Djavax.net.ssl.trustStorePassword="
				+ STORE_PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12)");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS code sent to that mobile and not used yet, or null. */
	public synchronized String smsCode(String mobile) {
		String[] c = codes.get(mobile);
		return c == null ? null : c[0];
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/cover.png")) {
				send(ex, 200, "image/png", cover);
			} else if (path.equals("/app.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", ("app " + seed.version).getBytes(UTF_8));
			} else {
				Map<String, String> q = form(ex.getRequestURI().getRawQuery());
				q.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
				String s = q.getOrDefault("s", "").replaceFirst("\\.html$", "");
				String host = ex.getRequestHeaders().getFirst("Host");
				Map<String, Object> a = answer(s, q, "https://" + (host != null ? host : "127.0.0.1:" + port()));
				if (a == null)
					send(ex, 404, "application/json; charset=utf-8", gson.toJson(fail("接口不存在")).getBytes(UTF_8));
				else
					send(ex, 200, "application/json; charset=utf-8", gson.toJson(a).getBytes(UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(UTF_8));
		}
	}

	private Map<String, Object> answer(String s, Map<String, String> q, String base) {
		Map<String, String> user = users.get(tokens.get(q.get("token")));
		if (user == null && NEEDS_LOGIN.contains(s))
			return fail("请先登录");
		String mobile = q.get("mobile");
		switch (s) {
		case "/Api/Public/get_sms_code":
			return sendCode(mobile);
		case "/Api/Users/reg":
			if (empty(q.get("realname")) || empty(mobile) || empty(q.get("password")))
				return fail("请填写完整的信息");
			if (!q.get("password").equals(q.get("repwd")))
				return fail("两次输入密码不一致");
			if (users.containsKey(mobile))
				return fail("该手机号已注册");
			if (!codeMatches(q))
				return fail("验证码错误");
			codes.remove(mobile);
			Map<String, String> u = new LinkedHashMap<>();
			u.put("realname", q.get("realname"));
			u.put("mobile", mobile);
			u.put("email", "");
			u.put("address", "");
			u.put("password", q.get("password"));
			users.put(mobile, u);
			return ok("msg", "注册成功");
		case "/Api/Users/login":
			Map<String, String> l = users.get(q.get("account"));
			if (l == null || !l.get("password").equals(q.get("password")))
				return fail("用户名或密码错误");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, l.get("mobile"));
			return ok("token", token);
		case "/Api/Users/forget":
			Map<String, String> f = users.get(mobile);
			if (f == null)
				return fail("该手机号未注册");
			if ("1".equals(q.get("step")))
				return sendCode(mobile);
			if (empty(q.get("password")) || !q.get("password").equals(q.get("repwd")))
				return fail("两次输入密码不一致");
			if (!codeMatches(q))
				return fail("验证码错误");
			codes.remove(mobile);
			f.put("password", q.get("password"));
			return ok("msg", "密码已重置");
		case "/Api/Users/get_user_info":
			return ok("uinfo", pick(user, "realname", "mobile", "email", "address"));
		case "/Api/Users/set_user_info":
			for (String k : new String[] { "realname", "email", "address" })
				if (q.containsKey(k))
					user.put(k, q.get(k));
			return ok("msg", "修改成功");
		case "/Api/Users/set_user_pwd":
			if (!user.get("password").equals(q.get("old_pwd")))
				return fail("原密码错误");
			if (empty(q.get("new_pwd")) || !q.get("new_pwd").equals(q.get("re_pwd")))
				return fail("两次输入密码不一致");
			user.put("password", q.get("new_pwd"));
			return ok("msg", "修改成功");
		case "/Api/Message/add":
			Map<String, String> m = pick(q, "subject", "content");
			m.put("mobile", user.get("mobile"));
			feedback.add(m);
			return ok("msg", "提交成功");
		case "/Api/Service/type":
			return page(seed.service_types, q.get("page"));
		case "/Api/Service/add":
			if (find(seed.service_types, "id", q.get("type_id")) == null)
				return fail("请选择服务类型");
			Map<String, String> r = new LinkedHashMap<>();
			r.put("id", String.valueOf(++lastReservationId));
			r.put("status", "0");
			r.putAll(pick(q, "type_id", "desc", "realname", "mobile", "address", "boardid"));
			reservations.computeIfAbsent(user.get("mobile"), k -> new ArrayList<>()).add(r);
			return ok("msg", "预约成功");
		case "/Api/Service/index":
			return page(reservations.getOrDefault(user.get("mobile"), List.of()), q.get("page"));
		case "/Api/Service/cont":
			Map<String, String> c = find(reservations.getOrDefault(user.get("mobile"), List.of()), "id", q.get("id"));
			return c == null ? fail("预约不存在") : ok("info", c);
		case "/Api/Article/category":
			return ok("list", seed.categories);
		case "/Api/Article/index":
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> a : seed.articles)
				if (a.get("category").equals(q.get("id")))
					list.add(pick(a, "id", "title"));
			return page(list, q.get("page"));
		case "/Api/Article/views":
			Map<String, String> v = find(seed.articles, "id", q.get("id"));
			return v == null ? fail("文章不存在") : ok("info", pick(v, "title", "content"));
		case "/Api/Piano/info":
			Map<String, String> info = new LinkedHashMap<>();
			info.put("content", seed.lore);
			info.put("cover", base + "/cover.png");
			return ok("info", info);
		case "/Api/Piano/search":
			Map<String, String> p = find(seed.pianos, "boardid", q.get("boardid"));
			return p == null ? fail("未找到该钢琴的信息") : ok("piano", pick(p, "number", "writable_times"));
		case "/Api/Piano/check":
			Map<String, String> known = find(seed.pianos, "boardid", q.get("boardid"));
			if (known == null || !known.get("number").equals(q.get("number")))
				return fail("钢琴信息不匹配");
			Map<String, String> check = pick(q, "number", "boardid", "area");
			check.put("mobile", user.get("mobile"));
			checks.add(check);
			return ok("msg", "检测通过");
		case "/Api/Version/index":
			return ok("version", seed.version, "downurl", base + "/app.apk");
		default:
			return null;
		}
	}

	private Map<String, Object> sendCode(String mobile) {
		if (mobile == null || !mobile.matches("1\\d{10}"))
			return fail("请输入正确的手机号码");
		String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
		String check = UUID.randomUUID().toString().replace("-", "");
		codes.put(mobile, new String[] { code, check });
		System.out.println("[短信] " + mobile + "：您的验证码是" + code);
		return ok("check_code", check);
	}

	private boolean codeMatches(Map<String, String> q) {
		String[] c = codes.get(q.get("mobile"));
		return c != null && c[0].equals(q.get("smscode")) && c[1].equals(q.get("check_code"));
	}

	private static Map<String, Object> page(List<Map<String, String>> all, String page) {
		int from = Math.min(Integer.parseInt(page == null ? "0" : page) * PAGE_SIZE, all.size());
		return ok("list", new ArrayList<>(all.subList(from, Math.min(from + PAGE_SIZE, all.size()))),
				"pageCount", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
		for (Map<String, String> m : list)
			if (m.get(key).equals(value))
				return m;
		return null;
	}

	private static Map<String, String> pick(Map<String, String> from, String... keys) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : keys)
			m.put(k, from.get(k));
		return m;
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", 0);
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", 1);
		m.put("msg", msg);
		return m;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		return m;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
