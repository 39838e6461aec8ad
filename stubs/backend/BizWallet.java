/*
 * Keeps each user's wallet, coupons, messages, bank cards and payment records in static in-memory
 * maps, and registers request handlers that read and change them. wallet(vipId) creates a wallet
 * the first time a user is seen, and at that point adds two new-user coupons and a welcome
 * message. A deposit, arrears or order payment goes through pay, which stores a Payment and
 * returns signed parameters for the app. stub/pay then marks the payment confirmed. After that,
 * settle marks the coupon used and runs each fee's settle action, once per payment.
 */
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/**
 * The wallet of the business API (MyWalletActivity, MyWalletDetailesActivity, TakeCashActivity,
 * the bank-card screens, MyCouponActivirty, MyMessageCenterActivirty, InvitingAwardsActivity) and
 * the payments that the wallet and the rental screens start: the deposit, arrears and orders.
 * Money in fen. A user starts with an empty wallet, no cards, no deposit, the new-user coupons and
 * a welcome message. A payment through Alipay or WeChat is paid only when the pay service confirms
 * it (here the stand-in-only stub/pay); /rent/order/payment/complete settles confirmed payments
 * alone. Also the helpers that the other business parts (BizAccount, BizAddress, BizCarShop,
 * BizRent) share.
 */
final class BizWallet {

	/** 押金 500 元 */
	static final long DEPOSIT = 50000;
	/** 最少提现 100 元 (TakeCashActivity) */
	static final long MIN_CASH = 10000;
	/** Where the back end's own pages and images are linked (the proxy serves any host by path). */
	static final String BASE = "http://app.service.example/api/v1/";
	static final String WX_APPID = "YOUR_WX_APP_ID";
	static final long DAY = 24L * 3600 * 1000;

	/** A fee that /rent/unpaidFees lists and /rent/unpaid/payment pays; settle runs once it is paid. */
	static final class Fee {
		final int type;
		final String typeName, detail;
		final long amount;
		final Runnable settle;

		Fee(int type, String typeName, long amount, String detail, Runnable settle) {
			this.type = type;
			this.typeName = typeName;
			this.amount = amount;
			this.detail = detail;
			this.settle = settle;
		}
	}

	/** A source of a user's fees: the deposit here; the rental part adds its arrears to FEES. */
	interface Fees {
		List<Fee> of(Store.User u);
	}

	/** What the rental part sets in ORDERS for /rent/order/payment: what an order owes, and its settlement. */
	interface Orders {
		/** The amount still owed, or a Failure when the order isn't the user's or has nothing to pay. */
		long owed(Store.User u, String orderId) throws BizApi.Failure;

		void paid(Store.User u, String orderId, long money, Coupon coupon);
	}

	static final List<Fees> FEES = new ArrayList<>();
	static Orders ORDERS;

	static final class Coupon {
		long id, couponValue, fullMoney, from, end;
		String type, name, fullCutTitle, usedCondition;
		boolean used;

		boolean usable(long now) {
			return !used && now >= from && now <= end;
		}
	}

	static final class Wallet {
		long balance, pledge;
		/** 0 交押金, 1 可退押金, 2 退押金中 */
		int pledgeStatus;
		/** {source, sourceName, money, afterMoney, time} */
		final List<Object[]> details = new ArrayList<>();
		final List<Map<String, Object>> cards = new ArrayList<>();
		final List<Coupon> coupons = new ArrayList<>();
		/** {time, html} */
		final List<Object[]> messages = new ArrayList<>();
		/** The card waiting for its SMS code. */
		Map<String, String> pending;
	}

	static final class Payment {
		String outTradeNo, what;
		long vipId, amount;
		Coupon coupon;
		List<Fee> fees;
		boolean confirmed, settled;
	}

	static final Map<Long, Wallet> WALLETS = new HashMap<>();
	static final Map<String, Payment> PAYMENTS = new HashMap<>();
	static long nextId = 1;
	private static String key;

