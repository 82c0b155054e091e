package via.rider.util;

import android.graphics.Color;

/**
 * Colours of the screens' animations (views are faded in and out by ViewUtils).
 */
public class ViewAnimationUtils {

    /**
     * The colour drawn with the given opacity over a background of the given brightness (1 = white,
     * 0 = black), as one opaque colour.
     */
    public static int applyOpacity(float opacity, float backgroundBrightness, int color) {
        int background = Math.round(255 * backgroundBrightness);
        int red = Math.round(Color.red(color) * opacity + background * (1 - opacity));
        int green = Math.round(Color.green(color) * opacity + background * (1 - opacity));
        int blue = Math.round(Color.blue(color) * opacity + background * (1 - opacity));
        return Color.rgb(red, green, blue);
    }
}
