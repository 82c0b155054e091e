package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * Stand-in for Android-Image-Cropper's CropImageView (the library is not served here): shows the
 * picked image and crops it to the largest centred square, the shape of a profile photo.
 */
public class CropImageView extends ImageView {

    private Bitmap bitmap;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setAdjustViewBounds(true);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** The shown image cut to its largest centred square, or null when no image is shown. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        return Bitmap.createBitmap(bitmap, left, top, side, side);
    }

    /** The outcome of a crop: the uri of the cropped image, or the error that stopped it. */
    public static class CropResult implements Serializable {

        private final String uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri != null ? uri.toString() : null;
            this.error = error;
        }

        public Uri getUri() {
            return uri != null ? Uri.parse(uri) : null;
        }

        public Exception getError() {
            return error;
        }
    }
}
