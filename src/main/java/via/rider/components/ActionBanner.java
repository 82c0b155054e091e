package via.rider.components;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A message or question with up to two buttons. BaseRiderActivity keeps the banners it shows in a
 * queue (DialogQueue) so that only one is visible at a time.
 */
public class ActionBanner extends AlertDialog {

    public ActionBanner(Context context) {
        super(context);
    }

    /**
     * Closes the banner if it is on screen; its dismiss listener then moves the queue on.
     */
    public void dismissBanner() {
        if (isShowing()) {
            dismiss();
        }
    }
}