	static {
		FEES.add(u -> {
			Wallet w = wallet(u);
			if (w.pledgeStatus != 0) return List.of();
			return List.of(new Fee(3, "押金", DEPOSIT, "用车前需交纳押金，可申请退还", () -> {
				w.pledge = DEPOSIT;
				w.pledgeStatus = 1;
				message(u.vipId, "<p>押金<b>" + yuan(DEPOSIT) + "</b>元已交纳，现在可以用车了。</p>");
			}));
		});
	}

	// ---- helpers shared by the business parts ----

	/** The signed-in user, whose vipId must be the one a request names. */
	static Store.User me(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		BizApi.signedIn(u);
		String vipId = r.param("vipId");
		if (vipId != null && !vipId.isEmpty() && !vipId.equals(String.valueOf(u.vipId))) throw new BizApi.Failure("1", "用户信息不符");
		return u;
	}

	static String need(BackEnd.Request r, String name) throws BizApi.Failure {
		String v = r.param(name);
		if (v == null || v.trim().isEmpty()) throw new BizApi.Failure("1", "缺少参数" + name);
		return v.trim();
	}

	static long num(BackEnd.Request r, String name, long dflt) throws BizApi.Failure {
		String v = r.param(name);
		if (v == null || v.trim().isEmpty()) return dflt;
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			throw new BizApi.Failure("1", "参数" + name + "不正确");
		}
	}

	/** One page of a list, newest first where the caller ordered it so: {page, pageSize, total, totalPage, list}. */
	static Map<String, Object> page(List<Object> all, BackEnd.Request r) throws BizApi.Failure {
		int page = (int) Math.max(1, num(r, "page", 1)), size = (int) Math.max(1, num(r, "pageSize", 10));
		int total = all.size();
		List<Object> list = new ArrayList<>(all.subList(Math.min(total, (page - 1) * size), Math.min(total, page * size)));
		return Json.obj("page", (long) page, "pageSize", (long) size, "total", (long) total,
				"totalPage", (long) ((total + size - 1) / size), "list", list);
	}

	static String yuan(long fen) {
		return String.format("%d.%02d", fen / 100, Math.abs(fen % 100));
	}

	/** The time in the pattern, or "" for none (0). */
	static String time(long ms, String pattern) {
		return ms == 0 ? "" : new SimpleDateFormat(pattern).format(new Date(ms));
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** A page of the back end's own (agreements, the advertisement, contracts, invitations, shared orders). */
	static BackEnd.Response html(String title, String body) {
		return BackEnd.Response.bytes("text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
				+ body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static String img(String name) {
		return BASE + "img?name=" + enc(name);
	}

	// ---- state ----

	static Wallet wallet(Store.User u) {
		return wallet(u.vipId);
	}

	static Wallet wallet(long vipId) {
		Wallet w = WALLETS.get(vipId);
		if (w == null) {
			w = new Wallet();
			WALLETS.put(vipId, w);
			long now = System.currentTimeMillis();
			w.coupons.add(coupon("1", "新人立减券", 1000, 0, "", now));
			w.coupons.add(coupon("2", "新人折扣券", 85, 20, "满20元可用", now));
			message(vipId, "<p>欢迎使用！新人优惠券已放入您的账户，请在<b>优惠券</b>中查看。</p>");
		}
		return w;
	}

	private static Coupon coupon(String type, String name, long value, long fullMoney, String fullCutTitle, long now) {
		Coupon c = new Coupon();
		c.id = nextId++;
		c.type = type;
		c.name = name;
		c.couponValue = value;
		c.fullMoney = fullMoney;
		c.fullCutTitle = fullCutTitle;
		c.usedCondition = fullMoney > 0 ? "1" : "0";
		c.from = startOfDay(now);
		c.end = c.from + 31 * DAY - 1;
		return c;
	}

	/** Adds a row to the wallet's details and moves the balance by money (signed). */
	static void detail(Wallet w, String source, String sourceName, long money) {
		w.balance += money;
		w.details.add(new Object[]{source, sourceName, money, w.balance, System.currentTimeMillis()});
	}

	/** Puts a message (HTML) in the user's message centre. */
	static void message(long vipId, String html) {
		wallet(vipId).messages.add(new Object[]{System.currentTimeMillis(), html});
	}

	static List<Fee> fees(Store.User u) {
		List<Fee> all = new ArrayList<>();
		for (Fees f : FEES) all.addAll(f.of(u));
		return all;
	}

	private static long incomeBetween(Wallet w, long from, long to) {
		long sum = 0;
		for (Object[] d : w.details) {
			long t = (Long) d[4];
			if ("1".equals(d[0]) && t >= from && t < to) sum += (Long) d[2];
		}
		return sum;
	}

	static long startOfDay(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	// ---- payments ----

	private static String sign(String content) {
		try {
			// The key comes from st.hex(16) in register, not from a merchant key that WeChat or
			// Alipay know, so neither service could verify this signature. Only the
			// MD5-over-content-plus-&key= form follows WeChat Pay's v2 signing.
			byte[] d = MessageDigest.getInstance("MD5").digest((content + "&key=" + key).getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().withUpperCase().formatHex(d);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A payment record and the parameters the app hands to WeChat (type 1) or Alipay (type 2). */
	private static Map<String, Object> pay(Store st, Store.User u, String type, String what, long amount, Coupon coupon, List<Fee> fees) throws BizApi.Failure {
		if (!"1".equals(type) && !"2".equals(type)) throw new BizApi.Failure("1", "不支持的支付方式");
		Payment p = new Payment();
		p.outTradeNo = time(System.currentTimeMillis(), "yyyyMMddHHmmss") + (nextId++);
		p.vipId = u.vipId;
		p.what = what;
		p.amount = amount;
		p.coupon = coupon;
		p.fees = fees;
		PAYMENTS.put(p.outTradeNo, p);
		BackEnd.log("payment " + p.outTradeNo + " of vipId " + u.vipId + " for " + what + ": " + yuan(amount) + " yuan by " + ("1".equals(type) ? "WeChat" : "Alipay"));
		if ("2".equals(type)) {
			String biz = Json.write(Json.obj("out_trade_no", p.outTradeNo, "total_amount", yuan(amount), "subject", what, "product_code", "QUICK_MSECURITY_PAY"));
			// app_id is the fixed value "stub" here, where Alipay expects the merchant's app id.
			// The string is also signed with MD5, whereas Alipay's app payment takes RSA or RSA2
			// signatures.
			String content = "app_id=stub&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=MD5&timestamp="
					+ enc(time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")) + "&version=1.0";
			return Json.obj("params", content + "&sign=" + sign(content), "out_trade_no", p.outTradeNo);
		}
		// prepayid is built from random hex here, whereas WeChat issues it from its unified order
		// call. partnerid is the fixed value "stub", where WeChat expects the merchant id.
		String nonce = st.hex(16), prepay = "wx" + st.hex(14), ts = String.valueOf(System.currentTimeMillis() / 1000);
		String content = "appid=" + WX_APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=stub&prepayid=" + prepay + "&timestamp=" + ts;
		return Json.obj("appid", WX_APPID, "nonce_str", nonce, "package", "Sign=WXPay", "partnerid", "stub", "prepayid", prepay,
				"sign", sign(content), "timestamp", ts, "out_trade_no", p.outTradeNo);
	}

	private static Payment payment(Store.User u, BackEnd.Request r) throws BizApi.Failure {
		Payment p = PAYMENTS.get(need(r, "orderNo"));
		if (p == null || p.vipId != u.vipId) throw new BizApi.Failure("1", "支付订单不存在");
		return p;
	}

	/** Settles a payment the pay service has confirmed, once. */
	private static void settle(Payment p) {
		if (p.settled || !p.confirmed) return;
		p.settled = true;
		if (p.coupon != null) p.coupon.used = true;
		for (Fee f : p.fees) f.settle.run();
		BackEnd.log("payment " + p.outTradeNo + " settled (" + p.what + ")");
	}

	private static Map<String, Object> coupon(Coupon c, long now) {
		return Json.obj("id", c.id, "type", c.type, "hint", c.usable(now) ? "0" : "1", "couponValue", c.couponValue,
				"fullMoney", c.fullMoney, "fullCutTitle", c.fullCutTitle, "usedCondition", c.usedCondition, "name", c.name,
				"fromTimeStr", time(c.from, "yyyy.MM.dd"), "endTimeStr", time(c.end, "yyyy.MM.dd"));
	}

	// ---- endpoints ----

	static void register(Map<String, BizApi.Endpoint> e, Store st) {
		key = st.hex(16);

		e.put("user/myIncome", (u, r) -> {
			Wallet w = wallet(me(u, r));
			long today = startOfDay(System.currentTimeMillis());
			long[] car = BizCarShop.invested(u.vipId);
			long income = incomeBetween(w, 0, Long.MAX_VALUE);
			double days = Math.max(1, (System.currentTimeMillis() - car[1]) / (double) DAY);
			String annualized = car[0] > 0 ? String.format("%.2f", income * 100.0 / car[0] * 365 / days) : "0.00";
			return Json.obj("balance", w.balance, "income", income, "yesterdayIncome", incomeBetween(w, today - DAY, today),
					"pledge", w.pledge, "annualized", annualized, "pledgeStatus", (long) w.pledgeStatus);
		});
		e.put("user/retreatDeposit", (u, r) -> {
			Wallet w = wallet(me(u, r));
			if (w.pledgeStatus != 1) throw new BizApi.Failure("1", w.pledgeStatus == 2 ? "退押金申请处理中" : "您还没有交押金");
			if (!fees(u).isEmpty()) throw new BizApi.Failure("1", "要先处理完未支付费用才可以退押金哦。");
			w.pledgeStatus = 2;
			message(u.vipId, "<p>退押金申请已提交，押金<b>" + yuan(w.pledge) + "</b>元将在15个工作日内原路退还。</p>");
			return Json.obj("pledgeStatus", 2L);
		});
		e.put("user/cancelRetreatDeposit", (u, r) -> {
			Wallet w = wallet(me(u, r));
			if (w.pledgeStatus != 2) throw new BizApi.Failure("1", "没有进行中的退押金申请");
			w.pledgeStatus = 1;
			return Json.obj("pledgeStatus", 1L);
		});
		e.put("user/findVipBalanceDetailsList", (u, r) -> {
			Wallet w = wallet(me(u, r));
			long from, to;
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				from = f.parse(need(r, "fromTime")).getTime();
				to = f.parse(need(r, "endTime")).getTime() + DAY;
			} catch (ParseException x) {
				throw new BizApi.Failure("1", "时间格式不正确");
			}
			if (from >= to) throw new BizApi.Failure("1", "开始时间不能大于结束时间");
			if (to - from > 31 * DAY) throw new BizApi.Failure("1", "开始和结束时间不能超过31天");
			List<Object> rows = new ArrayList<>();
			for (int i = w.details.size() - 1; i >= 0; i--) {
				Object[] d = w.details.get(i);
				long t = (Long) d[4];
				if (t >= from && t < to) rows.add(Json.obj("source", d[0], "sourceName", d[1], "money", d[2], "afterMoney", d[3],
						"createTimeStr", time(t, "yyyy-MM-dd HH:mm:ss")));
			}
			return page(rows, r);
		});
		e.put("user/applyVipCash", (u, r) -> {
			Wallet w = wallet(me(u, r));
			String cardNo = need(r, "vipCardNo");
			long money = num(r, "money", 0);
			if (w.cards.stream().noneMatch(c -> cardNo.equals(c.get("cardNo")))) throw new BizApi.Failure("1", "请选择已绑定的银行卡");
			if (money > w.balance) throw new BizApi.Failure("1", "超出本次可提现金额");
			if (money < MIN_CASH) throw new BizApi.Failure("1", "最少提现大于100");
			detail(w, "4", "提现", -money);
			message(u.vipId, "<p>提现<b>" + yuan(money) + "</b>元已受理，将转入尾号" + cardNo.substring(Math.max(0, cardNo.length() - 4)) + "的银行卡。</p>");
			return Json.obj("balance", w.balance);
		});
		e.put("user/mybankCardList", (u, r) -> new ArrayList<Object>(wallet(me(u, r)).cards));
		e.put("user/bankCardSendMess", (u, r) -> {
			Wallet w = wallet(me(u, r));
			String cardNo = need(r, "cardNo").replace(" ", ""), phone = need(r, "phone"), cardType = need(r, "cardType");
			need(r, "vipName");
			if (!cardNo.matches("\\d{12,19}")) throw new BizApi.Failure("1", "银行卡号不正确");
			if (!"1".equals(cardType) && !"2".equals(cardType)) throw new BizApi.Failure("1", "卡类型不正确");
			if (w.cards.stream().anyMatch(c -> cardNo.equals(c.get("cardNo")))) throw new BizApi.Failure("1", "该银行卡已绑定");
			w.pending = new HashMap<>(r.params);
			w.pending.put("cardNo", cardNo);
			st.sendSms("bankcard", phone);
			return Json.obj("phone", phone);
		});
		e.put("user/bankCardCheckMess", (u, r) -> {
			Wallet w = wallet(me(u, r));
			String cardNo = need(r, "cardNo").replace(" ", ""), phone = need(r, "phone");
			Map<String, String> p = w.pending;
			if (p == null || !cardNo.equals(p.get("cardNo")) || !phone.equals(p.get("phone"))) throw new BizApi.Failure("1", "请先获取验证码");
			// the card confirmed is the one whose code was sent: holder, bank, type and city as well
			for (String k : new String[]{"vipName", "kaihuhang", "cardType", "provinceCity"})
				if (!r.params.getOrDefault(k, "").equals(p.getOrDefault(k, ""))) throw new BizApi.Failure("1", "银行卡信息与获取验证码时不一致");
			if (!st.checkSms("bankcard", phone, need(r, "code"))) throw new BizApi.Failure("1", "验证码错误");
			w.pending = null;
			String bankName = p.getOrDefault("kaihuhang", "");
			Map<String, Object> card = Json.obj("id", nextId++, "bankName", bankName, "cardNo", cardNo);
			w.cards.add(card);
			BackEnd.log("bank card " + cardNo + " (" + bankName + ", " + p.getOrDefault("provinceCity", "") + ", type " + p.get("cardType") + ") bound for vipId " + u.vipId);
			message(u.vipId, "<p>尾号" + cardNo.substring(cardNo.length() - 4) + "的银行卡已绑定。</p>");
			return card;
		});
		e.put("user/findVipCouponList", (u, r) -> {
			List<Object> out = new ArrayList<>();
			long now = System.currentTimeMillis();
			for (Coupon c : wallet(me(u, r)).coupons) out.add(coupon(c, now));
			return out;
		});
		e.put("user/findMyMessageList", (u, r) -> {
			Wallet w = wallet(me(u, r));
			List<Object> rows = new ArrayList<>();
			for (int i = w.messages.size() - 1; i >= 0; i--) rows.add(Json.obj("createTimeLong", w.messages.get(i)[0], "content", w.messages.get(i)[1]));
			return page(rows, r);
		});
		final long campaign = System.currentTimeMillis();
		e.put("pullNewActivity", (u, r) -> {
			Store.User me = me(u, r);
			return Json.obj("isHeadShow", "1", "frequencySet", "2", "fromTimeLong", campaign - DAY, "endTimeLong", campaign + 30 * DAY,
					"headImg", img("pullnew-head"), "filePath", img("pullnew-banner"), "url", BASE + "page/invite?vipId=" + me.vipId);
		});
		e.put("page/invite", (u, r) -> {
			String url = BASE + "page/invite?vipId=" + enc(r.params.getOrDefault("vipId", ""));
			StringBuilder b = new StringBuilder("<p>邀请好友注册，好友可得新人优惠券。</p>");
			String[] names = {"微信朋友圈", "微信好友", "微博", "QQ"};
			for (int i = 0; i < names.length; i++) {
				b.append("<p><a href=\"bbcx://share-link.example?type=share&shareType=").append(i + 1).append("&shareUrl=").append(enc(url))
						.append("&shareImg=").append(enc(img("pullnew-head"))).append("&title=").append(enc("邀请奖励"))
						.append("&content=").append(enc("注册即得新人优惠券")).append("\">分享到").append(names[i]).append("</a></p>");
			}
			return html("邀请奖励", b.toString());
		});
		e.put("img", (u, r) -> {
			try {
				return BackEnd.Response.bytes("image/png", Media.plain(need(r, "name"), (int) num(r, "w", 640), (int) num(r, "h", 360)));
			} catch (IOException x) {
				throw new UncheckedIOException(x);
			}
		});

		// payments: deposit and arrears (rent/unpaid/payment) and orders (rent/order/payment)
		e.put("rent/unpaidFees", (u, r) -> {
			List<Object> list = new ArrayList<>();
			long total = 0;
			for (Fee f : fees(me(u, r))) {
				list.add(Json.obj("type", (long) f.type, "typeName", f.typeName, "amount", f.amount, "detail", f.detail));
				total += f.amount;
			}
			return Json.obj("totalAmount", total, "fees", list);
		});
		e.put("rent/unpaid/payment", (u, r) -> {
			List<Fee> fees = fees(me(u, r));
			if (fees.isEmpty()) throw new BizApi.Failure("1", "没有待支付的费用");
			long total = 0;
			boolean deposit = false, arrears = false;
			for (Fee f : fees) {
				total += f.amount;
				if (f.type == 3) deposit = true;
				else arrears = true;
			}
			return pay(st, u, need(r, "type"), deposit && arrears ? "deposit+arrears" : deposit ? "deposit" : "arrears", total, null, fees);
		});
		e.put("rent/order/payment", (u, r) -> {
			me(u, r);
			String orderId = need(r, "orderId"), type = need(r, "type");
			if (ORDERS == null) throw new BizApi.Failure("1", "订单不存在");
			long owed = ORDERS.owed(u, orderId), amount = owed;
			Coupon coupon = null;
			if (r.param("couponId") != null && !r.param("couponId").isEmpty()) {
				long id = num(r, "couponId", 0);
				coupon = wallet(u).coupons.stream().filter(c -> c.id == id).findFirst().orElse(null);
				if (coupon == null || !coupon.usable(System.currentTimeMillis()) || owed < coupon.fullMoney * 100)
					throw new BizApi.Failure("1", "无法使用该优惠券");
				amount = "1".equals(coupon.type) ? Math.max(owed - coupon.couponValue, 0) : owed * coupon.couponValue / 100;
			}
			final long paid = amount;
			final Coupon used = coupon;
			return pay(st, u, type, "order:" + orderId, amount, coupon,
					List.of(new Fee(1, "行程费用", amount, orderId, () -> ORDERS.paid(u, orderId, paid, used))));
		});
		e.put("rent/order/payment/complete", (u, r) -> {
			Payment p = payment(me(u, r), r);
			if (!p.confirmed) throw new BizApi.Failure("1", "支付未完成");
			settle(p);
			return Json.obj("out_trade_no", p.outTradeNo, "result", 1L);
		});
		e.put("rent/payment/order/status", (u, r) -> {
			Payment p = payment(me(u, r), r);
			settle(p);
			return Json.obj("out_trade_no", p.outTradeNo, "result", p.settled ? 1L : 0L);
		});
		// stand-in only: the pay service's confirmation that a payment was paid
		e.put("stub/pay", (u, r) -> {
			// WeChat and Alipay report a paid order with a signed notification that the receiver
			// verifies. This endpoint takes only out_trade_no and checks no signature, no amount
			// and no user before setting confirmed.
			Payment p = PAYMENTS.get(need(r, "out_trade_no"));
			if (p == null) throw new BizApi.Failure("1", "支付订单不存在");
			p.confirmed = true;
			BackEnd.log("payment " + p.outTradeNo + " confirmed by the pay service");
			return Json.obj("out_trade_no", p.outTradeNo, "what", p.what, "amount", p.amount);
		});
		// stand-in only: the back office returns a deposit whose refund was asked for
		e.put("stub/deposit/refund", (u, r) -> {
			Wallet w = WALLETS.get(num(r, "vipId", 0));
			if (w == null || w.pledgeStatus != 2) throw new BizApi.Failure("1", "没有进行中的退押金申请");
			message(num(r, "vipId", 0), "<p>押金<b>" + yuan(w.pledge) + "</b>元已退还。</p>");
			w.pledge = 0;
			w.pledgeStatus = 0;
			return Json.obj("pledgeStatus", 0L);
		});
	}
}
