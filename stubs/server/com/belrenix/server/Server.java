/*
 * Replacement of the app's backend for local runs and tests (not the real service).
 * HTTP front of the replacement server on 127.0.0.1: the API under /service.asmx/, pictures and
 * the upgrade file under the host root, and the plain HTML pages the app opens (notices, shares,
 * coupon statistics, UnionPay order pages, which leave orders unpaid).
 * Run: main(port) (0 = a free port); in tests: Server.start(0) ... stop().
 * System properties: redenvelope.server.seed (seed file, default stubs/server/seed.json),
 * redenvelope.server.data (picture folder, default target/server-data),
 * redenvelope.server.versionCode / versionName / forceUpdate (upgrade file; default 1 / 1.0 / 0).
 */
package com.belrenix.server;

import static com.belrenix.server.Store.money;
import static com.belrenix.server.Store.time;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.belrenix.server.Api.P;
import com.belrenix.server.Store.Grab;
import com.belrenix.server.Store.Hb;
import com.belrenix.server.Store.Notice;
import com.belrenix.server.Store.Order;
import com.belrenix.server.Store.Ticket;
import com.belrenix.server.Store.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves each request on a cached thread pool and routes it by path, with runs of slashes
 * collapsed first. For /service.asmx/ calls, parameters are merged from the query and a form or
 * multipart body. When a methodName field is present, the method name and parameters come instead
 * from the JSON object in parames, with nested values re-serialized to text. The call then runs
 * through HbApi and the reply is written as JSON. Paths that are not API calls are tried in order:
 * an HTML page, the upgrade description, a zip holding only version.txt, the operator look-up, a
 * file under the store's data folder, and finally 404. Every call or page that reads or changes
 * the Store runs inside synchronized(store), the only lock shared by the concurrent handlers.
 */
public class Server {

