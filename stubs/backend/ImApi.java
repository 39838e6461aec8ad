/*
 * Answers the IM client's HTTP paths from an in-memory Store, taking a lock on that store for each
 * request so that all reads and changes run one at a time, and wraps each answer in a status/data
 * envelope whose failures come from Fail exceptions thrown by the route handlers.
 */
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM API that com.db calls (com.db.utils.RequestUtil, NetWorkUtil, AvatarUploader,
 * MessageSender): envelope {"status":{"code","msg"},"data":…}, code 0 for success and 9998 for a
 * token that isn't current.
 */
final class ImApi implements BackEnd.Api {

	/** Ends a request with an error envelope. */
	static final class Fail extends Exception {
		final long code;

		Fail(long code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final Store st;

	ImApi(Store store) {
		this.st = store;
	}

	static BackEnd.Response ok(Object data) {
		return BackEnd.Response.json(Json.obj("status", Json.obj("code", 0L, "msg", "ok"), "data", data == null ? Json.obj() : data));
	}

	static BackEnd.Response fail(long code, String msg) {
		return BackEnd.Response.json(Json.obj("status", Json.obj("code", code, "msg", msg), "data", Json.obj()));
	}

	@Override
	public BackEnd.Response handle(BackEnd.Request r) throws Exception {
		synchronized (st) {
			try {
				return route(r);
			} catch (Fail f) {
				return fail(f.code, f.getMessage());
			}
		}
	}

	private static String need(BackEnd.Request r, String name) throws Fail {
		String v = r.param(name);
		if (v == null || v.isEmpty()) throw new Fail(1007, "缺少参数 " + name);
		return v;
	}

	private Store.User user(BackEnd.Request r) throws Fail {
		Store.User u = st.byToken.get(r.param("token"));
		if (u == null) throw new Fail(9998, "token失效");
		return u;
	}

	private Store.Device device(BackEnd.Request r) throws Fail {
		Store.Device d = st.byApptoken.get(r.param("apptoken"));
		if (d == null) throw new Fail(1006, "设备未注册");
		String img = r.param("imgcode");
		if (img != null && !img.isEmpty()) {
			if (d.captcha == null || !d.captcha.equalsIgnoreCase(img)) throw new Fail(1005, "图形验证码错误");
			d.captcha = null;
		}
		return d;
	}

	private Store.User byMobile(String mobile) throws Fail {
		Store.User u = st.byMobile.get(mobile);
		if (u == null) throw new Fail(1001, "该用户不存在");
		return u;
	}

	private void mobileFree(String mobile) throws Fail {
		if (st.byMobile.containsKey(mobile)) throw new Fail(1003, "该手机号已注册");
	}

	private BackEnd.Response route(BackEnd.Request r) throws Exception {
		String p = r.path;
		switch (p) {
			case "/stub/sms": {
				// stand-in only: the last code "sent" to a mobile, for a run to read back
				String[] sent = st.sms.get(need(r, "mobile"));
				if (sent == null) throw new Fail(1004, "没有发送过验证码");
				return ok(Json.obj("mobile", r.param("mobile"), "purpose", sent[0], "smscode", sent[1]));
			}
			case "/device/register": {
				need(r, "appid");
				Store.Device d = new Store.Device();
				d.apptoken = st.hex(16);
				d.devicetoken = st.hex(16);
				st.byApptoken.put(d.apptoken, d);
				st.byDevicetoken.put(d.devicetoken, d);
				return ok(Json.obj("apptoken", d.apptoken, "devicetoken", d.devicetoken));
			}
			case "/captcha": {
				Store.Device d = st.byDevicetoken.get(r.param("GET".equals(r.method) ? "s" : "devicetoken"));
				if (d == null) throw new Fail(1006, "设备未注册");
				if (!"GET".equals(r.method)) return ok(Json.obj("captcha", "/captcha?s=" + d.devicetoken));
				d.captcha = st.digits(4);
				BackEnd.log("captcha for device " + d.devicetoken + ": " + d.captcha);
				return BackEnd.Response.bytes("image/png", Media.captcha(d.captcha));
			}
			case "/register/smscode": {
				device(r);
				mobileFree(need(r, "mobile"));
				st.sendSms("register", r.param("mobile"));
				return ok(null);
			}
			case "/register": {
				device(r);
				String mobile = need(r, "mobile"), password = need(r, "password");
				mobileFree(mobile);
				if (!st.checkSms("register", mobile, r.param("smscode"))) throw new Fail(1004, "短信验证码错误");
				Store.User u = st.register(r.params.getOrDefault("areacode", "86"), mobile, password);
				BackEnd.log("registered " + mobile + " as " + u.userid + " (vipId " + u.vipId + ")");
				return ok(null);
			}
			case "/login": {
				device(r);
				Store.User u = byMobile(need(r, "mobile"));
				if (!st.checkPassword(u, r.param("password"))) throw new Fail(1002, "密码错误");
				st.newTokens(u);
				return ok(login(u));
			}
			case "/resetpassword/smscode": {
				device(r);
				byMobile(need(r, "mobile"));
				st.sendSms("resetpassword", r.param("mobile"));
				return ok(null);
			}
			case "/resetpassword": {
				device(r);
				Store.User u = byMobile(need(r, "mobile"));
				String password = need(r, "password");
				if (!st.checkSms("resetpassword", u.mobile, r.param("smscode"))) throw new Fail(1004, "短信验证码错误");
				st.setPassword(u, password);
				return ok(null);
			}
			case "/changemobile/smscode": {
				user(r);
				mobileFree(need(r, "mobile"));
				st.sendSms("changemobile", r.param("mobile"));
				return ok(null);
			}
			case "/changemobile": {
				Store.User u = user(r);
				String mobile = need(r, "newmobile");
				if (!st.checkPassword(u, r.param("password"))) throw new Fail(1002, "密码错误");
				mobileFree(mobile);
				if (!st.checkSms("changemobile", mobile, r.param("smscode"))) throw new Fail(1004, "短信验证码错误");
				st.changeMobile(u, mobile);
				return ok(null);
			}
			case "/editprofile": {
				Store.User u = user(r);
				Map<String, String> q = r.params;
				if (q.containsKey("nickname")) u.nickname = q.get("nickname");
				if (q.containsKey("email")) u.email = q.get("email");
				if (q.containsKey("signature")) u.signature = q.get("signature");
				if (q.containsKey("gender")) u.gender = Integer.parseInt(q.get("gender"));
				if (q.containsKey("birthdate")) u.birthdate = q.get("birthdate");
				if (q.containsKey("location")) u.location = q.get("location");
				return ok(null);
			}
			case "/upload/avatar": {
				Store.User u = user(r);
				BackEnd.Part f = r.files.get("upload");
				if (f == null || Media.imageSize(f.data) == null) throw new Fail(1010, "不是图片");
				u.avatar = f.data;
				u.avatarVersion++;
				return ok(Json.obj("avatar", Json.obj("url", st.avatarUrl(u))));
			}
			case "/user/avatar": {
				Store.User u = st.users.get(r.param("userid"));
				if (u == null) return notFound();
				return image(r, u.avatar, u.userid);
			}
			case "/user/profile": {
				Store.User me = user(r);
				Store.User u = st.users.get(need(r, "profile"));
				if (u == null) throw new Fail(1001, "该用户不存在");
				return ok(friend(u, Store.relationship(st.roster(me.userid), u.userid)));
			}
			case "/contacts/friends":
				return ok(friends(user(r)));
			case "/contacts/profile": {
				Store.User me = user(r);
				Map<Object, Object> roster = st.roster(me.userid);
				List<Object> out = new ArrayList<>();
				// one id, a list "a","b", or a JSON array ["a","b"] (a group's member list asks so)
				for (String id : need(r, "id").replaceAll("^\\[|]$", "").split(",")) {
					Store.User u = st.users.get(id.replace("\"", "").trim());
					if (u != null) out.add(friend(u, Store.relationship(roster, u.userid)));
				}
				return ok(Json.obj("contacts", out));
			}
			case "/contacts/mobileprofile": {
				Store.User me = user(r);
				Store.User u = byMobile(need(r, "mobile"));
				return ok(Json.obj("contacts", friend(u, Store.relationship(st.roster(me.userid), u.userid))));
			}
			case "/contacts/search": {
				Store.User me = user(r);
				Store.User u = st.byMobile.get(need(r, "mobile"));
				return ok(Json.obj("contacts", u == null ? null : List.of(friend(u, Store.relationship(st.roster(me.userid), u.userid)))));
			}
			case "/contacts/addmobilecontacts": {
				user(r);
				return ok(Json.obj("userid", byMobile(need(r, "mobile")).userid));
			}
			case "/favorites/add": {
				Store.User me = user(r);
				Store.Favorite f = new Store.Favorite();
				f.id = st.nextFavoriteId++;
				f.owner = me.userid;
				f.message = need(r, "message");
				f.userid = r.params.getOrDefault("userid", "");
				f.messageid = r.params.getOrDefault("messageid", "");
				f.roomid = r.params.getOrDefault("roomid", "");
				f.tag = r.params.getOrDefault("categoryid", "");
				f.time = System.currentTimeMillis() / 1000;
				st.favorites.add(f);
				return ok(favorite(f));
			}
			case "/favorites/list":
				return ok(Json.obj("favorites", favorites(user(r), r.params.getOrDefault("type", ""), r.param("id"))));
			case "/favorites/delete": {
				Store.User me = user(r);
				long id = Long.parseLong(need(r, "id"));
				boolean removed = st.favorites.removeIf(f -> f.id == id && f.owner.equals(me.userid));
				if (!removed) throw new Fail(1008, "收藏不存在");
				return ok(Json.obj("id", id));
			}
			case "/upload/image":
			case "/upload/video":
			case "/upload/audio":
			case "/upload/file":
				return ok(upload(user(r), p.substring(8), r));
			default:
				if (p.startsWith("/room/")) return room(r, p.substring(6));
				if (p.startsWith("/file/")) return download(r, p.substring(6));
				return notFound();
		}
	}

	private static BackEnd.Response notFound() {
		BackEnd.Response resp = fail(404, "no such path");
		resp.status = 404;
		return resp;
	}

	private Map<String, Object> login(Store.User u) {
		Store.User sec = st.users.get(Store.SECRETARY);
		Map<String, Object> userInfo = Json.obj("id", u.vipId);
		userInfo.putAll(BizAccount.status(u));
		Map<String, Object> third = Json.obj("userToken", u.userToken, "userInfo", userInfo);
		Map<String, Object> user = profile(u);
		user.put("token", u.token);
		return Json.obj("user", user,
				"secretary", Json.obj("userid", sec.userid, "avatar", st.avatarUrl(sec)),
				"config", Json.obj("serverip", "127.0.0.1", "port", (long) st.xmppPort, "domain", BackEnd.DOMAIN),
				"tradingday", Long.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date())),
				"time", System.currentTimeMillis(),
				// com.db reads it into SQLUserBean's Third and keeps its text as extJson
				"third", third);
	}

