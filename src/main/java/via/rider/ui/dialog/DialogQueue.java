/*
 * Shows dialogs for an activity one at a time. The head of pendingDialogs is the dialog being
 * shown. enqueue shows a dialog at once only when the queue is empty, then appends it. Each
 * dialog's dismiss listener then removes the head and shows the next dialog in line.
 */
package via.rider.ui.dialog;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import via.rider.infra.utils.Optional;
import via.rider.app.fragment.QueuedDialog;

public class DialogQueue {

    private final Queue<QueuedDialog> pendingDialogs = new LinkedBlockingQueue<>();

    private void onDialogDismissed(FragmentActivity activity, DialogInterface dialog) {
        // The head is removed only when it is the dialog that was just dismissed.
        if (pendingDialogs.peek() != null && pendingDialogs.peek().getDialog() == dialog) {
            pendingDialogs.poll();
        }
        if (!pendingDialogs.isEmpty()) {
            // While the activity is finishing, the remaining dialogs are dropped and are not
            // shown.
            if (activity.isFinishing()) {
                pendingDialogs.clear();
                return;
            }
            // The next dialog is shown but stays in the queue as the head until its own dismissal
            // removes it.
            Optional<QueuedDialog> item = Optional.of(pendingDialogs.peek());
            if (item.isPresent()) {
                showFragment(activity, item.get());
            }
        }
    }

    private void showFragment(FragmentActivity activity, DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), activity.getClass().getSimpleName());
    }

    public QueuedDialog enqueue(@Nullable FragmentActivity activity,
                                @NonNull QueuedDialog dialog) {
        // With no activity, nothing is shown or queued, and the caller gets null.
        if (activity == null) return null;

        // The check runs before offer, so an empty queue means nothing is showing and this dialog
        // becomes the head. Otherwise it waits for the dialogs ahead of it to be dismissed.
        if (pendingDialogs.isEmpty()) {
            showFragment(activity, dialog);
        }
        dialog.setDismissListener((d) -> {
            onDialogDismissed(activity, d);
        });
        pendingDialogs.offer(dialog);
        return dialog;
    }
}
