package via.rider.util;

import android.graphics.Color;
import android.view.View;

/**
 * Views faded in and out, and the colours of the screens' animations.
 */
public class ViewAnimationUtils {

    private static final long FADE_DURATION_MS = 200;

    /**
     * Makes the view visible, fading it in.
     */
    public static void show(View view) {
        if (view == null || view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(FADE_DURATION_MS).setListener(null);
    }

    /**
     * Fades the view out, then takes it out of the layout.
     */
    public static void hide(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction(() -> {
            view.setVisibility(View.GONE);
            view.setAlpha(1f);
        });
    }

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
