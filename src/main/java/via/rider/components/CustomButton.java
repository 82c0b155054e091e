package via.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import via.rider.util.TypefaceUtils;

/** Button of the app; its font can be set from the app's assets by path like {@link CustomTextView}. */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFont(String fontPath) {
        Typeface typeface = TypefaceUtils.getTypeface(getContext(), fontPath);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
