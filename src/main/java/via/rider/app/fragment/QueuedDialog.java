/*
 * Builder collects the texts and the cancelable flag in a Bundle and the two click listeners in
 * fields, and build() copies both into a new fragment. onCreateDialog reads the arguments back and
 * adds each button only when its text is non-empty, so a dialog with neither text has no buttons.
 * On dismissal the queue's listener runs first, then each added listener in the order it was
 * added. isSameAs compares the three texts so a caller can tell one dialog would repeat another.
 */
package via.rider.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A message dialog with up to two buttons, shown one at a time through DialogQueue. Built with
 * builder(); the texts survive a re-creation of the screen, the click listeners do not.
 */
public class QueuedDialog extends DialogFragment {

    /**
     * Argument keys under which Builder stores the texts and the flag, and from which
     * onCreateDialog and isSameAs read them back.
     */
    private static final String ARG_MESSAGE = "via.rider.app.fragment.QueuedDialog.MESSAGE";
    private static final String ARG_POSITIVE_TEXT = "via.rider.app.fragment.QueuedDialog.POSITIVE_TEXT";
    private static final String ARG_NEGATIVE_TEXT = "via.rider.app.fragment.QueuedDialog.NEGATIVE_TEXT";
    private static final String ARG_CANCELABLE = "via.rider.app.fragment.QueuedDialog.CANCELABLE";

    /**
     * Set only by Builder.build(). On a fragment re-created by the system they are null, so the
     * buttons then run no listener of their own.
     */
    private DialogInterface.OnClickListener positiveClickListener;
    private DialogInterface.OnClickListener negativeClickListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Kept apart from dismissListener, so replacing the queue's listener does not drop these.
     */
    private final List<DialogInterface.OnDismissListener> onDismissListeners = new ArrayList<>();

    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With no arguments an empty Bundle is used: cancelable then defaults to true and the
        // message is null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // DialogFragment's cancelable setting governs whether back or a touch outside cancels the
        // shown dialog.
        setCancelable(args.getBoolean(ARG_CANCELABLE, true));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());
        dialogBuilder.setMessage(args.getString(ARG_MESSAGE));
        String positiveText = args.getString(ARG_POSITIVE_TEXT);
        // An empty or null text leaves the button out entirely, even if a listener was set for it.
        if (!TextUtils.isEmpty(positiveText)) {
            dialogBuilder.setPositiveButton(positiveText, positiveClickListener);
        }
        String negativeText = args.getString(ARG_NEGATIVE_TEXT);
        if (!TextUtils.isEmpty(negativeText)) {
            dialogBuilder.setNegativeButton(negativeText, negativeClickListener);
        }
        return dialogBuilder.create();
    }

    /**
     * The listener of the queue that shows this dialog; there is one.
     */
    public void setDismissListener(@Nullable DialogInterface.OnDismissListener dismissListener) {
        // Replaces any earlier queue listener; null removes it.
        this.dismissListener = dismissListener;
    }

    /**
     * Further listeners told when the dialog goes away.
     */
    public void addOnDismissListener(@NonNull DialogInterface.OnDismissListener listener) {
        // No method removes these, and a listener added twice is told twice.
        onDismissListeners.add(listener);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The fragment's own dismissal handling runs before any listener is told.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        // Iterates over a copy, so a listener may add another while being told without a
        // ConcurrentModificationException. A listener added that way is not told this time.
        for (DialogInterface.OnDismissListener listener : new ArrayList<>(onDismissListeners)) {
            listener.onDismiss(dialog);
        }
    }

    /**
     * Whether the other dialog shows the same texts, so showing it as well would repeat this one.
     */
    public boolean isSameAs(@Nullable QueuedDialog other) {
        if (other == null) {
            return false;
        }
        // Missing arguments count as an empty Bundle, so two dialogs without arguments match. The
        // cancelable flag and listeners are not compared: two dialogs with the same message and
        // only the same positive text match even if only one can be cancelled.
        Bundle mine = getArguments() != null ? getArguments() : new Bundle();
        Bundle theirs = other.getArguments() != null ? other.getArguments() : new Bundle();
        return TextUtils.equals(mine.getString(ARG_MESSAGE), theirs.getString(ARG_MESSAGE))
                && TextUtils.equals(mine.getString(ARG_POSITIVE_TEXT), theirs.getString(ARG_POSITIVE_TEXT))
                && TextUtils.equals(mine.getString(ARG_NEGATIVE_TEXT), theirs.getString(ARG_NEGATIVE_TEXT));
    }

    /**
     * Each setter returns the builder for chaining, and a second call to the same setter replaces
     * the earlier value.
     */
    public static class Builder {
        private final Bundle args = new Bundle();
        private DialogInterface.OnClickListener positiveClickListener;
        private DialogInterface.OnClickListener negativeClickListener;

        public Builder setMessage(String message) {
            args.putString(ARG_MESSAGE, message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            args.putBoolean(ARG_CANCELABLE, cancelable);
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            args.putString(ARG_POSITIVE_TEXT, text);
            return this;
        }

        public Builder setPositiveClickListener(DialogInterface.OnClickListener listener) {
            this.positiveClickListener = listener;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            args.putString(ARG_NEGATIVE_TEXT, text);
            return this;
        }

        public Builder setNegativeClickListener(DialogInterface.OnClickListener listener) {
            this.negativeClickListener = listener;
            return this;
        }

        /**
         * Each build copies the Bundle, so later setter calls do not change dialogs already built
         * and one builder can make several dialogs. Those dialogs share the listener objects
         * themselves.
         */
        public QueuedDialog build() {
            QueuedDialog dialog = new QueuedDialog();
            dialog.setArguments(new Bundle(args));
            dialog.positiveClickListener = positiveClickListener;
            dialog.negativeClickListener = negativeClickListener;
            return dialog;
        }
    }
}