	public final Store store;
	private final HbApi api;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private Server(int port) throws Exception {
		store = new Store(new File(System.getProperty("redenvelope.server.seed", "stubs/server/seed.json")),
				new File(System.getProperty("redenvelope.server.data", "target/server-data")));
		api = new HbApi(store);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Throwable t) {
				t.printStackTrace();
				send(ex, 500, "text/plain; charset=utf-8", "服务器错误".getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port). */
	public static Server start(int port) throws Exception {
		return new Server(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code sent to a mobile (the same code the server prints), or null. */
	public String lastCode(String mobile) {
		synchronized (store) {
			String[] c = store.codes.get(mobile);
			return c == null ? null : c[0];
		}
	}

	public static void main(String[] args) throws Exception {
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("server on " + s.url());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private static Map<String, String> form(String raw, Map<String, String> into) throws Exception {
		if (raw != null && !raw.isEmpty())
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		return into;
	}

	private static void multipart(String body, String boundary, Map<String, String> into) {
		for (String part : body.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head)
				continue;
			String v = part.substring(head + 4);
			into.put(part.substring(name + 6, part.indexOf('"', name + 6)),
					v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			// the client went away
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	private void handle(HttpExchange ex) throws Exception {
		// The raw target: a parsed URI would read "//seed/a.png" (share_host + "/path") as a host.
		String target = ex.getRequestURI().toString();
		int qm = target.indexOf('?');
		String path = (qm < 0 ? target : target.substring(0, qm)).replaceAll("/+", "/");
		Map<String, String> q = form(qm < 0 ? null : target.substring(qm + 1), new LinkedHashMap<String, String>());
		String hostHeader = ex.getRequestHeaders().getFirst("Host");
		String host = "http://" + (hostHeader == null ? "127.0.0.1:" + port() : hostHeader);
		if (path.startsWith("/service.asmx/")) {
			Map<String, String> f = new LinkedHashMap<String, String>(q);
			String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.contains("multipart/form-data") && ct.contains("boundary="))
				multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), f);
			else
				form(body.trim(), f);
			String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8").trim();
			Map<String, String> params = f;
			if (f.containsKey("methodName")) {
				name = f.get("methodName").trim();
				params = new LinkedHashMap<String, String>();
				String parames = String.valueOf(f.get("parames")).trim();
				if (parames.startsWith("{"))
					for (Map.Entry<?, ?> e : ((Map<?, ?>) Json.parse(parames)).entrySet())
						if (e.getValue() != null)
							params.put(e.getKey().toString(), e.getValue() instanceof String
									|| e.getValue() instanceof Boolean ? e.getValue().toString() : Json.write(e.getValue()));
			}
			Map<String, Object> reply;
			synchronized (store) {
				reply = api.call(name, new P(params, host));
			}
			send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html;
		synchronized (store) {
			html = page(path, q, host, ex);
		}
		if (html != null) {
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.equals("/apk_update_json.txt")) {
			String json = Json.write(Json.obj("versionCode", System.getProperty("redenvelope.server.versionCode", "1"),
					"versionName", System.getProperty("redenvelope.server.versionName", "1.0"), "apkurl",
					host + "/download/BelreNixRE.apk", "description",
					"发现新版本 " + System.getProperty("redenvelope.server.versionName", "1.0") + "：修复已知问题，提升使用体验。",
					"forceUpdate", System.getProperty("redenvelope.server.forceUpdate", "0")));
			send(ex, 200, "text/plain; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.equals("/download/BelreNixRE.apk")) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(b);
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(System.getProperty("redenvelope.server.versionName", "1.0").getBytes(StandardCharsets.UTF_8));
			z.close();
			send(ex, 200, "application/vnd.android.package-archive", b.toByteArray());
			return;
		}
		if (path.equals("/json/order/search_searchPhone.action")) {
			// The outside phone-operator look-up the app calls (UserManager.getMobileOperatorInfo): GBK, operator by prefix.
			String mobile = String.valueOf(form(new String(read(ex.getRequestBody()), "GBK").trim(), q).get("mobile"));
			send(ex, 200, "application/json; charset=gbk", Json.write(Json.obj("providerName", operator(mobile))).getBytes("GBK"));
			return;
		}
		File file = store.file(URLDecoder.decode(path, "UTF-8"));
		if (!path.contains("..") && file.isFile()) {
			String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
					: "application/octet-stream";
			send(ex, 200, type, Files.readAllBytes(file.toPath()));
			return;
		}
		send(ex, 404, "text/plain; charset=utf-8", "未找到".getBytes(StandardCharsets.UTF_8));
	}

	private static final String[][] OPERATORS = {
			{ "中国移动", "134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 198" },
			{ "中国联通", "130 131 132 145 155 156 166 171 175 176 185 186" },
			{ "中国电信", "133 149 153 173 177 180 181 189 199" } };

	/** The operator that holds a mobile number's prefix, "" for none. */
	private static String operator(String mobile) {
		for (String[] o : OPERATORS)
			if (mobile.length() == 11 && (" " + o[1] + " ").contains(" " + mobile.substring(0, 3) + " "))
				return o[0];
		return "";
	}

	// ---------------------------------------------------------------- pages

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>";
	}

	private static String hbBody(Hb h, String host) {
		StringBuilder b = new StringBuilder();
		if (!h.cover.isEmpty())
			b.append("<img style=\"max-width:100%\" src=\"").append(host).append(h.cover).append("\">");
		b.append("<p>").append(esc(h.content)).append("</p>");
		for (String img : h.imgs)
			b.append("<img style=\"max-width:100%\" src=\"").append(host).append(img.split("\\|")[0]).append("\">");
		return b.toString();
	}

	private User byToken(String token) {
		Long id = store.tokens.get(token);
		return id == null ? null : store.user(id);
	}

	/** The HTML page at a path, or null when the path is no page. */
	private String page(String path, Map<String, String> q, String host, HttpExchange ex) {
		switch (path) {
		case "/pages/notice/index.aspx":
			for (Notice n : store.notices)
				if (String.valueOf(n.id).equals(q.get("id")))
					return html(n.title, "<p>" + time(n.time) + "</p>" + n.content);
			return html("公告不存在", "");
		case "/pages/share/index.aspx":
			for (Grab g : store.grabs)
				if (String.valueOf(g.id).equals(q.get("grab_id"))) {
					Hb h = store.hbs.get(g.hbId);
					return html(h.title, "<p>" + esc(store.user(g.userId).nick) + " 分享了一个红包</p>" + hbBody(h, host));
				}
			return html("红包不存在", "");
		case "/pages/circle/index.html": {
			Hb h = store.hbs.get((long) Store.num(q.get("hbId"), 0));
			return h == null || h.deleted ? html("内容不存在", "")
					: html(h.title, "<p>来自：" + esc(store.user(h.userId).nick) + "</p>" + hbBody(h, host));
		}
		case "/pages/share/invitation_code.aspx": {
			User u = byToken(String.valueOf(q.get("token")));
			return html("邀请你加入", u == null ? "<p>邀请已失效</p>"
					: "<p>" + esc(u.nick) + " 邀请你注册，邀请码：<b>" + esc(u.invitationCode) + "</b></p>");
		}
		case "/pages/forward/index.aspx": {
			String visitor = ex.getRemoteAddress().getAddress().getHostAddress() + " "
					+ ex.getRequestHeaders().getFirst("User-Agent");
			Hb h = api.forwardVisit(String.valueOf(q.get("key")), visitor);
			return h == null ? html("链接已失效", "") : html(h.title, hbBody(h, host));
		}
		case "/pages/ticket/dateCount.html": {
			User u = byToken(String.valueOf(q.get("token")));
			Hb h = store.hbs.get((long) Store.num(q.get("hbId"), 0));
			if (u == null || h == null || h.userId != u.id)
				return html("券统计", "<p>无权查看</p>");
			Map<String, int[]> days = new TreeMap<String, int[]>();
			for (Ticket t : store.tickets)
				if (t.hbId == h.id) {
					int[] c = days.computeIfAbsent(Store.day(t.time), k -> new int[2]);
					c[0]++;
					if (t.usedTime != 0)
						c[1]++;
				}
			StringBuilder b = new StringBuilder("<p>" + esc(h.title) + "</p><table border=\"1\"><tr><th>日期</th><th>领取</th><th>使用</th></tr>");
			for (Map.Entry<String, int[]> e : days.entrySet())
				b.append("<tr><td>").append(e.getKey()).append("</td><td>").append(e.getValue()[0])
						.append("</td><td>").append(e.getValue()[1]).append("</td></tr>");
			return html("券统计", b.append("</table>").toString());
		}
		case "/pages/ticket/list.html": {
			User u = byToken(String.valueOf(q.get("token")));
			if (u == null)
				return html("我的春笋券", "<p>请先登录</p>");
			StringBuilder b = new StringBuilder();
			for (Ticket t : store.tickets)
				if (t.userId == u.id) {
					Hb h = store.hbs.get(t.hbId);
					b.append("<div><b>").append(esc(h.title)).append("</b><br>券码：").append(t.code).append("<br>有效期：")
							.append(esc(h.startTime)).append(" - ").append(esc(h.endTime)).append("<br>")
							.append(t.usedTime != 0 ? "已使用" : "未使用").append("</div><hr>");
				}
			return html("我的春笋券", b.length() == 0 ? "<p>暂无春笋券</p>" : b.toString());
		}
		case "/api/payment/unionpay/index.aspx":
			for (Hb h : store.hbs.values())
				if (h.orderNo.equals(q.get("order_no")))
					return html("银联支付", "<p>订单号：" + esc(h.orderNo) + "</p><p>" + esc(h.title) + "</p><p>应付金额："
							+ money(h.total) + "元</p><p>" + (h.status == 1 ? "未支付（银联支付暂不可用）" : "已支付") + "</p>");
			return html("银联支付", "<p>订单不存在</p>");
		case "/api/payment/unionpay/notify_url.aspx": {
			Order o = store.orders.get(q.get("order_no"));
			return html("银联充值", o == null ? "<p>订单不存在</p>" : "<p>订单号：" + esc(o.no) + "</p><p>充值金额："
					+ money(o.amount) + "元</p><p>未支付（银联支付暂不可用）</p>");
		}
		default:
			return null;
		}
	}
}
