/*
 * Blurs a bitmap by copying its pixels into an int array, bouncing them between that array and a
 * buffer through alternating horizontal and vertical box blurs, and writing the result into a new
 * ARGB_8888 bitmap. boxBlur keeps a running sum per channel over a sliding window, index maps a
 * line and position to the flat row-major array, and clamp repeats the edge pixels.
 */
package via.rider.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurred copies of screenshots (backgrounds behind dialogs).
 */
public class BlurUtils {

    private static final int PASSES = 3;

    /**
     * A blurred, mutable copy of the bitmap; three box blurs of the radius (in pixels) come close to
     * a Gaussian blur.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // A radius of 0 or less copies the pixels unchanged.
        if (radius > 0) {
            int[] buffer = new int[pixels.length];
            for (int pass = 0; pass < PASSES; pass++) {
                // The horizontal blur writes into buffer and the vertical one writes back, so
                // after each pass the result is in pixels again.
                boxBlur(pixels, buffer, width, height, radius, true);
                boxBlur(buffer, pixels, width, height, radius, false);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Each pixel becomes the mean of the pixels within the radius along rows (horizontal) or
     * columns, with the edge pixels repeated.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // For example, radius 2 averages 5 pixels.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                // Alpha uses >>> because a pixel with alpha of 128 or more is a negative int, and
                // >> would carry the sign bits in.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = (int) ((a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window));
                // The window slides by dropping position i - radius and adding i + radius + 1, so
                // the next output covers i + 1 ± radius.
                int removed = in[index(line, clamp(i - radius, length), width, horizontal)];
                int added = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    private static int index(int line, int position, int width, boolean horizontal) {
        return horizontal ? line * width + position : position * width + line;
    }

    private static int clamp(int position, int length) {
        // With length 10, -2 gives 0 and 11 gives 9.
        return position < 0 ? 0 : (position >= length ? length - 1 : position);
    }
}
