/*
 * Forwards a raw MotionEvent to its implementer, with no return value to mark it consumed.
 */
package via.rider.callbacks;

import android.view.MotionEvent;

public interface TouchListener {
    void onTouch(MotionEvent event);
}
