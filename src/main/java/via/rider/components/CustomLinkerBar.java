/*
 * Horizontal clickable bar built in code from two text views: a title stretched over the free
 * width, followed by a chevron glyph. The title comes from android:text in the layout XML and
 * later from setText, while getText reads it back.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A full-width clickable bar that links to another screen: its text (android:text of the layout)
 * followed by a chevron.
 */
public class CustomLinkerBar extends LinearLayout {

    private final CustomTextView titleView;
    private final CustomTextView chevronView;

    public CustomLinkerBar(Context context) {
        this(context, null);
    }

    public CustomLinkerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        titleView = new CustomTextView(context);
        chevronView = new CustomTextView(context);
        chevronView.setText("\u203A");
        // Width 0 with weight 1 gives the title all the width the chevron leaves, so long text
        // never pushes the chevron off the bar.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(chevronView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            // Only android:text is requested, so the array has one entry and its index is 0. The
            // array is recycled before the text is used.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            // Without the attribute, the title stays empty.
            if (text != null) {
                titleView.setText(text);
            }
        }
    }

    public void setText(CharSequence text) {
        titleView.setText(text);
    }

    public CharSequence getText() {
        return titleView.getText();
    }
}
