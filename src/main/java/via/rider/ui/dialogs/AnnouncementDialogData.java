/*
 * Shows a server Announcement as an AlertDialog inside a DialogFragment. The nested Builder sets
 * the announcement and listeners on the fragment before it is shown, and onCreateDialog reads them
 * when the dialog is made. The subtitle is joined under the title, the body becomes the message,
 * and the first three buttons fill the positive, negative and neutral slots. A button press hands
 * its action to the action listener, and onDismiss forwards to the dismiss listener. All four
 * values are plain instance fields, not saved in the fragment's arguments or state.
 */
package via.rider.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import via.rider.callbacks.AnnouncementActionListener;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;

/**
 * A server announcement (title, subtitle, body and up to three action buttons) shown as a dialog
 * fragment by the map screen ("show_announcement_dialog_action"). A button hands its action to
 * the action listener; dismissing the dialog calls the dismiss listener.
 */
public class AnnouncementDialogData extends DialogFragment {

    private Announcement announcement;
    private AnnouncementActionListener actionListener;
    private DialogInterface.OnDismissListener dismissListener;
    private View.OnClickListener closeClickListener;

    public static Builder builder() {
        return new Builder(new AnnouncementDialogData());
    }

    @Nullable
    public Announcement getAnnouncement() {
        return announcement;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        if (announcement != null) {
            String title = announcement.getTitle();
            if (!TextUtils.isEmpty(announcement.getSubtitle())) {
                // For example, title "Hi" and subtitle "New" give "Hi\nNew", and an empty title
                // gives just "New". An empty subtitle leaves the title as it was.
                title = TextUtils.isEmpty(title) ? announcement.getSubtitle() : title + "\n" + announcement.getSubtitle();
            }
            builder.setTitle(title);
            builder.setMessage(announcement.getBody());
            List<AnnouncementButton> buttons = announcement.getButtons();
            if (buttons != null) {
                // An AlertDialog has three button slots, so buttons after the third are ignored; i
                // picks the slot.
                for (int i = 0; i < buttons.size() && i < 3; i++) {
                    AnnouncementButton button = buttons.get(i);
                    // Each lambda captures its own button. A button with a null action still
                    // closes the dialog but notifies no one.
                    DialogInterface.OnClickListener listener = (dialog, which) -> {
                        if (actionListener != null && button.getAction() != null) {
                            actionListener.onAnnouncementAction(button.getAction());
                        }
                    };
                    if (i == 0) {
                        builder.setPositiveButton(button.getLabel(), listener);
                    } else if (i == 1) {
                        builder.setNegativeButton(button.getLabel(), listener);
                    } else {
                        builder.setNeutralButton(button.getLabel(), listener);
                    }
                }
            }
        }
        // This runs after the loop, so the cancel button takes the neutral slot and replaces any
        // third announcement button. The listener receives a null View.
        if (closeClickListener != null) {
            builder.setNeutralButton(android.R.string.cancel, (dialog, which) -> closeClickListener.onClick(null));
        }
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The fragment's own dismissal runs first; then the listener receives the same dialog.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /** Builds the dialog fragment. */
    public static class Builder {

        /**
         * Every builder call writes straight into this one fragment, so build returns that same
         * instance each time.
         */
        private final AnnouncementDialogData dialog;

        protected Builder(AnnouncementDialogData dialog) {
            this.dialog = dialog;
        }

        public Builder announcement(@Nullable Announcement announcement) {
            dialog.announcement = announcement;
            return this;
        }

        public Builder actionListener(@Nullable AnnouncementActionListener listener) {
            dialog.actionListener = listener;
            return this;
        }

        public Builder dismissListener(@Nullable DialogInterface.OnDismissListener listener) {
            dialog.dismissListener = listener;
            return this;
        }

        /** A close button that calls the listener (its dialog is dismissed as well). */
        public Builder closeClickListener(@Nullable View.OnClickListener listener) {
            dialog.closeClickListener = listener;
            return this;
        }

        public AnnouncementDialogData build() {
            return dialog;
        }
    }
}
