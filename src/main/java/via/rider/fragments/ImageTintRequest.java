package via.rider.fragments;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/**
 * A Glide target that shows the loaded icon in its ImageView tinted with the given colour, or as
 * it is when it is not tintable.
 */
public class ImageTintRequest extends GlideDrawableImageViewTarget {

    @ColorInt
    private final int tintColor;
    private final boolean tintable;

    public ImageTintRequest(ImageView view, @ColorInt int tintColor, boolean tintable) {
        super(view);
        this.tintColor = tintColor;
        this.tintable = tintable;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        super.onResourceReady(resource, animation);
        ImageViewCompat.setImageTintList(getView(), tintable ? ColorStateList.valueOf(tintColor) : null);
    }
}
