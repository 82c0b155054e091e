package via.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import via.rider.util.TypefaceUtils;

/**
 * Edit text of the app. Its autofill type can be overridden (View.AUTOFILL_TYPE_NONE keeps the
 * autofill service away from it); its font can be set from the app's assets by path.
 */
public class CustomEditText extends AppCompatEditText {

    private Integer autoFillType;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** One of View.AUTOFILL_TYPE_*; reported by {@link #getAutofillType()} from now on. */
    public void setAutoFillType(int autoFillType) {
        this.autoFillType = autoFillType;
        if (autoFillType == View.AUTOFILL_TYPE_NONE) {
            setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
    }

    @Override
    public int getAutofillType() {
        return autoFillType != null ? autoFillType : super.getAutofillType();
    }

    public void setFont(String fontPath) {
        Typeface typeface = TypefaceUtils.getTypeface(getContext(), fontPath);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
