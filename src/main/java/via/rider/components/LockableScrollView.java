/*
 * Scroll view that stops reacting to touch scrolling while scrollingEnabled is false, the flag set
 * by setScrollingEnabled. Both touch hooks check the flag before handing the event to ScrollView.
 */
package via.rider.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** Scroll view whose scrolling by touch can be switched off. */
public class LockableScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollingEnabled(boolean enabled) {
        this.scrollingEnabled = enabled;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, false is returned without calling super, so the event is not consumed and
        // ScrollView never scrolls in response to the drag.
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting while disabled leaves every touch to the child views, so their own taps
        // still work.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }
}
