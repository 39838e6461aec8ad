import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stands in for the app's HTTP back end (the IM API of com.db and the business API of
 * com.norlario). It listens on 127.0.0.1 as the JVM's HTTP and HTTPS proxy and serves every
 * request by its path, whatever host it names: absolute-form request lines for http, and CONNECT
 * followed by TLS on the same socket for https.
 *
 * Usage: BackEnd httpPort xmppPort keystore.p12 keystorePassword prosodyDataDir
 */
public final class BackEnd {

	/** One HTTP request, with every parameter (query, form, multipart text, JSON) in params. */
	static final class Request {
		String method, host, path, query = "";
		final Map<String, String> headers = new LinkedHashMap<>();
		byte[] body = new byte[0];
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, Part> files = new LinkedHashMap<>();

		String param(String name) {
			return params.get(name);
		}

		String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}
	}

	/** A multipart part that carried a file name. */
	static final class Part {
		String fileName, contentType;
		byte[] data;
	}

	static final class Response {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		static Response json(Object value) {
			Response r = new Response();
			r.body = Json.write(value).getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Response bytes(String type, byte[] body) {
			Response r = new Response();
			r.type = type;
			r.body = body;
			return r;
		}
	}

	/** Buffered reading of the head and body; the bytes it read ahead survive a switch to TLS. */
	static final class In {
		private final InputStream in;
		private final byte[] buf = new byte[16384];
		private int pos, lim;

		In(InputStream in) {
			this.in = in;
		}

		private boolean fill() throws IOException {
			if (pos < lim) return true;
			pos = 0;
			lim = Math.max(in.read(buf), 0);
			return lim > 0;
		}

		/** A line without its CRLF, or null at the end of the stream. */
		String line() throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			while (true) {
				if (!fill()) return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
				int c = buf[pos++];
				if (c == '\n') {
					byte[] l = b.toByteArray();
					int n = l.length > 0 && l[l.length - 1] == '\r' ? l.length - 1 : l.length;
					return new String(l, 0, n, StandardCharsets.ISO_8859_1);
				}
				b.write(c);
			}
		}

		byte[] read(int n) throws IOException {
			byte[] out = new byte[n];
			int off = 0;
			while (off < n) {
				if (!fill()) throw new IOException("body cut short");
				int k = Math.min(n - off, lim - pos);
				System.arraycopy(buf, pos, out, off, k);
				pos += k;
				off += k;
			}
			return out;
		}

		InputStream leftover() {
			InputStream s = new ByteArrayInputStream(Arrays.copyOfRange(buf, pos, lim));
			pos = lim;
			return s;
		}
	}

	interface Api {
		Response handle(Request r) throws Exception;
	}

	static final String DOMAIN = "im.example";
	private static SSLSocketFactory tls;
	private static Api im, business;

	public static void main(String[] args) throws Exception {
		long start = System.nanoTime();
		int httpPort = Integer.parseInt(args[0]);
		int xmppPort = Integer.parseInt(args[1]);
		char[] password = args[3].toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream f = new FileInputStream(args[2])) {
			ks.load(f, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		tls = ctx.getSocketFactory();

		Store store = new Store(args[4], xmppPort);
		im = new ImApi(store);
		business = new BizApi(store);

		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 64);
		log("listening on 127.0.0.1:" + httpPort + " (XMPP port " + xmppPort + ") after "
				+ (System.nanoTime() - start) / 1000000 + " ms");
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		while (true) {
			Socket s = server.accept();
			pool.execute(() -> serve(s));
		}
	}

	static synchronized void log(String line) {
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
		System.out.flush();
	}

	private static void serve(Socket raw) {
		Socket sock = raw;
		String tunnel = null;
		try {
			In in = new In(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			while (true) {
				String line = in.line();
				if (line == null) return;
				if (line.isEmpty()) continue;
				String[] rl = line.split(" ");
				Request r = new Request();
				r.method = rl[0];
				for (String h; (h = in.line()) != null && !h.isEmpty(); ) {
					int c = h.indexOf(':');
					if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
				}
				if ("CONNECT".equals(r.method)) {
					tunnel = rl[1];
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					// The client's TLS session ends here, with the certificate from the keystore
					// given on the command line, not with the host that CONNECT named. A real
					// proxy would pass the bytes through to that host, so the client would see the
					// host's own certificate.
					sock = tls.createSocket(sock, in.leftover(), true);
					in = new In(sock.getInputStream());
					out = sock.getOutputStream();
					continue;
				}
				String target = rl[1];
				if (target.startsWith("http://") || target.startsWith("https://")) {
					int slash = target.indexOf('/', target.indexOf("//") + 2);
					r.host = target.substring(target.indexOf("//") + 2, slash < 0 ? target.length() : slash);
					target = slash < 0 ? "/" : target.substring(slash);
				} else {
					r.host = tunnel != null ? tunnel : r.header("host");
				}
				int q = target.indexOf('?');
				r.path = q < 0 ? target : target.substring(0, q);
				if (q >= 0) r.query = target.substring(q + 1);
				if ("100-continue".equalsIgnoreCase(r.header("expect"))) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
				r.body = body(in, r);
				Response resp;
				try {
					parseParams(r);
					log(r.method + " " + (tunnel != null ? "https://" : "http://") + r.host + target
							+ (r.params.isEmpty() || r.query.length() > 0 ? "" : " " + r.params.keySet()));
					resp = business.handle(r);
					if (resp == null) resp = im.handle(r);
				} catch (Exception e) {
					log("error in " + r.path + ": " + e);
					resp = Response.json(Json.obj("status", Json.obj("code", 500L, "msg", String.valueOf(e)), "data", Json.obj()));
					resp.status = 500;
				}
				boolean close = "close".equalsIgnoreCase(r.header("connection"))
						|| "close".equalsIgnoreCase(r.header("proxy-connection"))
						|| (rl.length > 2 && rl[2].equals("HTTP/1.0"));
				write(out, resp, close, "HEAD".equals(r.method));
				if (close) return;
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				sock.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static byte[] body(In in, Request r) throws IOException {
		if ("chunked".equalsIgnoreCase(r.header("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			while (true) {
				String size = in.line();
				int n = Integer.parseInt(size.split(";")[0].trim(), 16);
				if (n == 0) {
					while (!in.line().isEmpty()) {
						// trailers
					}
					return b.toByteArray();
				}
				b.write(in.read(n));
				in.line();
			}
		}
		String len = r.header("content-length");
		return len == null ? new byte[0] : in.read(Integer.parseInt(len));
	}

	private static void write(OutputStream out, Response resp, boolean close, boolean head) throws IOException {
		StringBuilder h = new StringBuilder("HTTP/1.1 ").append(resp.status).append(' ').append(reason(resp.status)).append("\r\n");
		h.append("Content-Type: ").append(resp.type).append("\r\n");
		h.append("Content-Length: ").append(resp.body.length).append("\r\n");
		for (Map.Entry<String, String> e : resp.headers.entrySet()) h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		h.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (!head) out.write(resp.body);
		out.flush();
	}

	private static String reason(int status) {
		switch (status) {
			case 200: return "OK";
			case 206: return "Partial Content";
			case 403: return "Forbidden";
			case 404: return "Not Found";
			case 416: return "Range Not Satisfiable";
			// HTTP names codes that are not listed here, such as 400 "Bad Request" and 401
			// "Unauthorized" (both returned by BizAccount's OCR handler), but this method gives
			// them only "Status".
			default: return status >= 500 ? "Server Error" : "Status";
		}
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static void parseForm(String form, Map<String, String> into) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) continue;
			int e = pair.indexOf('=');
			into.put(decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1)));
		}
	}

	private static void parseParams(Request r) {
		parseForm(r.query, r.params);
		String type = r.header("content-type");
		if (type == null || r.body.length == 0) return;
		String lower = type.toLowerCase(Locale.ROOT);
		if (lower.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
		} else if (lower.startsWith("application/json")) {
			// The business API sends a flat object whose values are each URL-encoded.
			Object o = Json.parse(new String(r.body, StandardCharsets.UTF_8));
			if (o instanceof Map) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					Object v = e.getValue();
					if (v != null) r.params.put((String) e.getKey(), v instanceof String ? decode((String) v) : Json.write(v));
				}
			}
		} else if (lower.startsWith("multipart/")) {
			multipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
		}
	}

	private static void multipart(Request r, String boundary) {
		byte[] b = r.body;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(b, delim, 0);
		while (at >= 0) {
			int headStart = at + delim.length;
			if (headStart + 1 < b.length && b[headStart] == '-' && b[headStart + 1] == '-') return;
			headStart += 2;
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(b, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
			if (headEnd < 0 || next < 0) return;
			String name = null, fileName = null, ctype = null;
			for (String h : new String(b, headStart, headEnd - headStart, StandardCharsets.UTF_8).split("\r\n")) {
				String lh = h.toLowerCase(Locale.ROOT);
				if (lh.startsWith("content-disposition:")) {
					name = attr(h, "name");
					fileName = attr(h, "filename");
				} else if (lh.startsWith("content-type:")) {
					ctype = h.substring(13).trim();
				}
			}
			byte[] data = Arrays.copyOfRange(b, headEnd + 4, next);
			if (name != null) {
				if (fileName != null) {
					Part p = new Part();
					p.fileName = fileName;
					p.contentType = ctype;
					p.data = data;
					r.files.put(name, p);
				} else {
					r.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			at = next + 2;
		}
	}

	private static String attr(String header, String key) {
		for (String piece : header.split(";")) {
			String p = piece.trim();
			if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
		}
		return null;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}
}