	/** What the login answer and a contact both tell of a user (no numeric "id": it would land in a primary key). */
	private Map<String, Object> profile(Store.User u) {
		return Json.obj("userid", u.userid, "name", u.name, "nickname", u.nickname, "areacode", u.areacode, "mobile", u.mobile,
				"avatar", st.avatarUrl(u), "email", u.email, "gender", (long) u.gender, "birthdate", u.birthdate,
				"location", u.location, "signature", u.signature);
	}

	/** A contact as com.db's Friend beans read it. */
	private Map<String, Object> friend(Store.User u, String relationship) {
		Map<String, Object> f = profile(u);
		f.put("relationship", relationship);
		f.put("isactive", 1L);
		return f;
	}

	/**
	 * Everyone in the user's Prosody roster (items and pending requests) with the relationship
	 * derived from it; those reported before and gone from the roster since come as "remove". The
	 * version goes up whenever the answer changes.
	 */
	private Map<String, Object> friends(Store.User me) throws IOException {
		Map<Object, Object> roster = st.roster(me.userid);
		Map<String, String> now = new LinkedHashMap<>();
		for (String id : Store.rosterUsers(roster)) {
			if (st.users.containsKey(id) && !id.equals(me.userid)) now.put(id, Store.relationship(roster, id));
		}
		for (String id : me.reportedFriends.keySet()) now.putIfAbsent(id, "remove");
		if (!now.equals(me.reportedFriends)) {
			me.friendsVersion++;
			me.reportedFriends = now;
		}
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, String> e : now.entrySet()) list.add(friend(st.users.get(e.getKey()), e.getValue()));
		return Json.obj("friends", list, "version", (long) me.friendsVersion);
	}

	private Map<String, Object> favorite(Store.Favorite f) {
		return Json.obj("id", f.id, "userid", f.userid, "message", f.message, "time", f.time, "roomid", f.roomid,
				"messageid", f.messageid, "tag", f.tag, "chartJson", "");
	}

	/** Newest first; type 1 = newer than the reference id, 2 and 3 = a page older than it, "" = the newest page. */
	private List<Object> favorites(Store.User me, String type, String ref) {
		long id = ref == null || ref.isEmpty() ? -1 : Long.parseLong(ref);
		List<Object> out = new ArrayList<>();
		for (int k = st.favorites.size() - 1; k >= 0; k--) {
			Store.Favorite f = st.favorites.get(k);
			if (!f.owner.equals(me.userid)) continue;
			if (id >= 0 && "1".equals(type) && f.id <= id) continue;
			if (id >= 0 && ("2".equals(type) || "3".equals(type)) && f.id >= id) continue;
			if (!"1".equals(type) && out.size() == 20) break;
			out.add(favorite(f));
		}
		return out;
	}

	// ---- rooms ----

	private Map<String, Object> room(Store.Room room) {
		return Json.obj("roomid", room.roomid, "name", room.name, "avatar", "/room/avatar?roomid=" + room.roomid,
				"creator", room.creator, "notification", room.notification, "pushtime", room.pushtime,
				"userids", new ArrayList<>(room.userids));
	}

	private Store.Room findRoom(String roomid) throws Fail {
		Store.Room room = st.rooms.get(roomid);
		if (room == null) throw new Fail(1008, "群不存在");
		return room;
	}

	private Store.Room member(Store.User me, BackEnd.Request r) throws Fail {
		Store.Room room = findRoom(need(r, "roomid"));
		if (!room.userids.contains(me.userid)) throw new Fail(1009, "不是群成员");
		return room;
	}

	private List<String> ids(BackEnd.Request r) throws Fail {
		List<String> out = new ArrayList<>();
		Object list = Json.parse(need(r, "userids"));
		if (list instanceof List) for (Object o : (List<?>) list) if (st.users.containsKey(String.valueOf(o))) out.add(String.valueOf(o));
		return out;
	}

	private BackEnd.Response room(BackEnd.Request r, String op) throws Exception {
		if (op.equals("avatar")) {
			Store.Room room = st.rooms.get(r.param("roomid"));
			return room == null ? notFound() : image(r, null, room.roomid);
		}
		Store.User me = user(r);
		switch (op) {
			case "list": {
				List<Object> out = new ArrayList<>();
				for (Store.Room room : st.rooms.values()) if (room.userids.contains(me.userid)) out.add(room(room));
				return ok(Json.obj("rooms", out));
			}
			case "create": {
				Store.Room room = new Store.Room();
				room.roomid = st.hex(16);
				room.creator = me.userid;
				room.userids.add(me.userid);
				room.userids.addAll(ids(r));
				st.rooms.put(room.roomid, room);
				return ok(Json.obj("room", room(room)));
			}
			case "profile":
				return ok(Json.obj("room", room(findRoom(need(r, "roomid")))));
			case "addmember": {
				Store.Room room = findRoom(need(r, "roomid"));
				List<String> add = ids(r);
				// a non-member may add only itself (joining by a room's QR code)
				if (!room.userids.contains(me.userid) && !add.equals(List.of(me.userid))) throw new Fail(1009, "不是群成员");
				room.userids.addAll(add);
				return ok(Json.obj("room", room(room)));
			}
			case "removemember": {
				Store.Room room = member(me, r);
				List<String> gone = ids(r);
				if (!me.userid.equals(room.creator) && !gone.equals(List.of(me.userid))) throw new Fail(1009, "只有群主可以移除成员");
				room.userids.removeAll(gone);
				if (room.userids.isEmpty()) st.rooms.remove(room.roomid);
				else if (!room.userids.contains(room.creator)) room.creator = room.userids.iterator().next();
				return ok(Json.obj("room", room(room)));
			}
			case "changename": {
				Store.Room room = member(me, r);
				room.name = need(r, "name");
				return ok(Json.obj("room", room(room)));
			}
			case "changenotification": {
				Store.Room room = member(me, r);
				room.notification = r.params.getOrDefault("notification", "");
				room.pushtime = System.currentTimeMillis();
				return ok(Json.obj("room", room(room)));
			}
			case "qrcode/profile": {
				Store.Room room = findRoom(need(r, "profile"));
				Store.User sharer = st.users.get(need(r, "share"));
				if (sharer == null || !room.userids.contains(sharer.userid)) throw new Fail(1009, "二维码已失效");
				return ok(Json.obj("shareuser", Json.obj("id", sharer.userid, "nickname", sharer.nickname), "room", room(room)));
			}
			default:
				return notFound();
		}
	}

	// ---- uploads and downloads ----

	private Map<String, Object> upload(Store.User me, String kind, BackEnd.Request r) throws Fail {
		BackEnd.Part part = r.files.get("upload");
		if (part == null) throw new Fail(1007, "缺少文件");
		Store.Upload up = new Store.Upload();
		up.id = st.hex(16);
		up.kind = kind;
		up.name = part.fileName;
		up.data = part.data;
		up.contentType = part.contentType;
		String url = "/file/" + kind + "?id=" + up.id;
		Map<String, Object> body;
		if (kind.equals("image")) {
			int[] size = Media.imageSize(part.data);
			if (size == null) throw new Fail(1010, "不是图片");
			up.width = size[0];
			up.height = size[1];
			up.contentType = Media.imageType(part.data);
			body = Json.obj("id", up.id, "url", url, "width", (long) up.width, "height", (long) up.height);
		} else if (kind.equals("file")) {
			body = Json.obj("url", url, "name", up.name, "size", (long) up.data.length);
		} else {
			long[] av = Media.av(part.data);
			if (av != null) {
				up.duration = av[0];
				up.width = (int) av[1];
				up.height = (int) av[2];
			}
			long seconds = up.duration > 0 ? Math.max(1, Math.round(up.duration / 1000.0)) : 0;
			body = kind.equals("audio")
					? Json.obj("url", url, "duration", seconds, "size", (long) up.data.length)
					: Json.obj("url", url, "coverurl", "/file/cover?id=" + up.id, "width", (long) up.width, "height", (long) up.height,
					"duration", seconds, "size", (long) up.data.length);
		}
		st.uploads.put(up.id, up);
		BackEnd.log("upload " + kind + " " + up.id + " (" + up.data.length + " bytes) by " + me.userid + " from " + r.param("from") + " to " + r.param("to"));
		return Json.obj(kind, body);
	}

	private BackEnd.Response download(BackEnd.Request r, String kind) throws Exception {
		if (!st.byToken.containsKey(r.param("token"))) return forbidden();
		Store.Upload up = st.uploads.get(r.param("id"));
		if (up == null) return notFound();
		if (kind.equals("cover")) {
			int w = up.width > 0 ? up.width : 320, h = up.height > 0 ? up.height : 240;
			return image(r, Media.plain(up.id, w, h), up.id);
		}
		if (kind.equals("image")) return image(r, up.data, up.id);
		return range(r, up.contentType == null ? "application/octet-stream" : up.contentType, up.data);
	}

	private BackEnd.Response forbidden() {
		BackEnd.Response resp = fail(9998, "token失效");
		resp.status = 403;
		return resp;
	}

	/** An image (or a plain one drawn from the seed when there is none), scaled when width and height are asked. */
	private BackEnd.Response image(BackEnd.Request r, byte[] data, String seed) throws IOException {
		if (!st.byToken.containsKey(r.param("token"))) return forbidden();
		if (data == null) data = Media.plain(seed, 200, 200);
		String w = r.param("width"), h = r.param("height");
		if (w != null && !w.isEmpty()) {
			int width = Integer.parseInt(w), height = h == null || h.isEmpty() ? width * 4 : Integer.parseInt(h);
			byte[] small = Media.thumbnail(data, width, height);
			if (small != null) data = small;
		}
		return range(r, Media.imageType(data), data);
	}

	/** The bytes, or the part that a "Range: bytes=N-[M]" header asks for (206). */
	static BackEnd.Response range(BackEnd.Request r, String type, byte[] data) {
		String range = r.header("range");
		BackEnd.Response resp = BackEnd.Response.bytes(type, data);
		resp.headers.put("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=") || range.contains(",")) return resp;
		String[] se = range.substring(6).trim().split("-", -1);
		long start, end = data.length - 1L;
		if (se[0].isEmpty()) {
			start = Math.max(0, data.length - Long.parseLong(se[1]));
		} else {
			start = Long.parseLong(se[0]);
			if (!se[1].isEmpty()) end = Math.min(end, Long.parseLong(se[1]));
		}
		if (start >= data.length || start > end) {
			BackEnd.Response bad = BackEnd.Response.bytes(type, new byte[0]);
			bad.status = 416;
			bad.headers.put("Content-Range", "bytes */" + data.length);
			return bad;
		}
		resp.status = 206;
		resp.body = Arrays.copyOfRange(data, (int) start, (int) end + 1);
		resp.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		return resp;
	}
}
