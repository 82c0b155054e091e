package via.rider.util;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

/**
 * Frame animations (animation-list drawables) shown in image views.
 */
public class DrawableAnimationUtils {

    /**
     * Shows the drawable in the view and starts it after delayMillis: a frame animation does not
     * run when started while its window is still being set up (e.g. from onCreate). A drawable
     * that is not animatable is just shown.
     */
    public static void startAnimation(final ImageView imageView, @DrawableRes int drawableResId, long delayMillis) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(drawableResId);
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
            }
        }, delayMillis);
    }
}
