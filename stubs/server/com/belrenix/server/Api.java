/*
 * Replacement of the app's backend for local runs and tests (not the real service).
 * Account, profile, wallet, advert, notice, message and interaction-platform methods, plus the
 * helpers every method shares. HbApi adds the envelope methods on top.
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
import java.util.List;
import java.util.Map;

import com.belrenix.server.Store.Advert;
import com.belrenix.server.Store.Hb;
import com.belrenix.server.Store.Ledger;
import com.belrenix.server.Store.Note;
import com.belrenix.server.Store.Notice;
import com.belrenix.server.Store.Order;
import com.belrenix.server.Store.Post;
import com.belrenix.server.Store.User;

public class Api {

	/** The request fields of one call; an absent key or a literal "null" reads as "". */
	public static class P {
		public final Map<String, String> m;
		/** "http://host:port" as the app addressed this server. */
		public final String host;

		public P(Map<String, String> m, String host) {
			this.m = m;
			this.host = host;
		}

		public String s(String k) {
			String v = m.get(k);
			return v == null || "null".equals(v) ? "" : v;
		}

		public String t(String k) {
			return s(k).trim();
		}

		public int i(String k, int def) {
			return Store.num(s(k), def);
		}
	}

	protected final Store st;

	public Api(Store st) {
		this.st = st;
	}

	public static Map<String, Object> ok(String msg, Object result) {
		return obj("success", "true", "code", "0", "msg", msg, "result", result);
	}

	public static Map<String, Object> fail(Fail f) {
		return obj("success", "false", "code", f.code, "msg", f.getMessage(), "result", f.result);
	}

	/** Runs a method; unknown names answer an error reply. */
	public Map<String, Object> call(String name, P p) {
		try {
			Map<String, Object> r = method(name, p);
			return r != null ? r : fail(new Fail("1", "未知的方法：" + name));
		} catch (Fail f) {
			return fail(f);
		} catch (NumberFormatException e) {
			return fail(new Fail("1", "数据格式不正确"));
		}
	}

	protected Map<String, Object> method(String name, P p) {
		switch (name) {
		case "sms_verify_code_get_register_bymobile": return sms(p, true);
		case "sms_get_verify_bymobile": return sms(p, false);
		case "tool_check_v_code_sms":
			checkCode(p.t("mobile"), p.t("verify_code"), false);
			return ok("验证成功", "");
		case "user_register_check_invitation_code_is_exist":
			if (byInvitation(p.t("invitation_code")) == null)
				throw new Fail("1", "邀请码不存在");
			return ok("邀请码可用", "");
		case "user_register_bymobile_v_1_2_3": return register(p);
		case "login_bypassword_cs": return loginByPassword(p);
		case "login_by_mobile_verifycode": return loginByCode(p);
		case "log_out_cs": {
			User u = auth(p);
			st.tokens.remove(u.token);
			u.token = null;
			return ok("退出成功", "");
		}
		case "user_find_password_bymobile": {
			User u = st.byMobile(p.t("mobile"));
			if (u == null)
				throw new Fail("1", "该手机号未注册");
			checkCode(u.mobile, p.t("verify_code"), false);
			setPassword(u, p.s("new_pwd"), p.s("confirm_pwd"));
			st.codes.remove(u.mobile);
			return ok("密码重置成功，请重新登录", "");
		}
		case "user_mod_password_now": {
			User u = auth(p);
			if (u.pwd == null || !u.pwd.equals(Store.hash(p.s("old_pwd"))))
				throw new Fail("1", "原密码错误");
			setPassword(u, p.s("new_pwd"), p.s("confirm_pwd"));
			return ok("密码修改成功", "");
		}
		case "user_reset_password_bytoken":
			setPassword(auth(p), p.s("new_pwd"), p.s("confirm_pwd"));
			return ok("密码设置成功", "");
		case "user_info_get_bytoken": return ok("获取成功", userInfo(auth(p), p));
		case "user_info_edit_byuser": return editInfo(p);
		case "user_get_info_byuserid_cs_v_1_2_3": return publicInfo(p);
		case "user_cmp_to_vip": return certify(p);
		case "user_get_available_amount": {
			User u = auth(p, amounts(null));
			return ok("获取成功", amounts(u));
		}
		case "user_get_amount_log_list_v_1_2": return amountLog(p);
		case "user_bank_cash_info_v_1_1": {
			User u = auth(p);
			Object info = u.bank == null ? "" : obj("name", u.bank[0], "bank_no", u.bank[1], "bank_name", u.bank[2],
					"open_bank_name", u.bank[3], "province", u.bank[4], "city", u.bank[5]);
			Object zfb = u.zfb == null ? "" : obj("zfb_no", u.zfb[0], "zfb_name", u.zfb[1]);
			return ok("获取成功", obj("info", info, "zfb_info", zfb));
		}
		case "user_zfb_cash": return zfbCash(p);
		case "user_cash_to_bank": return bankCash(p);
		case "user_mobile_cz": return mobileTopUp(p);
		case "user_recharge_to_own_amount": return recharge(p);
		case "user_trans_to_user": return transfer(p);
		case "user_get_children_list": return children(p);
		case "advert_index_by_province_city_type": return adverts(p);
		case "advert_startpage": {
			List<Object> l = new ArrayList<Object>();
			for (Advert a : st.adverts)
				if ("0".equals(a.position))
					l.add(obj("img_url", a.img));
			return ok("获取成功", l);
		}
		case "related_to_me_message": return messages(p);
		case "user_read_message": {
			User u = auth(p);
			String type = p.t("type");
			for (Note n : st.notes)
				if (n.userId == u.id && ("-1".equals(type) || type.isEmpty() || n.type.equals(type)))
					n.read = true;
			return ok("操作成功", "");
		}
		case "get_user_no_read_count": {
			User u = auth(p);
			List<Object> l = new ArrayList<Object>();
			l.add(obj("NoReadCount", String.valueOf(unread(u))));
			return ok("获取成功", l);
		}
		case "interaction_comment_list": return interactionList(p);
		case "interaction_comment_add": return interactionAdd(p);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- shared helpers

	protected User auth(P p) {
		return auth(p, "");
	}

	/** The caller's user; a missing or superseded token ends the call with code "-1". */
	protected User auth(P p, Object failResult) {
		String t = p.t("token");
		Long id = t.isEmpty() ? null : st.tokens.get(t);
		if (id == null)
			throw new Fail("-1", t.isEmpty() ? "请先登录" : "登录已失效，请重新登录", failResult);
		return st.user(id);
	}

	/** The caller if the token is live, else null (anonymous calls). */
	protected User viewer(P p) {
		Long id = st.tokens.get(p.t("token"));
		return id == null ? null : st.user(id);
	}

	protected static String tf(boolean b) {
		return b ? "True" : "False";
	}

	protected static String id(long id) {
		return String.valueOf(id);
	}

	protected String shareHost(P p) {
		return p.host + "/";
	}

	protected static <T> List<T> page(List<T> all, P p, int defSize) {
		int size = Math.max(1, p.i("page_size", defSize)), idx = Math.max(1, p.i("page_index", 1));
		int from = Math.min(all.size(), (idx - 1) * size);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	protected BigDecimal amount(String s, String what) {
		try {
			BigDecimal v = new BigDecimal(s.trim());
			if (v.signum() <= 0 || v.scale() > 2)
				throw new NumberFormatException();
			return v.setScale(2);
		} catch (NumberFormatException e) {
			throw new Fail("1", what + "格式不正确");
		}
	}

	protected void pay(User u, BigDecimal amount) {
		if (u.balance.compareTo(amount) < 0)
			throw new Fail("1", "余额不足");
		u.balance = u.balance.subtract(amount);
	}

	protected void credit(User u, String cat, BigDecimal amount, String remark, long refUser) {
		u.balance = u.balance.add(amount);
		st.book(u, cat, amount, "1", remark, refUser);
	}

	protected BigDecimal sum(User u, String cat, boolean inviteOnly) {
		BigDecimal s = ZERO;
		if (u != null)
			for (Ledger l : st.ledger)
				if (l.userId == u.id && l.cat.equals(cat) && (!inviteOnly || l.refUser != 0))
					s = s.add(l.value);
		return s.abs();
	}

	protected BigDecimal gain(User u) {
		return sum(u, "openhb_amount", false).add(sum(u, "forward_amount", false))
				.add(sum(u, "reward_amount", false)).add(sum(u, "commission_amount", false));
	}

	protected User byInvitation(String code) {
		if (!code.isEmpty())
			for (User u : st.users.values())
				if (u.invitationCode.equalsIgnoreCase(code))
					return u;
		return null;
	}

	protected int unread(User u) {
		int n = 0;
		for (Note x : st.notes)
			if (x.userId == u.id && !x.read)
				n++;
		return n;
	}

	// ---------------------------------------------------------------- account

	private Map<String, Object> sms(P p, boolean register) {
		String mobile = p.t("mobile");
		if (!mobile.matches("1\\d{10}"))
			throw new Fail("1", "请输入正确的手机号码");
		if (register && st.byMobile(mobile) != null)
			throw new Fail("1", "该手机号已注册");
		String code = String.format("%06d", st.random.nextInt(1000000));
		st.codes.put(mobile, new String[] { code, String.valueOf(System.currentTimeMillis() + 600000L) });
		// No text message is sent: the six-digit code is only printed to standard output, so a
		// local run or test reads it from the console and then passes it as verify_code within the
		// ten minutes stored on the line above.
		System.out.println("SMS " + mobile + " " + code);
		return ok("验证码已发送", "");
	}

	private void checkCode(String mobile, String code, boolean consume) {
		String[] c = st.codes.get(mobile);
		if (code.isEmpty() || c == null || !c[0].equals(code) || Long.parseLong(c[1]) < System.currentTimeMillis())
			throw new Fail("1", "验证码错误或已过期");
		if (consume)
			st.codes.remove(mobile);
	}

	private void setPassword(User u, String pwd, String confirm) {
		if (pwd.length() < 6 || pwd.length() > 20)
			throw new Fail("1", "密码长度为6-20位");
		if (!pwd.equals(confirm))
			throw new Fail("1", "两次输入的密码不一致");
		u.pwd = Store.hash(pwd);
	}

	private void device(User u, P p) {
		u.pushToken = p.s("push_device_token");
		u.imei = p.s("imei");
		u.device = p.s("json_str");
	}

	private Map<String, Object> register(P p) {
		String mobile = p.t("mobile");
		if (st.byMobile(mobile) != null)
			throw new Fail("1", "该手机号已注册");
		checkCode(mobile, p.t("verify_code"), false);
		User inviter = byInvitation(p.t("invitation_code"));
		if (!p.t("invitation_code").isEmpty() && inviter == null)
			throw new Fail("1", "邀请码不存在");
		User u = new User();
		setPassword(u, p.s("password"), p.s("confirm_pwd"));
		st.codes.remove(mobile);
		String pwd = u.pwd;
		u = st.newUser(mobile);
		u.pwd = pwd;
		u.type = "2".equals(p.t("type")) ? "2" : "1";
		device(u, p);
		if (inviter != null) {
			u.parentId = inviter.id;
			BigDecimal reward = Store.dec(st.conf("invite_reward"));
			if (reward.signum() > 0)
				credit(inviter, "reward_amount", reward, "邀请好友注册奖励", u.id);
		}
		return ok("注册成功", st.issueToken(u));
	}

	private Map<String, Object> loginByPassword(P p) {
		String name = p.t("mobile_or_belrenix");
		User found = null;
		for (User u : st.users.values())
			if (!name.isEmpty() && (u.mobile.equals(name) || u.userName.equalsIgnoreCase(name)))
				found = u;
		if (found == null || found.pwd == null || !found.pwd.equals(Store.hash(p.s("password"))))
			throw new Fail("1", "账号或密码错误");
		device(found, p);
		return ok("登录成功", st.issueToken(found));
	}

	private Map<String, Object> loginByCode(P p) {
		String mobile = p.t("mobile");
		checkCode(mobile, p.t("verify_code"), true);
		User u = st.byMobile(mobile);
		if (u == null)
			u = st.newUser(mobile);
		device(u, p);
		return ok("登录成功", st.issueToken(u));
	}

	// ---------------------------------------------------------------- profile

	protected Map<String, Object> userInfo(User u, P p) {
		return obj("id", id(u.id), "user_name", u.userName, "nick_name", u.nick, "img_url", u.img, "mobile", u.mobile,
				"telphone", u.telphone, "weixin", u.weixin, "zhifubao", u.zhifubao, "ID_num", u.idNum, "remark",
				u.remark, "is_v", u.isV, "type", u.type, "cumulative_gain", money(gain(u)), "enable_unionpay",
				u.enableUnionpay, "licence_img_url", u.licenceImg, "ID_img_url", u.idImg, "company_name",
				u.companyName, "company_tel", u.companyTel, "company_contact", u.companyContact, "contact_mobile",
				u.contactMobile, "bank_name", u.bankName, "bank_no", u.bankNo, "tax_no", u.taxNo, "address",
				u.address, "json", u.privacy, "has_send_amount", money(u.sent), "has_pwd",
				u.pwd != null ? "true" : "false", "sex", u.sex, "birthday", u.birthday, "age", Store.age(u.birthday),
				"job", u.job, "qq", u.qq, "thumb_img_url", u.thumb, "invitation_code", u.invitationCode, "is_proxy",
				tf(u.proxy), "is_danbao", tf(u.danbao), "status", u.status, "share_host", shareHost(p));
	}

	private Map<String, Object> editInfo(P p) {
		User u = auth(p);
		String f = p.t("field_name"), v = p.s("field_value").trim();
		String result = "";
		switch (f) {
		case "nick_name":
			if (v.isEmpty() || v.length() > 16)
				throw new Fail("1", "昵称长度为1-16个字");
			u.nick = v;
			break;
		case "user_name":
			if (!v.matches("[A-Za-z0-9]{6,20}"))
				throw new Fail("1", "春笋号为6-20位字母或数字");
			for (User o : st.users.values())
				if (o != u && o.userName.equalsIgnoreCase(v))
					throw new Fail("1", "该春笋号已被使用");
			u.userName = v;
			break;
		case "telphone": u.telphone = v; break;
		case "weixin": u.weixin = v; break;
		case "zhifubao": u.zhifubao = v; break;
		case "ID_num": u.idNum = v; break;
		case "remark": u.remark = v; break;
		case "qq": u.qq = v; break;
		case "job": u.job = v; break;
		case "sex":
			if (!v.equals("男") && !v.equals("女"))
				throw new Fail("1", "性别只能是男或女");
			u.sex = v;
			break;
		case "birthday":
			try {
				SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
				df.setLenient(false);
				u.birthday = df.format(df.parse(v));
			} catch (Exception e) {
				throw new Fail("1", "生日格式不正确");
			}
			break;
		case "img_url":
			result = st.saveImage(v);
			if (result.isEmpty())
				throw new Fail("1", "请选择头像图片");
			u.img = u.thumb = result;
			break;
		case "json":
			try {
				Map<?, ?> m = (Map<?, ?>) Json.parse(v);
				StringBuilder b = new StringBuilder("{");
				for (String k : new String[] { "nick_name", "mobile", "weixin", "telphone", "has_send_amount", "sex",
						"birthday", "job", "qq" })
					b.append(b.length() > 1 ? "," : "").append('"').append(k).append("\":\"")
							.append("false".equalsIgnoreCase(String.valueOf(m.get(k))) ? "False" : "True").append('"');
				u.privacy = b.append('}').toString();
			} catch (RuntimeException e) {
				throw new Fail("1", "隐私设置格式不正确");
			}
			break;
		default:
			throw new Fail("1", "不能修改该资料");
		}
		return ok("修改成功", result);
	}

	/** Whether the privacy JSON shows a field (absent or unreadable means shown). */
	protected static boolean shown(User u, String key) {
		return !u.privacy.contains("\"" + key + "\":\"False\"");
	}

	/** Public profile fields, honouring the user's privacy, as the profile and detail replies share them. */
	protected Map<String, Object> publicFields(User u) {
		boolean bd = shown(u, "birthday");
		return obj("private_json", u.privacy, "nick_name", shown(u, "nick_name") ? u.nick : "", "mobile",
				shown(u, "mobile") ? u.mobile : "", "weixin", shown(u, "weixin") ? u.weixin : "", "telphone",
				shown(u, "telphone") ? u.telphone : "", "has_send_amount",
				shown(u, "has_send_amount") ? money(u.sent) : "", "sex", shown(u, "sex") ? u.sex : "", "age",
				bd ? Store.age(u.birthday) : "", "birthday", bd ? u.birthday : "", "job", shown(u, "job") ? u.job : "",
				"qq", shown(u, "qq") ? u.qq : "", "remark", u.remark, "type", u.type, "u_img_url", u.img,
				"invitation_code", u.invitationCode);
	}

	private Map<String, Object> publicInfo(P p) {
		User me = viewer(p);
		User u = st.user(Store.num(p.t("user_id"), 0));
		if (u == null)
			throw new Fail("1", "用户不存在");
		Map<String, Object> r = publicFields(u);
		r.put("thumb_img_url", u.thumb);
		r.put("is_proxy", tf(u.proxy));
		r.put("is_danbao", tf(u.danbao));
		r.put("is_v", u.isV);
		r.put("reward_amount", money(sum(u, "reward_amount", false)));
		r.put("current_u_id", me == null ? "" : id(me.id));
		r.put("current_u_amount", money(me == null ? ZERO : me.balance));
		r.put("can_trans", tf(me != null && me.canTrans));
		r.put("user_id", id(u.id));
		r.put("enable_reward", u.enableReward);
		return ok("获取成功", r);
	}

	private Map<String, Object> certify(P p) {
		User u = auth(p);
		if (p.t("cmp_name").isEmpty() || p.t("cmp_contact").isEmpty() || p.t("contact_mobile").isEmpty())
			throw new Fail("1", "请填写完整的企业信息");
		u.companyName = p.t("cmp_name");
		u.companyTel = p.t("cmp_tel");
		u.address = p.t("address");
		u.companyContact = p.t("cmp_contact");
		u.contactMobile = p.t("contact_mobile");
		u.bankName = p.t("bank_name");
		u.bankNo = p.t("bank_no");
		u.taxNo = p.t("tax_no");
		String lic = st.saveImage(p.s("licence_img_byte_str")), idImg = st.saveImage(p.s("ID_img_byte_str"));
		if (!lic.isEmpty())
			u.licenceImg = lic;
		if (!idImg.isEmpty())
			u.idImg = idImg;
		u.isV = "1";
		return ok("提交成功，等待审核", "");
	}

	// ---------------------------------------------------------------- wallet

	/** The wallet object; with no user (failure reply) every amount is zero. */
	private Map<String, Object> amounts(User u) {
		BigDecimal pending = ZERO;
		if (u != null)
			for (Ledger l : st.ledger)
				if (l.userId == u.id && "0".equals(l.status))
					pending = pending.add(l.value.abs());
		Map<String, Object> r = obj("amount", money(u == null ? ZERO : u.balance), "unusable_amount", money(pending));
		for (String c : Store.CATEGORIES)
			r.put(c, money(sum(u, c, false)));
		r.put("enable_unionpay", u == null || u.enableUnionpay);
		r.put("cumulative_gain", money(gain(u)));
		r.put("invite_cumulative_gain", money(sum(u, "reward_amount", true).add(sum(u, "commission_amount", true))));
		r.put("cash_poundage_rate", pick("cash_poundage_rate", "id", "amount", "rate"));
		r.put("zfb_poundage", pick("zfb_poundage", "id", "amount", "poundage"));
		r.put("cz_poundage", pick("cz_poundage", "id", "real_amount", "amount"));
		return r;
	}

	protected List<Object> pick(String list, String... keys) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> m : st.list(list)) {
			Map<String, Object> o = obj();
			for (String k : keys)
				o.put(k, m.get(k));
			l.add(o);
		}
		return l;
	}

	private Map<String, Object> amountLog(P p) {
		Map<String, Object> empty = obj("total_count", "0", "logs", new ArrayList<Object>());
		User u = auth(p, empty);
		String cat = p.t("type");
		List<Ledger> all = new ArrayList<Ledger>();
		for (Ledger l : st.ledger)
			if (l.userId == u.id && l.cat.equals(cat))
				all.add(l);
		Collections.sort(all, (a, b) -> Long.compare(b.time, a.time));
		List<Object> logs = new ArrayList<Object>();
		for (Ledger l : page(all, p, 30))
			logs.add(obj("value", (l.value.signum() > 0 ? "+" : "") + money(l.value), "status", l.status,
					"complete_time", "1".equals(l.status) ? time(l.time) : "", "add_time", time(l.time),
					"status_title", "1".equals(l.status) ? "已完成" : "处理中", "remark", l.remark));
		return ok("获取成功", obj("total_count", String.valueOf(all.size()), "logs", logs));
	}

	private Map<String, Object> tier(String list, String id) {
		Map<String, Object> t = st.find(list, "id", id);
		if (t == null)
			throw new Fail("1", "请选择金额");
		return t;
	}

	private Map<String, Object> zfbCash(P p) {
		User u = auth(p);
		Map<String, Object> t = tier("zfb_poundage", p.t("zfb_poundage_id"));
		if (p.t("zfb_no").isEmpty() || p.t("zfb_name").isEmpty())
			throw new Fail("1", "请填写支付宝账号和姓名");
		BigDecimal amount = Store.dec(t.get("amount")), fee = Store.dec(t.get("poundage"));
		pay(u, amount);
		st.book(u, "cash_amount", amount.negate(), "0", "提现到支付宝 " + p.t("zfb_no") + "，手续费" + money(fee) + "元", 0);
		u.zfb = new String[] { p.t("zfb_no"), p.t("zfb_name") };
		return ok("提现申请已提交，实际到账" + money(amount.subtract(fee)) + "元", "");
	}

	private Map<String, Object> bankCash(P p) {
		User u = auth(p);
		if (!u.proxy)
			throw new Fail("1", "只有代理用户可以提现到银行卡");
		Map<String, Object> t = tier("cash_poundage_rate", p.t("rate_id"));
		if (p.t("name").isEmpty() || p.t("bank_name").isEmpty() || p.t("bank_no").isEmpty())
			throw new Fail("1", "请填写完整的银行卡信息");
		BigDecimal amount = Store.dec(t.get("amount"));
		BigDecimal fee = amount.multiply(new BigDecimal(t.get("rate").toString())).setScale(2, RoundingMode.HALF_UP);
		pay(u, amount);
		st.book(u, "cash_amount", amount.negate(), "0",
				"提现到" + p.t("bank_name") + " " + p.t("bank_no") + "，手续费" + money(fee) + "元", 0);
		u.bank = new String[] { p.t("name"), p.t("bank_no"), p.t("bank_name"), p.t("open_bank_name"), p.t("province"),
				p.t("city") };
		return ok("提现申请已提交，实际到账" + money(amount.subtract(fee)) + "元", "");
	}

	private Map<String, Object> mobileTopUp(P p) {
		User u = auth(p);
		Map<String, Object> t = tier("cz_poundage", p.t("cz_poundage_id"));
		if (!p.t("mobile").matches("1\\d{10}"))
			throw new Fail("1", "请输入正确的手机号码");
		BigDecimal cost = Store.dec(t.get("real_amount"));
		pay(u, cost);
		st.book(u, "cz_amount", cost.negate(), "0",
				"话费充值 " + p.t("mobile") + " " + p.t("yunyingshang") + " 面值" + t.get("amount") + "元", 0);
		return ok("充值申请已提交", "");
	}

	private Map<String, Object> recharge(P p) {
		User u = auth(p);
		BigDecimal amount = amount(p.t("amount"), "充值金额");
		Order o = new Order();
		o.no = "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + st.next();
		o.userId = u.id;
		o.type = p.t("type");
		o.amount = amount;
		st.orders.put(o.no, o);
		return ok("订单已创建", obj("order_no", o.no, "amount", money(amount)));
	}

	private Map<String, Object> transfer(P p) {
		User u = auth(p);
		User to = st.user(Store.num(p.t("user_id"), 0));
		if (to == null)
			throw new Fail("1", "用户不存在");
		if (to == u)
			throw new Fail("1", "不能奖励自己");
		if (!u.canTrans)
			throw new Fail("1", "您的活跃度不够，暂不能奖励");
		if (!to.enableReward)
			throw new Fail("1", "该用户不接受奖励");
		BigDecimal amount = amount(p.t("amount"), "奖励金额");
		pay(u, amount);
		st.book(u, "other_amount", amount.negate(), "1", "奖励给" + to.nick, 0);
		credit(to, "reward_amount", amount, "来自" + u.nick + "的奖励", 0);
		String text = "奖励" + money(amount) + "元" + (p.t("msg").isEmpty() ? "" : "：" + p.t("msg"));
		Hb hb = st.hbs.get((long) Store.num(p.t("hb_id"), 0));
		String province = p.t("province").isEmpty() ? "全国" : p.t("province");
		String city = p.t("city").isEmpty() ? "全国" : p.t("city");
		Post post = addPost(u, hb, hb == null ? province + "|" + city : "", text, to.id);
		st.note(to.id, u.id, "3", "奖励", text, hb, hb == null ? 0 : post.id, hb == null ? post.id : 0,
				hb == null ? city : "");
		return ok("奖励成功", "");
	}

	/** Adds a comment to an envelope or a post to an interaction channel ("province|city"). */
	protected Post addPost(User u, Hb hb, String channel, String content, long atUserId) {
		Post post = new Post();
		post.id = st.next();
		post.hbId = hb == null ? 0 : hb.id;
		post.channel = channel;
		post.userId = u.id;
		post.content = content;
		post.atUserId = atUserId;
		post.floor = 1;
		for (Post o : st.posts)
			if (o.hbId == post.hbId && o.channel.equals(channel))
				post.floor++;
		st.posts.add(post);
		return post;
	}

	private Map<String, Object> children(P p) {
		User u = auth(p);
		List<Object> zhuli = new ArrayList<Object>(), ticheng = new ArrayList<Object>();
		for (User c : st.users.values())
			if (c.parentId == u.id) {
				BigDecimal v = ZERO;
				for (Ledger l : st.ledger)
					if (l.userId == u.id && l.refUser == c.id && "reward_amount".equals(l.cat))
						v = v.add(l.value);
				zhuli.add(obj("id", id(c.id), "nick_name", c.nick, "remark", "注册奖励", "value", money(v)));
			}
		for (Ledger l : st.ledger)
			if (l.userId == u.id && "commission_amount".equals(l.cat)) {
				User c = st.user(l.refUser);
				ticheng.add(obj("id", id(l.refUser), "nick_name", c == null ? "" : c.nick, "remark", l.remark, "value",
						"+" + money(l.value)));
			}
		BigDecimal total = sum(u, "reward_amount", true).add(sum(u, "commission_amount", true));
		return ok("获取成功", obj("amount", money(total), "zhuli", zhuli, "ticheng", ticheng));
	}

	// ---------------------------------------------------------------- adverts, notices, messages

	private static boolean area(String want, String have) {
		return want.isEmpty() || have.isEmpty() || "不限".equals(have) || "全国".equals(want) || want.equals(have);
	}

	private Map<String, Object> adverts(P p) {
		List<Object> ads = new ArrayList<Object>(), notices = new ArrayList<Object>();
		for (Advert a : st.adverts)
			if (a.position.equals(p.t("type")) && area(a.province, p.t("province")) && area(a.city, p.t("city")))
				ads.add(obj("img_url", a.img, "target_url", a.url));
		for (Notice n : st.notices)
			notices.add(obj("id", id(n.id), "title", n.title));
		return ok("获取成功", obj("advert", ads, "notice", notices));
	}

	private Map<String, Object> messages(P p) {
		User u = auth(p);
		List<Note> all = new ArrayList<Note>();
		for (Note n : st.notes)
			if (n.userId == u.id)
				all.add(n);
		Collections.sort(all, (a, b) -> Long.compare(b.time, a.time));
		int row = (Math.max(1, p.i("page_index", 1)) - 1) * p.i("page_size", 30);
		String unread = String.valueOf(unread(u));
		List<Object> l = new ArrayList<Object>();
		for (Note n : page(all, p, 30)) {
			User from = st.user(n.fromId);
			Hb hb = st.hbs.get(n.hbId);
			l.add(obj("Id", id(n.id), "UserId", id(n.userId), "CommentId", id(n.commentId), "IsRead", tf(n.read),
					"IsSystem", tf(n.system), "AddUser", id(n.fromId), "AddTime", time(n.time), "IsValid", "True",
					"Type", n.type, "InteractionId", id(n.interactionId), "RowNum", String.valueOf(++row), "Content",
					n.content, "Title", hb == null ? "" : hb.title, "CoverImgThumb", hb == null ? "" : hb.cover,
					"NickName", from == null ? "系统消息" : from.nick, "ImgUrl", from == null ? "" : from.thumb,
					"TypeName", n.typeName, "NoReadCount", unread, "HbType", hb == null ? "0" : hb.type, "City",
					n.city, "HbId", id(n.hbId)));
		}
		return ok("获取成功", l);
	}

	// ---------------------------------------------------------------- interaction platform

	private static String channel(P p) {
		String province = p.t("province"), city = p.t("city");
		return (province.isEmpty() ? "全国" : province) + "|" + (city.isEmpty() ? "全国" : city);
	}

	protected Map<String, Object> postItem(Post c, boolean withImg) {
		User u = st.user(c.userId), at = st.user(c.atUserId);
		Map<String, Object> r = obj("id", id(c.userId), "nick_name", u.nick, "content", c.content, "floor",
				String.valueOf(c.floor));
		if (withImg)
			r.put("img_url", u.img);
		r.put("thumb_img_url", u.thumb);
		r.put("add_time", time(c.time));
		r.put("at_user_name", at == null ? "" : at.nick);
		return r;
	}

	private Map<String, Object> interactionList(P p) {
		String ch = channel(p);
		List<Post> all = new ArrayList<Post>();
		for (Post c : st.posts)
			if (c.hbId == 0 && c.channel.equals(ch))
				all.add(c);
		Collections.sort(all, (a, b) -> Long.compare(b.time, a.time));
		List<Object> list = new ArrayList<Object>(), notice = new ArrayList<Object>();
		for (Post c : page(all, p, 30))
			list.add(postItem(c, true));
		if (!st.notices.isEmpty()) {
			Notice n = st.notices.get(0);
			notice.add(obj("title", n.title, "content", n.content, "add_time", time(n.time)));
		}
		return ok("获取成功", obj("total_count", String.valueOf(all.size()), "notice", notice, "list", list));
	}

	private Map<String, Object> interactionAdd(P p) {
		User u = auth(p);
		if ("4".equals(u.status))
			throw new Fail("1", "您已被禁言，不能发言");
		String content = p.s("content").trim();
		if (content.isEmpty())
			throw new Fail("1", "请输入内容");
		long at = Store.num(p.t("at_user_id"), 0);
		String ch = channel(p);
		Post post = addPost(u, null, ch, content, st.user(at) == null ? 0 : at);
		if (post.atUserId != 0 && post.atUserId != u.id)
			st.note(at, u.id, "1", "@我", content, null, 0, post.id, ch.substring(ch.indexOf('|') + 1));
		return ok("发表成功", "");
	}
}
