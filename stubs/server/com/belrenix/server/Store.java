/*
 * Replacement of the app's backend for local runs and tests (not the real service).
 * In-memory state of the replacement server: the records it keeps, the seed loader
 * (stubs/server/seed.json, or the file named by -Dredenvelope.server.seed) and the
 * money/date/picture helpers the methods share.
 */
package com.belrenix.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Holds all server records in plain collections with no locking of its own; Server wraps each use
 * in synchronized(store). New records take ids from one counter that starts at 100001, while
 * seeded users and envelopes keep the ids given in the seed. Loading reads users first, then
 * envelopes, each priced through bill. Every paid envelope of a type other than 7 or 8 with status
 * above 1 adds to its owner's sent total and books a negative send entry. Each user then gets a
 * top-up entry of balance plus sent, so the ledger nets back to the seeded balance. Notices,
 * adverts and posts load after that, notices are sorted newest first, and a plain placeholder
 * picture is drawn for each seeded picture path that has no file yet.
 */
public class Store {

	public static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2);
	public static final String PRIVACY = "{\"nick_name\":\"True\",\"mobile\":\"True\",\"weixin\":\"True\",\"telphone\":\"True\",\"has_send_amount\":\"True\",\"sex\":\"True\",\"birthday\":\"True\",\"job\":\"True\",\"qq\":\"True\"}";
	public static final String[] CATEGORIES = { "openhb_amount", "sendhb_amount", "forward_amount", "cash_amount",
			"cz_amount", "reward_amount", "commission_amount", "other_amount" };

	public static class User {
		public long id, parentId;
		public String mobile = "", userName = "", nick = "", pwd = null, type = "1", img = "", thumb = "", telphone = "",
				weixin = "", qq = "", zhifubao = "", idNum = "", remark = "", sex = "", birthday = "", job = "",
				privacy = PRIVACY, isV = "0", companyName = "", companyTel = "", companyContact = "",
				contactMobile = "", address = "", bankName = "", bankNo = "", taxNo = "", licenceImg = "", idImg = "",
				invitationCode = "", status = "1", token = null, pushToken = "", imei = "", device = "";
		public boolean proxy, danbao, enableReward = true, canTrans = true, enableUnionpay = true;
		public BigDecimal balance = ZERO, sent = ZERO;
		/** Last bank card {name, bank_no, bank_name, open_bank_name, province, city} and Alipay {no, name}. */
		public String[] bank, zfb;
		public long created = System.currentTimeMillis();
	}

	public static class Hb {
		public long id, userId, added = System.currentTimeMillis(), begin;
		public String type = "3", title = "", content = "", cover = "", province = "", city = "", range = "0", time = "",
				startTime = "", endTime = "", receiptTitle = "", bankName = "", bankNo = "", taxNo = "", orderNo = "",
				delayRateId = "", pkgId = "", multiple = "";
		public List<String> imgs = new ArrayList<String>();
		public double lon, lat;
		public BigDecimal price = ZERO, payable = ZERO, delayAmount = ZERO, receiptFee = ZERO, poundage = ZERO,
				expressFee = ZERO, total = ZERO;
		public int everyday, days = 1, totalCount, openCount, delaySeconds, readCount, status = 1;
		public boolean needReceipt, mustShare, essence, deleted;
		public List<BigDecimal> splits = new ArrayList<BigDecimal>();
	}

	public static class Grab {
		public long id, hbId, userId, time = System.currentTimeMillis(), openTime;
		public BigDecimal amount = ZERO;
		public boolean opened;
		public String platform = "";
	}

	/** A comment on an envelope (hbId > 0) or a post on the interaction platform (channel). */
	public static class Post {
		public long id, hbId, userId, atUserId, time = System.currentTimeMillis();
		public String channel = "", content = "";
		public int floor;
	}

	public static class Ledger {
		public long id, userId, refUser, time = System.currentTimeMillis();
		public String cat, status = "1", remark = "";
		public BigDecimal value = ZERO;
	}

	/** A message about a user (the "@我" list). */
	public static class Note {
		public long id, userId, fromId, hbId, commentId, interactionId, time = System.currentTimeMillis();
		public String type = "1", typeName = "", content = "", city = "";
		public boolean read, system;
	}

	public static class Notice {
		public long id, time;
		public String title = "", content = "";
	}

	public static class Advert {
		public String position = "", province = "", city = "", img = "", url = "";
	}

	public static class Ticket {
		public long id, hbId, userId, grabId, time = System.currentTimeMillis(), usedTime;
		public String code = "";
	}

	public static class Forward {
		public long id, hbId, userId;
		public String platform = "", key = "";
		public Set<String> visitors = new HashSet<String>();
	}

	public static class Order {
		public String no = "", type = "";
		public long userId, time = System.currentTimeMillis();
		public BigDecimal amount = ZERO;
	}

	public final Map<Long, User> users = new LinkedHashMap<Long, User>();
	public final Map<String, Long> tokens = new LinkedHashMap<String, Long>();
	public final Map<Long, Hb> hbs = new LinkedHashMap<Long, Hb>();
	public final List<Grab> grabs = new ArrayList<Grab>();
	public final List<Post> posts = new ArrayList<Post>();
	public final List<Ledger> ledger = new ArrayList<Ledger>();
	public final List<Note> notes = new ArrayList<Note>();
	public final List<Notice> notices = new ArrayList<Notice>();
	public final List<Advert> adverts = new ArrayList<Advert>();
	public final List<Ticket> tickets = new ArrayList<Ticket>();
	public final List<Forward> forwards = new ArrayList<Forward>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final Set<String> favorites = new HashSet<String>();
	public final List<String[]> reports = new ArrayList<String[]>();
	public final List<String[]> circleOps = new ArrayList<String[]>();
	/** mobile -> {code, expiry millis} */
	public final Map<String, String[]> codes = new LinkedHashMap<String, String[]>();
	public Map<String, Object> config;
	public final File data;
	public final Random random = new Random();
	private long seq = 100000;

	public Store(File seed, File data) throws Exception {
		this.data = data;
		load(seed);
	}

	public long next() {
		return ++seq;
	}

	// ---------------------------------------------------------------- formats

	public static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static BigDecimal dec(Object v) {
		String s = v == null ? "" : v.toString().trim();
		return s.isEmpty() ? ZERO : new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
	}

	public static int num(Object v, int def) {
		try {
			return (int) Double.parseDouble(v.toString().trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static String time(long t) {
		return t == 0 ? "" : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(t);
	}

	public static String day(long t) {
		return new SimpleDateFormat("yyyy/MM/dd").format(t);
	}

	/** Midnight of the day of t. */
	public static long dayStart(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static String age(String birthday) {
		try {
			Calendar b = Calendar.getInstance();
			b.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(birthday));
			Calendar now = Calendar.getInstance();
			int a = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR))
				a--;
			return String.valueOf(Math.max(a, 0));
		} catch (ParseException e) {
			return "";
		}
	}

	public static String hash(String pwd) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(pwd.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d)
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- config

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String key) {
		Object v = config.get(key);
		return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<Map<String, Object>>();
	}

	public Map<String, Object> find(String key, String idKey, String id) {
		for (Map<String, Object> m : list(key))
			if (String.valueOf(m.get(idKey)).equals(id))
				return m;
		return null;
	}

	public String conf(String key) {
		Object v = config.get(key);
		return v == null ? "" : v.toString();
	}

	// ---------------------------------------------------------------- records

	public User user(long id) {
		return users.get(id);
	}

	public User byMobile(String mobile) {
		for (User u : users.values())
			if (u.mobile.equals(mobile))
				return u;
		return null;
	}

	public String issueToken(User u) {
		if (u.token != null)
			tokens.remove(u.token);
		u.token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
		tokens.put(u.token, u.id);
		return u.token;
	}

	public String newInvitationCode() {
		String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder b = new StringBuilder();
			for (int k = 0; k < 6; k++)
				b.append(abc.charAt(random.nextInt(abc.length())));
			boolean used = false;
			for (User u : users.values())
				used |= u.invitationCode.equalsIgnoreCase(b.toString());
			if (!used)
				return b.toString();
		}
	}

	public User newUser(String mobile) {
		User u = new User();
		u.id = next();
		u.mobile = mobile;
		u.userName = "cs" + u.id;
		u.nick = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
		u.invitationCode = newInvitationCode();
		users.put(u.id, u);
		return u;
	}

	public Ledger book(User u, String cat, BigDecimal value, String status, String remark, long refUser) {
		Ledger l = new Ledger();
		l.id = next();
		l.userId = u.id;
		l.cat = cat;
		l.value = value;
		l.status = status;
		l.remark = remark;
		l.refUser = refUser;
		ledger.add(l);
		return l;
	}

	public Note note(long to, long from, String type, String typeName, String content, Hb hb, long commentId,
			long interactionId, String city) {
		Note n = new Note();
		n.id = next();
		n.userId = to;
		n.fromId = from;
		n.type = type;
		n.typeName = typeName;
		n.content = content;
		n.hbId = hb == null ? 0 : hb.id;
		n.commentId = commentId;
		n.interactionId = interactionId;
		n.city = city;
		n.system = from == 0;
		notes.add(n);
		return n;
	}

	/** Computes the bill and counts of an envelope from its creation parameters. */
	public void bill(Hb h) {
		String t = h.type;
		h.payable = h.delayAmount = h.receiptFee = h.poundage = h.expressFee = ZERO;
		h.splits.clear();
		if ("7".equals(t) || "8".equals(t)) {
			h.price = ZERO;
			h.totalCount = 0;
		} else if ("5".equals(t)) {
			Map<String, Object> p = find("forwarding_packages", "id", h.pkgId);
			if (p == null)
				throw new Fail("1", "请选择转发套餐");
			int mult = Math.max(1, num(h.multiple, 1));
			h.payable = dec(p.get("price")).multiply(BigDecimal.valueOf(mult));
			h.totalCount = num(p.get("number_of_copies"), 1) * mult;
			h.price = h.payable.divide(BigDecimal.valueOf(h.totalCount), 2, RoundingMode.DOWN);
		} else if ("9".equals(t) || "10".equals(t)) {
			Map<String, Object> p = find("fight_packages", "Id", h.pkgId);
			if (p == null)
				throw new Fail("1", "请选择拼手气套餐");
			int mult = Math.max(1, num(h.multiple, 1));
			h.payable = dec(p.get("Price")).multiply(BigDecimal.valueOf(mult));
			h.poundage = dec(p.get("Poundage")).multiply(BigDecimal.valueOf(mult));
			h.totalCount = num(p.get("ForwardTimes"), 1) * mult;
			h.price = h.payable.divide(BigDecimal.valueOf(h.totalCount), 2, RoundingMode.DOWN);
			split(h);
		} else {
			h.totalCount = h.everyday * Math.max(1, h.days);
			h.payable = h.price.multiply(BigDecimal.valueOf(h.totalCount));
			Map<String, Object> tier = find("delay_seconds_rate", "id", h.delayRateId);
			if (tier != null) {
				h.delaySeconds = num(tier.get("delay_seconds"), 0);
				h.delayAmount = dec(tier.get("fee")).multiply(BigDecimal.valueOf(h.totalCount));
			}
			h.poundage = h.payable.multiply(new BigDecimal(conf("poundage_rate")));
		}
		if (h.needReceipt) {
			h.receiptFee = h.payable.add(h.delayAmount).multiply(new BigDecimal(conf("receipt_tax_rate")));
			h.expressFee = dec(conf("receipt_express_fee"));
		}
		h.payable = h.payable.setScale(2, RoundingMode.HALF_UP);
		h.delayAmount = h.delayAmount.setScale(2, RoundingMode.HALF_UP);
		h.poundage = h.poundage.setScale(2, RoundingMode.HALF_UP);
		h.receiptFee = h.receiptFee.setScale(2, RoundingMode.HALF_UP);
		h.total = h.payable.add(h.delayAmount).add(h.poundage).add(h.receiptFee).add(h.expressFee);
	}

	/** Splits a luck envelope's amount into random parts of at least one cent each. */
	private void split(Hb h) {
		long cents = h.payable.movePointRight(2).longValue(), n = h.totalCount;
		if (cents < n)
			throw new Fail("1", "红包金额不足以分配");
		double[] w = new double[(int) n];
		double sum = 0;
		for (int k = 0; k < n; k++)
			sum += w[k] = random.nextDouble() + 0.01;
		long left = cents - n;
		long[] parts = new long[(int) n];
		for (int k = 0; k < n; k++) {
			parts[k] = 1 + (long) Math.floor((cents - n) * w[k] / sum);
			left -= parts[k] - 1;
		}
		while (left-- > 0)
			parts[random.nextInt((int) n)]++;
		for (long p : parts)
			h.splits.add(BigDecimal.valueOf(p, 2));
	}

	// ---------------------------------------------------------------- pictures

	/** Decodes an app-sent Base64 picture, stores it under the data folder and returns its "/..." path. */
	public String saveImage(String b64) {
		if (b64 == null || b64.trim().isEmpty() || "null".equals(b64))
			return "";
		String clean = b64.replaceAll("[\\r\\n\\t]", "").replace(' ', '+');
		int comma = clean.indexOf(',');
		if (clean.startsWith("data:") && comma > 0)
			clean = clean.substring(comma + 1);
		byte[] bytes = Base64.getDecoder().decode(clean);
		boolean png = bytes.length > 4 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
		String path = "/upload/" + new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()) + "/"
				+ next() + (png ? ".png" : ".jpg");
		try {
			File f = file(path);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), bytes);
		} catch (Exception e) {
			throw new Fail("1", "图片保存失败");
		}
		return path;
	}

	public File file(String path) {
		return new File(data, path.replaceAll("/+", "/").replaceFirst("^/", ""));
	}

	/** Draws a plain picture for a seed path that has no file yet. */
	private void ensureImage(String path, int n) {
		if (path == null || path.isEmpty())
			return;
		File f = file(path);
		if (f.exists())
			return;
		try {
			f.getParentFile().mkdirs();
			BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor((n * 0.137f) % 1f, 0.6f, 0.9f));
			g.fillRect(0, 0, 320, 240);
			g.setColor(Color.WHITE);
			g.fillOval(110, 70, 100, 100);
			g.dispose();
			ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- seed

	@SuppressWarnings("unchecked")
	private void load(File seed) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Map<String, Object> s = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seed.toPath()),
				StandardCharsets.UTF_8));
		config = (Map<String, Object>) s.get("config");
		long now = System.currentTimeMillis(), hour = 3600000L;
		int pic = 0;
		for (Map<String, Object> m : (List<Map<String, Object>>) s.get("users")) {
			User u = new User();
			u.id = Long.parseLong(str(m, "id"));
			u.mobile = str(m, "mobile");
			u.userName = str(m, "user_name");
			u.nick = str(m, "nick_name");
			u.pwd = m.containsKey("password") ? hash(str(m, "password")) : null;
			u.type = str(m, "type", "1");
			u.img = u.thumb = str(m, "img_url");
			u.sex = str(m, "sex");
			u.birthday = str(m, "birthday");
			u.job = str(m, "job");
			u.remark = str(m, "remark");
			u.isV = str(m, "is_v", "0");
			u.companyName = str(m, "company_name");
			u.invitationCode = str(m, "invitation_code");
			u.parentId = Long.parseLong(str(m, "parent_id", "0"));
			u.proxy = Boolean.TRUE.equals(m.get("is_proxy"));
			u.danbao = Boolean.TRUE.equals(m.get("is_danbao"));
			u.balance = dec(m.get("balance"));
			u.status = str(m, "status", "1");
			users.put(u.id, u);
			ensureImage(u.img, pic++);
		}
		for (Map<String, Object> m : (List<Map<String, Object>>) s.get("hbs")) {
			Hb h = new Hb();
			h.id = Long.parseLong(str(m, "id"));
			h.userId = Long.parseLong(str(m, "user_id"));
			h.type = str(m, "type");
			h.title = str(m, "title");
			h.content = str(m, "content");
			h.cover = str(m, "cover_img_url");
			ensureImage(h.cover, pic++);
			if (m.get("img_url") instanceof List)
				for (Object p : (List<Object>) m.get("img_url")) {
					h.imgs.add(p + "|" + p);
					ensureImage(p.toString(), pic++);
				}
			h.province = str(m, "province");
			h.city = str(m, "city");
			h.range = str(m, "range", "0");
			h.price = dec(m.get("price"));
			h.everyday = num(str(m, "everyday_count", "0"), 0);
			h.days = num(str(m, "day_count", "1"), 1);
			h.delayRateId = str(m, "delay_seconds_rate_id");
			h.pkgId = str(m, "package_id");
			h.multiple = str(m, "multiple", "1");
			h.startTime = str(m, "start_time");
			h.endTime = str(m, "end_time");
			h.mustShare = Boolean.TRUE.equals(m.get("must_share"));
			h.essence = Boolean.TRUE.equals(m.get("essence"));
			bill(h);
			h.added = h.begin = now - num(str(m, "hours_ago", "1"), 1) * hour;
			h.status = num(str(m, "status", "3"), 3);
			h.orderNo = "HB" + h.id;
			hbs.put(h.id, h);
			User owner = users.get(h.userId);
			if (!"7".equals(h.type) && !"8".equals(h.type) && h.status > 1) {
				owner.sent = owner.sent.add(h.total);
				book(owner, "sendhb_amount", h.total.negate(), "1", "发红包：" + h.title, 0).time = h.begin;
			}
		}
		for (User u : users.values())
			if (u.balance.add(u.sent).signum() > 0)
				book(u, "other_amount", u.balance.add(u.sent), "1", "账户充值", 0).time = now - 48 * hour;
		for (Map<String, Object> m : (List<Map<String, Object>>) s.get("notices")) {
			Notice n = new Notice();
			n.id = Long.parseLong(str(m, "id"));
			n.title = str(m, "title");
			n.content = str(m, "content");
			n.time = now - num(str(m, "hours_ago", "1"), 1) * hour;
			notices.add(n);
		}
		for (Map<String, Object> m : (List<Map<String, Object>>) s.get("adverts")) {
			Advert a = new Advert();
			a.position = str(m, "position");
			a.province = str(m, "province");
			a.city = str(m, "city");
			a.img = str(m, "img_url");
			a.url = str(m, "target_url");
			adverts.add(a);
			ensureImage(a.img, pic++);
		}
		for (Map<String, Object> m : (List<Map<String, Object>>) s.get("posts")) {
			Post p = new Post();
			p.id = next();
			p.hbId = Long.parseLong(str(m, "hb_id", "0"));
			p.userId = Long.parseLong(str(m, "user_id"));
			p.channel = p.hbId == 0 ? str(m, "province", "全国") + "|" + str(m, "city", "全国") : "";
			p.content = str(m, "content");
			p.time = now - num(str(m, "hours_ago", "1"), 1) * hour;
			p.floor = 1;
			for (Post o : posts)
				if (o.hbId == p.hbId && o.channel.equals(p.channel))
					p.floor++;
			posts.add(p);
		}
		Collections.sort(notices, (a, b) -> Long.compare(b.time, a.time));
	}

	private static String str(Map<String, Object> m, String k) {
		return str(m, k, "");
	}

	private static String str(Map<String, Object> m, String k, String def) {
		Object v = m.get(k);
		return v == null ? def : v.toString();
	}
}
