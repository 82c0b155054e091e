package via.rider.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

/**
 * Image Loading Utilities
 */
public class ImageLoaderUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(ImageLoaderUtils.class);

    /**
     * Reference to Image Load Listener
     */
    public interface ImageLoadListener {
        /**
         * Both callbacks are optional; a null listener still lets the image load but reports
         * neither outcome.
         */
        void onResourceReady(Drawable drawable);
        void onError(Exception exception);
    }

    /**
     * Loads the image with callback in case of failure and success
     *
     * @param imageUrl The image URL
     * @param imageView The view to be set with this image
     * @param listener Callback for success or failure loading the image
     */
    public static void loadImageWithCallback(final String imageUrl, final ImageView imageView, final ImageLoadListener listener) {
        // Loading Image
        DrawableTypeRequest<String> image = Glide.with(ViaRiderApplication.getInstance())
                .load(imageUrl);
        // The request is built from the application instance rather than the view's context, and
        // the URL is passed on unchecked, unlike loadImageWithPlaceholder.
        image.diskCacheStrategy(DiskCacheStrategy.ALL);
        image.animate(hannover.rider.R.anim.viapass_logo_slide_anim);
        image.into(new ViewTarget<ImageView, GlideDrawable>(imageView) {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // With a null listener, failures are dropped silently.
                if (listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                view.setImageDrawable(resource);
                if (listener != null) {
                    listener.onResourceReady(resource);
                }
            }
        });
    }

    /**
     * Load Image from Url using Glide. the method will also handle the placeholder.
     * If url is empty we will just set the placeholder
     * @param imageUrl Image Url to load
     * @param placeHolderId placeholder resource if loading failed or url was empty
     * @param imageView The image component itself
     */
    public static void loadImageWithPlaceholder(String imageUrl,
                                                @DrawableRes int placeHolderId,
                                                ImageView imageView){
        // A null or empty URL sets the placeholder at once and makes no request, so nothing is
        // logged for it.
        if(TextUtils.isEmpty(imageUrl)){
            imageView.setImageResource(placeHolderId);
            return;
        }
        DrawableRequestBuilder<String> image = Glide.with(ViaRiderApplication.getInstance())
                .load(imageUrl);

        image.diskCacheStrategy(DiskCacheStrategy.ALL);
        image.fitCenter();
        image.listener(new RequestListener<String, GlideDrawable>(){

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // On failure the placeholder replaces whatever the view showed, the same result as
                // an empty URL.
                logger.error("Loading image: " + imageUrl + " failed");
                imageView.setImageResource(placeHolderId);
                return true;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                logger.debug("image: " + imageUrl + " loaded");
                // On success nothing is set here; the image reaches the view through the load call
                // below.
                return false;//Allow setting image to the target
            }
        });

        image.into(imageView);
    }

}
