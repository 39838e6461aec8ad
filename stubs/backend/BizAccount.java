import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The business endpoints of the start (push id, advertisement, hotline, version), of identity and
 * driving-licence verification, of help and feedback, plus the H5 pages the app opens and the
 * cloud-API OCR hosts (dm-51/dm-52.data.aliyun.com) that the verification screen posts pictures
 * to. The verification states live on the shared user record (shown in the IM login's "third");
 * what was sent for them, the feedback and the rest are kept here, per vipId.
 */
final class BizAccount {

	/** What a user sent for verification, and the reason kept for each rejected part. */
	static final class Auth {
		String driverNo, driverName, idName, idNo, idDept, idDeadline, faceJson;
		byte[] driverPic, idFront, idBack, selfie;
		final Map<String, String> reasons = new HashMap<>();
	}

	static final class Feedback {
		long id, createTime;
		String content, platform;
		final List<String> images = new ArrayList<>();
		final List<String> replies = new ArrayList<>();
	}

	static final class Faq {
		long id;
		String title, content;
	}

	private final Store st;
	private final Map<String, String> pushIds = new HashMap<>();
	private final Map<Long, Auth> auths = new HashMap<>();
	private final Map<Long, List<Feedback>> feedbacks = new HashMap<>();
	private final Map<Long, Feedback> feedbackById = new HashMap<>();
	private final Map<String, byte[]> feedbackImages = new HashMap<>();
	private final List<Faq> faqs = new ArrayList<>();
	private String kftel = "021-60000000", tel400 = "400-000-0000";
	private String adName = "ad1";
	private byte[] adImage;
	private String latestVersion = "1.1.0";
	private byte[] appPackage;
	private long nextFeedbackId = 1;

	static void register(Map<String, BizApi.Endpoint> endpoints, Store store) {
		new BizAccount(store).register(endpoints);
	}

	private BizAccount(Store store) {
		this.st = store;
		adImage = adImage(adName);
		appPackage = appPackage(latestVersion);
		String[][] faq = {
				{"如何进行身份认证？", "在“我的-身份认证”中依次拍摄身份证正反面、驾驶证，并完成人脸识别，提交后等待审核。"},
				{"认证需要多长时间？", "提交后一般在1个工作日内审核完成，结果会在认证页面显示。"},
				{"认证未通过怎么办？", "在认证页面查看未通过原因，按提示重新拍摄并提交对应的资料。"},
				{"如何租车？", "完成租车认证后，在首页选择附近的车辆，预约并到车辆所在位置开锁用车。"},
				{"如何还车？", "将车辆停入指定的停车场，在订单页面点击还车，确认费用后支付。"},
				{"费用如何计算？", "按用车时长和里程计费，金额以订单页面显示为准。"},
				{"押金如何退还？", "在“我的钱包”中申请退还押金，审核通过后原路退回。"},
				{"优惠券如何使用？", "支付订单时选择满足使用条件的优惠券即可抵扣相应金额。"},
				{"如何购买车辆？", "在购车页面选择车型和配套商品，填写信息并提交订单。"},
				{"车辆出现故障怎么办？", "在用车页面点击问题反馈，描述故障并上传照片，客服会尽快联系您。"},
				{"如何修改手机号？", "在“设置-账号与安全”中更换手机号，需要验证新手机号的短信验证码。"},
				{"如何联系客服？", "在“帮助中心”点击客服电话即可拨打。"},
		};
		for (String[] q : faq) {
			Faq f = new Faq();
			f.id = faqs.size() + 1;
			f.title = q[0];
			f.content = "<html><body><h3>" + q[0] + "</h3><p>" + q[1] + "</p></body></html>";
			faqs.add(f);
		}
	}

	private void register(Map<String, BizApi.Endpoint> endpoints) {
		// ---- start ----
		endpoints.put("jpushId", (u, r) -> {
			String device = BizWallet.need(r, "deviceToken"), jpushId = BizWallet.need(r, "jpushId");
			if (!st.byDevicetoken.containsKey(device)) throw new BizApi.Failure("1", "设备未注册");
			pushIds.put(device, jpushId);
			BackEnd.log("push id of device " + device + ": " + jpushId);
			return Json.obj("deviceToken", device, "jpushId", jpushId);
		});
		endpoints.put("findAdvertising", (u, r) -> Json.obj("fileName", adName,
				"filePath", "http://app.service.example/ad/image?name=" + adName,
				"interviewUrl", "http://app.service.example/ad/page?name=" + adName));
		endpoints.put("/ad/image", (u, r) -> adName.equals(r.param("name"))
				? ImApi.range(r, "image/png", adImage) : notFound());
		endpoints.put("/ad/page", (u, r) -> adName.equals(r.param("name"))
				? BizWallet.html("活动", "<p><img src=\"/ad/image?name=" + adName + "\" style=\"width:100%\"/></p>") : notFound());
		endpoints.put("hotline", (u, r) -> Json.obj("kftel", kftel, "tel400", tel400));
		endpoints.put("version", (u, r) -> {
			if (!"android".equals(r.param("platform"))) throw new BizApi.Failure("1", "不支持的平台");
			boolean current = compare(BizWallet.need(r, "appVersion"), latestVersion) >= 0;
			return Json.obj("subCode", current ? 0L : 1L, "version", latestVersion,
					"url", "http://app.example/download/app.apk?version=" + latestVersion);
		});
		endpoints.put("/download/app.apk", (u, r) -> latestVersion.equals(r.param("version"))
				? ImApi.range(r, "application/vnd.android.package-archive", appPackage) : notFound());
		// stand-in only: publishes a new latest version of the app
		endpoints.put("/stub/version", (u, r) -> {
			latestVersion = BizWallet.need(r, "version");
			appPackage = appPackage(latestVersion);
			return Json.obj("version", latestVersion);
		});

		// ---- identity and driving-licence verification ----
		endpoints.put("user/auth/status", (u, r) -> status(BizApi.signedIn(u)));
		endpoints.put("saveVipDriverAuth", (u, r) -> {
			Store.User me = BizApi.signedIn(u);
			Auth a = auth(me);
			byte[] pic = picture(BizWallet.need(r, "pic"));
			a.driverNo = BizWallet.need(r, "driverNo");
			a.driverName = BizWallet.need(r, "driverName");
			a.driverPic = pic;
			me.driverAuth = pending(a, "driver");
			return status(me);
		});
		endpoints.put("saveVipIdAuth", (u, r) -> {
			Store.User me = BizApi.signedIn(u);
			Auth a = auth(me);
			byte[] front = picture(BizWallet.need(r, "picz")), back = picture(BizWallet.need(r, "picf"));
			a.idName = BizWallet.need(r, "vipIdCardName");
			a.idNo = BizWallet.need(r, "vipIdCardNo");
			a.idDept = BizWallet.need(r, "vipIdCardDept");
			a.idDeadline = BizWallet.need(r, "vipIdCardDeadline");
			a.idFront = front;
			a.idBack = back;
			me.idAuth = pending(a, "id");
			return status(me);
		});
		endpoints.put("saveFaceImgAuth", (u, r) -> {
			Store.User me = BizApi.signedIn(u);
			Object faces = Json.parse(BizWallet.need(r, "faceJson"));
			if (!(faces instanceof Map) || ((Map<?, ?>) faces).isEmpty()) throw new BizApi.Failure("1", "人脸图片无效");
			for (Object img : ((Map<?, ?>) faces).values()) picture(String.valueOf(img));
			auth(me).faceJson = r.param("faceJson");
			me.imgAuth = pending(auth(me), "img");
			return status(me);
		});
		endpoints.put("saveVipImgAuth", (u, r) -> {
			Store.User me = BizApi.signedIn(u);
			auth(me).selfie = picture(BizWallet.need(r, "pic"));
			me.imgAuth = pending(auth(me), "img");
			return status(me);
		});
		endpoints.put("user/checkVipResult", (u, r) -> {
			Auth a = auth(BizApi.signedIn(u));
			// "2" renting (licence, ID and face), "1" buying (ID and face)
			String[] parts = "2".equals(r.param("type")) ? new String[]{"driver", "id", "img"} : new String[]{"id", "img"};
			StringBuilder why = new StringBuilder();
			for (String p : parts) {
				String reason = a.reasons.get(p);
				if (reason != null) why.append(why.length() > 0 ? "；" : "").append(reason);
			}
			return why.toString();
		});
		// stand-in only: the administrator's verdict on a part (id, driver, img) or the user state
		endpoints.put("/stub/auth", (u, r) -> {
			Store.User me = st.byMobile.get(BizWallet.need(r, "mobile"));
			if (me == null) throw new BizApi.Failure("1", "该用户不存在");
			String part = BizWallet.need(r, "part");
			int state = Integer.parseInt(BizWallet.need(r, "state"));
			switch (part) {
				case "id": me.idAuth = state; break;
				case "driver": me.driverAuth = state; break;
				case "img": me.imgAuth = state; break;
				case "state": me.state = state; break;
				default: throw new BizApi.Failure("1", "part 应为 id、driver、img 或 state");
			}
			if (state == 3) auth(me).reasons.put(part, r.params.getOrDefault("reason", ""));
			else auth(me).reasons.remove(part);
			BackEnd.log("auth " + part + " of " + me.mobile + " set to " + state);
			return status(me);
		});
		endpoints.put("/rest/160601/ocr/ocr_idcard.json", (u, r) -> ocr(r, false));
		endpoints.put("/rest/160601/ocr/ocr_driver_license.json", (u, r) -> ocr(r, true));

		// ---- help and feedback ----
		endpoints.put("service/faq/list", (u, r) -> {
			List<Object> list = new ArrayList<>();
			for (Faq f : faqs) list.add(Json.obj("id", f.id, "title", f.title));
			return BizWallet.page(list, r);
		});
		endpoints.put("service/faq/detail", (u, r) -> {
			String id = BizWallet.need(r, "id");
			for (Faq f : faqs) if (String.valueOf(f.id).equals(id)) return Json.obj("id", f.id, "title", f.title, "content", f.content);
			throw new BizApi.Failure("1", "该问题不存在");
		});
		endpoints.put("service/feedback", (u, r) -> {
			Store.User me = BizApi.signedIn(u);
			String content = r.params.getOrDefault("content", "").trim();
			if (content.isEmpty()) throw new BizApi.Failure("1", "请填写反馈内容");
			Feedback f = new Feedback();
			String imgs = r.param("imgs");
			if (imgs != null && !imgs.isEmpty()) {
				for (String img : imgs.split("\\$\\$")) {
					String id = st.hex(16);
					feedbackImages.put(id, picture(img));
					f.images.add("http://app.service.example/feedback/image?id=" + id);
				}
			}
			f.id = nextFeedbackId++;
			f.createTime = System.currentTimeMillis();
			f.content = content;
			f.platform = r.params.getOrDefault("platform", "");
			feedbacks.computeIfAbsent(me.vipId, k -> new ArrayList<>()).add(0, f);
			feedbackById.put(f.id, f);
			return Json.obj("id", f.id);
		});
		endpoints.put("/feedback/image", (u, r) -> {
			byte[] img = feedbackImages.get(r.param("id"));
			return img == null ? notFound() : ImApi.range(r, Media.imageType(img), img);
		});
		endpoints.put("service/feedback/list", (u, r) -> {
			List<Object> list = new ArrayList<>();
			for (Feedback f : feedbacks.getOrDefault(BizApi.signedIn(u).vipId, List.of())) {
				list.add(Json.obj("id", f.id, "content", f.content, "createTime", f.createTime,
						"images", f.images, "reply", f.replies));
			}
			return BizWallet.page(list, r);
		});
		// stand-in only: customer service answers a feedback
		endpoints.put("/stub/feedback/reply", (u, r) -> {
			Feedback f = feedbackById.get(Long.valueOf(BizWallet.need(r, "id")));
			if (f == null) throw new BizApi.Failure("1", "反馈不存在");
			f.replies.add(BizWallet.need(r, "reply"));
			return Json.obj("id", f.id, "reply", f.replies);
		});

		// ---- contacts and the H5 pages ----
		endpoints.put("findCarOwnerByDn", (u, r) -> {
			Store.User owner = st.users.get(BizWallet.need(r, "dnId"));
			// a car of the user's in operation (bought through the car shop) makes a sharer
			if (owner != null) for (BizCarShop.Car c : BizCarShop.CARS.values()) {
				if (c.vipId == owner.vipId && "1".equals(c.state)) return "1";
			}
			return "0";
		});
		endpoints.put("/page/user.html", (u, r) -> BizWallet.html("示例应用用户协议", "<p>您在注册和使用示例应用前，应仔细阅读本协议。注册即表示您同意本协议的全部内容。</p>"));
		endpoints.put("/page/about.html", (u, r) -> BizWallet.html("关于示例应用", "<p>示例应用提供汽车租赁、购车与即时通讯服务。</p>"));
		endpoints.put("/page/contract.html", (u, r) -> BizWallet.html("用户合同", "<p>用户绑定银行卡即表示同意通过该银行卡进行押金、租金的支付与退还。</p>"));
	}

	private Auth auth(Store.User u) {
		return auths.computeIfAbsent(u.vipId, k -> new Auth());
	}

	/** A part sent again waits for the administrator; its old rejection reason goes. */
	private static int pending(Auth a, String part) {
		a.reasons.remove(part);
		return 2;
	}

	/** The user's verification states, as the auth endpoints and the IM login's "third" tell them. */
	static Map<String, Object> status(Store.User u) {
		return Json.obj("imgAuth", (long) u.imgAuth, "driverAuth", (long) u.driverAuth, "idAuth", (long) u.idAuth, "state", (long) u.state);
	}

	/** The picture a base64 value (with or without line breaks) carries, or a failure. */
	private static byte[] picture(String base64) throws BizApi.Failure {
		byte[] b = decode(base64);
		if (b == null || Media.imageSize(b) == null) throw new BizApi.Failure("1", "图片无效");
		return b;
	}

	private static byte[] decode(String base64) {
		try {
			return Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The cloud API's OCR answer, read from the fields the picture carries as data (PNG tEXt/iTXt
	 * chunks "key" = value, or "key=value" lines in a PNG "Comment" or a JPEG comment): it can't read
	 * print. A field the picture doesn't carry is "NoResult", and every field is "InvalidInput" for
	 * bytes that are no picture, as the service answers.
	 */
	private static BackEnd.Response ocr(BackEnd.Request r, boolean licence) {
		// Any non-empty X-Ca-Key header passes here, and no signature is checked, whereas the
		// cloud API gateway checks the key it is sent.
		if (r.header("x-ca-key") == null || r.header("x-ca-key").isEmpty()) return status(401, Json.obj("error", "Invalid AppKey"));
		Object body;
		try {
			body = Json.parse(new String(r.body, StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			return status(400, Json.obj("error", "Invalid Body"));
		}
		Object inputs = body instanceof Map ? ((Map<?, ?>) body).get("inputs") : null;
		if (!(inputs instanceof List) || ((List<?>) inputs).isEmpty() || !(((List<?>) inputs).get(0) instanceof Map)) {
			return status(400, Json.obj("error", "Invalid Body"));
		}
		Map<?, ?> in = (Map<?, ?>) ((List<?>) inputs).get(0);
		String image = String.valueOf(in.get("image") instanceof Map ? ((Map<?, ?>) in.get("image")).get("dataValue") : "");
		String config = in.get("configure") instanceof Map ? String.valueOf(((Map<?, ?>) in.get("configure")).get("dataValue")) : "{}";
		Object side;
		try {
			side = ((Map<?, ?>) Json.parse(config)).get("side");
		} catch (RuntimeException e) {
			return status(400, Json.obj("error", "Invalid Configure"));
		}
		String[] keys = licence ? new String[]{"name", "num", "vehicle_type", "start_date", "end_date"}
				: "back".equals(side) ? new String[]{"start_date", "end_date", "issue"}
				: new String[]{"name", "num", "sex", "birth", "address", "nationality"};
		byte[] picture = decode(image);
		boolean readable = picture != null && Media.imageSize(picture) != null;
		Map<String, String> carried = readable ? Media.textFields(picture) : Map.of();
		Map<String, Object> value = new LinkedHashMap<>();
		for (String k : keys) value.put(k, readable ? carried.getOrDefault(k, "NoResult") : "InvalidInput");
		value.put("config_str", config);
		value.put("success", readable);
		return BackEnd.Response.json(Json.obj("outputs", List.of(Json.obj("outputLabel", licence ? "ocr_driver_license" : "ocr_id",
				"outputMulti", Json.obj(), "outputValue", Json.obj("dataType", 50L, "dataValue", Json.write(value))))));
	}

	/** Compares dotted version numbers part by part. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}

	/** The package of a version: an archive whose one entry names the version. */
	private static byte[] appPackage(String version) {
		// The result holds only version.txt, with no AndroidManifest.xml or code, so Android's
		// package installer will not install it as an app, though it is served with the
		// package-archive content type.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("android " + version + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** A plain splash-screen advertisement: a gradient in the name's colours with a card on it. */
	private static byte[] adImage(String name) {
		BufferedImage img = new BufferedImage(720, 1280, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		float hue = (name.hashCode() & 0xff) / 255f;
		g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.6f, 0.9f), 0, 1280, Color.getHSBColor(hue + 0.1f, 0.5f, 0.5f)));
		g.fillRect(0, 0, 720, 1280);
		g.setColor(Color.WHITE);
		g.fillRoundRect(120, 480, 480, 320, 40, 40);
		g.dispose();
		try {
			return Media.png(img);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static BackEnd.Response status(int code, Object body) {
		BackEnd.Response resp = BackEnd.Response.json(body);
		resp.status = code;
		return resp;
	}

	private static BackEnd.Response notFound() {
		return status(404, Json.obj("error", "not found"));
	}
}
