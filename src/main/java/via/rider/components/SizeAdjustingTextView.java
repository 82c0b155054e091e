/*
 * Before each measure pass with a known width, the text is fitted again, starting from the size
 * the view had when built. Long text therefore shrinks and short text grows back, and each text
 * change requests a layout to trigger that pass.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

/** Text view that shrinks its text size, down to a minimum, so that the text fits in one line of its width. */
public class SizeAdjustingTextView extends CustomTextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * Read once in the constructor; the sizes set later by fitText leave it unchanged.
     */
    private float originalTextSize;

    public SizeAdjustingTextView(Context context) {
        super(context);
        originalTextSize = getTextSize();
    }

    public SizeAdjustingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        originalTextSize = getTextSize();
    }

    public SizeAdjustingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        originalTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int available = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && available > 0 && originalTextSize > 0) {
            fitText(available);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void fitText(int availableWidth) {
        CharSequence text = getText();
        // 8 sp in pixels; e.g. at a scaled density of 2.0 the text never goes below 16 px.
        float minSize = MIN_TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity;
        float size = originalTextSize;
        getPaint().setTextSize(size);
        // Tries sizes 1 px apart on the paint alone, e.g. 48, 47 and down to 40 px for text that
        // first fits at 40 px.
        while (size > minSize && getPaint().measureText(text, 0, text.length()) > availableWidth) {
            size -= 1f;
            getPaint().setTextSize(size);
        }
        getPaint().setTextSize(getTextSize());
        // The view's size is set only when the fitted size differs from it.
        if (size != getTextSize()) {
            setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
