package via.rider.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import via.rider.infra.logging.ViaLogger;
import via.rider.app.fragment.QueuedDialog;

/**
 * Shows dialogs one at a time.
 * When a dialog will be dismissed the next dialog in the queue will be shown,
 * new dialogs will be pushed to the queue.
 */
public final class DialogPresenter {
    private static final ViaLogger logger = ViaLogger.getLogger(DialogPresenter.class);

    /**
     * One static queue shared by all activities, so a dialog waits behind any dialog already
     * queued.
     */
    private static final DialogQueue dialogQueue = new DialogQueue();


    /**
     * Returns null and queues nothing when the activity is finishing.
     */
    public static QueuedDialog show(FragmentActivity activity, QueuedDialog dialog) {
        return activity.isFinishing() ? null : dialogQueue.enqueue(activity, dialog);
    }
}
