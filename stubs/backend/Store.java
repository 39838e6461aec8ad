/*
 * Indexes users by userid, mobile, IM token and business userToken, and register, newTokens and
 * changeMobile update those maps together so that a lookup by any key finds the same User. Each
 * new IM token is written as the account's password file, through a temporary file moved over the
 * old one. Rosters are read back from Prosody's files with the Lua reader.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The back end's in-memory state, shared by the IM API and the business API, and the files that
 * it shares with Prosody: the accounts store (the XMPP password of a user is its current login
 * token) and the roster store (read for the friend relationship strings).
 */
final class Store {

	static final class User {
		String userid, mobile, areacode, salt, passwordHash, token, userToken;
		long vipId;
		String name = "", nickname = "", email = "", birthdate = "", location = "", signature = "";
		int gender;
		byte[] avatar;
		int avatarVersion;
		int imgAuth, driverAuth, idAuth, state = 1;
		/** The relationships last reported by /contacts/friends, and its version. */
		Map<String, String> reportedFriends = new LinkedHashMap<>();
		int friendsVersion;
	}

	static final class Device {
		String apptoken, devicetoken, captcha;
	}

	static final class Room {
		String roomid, name = "", creator, notification = "";
		long pushtime;
		final Set<String> userids = new LinkedHashSet<>();
	}

	static final class Favorite {
		long id, time;
		String owner, userid, message, roomid, messageid, tag;
	}

	static final class Upload {
		String id, kind, name, contentType;
		byte[] data;
		int width, height;
		long duration;
	}

	static final String SECRETARY = "secretary";

	final int xmppPort;
	final Path prosodyData;
	final SecureRandom random = new SecureRandom();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, User> byMobile = new HashMap<>();
	final Map<String, User> byToken = new HashMap<>();
	final Map<String, User> byUserToken = new HashMap<>();
	final Map<String, Device> byApptoken = new HashMap<>();
	final Map<String, Device> byDevicetoken = new HashMap<>();
	/** mobile → {purpose, code}: the last SMS code the server "sent" to that mobile. */
	final Map<String, String[]> sms = new HashMap<>();
	final Map<String, Room> rooms = new LinkedHashMap<>();
	final List<Favorite> favorites = new ArrayList<>();
	final Map<String, Upload> uploads = new HashMap<>();
	long nextVipId = 1001, nextFavoriteId = 1;

