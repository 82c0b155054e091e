package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import hannover.rider.R;

/**
 * The call-the-driver button beside the driver's photo: a round phone icon. Its owner sets the
 * click listener, the talkback description and the visibility.
 */
public class CallDriverView extends FrameLayout {

    public CallDriverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_call_driver, this);
        setClickable(true);
        setFocusable(true);
    }
}
