/*
 * Replacement of the app's backend for local runs and tests (not the real service).
 * Envelope (hb) methods: lists, detail, grab and open, records, coupons, sharing, forwarding,
 * comments, favourites, reports, creating and paying envelopes, sent records and circle reads.
 */
package com.belrenix.server;

import static com.belrenix.server.Json.obj;
import static com.belrenix.server.Store.ZERO;
import static com.belrenix.server.Store.money;
import static com.belrenix.server.Store.time;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.belrenix.server.Store.Forward;
import com.belrenix.server.Store.Grab;
import com.belrenix.server.Store.Hb;
import com.belrenix.server.Store.Post;
import com.belrenix.server.Store.Ticket;
import com.belrenix.server.Store.User;

public class HbApi extends Api {

	private static final String[] BUCKETS = { "dzf_count", "1", "shz_count", "2", "yfb_count", "3", "wtg_count", "4",
			"yqw_count", "6", "ydj_count", "5" };

	public HbApi(Store st) {
		super(st);
	}

	@Override
	protected Map<String, Object> method(String name, P p) {
		switch (name) {
		case "hb_get_pool_list_v1_7": return pool(p);
		case "hb_get_detail_v1_2": return detail(p);
		case "hb_user_grab_bytoken_v_1_3_1": return grab(p, true);
		case "hb_user_grab_bytoken": return grab(p, false);
		case "hb_user_open_take_money_v1_1": return open(p, true);
		case "hb_user_open_take_money": return open(p, false);
		case "hb_this_grab_records_list": return records(p);
		case "create_belrenix_ticket": return ticket(p);
		case "user_share_limit_condition": return ok("获取成功", shareLimit(viewer(p), p));
		case "hb_forward_by_user": return forward(p);
		case "hb_user_comment": return comment(p);
		case "hb_this_comment_list_v1_2": {
			Hb h = hb(p, false);
			List<Post> all = new ArrayList<Post>();
			for (Post c : st.posts)
				if (c.hbId == h.id)
					all.add(c);
			Collections.sort(all, (a, b) -> Long.compare(b.time, a.time));
			List<Object> list = new ArrayList<Object>();
			for (Post c : page(all, p, 30))
				list.add(postItem(c, false));
			return ok("获取成功", obj("total_count", String.valueOf(all.size()), "list", list));
		}
		case "hb_user_favorite": {
			User u = auth(p);
			String key = u.id + ":" + hb(p, false).id;
			boolean on = st.favorites.add(key);
			if (!on)
				st.favorites.remove(key);
			return ok(on ? "收藏成功" : "已取消收藏", tf(on));
		}
		case "hb_report": {
			User u = auth(p);
			Hb h = hb(p, false);
			String reason = p.s("reason").trim();
			if (reason.isEmpty() || reason.length() > 50)
				throw new Fail("1", "请填写举报原因（50字以内）");
			st.reports.add(new String[] { id(h.id), id(u.id), reason, time(System.currentTimeMillis()) });
			return ok("举报成功，我们会尽快处理", "");
		}
		case "user_fav_hb_list": {
			User u = auth(p);
			List<Object> l = new ArrayList<Object>();
			for (Hb h : newest())
				if (st.favorites.contains(u.id + ":" + h.id)) {
					Map<String, Object> r = row(h);
					r.put("send_time", time(sendTime(h)));
					r.put("status_title", active(h) ? "未抢空" : "已抢空");
					l.add(r);
				}
			return ok("获取成功", l);
		}
		case "user_unreceive_hb_list_bytoken": {
			User u = auth(p);
			List<Object> l = new ArrayList<Object>();
			for (Grab g : mine(u, false)) {
				Hb h = st.hbs.get(g.hbId);
				Map<String, Object> r = row(h);
				r.put("status", String.valueOf(h.status));
				r.put("grab_time", time(g.time));
				r.put("status_title", "待领取");
				l.add(r);
			}
			return ok("获取成功", l);
		}
		case "user_grab_list_cs": {
			User u = auth(p);
			List<Object> l = new ArrayList<Object>();
			for (Grab g : mine(u, true))
				l.add(obj("price", money(g.amount), "grab_time", time(g.openTime), "title", st.hbs.get(g.hbId).title));
			return ok("获取成功", l);
		}
		case "hb_create_v1_2_9": return create(p, "ad");
		case "hb_create_circle": return create(p, "circle");
		case "hb_create_fight": return create(p, "fight");
		case "hb_send_amount_bill_detail": {
			User u = auth(p);
			Hb h = own(p, u);
			return ok("获取成功", obj("payable_amount", money(h.payable), "delay_amount", money(h.delayAmount),
					"receipt_fee", money(h.receiptFee), "poundage", money(h.poundage), "receipt_express_fee",
					money(h.expressFee), "total_amount", money(h.total), "amount", money(u.balance), "id", id(h.id),
					"order_no", h.orderNo, "enable_unionpay", u.enableUnionpay));
		}
		case "hb_user_zhifu_by_balance": {
			User u = auth(p);
			Hb h = own(p, u);
			if (h.status != 1)
				throw new Fail("1", "该订单已支付");
			pay(u, h.total);
			st.book(u, "sendhb_amount", h.total.negate(), "1", "发红包：" + h.title, 0);
			u.sent = u.sent.add(h.total);
			h.status = Boolean.TRUE.equals(st.config.get("auto_publish")) ? 3 : 2;
			h.begin = System.currentTimeMillis();
			return ok(h.status == 3 ? "支付成功，红包已发布" : "支付成功，等待审核", "");
		}
		case "send_delay_seconds_to_rate":
			return ok("获取成功", obj("hb_min_price", st.conf("hb_min_price"), "hb_min_amount",
					st.conf("hb_min_amount"), "delay_seconds_rate", pick("delay_seconds_rate", "id", "delay_seconds")));
		case "get_hb_forwarding_packages":
			return ok("获取成功", pick("forwarding_packages", "id", "price", "number_of_copies"));
		case "get_fight_luck_package_list": {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> m : st.list("fight_packages")) {
				Map<String, Object> r = obj();
				for (String k : new String[] { "Id", "Price", "ForwardTimes", "ReadTimes", "PotentialReadTimes", "Poundage" })
					r.put(k, m.get(k));
				r.put("AddTime", "2016/01/01 00:00:00");
				r.put("IsValid", true);
				r.put("DeleteTime", "");
				r.put("PriceStr", money(Store.dec(m.get("Price"))) + "元");
				r.put("PoundageStr", money(Store.dec(m.get("Poundage"))) + "元");
				l.add(r);
			}
			return ok("获取成功", l);
		}
		case "user_send_hongbao_list_v_1_2": {
			User u = auth(p);
			Map<String, Object> r = obj();
			for (int k = 0; k < BUCKETS.length; k += 2)
				r.put(BUCKETS[k], String.valueOf(sent(u, BUCKETS[k + 1]).size()));
			return ok("获取成功", r);
		}
		case "user_get_hongbao_log_bytype": return sentLog(p);
		case "user_hongbao_delete": {
			User u = auth(p);
			Hb h = own(p, u);
			if (h.status != 1 && h.status != 4)
				throw new Fail("1", "只能删除未支付或未通过的红包");
			h.deleted = true;
			return ok("删除成功", "");
		}
		case "hb_user_superaddition_new": return superaddition(p);
		case "user_operate_circle": {
			User u = viewer(p);
			Hb h = hb(p, false);
			h.readCount++;
			st.circleOps.add(new String[] { u == null ? "" : id(u.id), id(h.id), p.t("operate_type"), p.t("province"),
					p.t("city"), p.t("longitude"), p.t("latitude"), time(System.currentTimeMillis()) });
			return ok("操作成功", "");
		}
		default: return super.method(name, p);
		}
	}

	// ---------------------------------------------------------------- envelope state

	private Hb hb(P p, boolean publishedOnly) {
		Hb h = st.hbs.get((long) Store.num(p.t("hb_id"), 0));
		if (h == null || h.deleted || (publishedOnly && h.status != 3 && h.status != 6))
			throw new Fail("1", "红包不存在或已下架");
		return h;
	}

	private Hb own(P p, User u) {
		Hb h = hb(p, false);
		if (h.userId != u.id)
			throw new Fail("1", "只能操作自己发布的红包");
		return h;
	}

	private static boolean circle(Hb h) {
		return "7".equals(h.type) || "8".equals(h.type);
	}

	private List<Grab> grabsOf(Hb h) {
		List<Grab> l = new ArrayList<Grab>();
		for (Grab g : st.grabs)
			if (g.hbId == h.id)
				l.add(g);
		return l;
	}

	private Grab myGrab(Hb h, User u) {
		if (u != null)
			for (Grab g : st.grabs)
				if (g.hbId == h.id && g.userId == u.id)
					return g;
		return null;
	}

	/** Grabs of a user, opened or not, newest first. */
	private List<Grab> mine(User u, boolean opened) {
		List<Grab> l = new ArrayList<Grab>();
		for (Grab g : st.grabs)
			if (g.userId == u.id && g.opened == opened)
				l.add(g);
		Collections.sort(l, (a, b) -> Long.compare(opened ? b.openTime : b.time, opened ? a.openTime : a.time));
		return l;
	}

	/** Shares (or paid clicks for forward tasks) not yet taken. */
	private int left(Hb h) {
		return h.totalCount - ("5".equals(h.type) ? h.openCount : grabsOf(h).size());
	}

	/** Shares that can be taken now: the daily quota opens day by day (from "time" on each day). */
	private int available(Hb h) {
		int left = left(h);
		if (h.everyday > 0 && h.begin > 0 && (h.days > 1 || !h.time.isEmpty())) {
			long now = System.currentTimeMillis(), today = Store.dayStart(now);
			int days = (int) ((today - Store.dayStart(h.begin)) / 86400000L) + 1;
			if (h.time.matches("\\d{1,2}:\\d{2}")) {
				String[] hm = h.time.split(":");
				if (now < today + (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) * 60000L)
					days--;
			}
			int cap = h.everyday * Math.min(Math.max(days, 0), h.days);
			left = Math.min(left, cap - (h.totalCount - left(h)));
		}
		return left;
	}

	private boolean active(Hb h) {
		return h.status == 3 && (circle(h) || available(h) > 0);
	}

	private int commentCount(Hb h) {
		int n = 0;
		for (Post c : st.posts)
			if (c.hbId == h.id)
				n++;
		return n;
	}

	private static long sendTime(Hb h) {
		return h.begin != 0 ? h.begin : h.added;
	}

	private List<Hb> newest() {
		List<Hb> l = new ArrayList<Hb>();
		for (Hb h : st.hbs.values())
			if (!h.deleted)
				l.add(h);
		Collections.sort(l, (a, b) -> Long.compare(sendTime(b), sendTime(a)));
		return l;
	}

	private static String typeTitle(String type) {
		switch (type) {
		case "3": return "范围";
		case "4": return "链接";
		case "5": return "转发";
		case "6": return "券";
		case "7": return "圈子";
		case "8": return "链接";
		case "9":
		case "10": return "拼手气";
		default: return "广告";
		}
	}

	private static String statusTitle(int status) {
		String[] t = { "", "待支付", "审核中", "已发布", "审核未通过", "已冻结", "已抢完" };
		return status > 0 && status < t.length ? t[status] : "";
	}

	private static String rangeText(Hb h) {
		return parse(h.range) <= 0 ? "不限" : h.range + "公里";
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static boolean area(String have, String want) {
		return have.isEmpty() || "不限".equals(have) || "全国".equals(have) || want.isEmpty() || have.equals(want);
	}

	/** The fields the own/favourite/unreceived list rows share. */
	private Map<String, Object> row(Hb h) {
		return obj("id", id(h.id), "title", h.title, "content", h.content, "payable_amount", money(h.payable),
				"type_title", typeTitle(h.type), "nick_name", st.user(h.userId).nick, "comment_count",
				String.valueOf(commentCount(h)), "range", rangeText(h), "cover_img_url", h.cover, "type", h.type);
	}

	// ---------------------------------------------------------------- lists and detail

	private Map<String, Object> pool(P p) {
		User me = viewer(p);
		String type = p.t("type"), kw = p.t("keywords");
		int order = p.i("order_type", 1);
		double lat = parse(p.t("latitude")), lon = parse(p.t("longitude"));
		List<Hb> l = new ArrayList<Hb>();
		for (Hb h : newest()) {
			if (h.status != 3 && h.status != 6)
				continue;
			if ("-1".equals(type) ? circle(h) : "7".equals(type) ? !circle(h) : !h.type.equals(type))
				continue;
			if (order == 6) {
				if (me == null || h.userId != me.id)
					continue;
			} else {
				if (!area(h.province, p.t("province")) || !area(h.city, p.t("city")))
					continue;
				if (parse(h.range) > 0 && lat != 0 && h.lat != 0 && distance(lat, lon, h.lat, h.lon) > parse(h.range))
					continue;
			}
			if (!kw.isEmpty() && !h.title.contains(kw) && !h.content.contains(kw))
				continue;
			if ((order == 3 && !h.essence) || (order == 5 && !h.city.equals(p.t("city")))
					|| (order == 7 && (me == null || !st.favorites.contains(me.id + ":" + h.id))))
				continue;
			l.add(h);
		}
		if (order == 2)
			Collections.sort(l, Comparator.comparingInt((Hb h) -> -(commentCount(h) + grabsOf(h).size() + h.readCount)));
		else if (order == 4)
			Collections.shuffle(l, st.random);
		else if (order == 8)
			Collections.sort(l, Comparator.comparingDouble(
					(Hb h) -> h.lat == 0 || lat == 0 ? Double.MAX_VALUE : distance(lat, lon, h.lat, h.lon)));
		List<Object> pool = new ArrayList<Object>();
		for (Hb h : page(l, p, 30)) {
			User o = st.user(h.userId);
			Map<String, Object> r = obj("id", id(h.id), "title", h.title, "content", h.content, "payable_amount",
					money(h.payable), "hb_status", active(h), "grab_status", tf(myGrab(h, me) != null), "begin_time",
					time(sendTime(h)), "cover_img_url", h.cover, "nick_name", o.nick, "comment_count",
					String.valueOf(commentCount(h)), "is_v", tf("2".equals(o.isV)), "type", h.type);
			r.put("3".equals(h.type) || "6".equals(h.type) ? "RangeString" : "TypeName",
					"3".equals(h.type) || "6".equals(h.type) ? rangeText(h) : typeTitle(h.type));
			pool.add(r);
		}
		return ok("获取成功", obj("total_count", String.valueOf(l.size()), "pool", pool));
	}

	private Map<String, Object> detail(P p) {
		Hb h = hb(p, false);
		User me = viewer(p), o = st.user(h.userId);
		Grab g = myGrab(h, me);
		StringBuilder imgs = new StringBuilder();
		for (String s : h.imgs)
			imgs.append(imgs.length() > 0 ? "," : "").append(s);
		Map<String, Object> d = obj("id", id(h.id), "title", h.title, "content", h.content, "total_amount",
				money(h.payable), "price", money(h.price), "favorite_status",
				tf(me != null && st.favorites.contains(me.id + ":" + h.id)), "total_count",
				String.valueOf(h.totalCount), "has_open_count", String.valueOf(h.openCount), "delay_seconds",
				String.valueOf(h.delaySeconds), "status", String.valueOf(h.status), "status_title",
				statusTitle(h.status), "hb_status", tf(active(h)), "grab_status", tf(g != null), "is_open",
				tf(g != null && g.opened), "hg_id", g == null ? "" : id(g.id), "type_title", typeTitle(h.type), "range",
				rangeText(h), "is_danbao", o.danbao, "total_left_count", String.valueOf(left(h)), "cover_img_url",
				h.cover, "comment_count", String.valueOf(commentCount(h)), "user_id", id(o.id), "send_time",
				time(sendTime(h)));
		d.putAll(publicFields(o));
		d.put("is_v", tf("2".equals(o.isV)));
		d.put("current_u_id", me == null ? "" : id(me.id));
		d.put("current_u_amount", money(me == null ? ZERO : me.balance));
		d.put("can_trans", tf(me != null && me.canTrans));
		d.put("pre_load_seconds", "0");
		d.put("enable_reward", o.enableReward);
		d.put("enable_share", true);
		d.put("must_share", h.mustShare);
		d.put("hb_link_num", 0);
		d.put("is_repeat", false);
		d.put("can_open_linknum", 0);
		d.put("is_allow_repeat", false);
		d.put("share_host", shareHost(p));
		d.put("start_time", h.startTime);
		d.put("end_time", h.endTime);
		d.put("hb_type", h.type);
		d.put("img_url", imgs.toString());
		return ok("获取成功", obj("detail", d));
	}

	// ---------------------------------------------------------------- grab, open, records

	private Map<String, Object> shareLimit(User u, P p) {
		@SuppressWarnings("unchecked")
		Map<String, Object> c = (Map<String, Object>) st.config.get("share_limit");
		Map<String, Object> r = obj();
		long today = Store.dayStart(System.currentTimeMillis());
		for (String pf : new String[] { "wf", "wc", "qz", "sw" }) {
			int used = 0;
			if (u != null)
				for (Grab g : st.grabs)
					if (g.userId == u.id && pf.equals(g.platform) && g.openTime >= today)
						used++;
			int remain = Math.max(0, Store.num(c.get(pf + "_count"), 0) - used);
			r.put(pf, Boolean.TRUE.equals(c.get(pf)) && remain > 0);
			r.put(pf + "_count", String.valueOf(remain));
		}
		r.put("share_min_amount", money(Store.dec(c.get("share_min_amount"))));
		r.put("share_host", shareHost(p));
		return r;
	}

	private Map<String, Object> grabResult(BigDecimal price, boolean has, boolean upper, String grabId, boolean must,
			User u, P p) {
		return obj("hb_price", money(price), "has_grab", has, "is_upper_limit", upper, "hb_grab_id", grabId,
				"must_share", must, "share_limit", shareLimit(u, p));
	}

	private Map<String, Object> grab(P p, boolean full) {
		Map<String, Object> none = grabResult(ZERO, false, false, "", false, null, p);
		User u = auth(p, full ? none : "");
		Hb h = st.hbs.get((long) Store.num(p.t("hb_id"), 0));
		if (h == null || h.deleted || h.status != 3 && h.status != 6)
			throw new Fail("1", "红包不存在或已下架", none);
		if (circle(h) || "5".equals(h.type))
			throw new Fail("1", "该红包不能领取", none);
		Grab g = myGrab(h, u);
		if (g != null && g.opened)
			throw new Fail("1", "您已经领取过该红包", grabResult(g.amount, true, false, "", h.mustShare, u, p));
		if (g == null) {
			long today = Store.dayStart(System.currentTimeMillis());
			int count = 0;
			for (Grab x : st.grabs)
				if (x.userId == u.id && x.time >= today)
					count++;
			if (count >= Store.num(st.conf("grab_daily_limit"), 100))
				throw new Fail("1", "今日领取次数已达上限", grabResult(ZERO, false, true, "", h.mustShare, u, p));
			if (h.status != 3 || available(h) <= 0)
				throw new Fail("1", "红包已抢完", none);
			g = new Grab();
			g.id = st.next();
			g.hbId = h.id;
			g.userId = u.id;
			int taken = grabsOf(h).size();
			g.amount = h.splits.isEmpty() ? h.price : h.splits.get(taken);
			st.grabs.add(g);
		}
		return ok("抢到红包", full ? grabResult(g.amount, false, false, id(g.id), h.mustShare, u, p) : "");
	}

	private Grab myGrabById(User u, String grabId) {
		for (Grab g : st.grabs)
			if (id(g.id).equals(grabId) && g.userId == u.id)
				return g;
		throw new Fail("1", "领取记录不存在");
	}

	private Map<String, Object> open(P p, boolean shared) {
		User u = auth(p);
		Grab g = myGrabById(u, p.t("grab_id"));
		if (g.opened)
			throw new Fail("1", "您已经领取过该红包");
		Hb h = st.hbs.get(g.hbId);
		if (!shared && h.mustShare)
			throw new Fail("1", "该红包需要分享后才能领取");
		if (shared)
			g.platform = p.t("type");
		settle(g, h, u);
		return ok(g.amount.signum() > 0 ? "领取成功，" + money(g.amount) + "元已存入余额" : "领取成功", "");
	}

	/** Opens a grab: credits its amount (and the inviter's commission), counts it, issues a coupon. */
	private void settle(Grab g, Hb h, User u) {
		g.opened = true;
		g.openTime = System.currentTimeMillis();
		h.openCount++;
		if (g.amount.signum() > 0) {
			credit(u, "openhb_amount", g.amount, "领取红包：" + h.title, 0);
			User parent = st.user(u.parentId);
			BigDecimal c = g.amount.multiply(new BigDecimal(st.conf("commission_rate"))).setScale(2,
					RoundingMode.DOWN);
			if (parent != null && parent.proxy && c.signum() > 0)
				credit(parent, "commission_amount", c, "好友" + u.nick + "领取红包提成", u.id);
		}
		if (h.openCount >= h.totalCount)
			h.status = 6;
		if ("6".equals(h.type)) {
			Ticket t = new Ticket();
			t.id = st.next();
			t.hbId = h.id;
			t.userId = u.id;
			t.grabId = g.id;
			t.code = String.format("%010d", (t.id * 7919L + st.random.nextInt(1000)) % 10000000000L);
			st.tickets.add(t);
		}
	}

	private Map<String, Object> ticket(P p) {
		User u = auth(p);
		Grab g = myGrabById(u, p.t("grab_id"));
		Hb h = st.hbs.get(g.hbId);
		if (!"6".equals(h.type))
			throw new Fail("1", "该红包没有券");
		if (!g.opened)
			settle(g, h, u);
		for (Ticket t : st.tickets)
			if (t.grabId == g.id)
				return ok("领取成功，券已放入春笋券", obj("id", id(t.id), "code", t.code, "start_time", h.startTime,
						"end_time", h.endTime));
		throw new Fail("1", "领取失败");
	}

	private Map<String, Object> records(P p) {
		Hb h = hb(p, false);
		List<Grab> all = new ArrayList<Grab>();
		for (Grab g : grabsOf(h))
			if (g.opened)
				all.add(g);
		Collections.sort(all, (a, b) -> Long.compare(b.openTime, a.openTime));
		List<Object> l = new ArrayList<Object>();
		for (Grab g : page(all, p, 10)) {
			User u = st.user(g.userId);
			l.add(obj("id", id(u.id), "img_url", u.thumb, "nick_name", u.nick, "price", money(g.amount), "grab_time",
					time(g.openTime)));
		}
		@SuppressWarnings("unchecked")
		Object min = ((Map<String, Object>) st.config.get("share_limit")).get("share_min_amount");
		return ok("获取成功", obj("total_count", String.valueOf(all.size()), "share_min_amount",
				money(Store.dec(min)), "records", l));
	}

	// ---------------------------------------------------------------- forwarding, comments

	private Map<String, Object> forward(P p) {
		User u = auth(p);
		Hb h = hb(p, true);
		if (!"5".equals(h.type))
			throw new Fail("1", "该红包不是转发任务");
		if (!active(h))
			throw new Fail("1", "转发任务已结束");
		String platform = p.t("platform");
		Forward f = null;
		for (Forward x : st.forwards)
			if (x.hbId == h.id && x.userId == u.id && x.platform.equals(platform))
				f = x;
		if (f == null) {
			f = new Forward();
			f.id = st.next();
			f.hbId = h.id;
			f.userId = u.id;
			f.platform = platform;
			f.key = Long.toHexString(st.random.nextLong() & Long.MAX_VALUE) + f.id;
			st.forwards.add(f);
		}
		return ok("获取成功", obj("share_url", shareHost(p) + "pages/forward/index.aspx?key=" + f.key));
	}

	/** A visit of a forward link: each new visitor pays the forwarder one click. Returns the envelope. */
	public Hb forwardVisit(String key, String visitor) {
		for (Forward f : st.forwards)
			if (f.key.equals(key)) {
				Hb h = st.hbs.get(f.hbId);
				if (f.visitors.add(visitor) && h.status == 3 && left(h) > 0) {
					h.openCount++;
					credit(st.user(f.userId), "forward_amount", h.price, "转发收益：" + h.title, 0);
					if (left(h) <= 0)
						h.status = 6;
				}
				return h;
			}
		return null;
	}

	private Map<String, Object> comment(P p) {
		User u = auth(p);
		Hb h = hb(p, false);
		if ("4".equals(u.status))
			throw new Fail("1", "您已被禁言，不能评论");
		String content = p.s("content").trim();
		if (content.isEmpty())
			throw new Fail("1", "请输入评论内容");
		long at = Store.num(p.t("at_user_id"), 0);
		if (st.user(at) == null)
			at = 0;
		Post c = addPost(u, h, "", content, at);
		if (at != 0 && at != u.id)
			st.note(at, u.id, "1", "@我", content, h, c.id, 0, "");
		if (h.userId != u.id && h.userId != at)
			st.note(h.userId, u.id, "2", "评论", content, h, c.id, 0, "");
		return ok("评论成功", "");
	}

	// ---------------------------------------------------------------- creating and own envelopes

	private Map<String, Object> create(P p, String kind) {
		User u = auth(p);
		if ("5".equals(u.status))
			throw new Fail("1", "您已被禁止发布广告");
		Hb h = new Hb();
		h.type = p.t("type");
		if (!("circle".equals(kind) ? h.type.matches("7|8")
				: "fight".equals(kind) ? h.type.matches("9|10") : h.type.matches("[1-6]")))
			throw new Fail("1", "红包类型不正确");
		h.title = p.s("title").trim();
		h.content = p.s("content").trim();
		if (h.title.isEmpty())
			throw new Fail("1", "请输入标题");
		if (h.type.matches("4|8|10") && !h.content.startsWith("http"))
			throw new Fail("1", "请输入正确的链接地址");
		h.province = p.t("province");
		h.city = p.t("city");
		h.range = p.t("range").isEmpty() ? "0" : p.t("range");
		h.lon = parse(p.t("longitude"));
		h.lat = parse(p.t("latitude"));
		h.time = p.t("time");
		h.everyday = p.i("everyday_count", 0);
		h.days = Math.max(1, p.i("day_count", 1));
		if ("fight".equals(kind)) {
			h.pkgId = p.t("fight_packages_id");
			h.multiple = p.t("fight_multiple");
		} else if ("ad".equals(kind)) {
			h.pkgId = p.t("forwarding_packages_id");
			h.multiple = p.t("formula_multiple");
			h.delayRateId = p.t("delay_seconds_rate_id");
			h.needReceipt = "true".equalsIgnoreCase(p.t("is_need_receipt"));
			h.receiptTitle = p.t("receipt_title");
			h.bankName = p.t("bank_name");
			h.bankNo = p.t("bank_no");
			h.taxNo = p.t("tax_no");
			h.startTime = p.t("start_time");
			h.endTime = p.t("end_time");
			if (!"5".equals(h.type)) {
				try {
					h.price = new BigDecimal(p.t("price")).setScale(2, RoundingMode.DOWN);
				} catch (NumberFormatException e) {
					throw new Fail("1", "请输入正确的单价");
				}
				if (h.everyday < 1)
					throw new Fail("1", "请输入红包个数");
				if (!"6".equals(h.type) && h.price.compareTo(Store.dec(st.conf("hb_min_price"))) < 0)
					throw new Fail("1", "单价不能小于" + st.conf("hb_min_price") + "元");
			}
		}
		st.bill(h);
		if (h.type.matches("[1-4]") && h.payable.compareTo(Store.dec(st.conf("hb_min_amount"))) < 0)
			throw new Fail("1", "红包总金额不能小于" + st.conf("hb_min_amount") + "元");
		h.id = st.next();
		h.userId = u.id;
		h.cover = st.saveImage(p.s("cover_img_byte_str"));
		for (int k = 1; k <= 8; k++) {
			String path = st.saveImage(p.s("img_byte_str" + k));
			if (!path.isEmpty())
				h.imgs.add(path + "|" + path);
		}
		h.orderNo = "HB" + new SimpleDateFormat("yyyyMMddHHmmss").format(h.added) + h.id;
		if ("circle".equals(kind)) {
			h.status = 3;
			h.begin = h.added;
		}
		st.hbs.put(h.id, h);
		return ok("circle".equals(kind) ? "发布成功" : "创建成功，请支付", "circle".equals(kind)
				? obj("id", id(h.id), "share_host", shareHost(p)) : obj("id", id(h.id)));
	}

	private List<Hb> sent(User u, String status) {
		List<Hb> l = new ArrayList<Hb>();
		for (Hb h : newest())
			if (h.userId == u.id && String.valueOf(h.status).equals(status))
				l.add(h);
		return l;
	}

	private Map<String, Object> sentLog(P p) {
		User u = auth(p);
		String status = "";
		for (int k = 0; k < BUCKETS.length; k += 2)
			if (BUCKETS[k].equals(p.t("type")))
				status = BUCKETS[k + 1];
		List<Hb> all = sent(u, status);
		List<Object> logs = new ArrayList<Object>();
		for (Hb h : page(all, p, 15))
			logs.add(obj("id", id(h.id), "title", h.title, "content", h.content, "add_time", time(sendTime(h)),
					"status", String.valueOf(h.status), "status_title", statusTitle(h.status), "status_name",
					statusTitle(h.status), "total_left_count", String.valueOf(left(h)), "total_count",
					String.valueOf(h.totalCount), "type_title", typeTitle(h.type), "type", h.type, "typeName",
					typeTitle(h.type)));
		return ok("获取成功", obj("total_count", String.valueOf(all.size()), "logs", logs));
	}

	private Map<String, Object> superaddition(P p) {
		Hb h = hb(p, false);
		StringBuilder imgs = new StringBuilder();
		for (String s : h.imgs)
			imgs.append(imgs.length() > 0 ? "," : "").append(s.split("\\|")[0]);
		return ok("获取成功", obj("type", h.type, "province", h.province, "city", h.city, "range", h.range, "title",
				h.title, "content", h.content, "img_url", imgs.toString(), "price", money(h.price), "everyday_count",
				String.valueOf(h.everyday), "day_count", String.valueOf(h.days), "delay_seconds",
				String.valueOf(h.delaySeconds), "time", h.time, "is_need_receipt", String.valueOf(h.needReceipt),
				"cover_img_url", h.cover, "forwarding_packages_id", h.pkgId, "formula_multiple", h.multiple,
				"start_time", h.startTime, "end_time", h.endTime, "fight_package_id", h.pkgId, "fight_multiple",
				h.multiple));
	}
}
