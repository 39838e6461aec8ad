import java.util.HashMap;
import java.util.Map;

/**
 * The business API that com.norlario calls (NetWorkConvenientUtils): POST /api/v1/<path> with a
 * flat JSON object of URL-encoded values (BackEnd decodes them), answered with
 * {"code":"0","msg":…,"result":…}; code "-1" for a userToken that is no longer valid. The user is
 * the one whose current userToken the request carries (vipId = the user's numeric id). Each screen
 * adds its endpoints to the table in the constructor.
 */
final class BizApi implements BackEnd.Api {

	/** One endpoint: the user is null when the request carries no userToken; a Response is sent as it is (pages, images). */
	interface Endpoint {
		Object call(Store.User user, BackEnd.Request r) throws Failure;
	}

	/** Ends a request with its code and message. */
	static final class Failure extends Exception {
		final String code;

		Failure(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final Store st;
	private final Map<String, Endpoint> endpoints = new HashMap<>();

	BizApi(Store store) {
		this.st = store;
		// stand-in only: whom a userToken names, for runs that check the shared user store
		endpoints.put("stub/user", (u, r) -> {
			Store.User me = signedIn(u);
			return Json.obj("vipId", me.vipId, "userid", me.userid, "mobile", me.mobile);
		});
		BizAccount.register(endpoints, st);
		BizWallet.register(endpoints, st);
		BizAddress.register(endpoints);
		BizCarShop.register(endpoints, st);
		BizRent.register(endpoints);
	}

	/** The user an endpoint needs, or the forced-logout answer. */
	static Store.User signedIn(Store.User u) throws Failure {
		if (u == null) throw new Failure("-1", "请重新登录");
		return u;
	}

	static BackEnd.Response answer(String code, String msg, Object result) {
		return BackEnd.Response.json(Json.obj("code", code, "msg", msg, "result", result));
	}

	/**
	 * Also serves the other paths in the table (those that start with "/": pages, pictures, the
	 * cloud API); null for a path that is neither, which the IM API then serves. An endpoint may
	 * answer a whole response instead of a result.
	 */
	@Override
	public BackEnd.Response handle(BackEnd.Request r) {
		if (!r.path.startsWith("/api/v1/") && !endpoints.containsKey(r.path)) return null;
		synchronized (st) {
			String userToken = r.param("userToken");
			Store.User user = null;
			if (userToken != null && !userToken.isEmpty()) {
				user = st.byUserToken.get(userToken);
				if (user == null) return answer("-1", "登录已失效，请重新登录", "");
			}
			Endpoint e = endpoints.get(r.path.startsWith("/api/v1/") ? r.path.substring("/api/v1/".length()) : r.path);
			if (e == null) {
				BackEnd.Response resp = answer("404", "no such endpoint", "");
				resp.status = 404;
				return resp;
			}
			try {
				Object result = e.call(user, r);
				return result instanceof BackEnd.Response ? (BackEnd.Response) result : answer("0", "ok", result);
			} catch (Failure f) {
				return answer(f.code, f.getMessage(), "");
			}
		}
	}
}
