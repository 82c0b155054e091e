/*
 * Runs an action when a touch stays down for pressDurationMs. A down schedules the action on a
 * main-thread handler, and an up or cancel before the delay removes it, so at most one press is
 * pending at a time.
 */
package via.rider.components;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/** Touch listener that calls its action once the view has been held down for the given time. */
public class LongPressTouchListener implements View.OnTouchListener {

    private final View.OnClickListener action;
    private final long pressDurationMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public LongPressTouchListener(View.OnClickListener action, long pressDurationMs) {
        this.action = action;
        this.pressDurationMs = pressDurationMs;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A repeated down first drops any press still pending, so two actions are never
                // queued together.
                cancel();
                pending = () -> {
                    // Clearing pending before the action runs means the following up finds nothing
                    // to remove.
                    pending = null;
                    action.onClick(v);
                };
                handler.postDelayed(pending, pressDurationMs);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 500 ms duration, releasing at 300 ms removes the scheduled action, so it
                // never runs.
                cancel();
                return true;
            default:
                // Every event is reported as handled, so the listener consumes the whole gesture.
                return true;
        }
    }

    private void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
