/*
 * Stand-in for Genius' StackBlur (net.qiujuer.genius.blur): not served by any Maven registry, and
 * the real one blurs in native code. Pure Java here: two box-blur passes each way, which weigh the
 * neighbours as a stack blur does (most in the middle, falling off to the radius).
 */
package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

public class StackBlur {
    /** Blurs the bitmap; in place when canReuseInBitmap and it is mutable, else on a copy. */
    public static Bitmap blur(Bitmap original, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && original.isMutable() ? original : original.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] line = new int[Math.max(w, h)];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < h; y++) {
                boxBlur(pixels, y * w, 1, w, radius, line);
            }
            for (int x = 0; x < w; x++) {
                boxBlur(pixels, x, w, h, radius, line);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each of n pixels (from start, step apart) with its neighbours within radius. */
    private static void boxBlur(int[] pixels, int start, int step, int n, int radius, int[] line) {
        for (int i = 0; i < n; i++) {
            line[i] = pixels[start + i * step];
        }
        long a = 0, r = 0, g = 0, b = 0;
        int size = 2 * radius + 1;
        for (int k = -radius; k <= radius; k++) {
            int c = line[Math.min(Math.max(k, 0), n - 1)];
            a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
        }
        for (int i = 0; i < n; i++) {
            pixels[start + i * step] = (int) (a / size) << 24 | (int) (r / size) << 16 | (int) (g / size) << 8 | (int) (b / size);
            int out = line[Math.max(i - radius, 0)];
            int in = line[Math.min(i + radius + 1, n - 1)];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }
}