	Store(String prosodyData, int xmppPort) throws IOException {
		this.prosodyData = Paths.get(prosodyData);
		this.xmppPort = xmppPort;
		User secretary = new User();
		secretary.userid = SECRETARY;
		secretary.nickname = "小秘书";
		secretary.vipId = nextVipId++;
		users.put(SECRETARY, secretary);
		newTokens(secretary);
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	String digits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) s.append(random.nextInt(10));
		return s.toString();
	}

	static String hash(String salt, String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(d);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	User register(String areacode, String mobile, String password) throws IOException {
		User u = new User();
		u.userid = hex(16);
		u.vipId = nextVipId++;
		u.areacode = areacode;
		u.mobile = mobile;
		u.nickname = mobile;
		setPassword(u, password);
		users.put(u.userid, u);
		byMobile.put(mobile, u);
		newTokens(u);
		return u;
	}

	void setPassword(User u, String password) {
		u.salt = hex(8);
		u.passwordHash = hash(u.salt, password);
	}

	boolean checkPassword(User u, String password) {
		return password != null && u.passwordHash != null && u.passwordHash.equals(hash(u.salt, password));
	}

	/** A new IM token (also the XMPP password) and a new business userToken; the old ones stop working. */
	void newTokens(User u) throws IOException {
		if (u.token != null) byToken.remove(u.token);
		if (u.userToken != null) byUserToken.remove(u.userToken);
		u.token = hex(16);
		u.userToken = hex(16);
		byToken.put(u.token, u);
		byUserToken.put(u.userToken, u);
		writeAccount(u.userid, u.token);
		BackEnd.log("XMPP account " + u.userid + "@" + BackEnd.DOMAIN + " password set to the new token");
	}

	void changeMobile(User u, String mobile) {
		byMobile.remove(u.mobile);
		u.mobile = mobile;
		byMobile.put(mobile, u);
	}

	String avatarUrl(User u) {
		return "/user/avatar?userid=" + u.userid + "&v=" + u.avatarVersion;
	}

	/** The code is kept for the mobile and written to the log, where a run can read it back. */
	String sendSms(String purpose, String mobile) {
		String code = digits(6);
		sms.put(mobile, new String[]{purpose, code});
		BackEnd.log("SMS " + purpose + " code for " + mobile + ": " + code);
		return code;
	}

	/** Consumes the code when it matches. */
	boolean checkSms(String purpose, String mobile, String code) {
		String[] sent = sms.get(mobile);
		if (sent == null || !sent[0].equals(purpose) || !sent[1].equals(code)) return false;
		sms.remove(mobile);
		return true;
	}

	// ---- Prosody's file storage ----

	/** Prosody's datamanager escapes every non-alphanumeric byte as %xx, lowercase hex. */
	static String escape(String s) {
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes(StandardCharsets.UTF_8)) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) b.append((char) c);
			else b.append(String.format("%%%02x", c & 0xff));
		}
		return b.toString();
	}

	private Path storeFile(String store, String user) {
		return prosodyData.resolve(escape(BackEnd.DOMAIN)).resolve(store).resolve(escape(user) + ".dat");
	}

	void writeAccount(String user, String password) throws IOException {
		Path f = storeFile("accounts", user);
		Files.createDirectories(f.getParent());
		Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
		Files.write(tmp, ("return {\n\t[\"password\"] = \"" + password + "\";\n};\n").getBytes(StandardCharsets.UTF_8));
		Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	/** The user's roster as Prosody stored it, or an empty table when it has none yet. */
	Map<Object, Object> roster(String user) throws IOException {
		Path f = storeFile("roster", user);
		if (!Files.exists(f)) return new HashMap<>();
		Object t = new Lua(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)).chunk();
		@SuppressWarnings("unchecked")
		Map<Object, Object> m = t instanceof Map ? (Map<Object, Object>) t : new HashMap<>();
		return m;
	}

	/**
	 * The relationship of `other` seen from the roster's owner: the subscription, plus "pending_out"
	 * for an ask=subscribe and "pending_in" for a request waiting in roster[false].pending. "" for
	 * someone who is neither in the roster nor asking.
	 */
	static String relationship(Map<Object, Object> roster, String other) {
		String jid = other + "@" + BackEnd.DOMAIN;
		Object meta = roster.get(Boolean.FALSE);
		Object pending = meta instanceof Map ? ((Map<?, ?>) meta).get("pending") : null;
		boolean in = pending instanceof Map && ((Map<?, ?>) pending).containsKey(jid);
		Object item = roster.get(jid);
		if (!(item instanceof Map)) return in ? "none_pending_in" : "";
		Object sub = ((Map<?, ?>) item).get("subscription");
		boolean out = "subscribe".equals(((Map<?, ?>) item).get("ask"));
		if ("both".equals(sub)) return "both";
		if ("to".equals(sub)) return in ? "to_pending_in" : "to";
		if ("from".equals(sub)) return out ? "from_pending_out" : "from";
		if (out && in) return "none_pending_out_in";
		return out ? "none_pending_out" : in ? "none_pending_in" : "none";
	}

	/** The user ids that appear in a roster, as items or as pending requests. */
	static Set<String> rosterUsers(Map<Object, Object> roster) {
		Set<String> jids = new LinkedHashSet<>();
		for (Object k : roster.keySet()) if (k instanceof String) jids.add((String) k);
		Object meta = roster.get(Boolean.FALSE);
		Object pending = meta instanceof Map ? ((Map<?, ?>) meta).get("pending") : null;
		if (pending instanceof Map) for (Object k : ((Map<?, ?>) pending).keySet()) jids.add(String.valueOf(k));
		Set<String> ids = new LinkedHashSet<>();
		for (String j : jids) {
			if (j.endsWith("@" + BackEnd.DOMAIN)) ids.add(j.substring(0, j.indexOf('@')));
		}
		return ids;
	}

	/** Reads the Lua tables that Prosody's util.serialization writes. */
	static final class Lua {
		private final String s;
		private int i;

		Lua(String s) {
			this.s = s;
		}

		Object chunk() {
			ws();
			if (s.startsWith("return", i)) i += 6;
			return value();
		}

		private void ws() {
			// A comment here runs only to the end of its line: unlike Lua, this reader does not
			// recognise long comments or long strings in double square brackets.
			while (i < s.length()) {
				if (Character.isWhitespace(s.charAt(i))) i++;
				else if (s.startsWith("--", i)) while (i < s.length() && s.charAt(i) != '\n') i++;
				else break;
			}
		}

		private Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') return table();
			if (c == '"' || c == '\'') return string();
			for (String w : new String[]{"true", "false", "nil"}) {
				if (s.startsWith(w, i)) {
					i += w.length();
					return w.equals("nil") ? null : Boolean.valueOf(w);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eExXabcdefABCDEF".indexOf(s.charAt(i)) >= 0) i++;
			// Lua also reads hexadecimal numbers such as 0x1F, but Long.valueOf and Double.valueOf
			// both reject that form, so here such a number ends in a NumberFormatException.
			String n = s.substring(start, i);
			try {
				return Long.valueOf(n);
			} catch (NumberFormatException e) {
				return Double.valueOf(n);
			}
		}

		private Map<Object, Object> table() {
			Map<Object, Object> t = new LinkedHashMap<>();
			long index = 1;
			i++;
			while (true) {
				ws();
				char c = s.charAt(i);
				if (c == '}') {
					i++;
					return t;
				}
				Object key;
				if (c == '[') {
					i++;
					key = value();
					ws();
					i++; // ]
					ws();
					i++; // =
					t.put(key, value());
				} else if (Character.isLetter(c) || c == '_') {
					int start = i;
					while (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_') i++;
					key = s.substring(start, i);
					ws();
					if (s.charAt(i) == '=') {
						i++;
						t.put(key, value());
					} else {
						i = start;
						t.put(index++, value());
					}
				} else {
					t.put(index++, value());
				}
				ws();
				if (s.charAt(i) == ',' || s.charAt(i) == ';') i++;
			}
		}

		private String string() {
			char q = s.charAt(i++);
			StringBuilder b = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == q) return b.toString();
				if (c != '\\') {
					b.append(c);
					continue;
				}
				// Lua turns \a, \b, \f and \v into control characters, while this reader keeps
				// only the letter after any escape other than n, t, r, x and decimal digits.
				char e = s.charAt(i++);
				if (e == 'n') b.append('\n');
				else if (e == 't') b.append('\t');
				else if (e == 'r') b.append('\r');
				else if (e == 'x') {
					// In Lua a \x or decimal escape gives one byte, so escaped UTF-8 sequences
					// join into characters. Here each escape becomes its own char: \xc3\xa9 gives
					// two chars, where Lua holds two bytes that a UTF-8 reading joins into one
					// character.
					b.append((char) Integer.parseInt(s.substring(i, i + 2), 16));
					i += 2;
				} else if (Character.isDigit(e)) {
					int start = i - 1;
					while (i < s.length() && i - start < 3 && Character.isDigit(s.charAt(i))) i++;
					b.append((char) Integer.parseInt(s.substring(start, i)));
				} else b.append(e);
			}
		}
	}
}
