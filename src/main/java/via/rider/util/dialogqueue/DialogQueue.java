/*
 * Shows action banners one at a time for each activity. Each banner joins the activity's
 * pending-actions queue and is shown at once only when that queue was empty. Dismissing the head
 * banner shows the next one in line.
 */
package via.rider.util.dialogqueue;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Queue;

import via.rider.activities.BaseRiderActivity;
import via.rider.components.ActionBanner;
import via.rider.infra.utils.Optional;

public class DialogQueue {

    /**
     * The queue belongs to the activity, so anything other than a BaseRiderActivity raises a
     * RuntimeException here.
     */
    private Queue<ActionBanner> getDialogQueue(@NonNull Activity activity) {

        if(!(activity instanceof BaseRiderActivity)) {
            throw new RuntimeException(activity.getLocalClassName() + " is null");
        }

        return ((BaseRiderActivity) activity).getPendingActions();

    }

    public void enqueue(@Nullable Activity activity, @NonNull ActionBanner actionBanner) {

        if(activity == null) {
            return;
        }

        Queue<ActionBanner> queue = getDialogQueue(activity);
        // Checked before the offer below, so an empty queue means no banner is showing and this
        // one becomes the head.
        if (queue.isEmpty()) {
            actionBanner.show();
        }

        actionBanner.setOnDismissListener(dialog -> {

            // Only the head is removed, and the next head is not shown once the activity is
            // finishing.
            if (queue.peek() == dialog) {
                queue.poll();
            }

            if (!queue.isEmpty()) {
                if(activity.isFinishing()) {
                    return;
                }
                Optional<ActionBanner> actionBannerOnHead = Optional.of(queue.peek());
                if(actionBannerOnHead.isPresent()) {
                    actionBannerOnHead.get().show();
                }
            }
        });

        queue.offer(actionBanner);
    }
}
