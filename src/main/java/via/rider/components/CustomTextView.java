package via.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import via.rider.util.TypefaceUtils;

/**
 * Text view of the app: takes a font from the app's assets by its path (the typeface_* strings)
 * and can shrink its text to fit down to a minimum size.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the typeface loaded from the asset path (for example the value of R.string.typeface_bold). */
    public void setFont(String fontPath) {
        Typeface typeface = TypefaceUtils.getTypeface(getContext(), fontPath);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /** Lets the text shrink from its current size down to minTextSizePx (pixels) so that it fits. */
    public void setMinAutoTextSize(int minTextSizePx) {
        int maxTextSizePx = Math.max(minTextSizePx + 1, (int) getTextSize());
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minTextSizePx, maxTextSizePx, 1,
                TypedValue.COMPLEX_UNIT_PX);
    }
}
