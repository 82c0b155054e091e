package via.rider.statemachine.viewaction;

import androidx.annotation.Nullable;

import via.statemachine.utils.ActionCallback;

/**
 * Asks the activity to show the announcement of an error, or a plain error dialog when it has
 * none: the callbacks of the announcement's OK and dismiss buttons and of the error dialog's
 * button.
 */
public class AnnouncementDialogAction {
    private final Throwable throwable;
    private final ActionCallback okCallback;
    private final ActionCallback dismissCallback;
    private final ActionCallback errorDialogCallback;

    public AnnouncementDialogAction(Throwable throwable, ActionCallback okCallback,
                                    ActionCallback dismissCallback, ActionCallback errorDialogCallback) {
        this.throwable = throwable;
        this.okCallback = okCallback;
        this.dismissCallback = dismissCallback;
        this.errorDialogCallback = errorDialogCallback;
    }

    @Nullable
    public Throwable getThrowable() {
        return throwable;
    }

    public ActionCallback getOkCallback() {
        return okCallback;
    }

    public ActionCallback getDismissCallback() {
        return dismissCallback;
    }

    public ActionCallback getErrorDialogCallback() {
        return errorDialogCallback;
    }
}
