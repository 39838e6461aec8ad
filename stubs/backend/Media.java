/*
 * Detects each format from its leading magic bytes and walks the container's chunk, segment or box
 * list with the big-endian reader be and the little-endian reader le. The drawing methods plain
 * and captcha end in png, while thumbnail writes JPEG when imageType finds JPEG input and PNG
 * otherwise.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * What the back end measures in uploaded media (image width and height from PNG/JPEG/GIF headers,
 * the text fields a PNG or JPEG carries, duration and size from MP4/3GP/M4A, WAV and AMR
 * containers) and the images it draws itself: captchas, default avatars, video covers and
 * thumbnails.
 */
final class Media {

	/** {width, height} from the image header, or null when the bytes are no PNG, GIF or JPEG. */
	static int[] imageSize(byte[] b) {
		if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return new int[]{be(b, 16, 4), be(b, 20, 4)};
		}
		if (b.length > 10 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return new int[]{(b[6] & 0xff) | (b[7] & 0xff) << 8, (b[8] & 0xff) | (b[9] & 0xff) << 8};
		}
		if (b.length > 4 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			int i = 2;
			while (i + 9 < b.length) {
				if ((b[i] & 0xff) != 0xff) return null;
				int marker = b[i + 1] & 0xff;
				if (marker == 0xff) {
					i++;
					continue;
				}
				int len = be(b, i + 2, 2);
				// SOF0..SOF15 except DHT (c4), JPG (c8) and DAC (cc) carry the frame size
				if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
					return new int[]{be(b, i + 7, 2), be(b, i + 5, 2)};
				}
				i += 2 + len;
			}
		}
		return null;
	}

	/** {duration in ms, width, height} as far as the container tells them, else null. */
	static long[] av(byte[] b) {
		if (b.length > 12 && new String(b, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp")) {
			long[] out = new long[3];
			boxes(b, 0, b.length, out);
			return out;
		}
		if (b.length > 44 && new String(b, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")
				&& new String(b, 8, 4, StandardCharsets.ISO_8859_1).equals("WAVE")) {
			long byteRate = 0;
			for (int i = 12; i + 8 <= b.length; ) {
				String id = new String(b, i, 4, StandardCharsets.ISO_8859_1);
				long size = le(b, i + 4);
				if (id.equals("fmt ")) byteRate = le(b, i + 16);
				if (id.equals("data") && byteRate > 0) return new long[]{size * 1000 / byteRate, 0, 0};
				i += 8 + size + (size & 1);
			}
			return null;
		}
		String head = new String(b, 0, Math.min(b.length, 9), StandardCharsets.ISO_8859_1);
		if (head.startsWith("#!AMR")) {
			boolean wb = head.startsWith("#!AMR-WB\n");
			int[] sizes = wb ? new int[]{17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0}
					: new int[]{12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
			long frames = 0;
			for (int i = wb ? 9 : 6; i < b.length; frames++) i += 1 + sizes[(b[i] >> 3) & 0x0f];
			return new long[]{frames * 20, 0, 0};
		}
		return null;
	}

	private static void boxes(byte[] b, int from, int to, long[] out) {
		for (int i = from; i + 8 <= to; ) {
			long size = be(b, i, 4);
			String type = new String(b, i + 4, 4, StandardCharsets.ISO_8859_1);
			int header = 8;
			if (size == 1) {
				size = ((long) be(b, i + 8, 4) << 32) | (be(b, i + 12, 4) & 0xffffffffL);
				header = 16;
			} else if (size == 0) {
				size = to - i;
			}
			if (size < header || i + size > to) return;
			int c = i + header;
			if (type.equals("moov") || type.equals("trak")) {
				boxes(b, c, (int) (i + size), out);
			} else if (type.equals("mvhd")) {
				boolean v1 = b[c] == 1;
				long scale = be(b, c + (v1 ? 20 : 12), 4) & 0xffffffffL;
				long duration = v1 ? ((long) be(b, c + 24, 4) << 32) | (be(b, c + 28, 4) & 0xffffffffL) : be(b, c + 16, 4) & 0xffffffffL;
				if (scale > 0) out[0] = duration * 1000 / scale;
			} else if (type.equals("tkhd") && out[1] == 0) {
				int at = c + (b[c] == 1 ? 88 : 76);
				out[1] = be(b, at, 4) >>> 16;
				out[2] = be(b, at + 4, 4) >>> 16;
			}
			i += size;
		}
	}

	/** The text fields a PNG (tEXt, iTXt without compression) or a JPEG (COM segments) carries. */
	static Map<String, String> textFields(byte[] b) {
		List<String> lines = new ArrayList<>();
		if ((b[0] & 0xff) == 0x89) {
			for (int i = 8; i + 12 <= b.length; ) {
				int len = be(b, i, 4);
				String type = new String(b, i + 4, 4, StandardCharsets.ISO_8859_1);
				if (len < 0 || i + 12 + len > b.length) break;
				int nul = i + 8;
				while (nul < i + 8 + len && b[nul] != 0) nul++;
				String key = new String(b, i + 8, nul - i - 8, StandardCharsets.ISO_8859_1);
				int text = nul + 1;
				boolean plain = type.equals("tEXt");
				if (type.equals("iTXt") && nul + 2 < i + 8 + len && b[nul + 1] == 0) {
					plain = true;
					text = nul + 3; // compression flag and method, then language and translated keyword
					for (int z = 0; z < 2; z++) {
						while (text < i + 8 + len && b[text] != 0) text++;
						text++;
					}
				}
				if (plain && text <= i + 8 + len) {
					String value = new String(b, text, i + 8 + len - text, StandardCharsets.UTF_8);
					if (key.equals("Comment")) lines.addAll(List.of(value.split("\n")));
					else lines.add(key + "=" + value);
				}
				i += 12 + len;
			}
		} else {
			for (int i = 2; i + 4 <= b.length && (b[i] & 0xff) == 0xff; ) {
				int marker = b[i + 1] & 0xff, len = be(b, i + 2, 2);
				if (marker == 0xda || i + 2 + len > b.length) break;
				if (marker == 0xfe) lines.addAll(List.of(new String(b, i + 4, len - 2, StandardCharsets.UTF_8).split("\n")));
				i += 2 + len;
			}
		}
		Map<String, String> fields = new HashMap<>();
		for (String l : lines) {
			int eq = l.indexOf('=');
			if (eq > 0) fields.put(l.substring(0, eq).trim(), l.substring(eq + 1).trim());
		}
		return fields;
	}

	private static int be(byte[] b, int at, int n) {
		int v = 0;
		for (int k = 0; k < n; k++) v = v << 8 | (b[at + k] & 0xff);
		return v;
	}

	private static long le(byte[] b, int at) {
		return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
	}

	static String imageType(byte[] b) {
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
		return "image/png";
	}

	static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The image scaled to fit width x height, keeping its aspect ratio; null if it can't be read. */
	static byte[] thumbnail(byte[] data, int width, int height) throws IOException {
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
		if (src == null || width <= 0 || height <= 0) return null;
		double f = Math.min(1.0, Math.min(width / (double) src.getWidth(), height / (double) src.getHeight()));
		int w = Math.max(1, (int) Math.round(src.getWidth() * f)), h = Math.max(1, (int) Math.round(src.getHeight() * f));
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(dst, "image/jpeg".equals(imageType(data)) ? "jpeg" : "png", out);
		return out.toByteArray();
	}

	/** A plain image of the given size in a colour taken from the seed (default avatars, covers). */
	static byte[] plain(String seed, int width, int height) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((seed.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		g.fillOval(width / 3, height / 5, width / 3, height / 3);
		g.fillOval(width / 5, height * 3 / 5, width * 3 / 5, height * 3 / 4);
		g.dispose();
		return png(img);
	}

	// segments a..g of a seven-segment digit
	private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

	/** The captcha's digits drawn as seven-segment figures over noise lines. */
	static byte[] captcha(String code) throws IOException {
		BufferedImage img = new BufferedImage(30 * code.length() + 20, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Random r = new Random();
		g.setColor(new Color(235, 240, 245));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		for (int k = 0; k < 8; k++) {
			g.setColor(new Color(r.nextInt(200), r.nextInt(200), r.nextInt(200)));
			g.drawLine(r.nextInt(img.getWidth()), r.nextInt(50), r.nextInt(img.getWidth()), r.nextInt(50));
		}
		for (int k = 0; k < code.length(); k++) {
			int seg = SEGMENTS[code.charAt(k) - '0'], x = 12 + 30 * k, y = 8 + r.nextInt(6);
			g.setColor(new Color(r.nextInt(120), r.nextInt(120), r.nextInt(120)));
			int[][] rects = {{x + 3, y, 14, 3}, {x + 17, y + 2, 3, 15}, {x + 17, y + 18, 3, 15}, {x + 3, y + 32, 14, 3},
					{x, y + 18, 3, 15}, {x, y + 2, 3, 15}, {x + 3, y + 16, 14, 3}};
			for (int s = 0; s < 7; s++) if ((seg >> s & 1) != 0) g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
		}
		g.dispose();
		return png(img);
	}
}
